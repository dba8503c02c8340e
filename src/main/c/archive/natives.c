/* JNI entry points of com.telvoria.archivelib (Zlib, GzLib, Unrar, TarLib, Sevenlib, Bzip2); the
 * same code is built as libzlibandroid, libunrarandroid, libtarandroid, lib7zandroid and
 * libBzip2Android, one per System.loadLibrary name. */
#include "core.h"

static jint detect(JNIEnv *env, jobject obj, int style, jstring path, jstring enc, jstring pw)
{
	job j;
	job_begin(&j, env, obj, style, path, NULL, enc, pw);
	jint r = do_detect(&j);
	job_end(&j);
	return r;
}

static jint is_encrypted(JNIEnv *env, jobject obj, int style, jstring path)
{
	job j;
	job_begin(&j, env, obj, style, path, NULL, NULL, NULL);
	jint r = do_is_encrypted(&j);
	job_end(&j);
	return r;
}

static jlong list(JNIEnv *env, jobject obj, int style, jstring path, jstring enc, jstring pw, jboolean totalOnly)
{
	job j;
	job_begin(&j, env, obj, style, path, NULL, enc, pw);
	jlong r = do_list(&j, totalOnly);
	job_end(&j);
	return r;
}

static jint extract(JNIEnv *env, jobject obj, int style, jstring path, jstring dest, jstring enc, jstring pw, jobject entry)
{
	job j;
	job_begin(&j, env, obj, style, path, dest, enc, pw);
	jint r = do_extract(&j, entry);
	job_end(&j);
	return r;
}

static jint decompress(JNIEnv *env, jobject obj, int style, jstring path, jstring dest)
{
	job j;
	job_begin(&j, env, obj, style, path, dest, NULL, NULL);
	jint r = do_decompress(&j);
	job_end(&j);
	return r;
}

/* Zlib (and GzLib) */

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Zlib_archivePath(JNIEnv *env, jobject obj, jobject paths,
		jstring archivePath, jstring basePath, jboolean excludeContainingFolder)
{
	/* the only caller passes !showHiddenFiles here: true leaves hidden files out */
	job j;
	job_begin(&j, env, obj, ST_ZLIB, archivePath, NULL, NULL, NULL);
	jint r = do_zip(&j, paths, basePath, excludeContainingFolder);
	job_end(&j);
	return r;
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Zlib_autoDetectEncoding(JNIEnv *env, jobject obj, jstring path,
		jstring enc, jstring pw)
{
	return detect(env, obj, ST_ZLIB, path, enc, pw);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Zlib_isEncrypted(JNIEnv *env, jobject obj, jstring path)
{
	return is_encrypted(env, obj, ST_ZLIB, path);
}

JNIEXPORT jlong JNICALL Java_com_telvoria_archivelib_Zlib_listFiles(JNIEnv *env, jobject obj, jstring path,
		jstring enc, jstring pw, jboolean totalOnly)
{
	return list(env, obj, ST_ZLIB, path, enc, pw, totalOnly);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Zlib_unArchive(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw)
{
	return extract(env, obj, ST_ZLIB, path, dest, enc, pw, NULL);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Zlib_unArchiveGz(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw)
{
	return decompress(env, obj, ST_ZLIB, path, dest);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Zlib_unArchiveItem(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw, jstring leadingPath, jobject entry)
{
	return extract(env, obj, ST_ZLIB, path, dest, enc, pw, entry);
}

/* Unrar */

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Unrar_isEncrypted(JNIEnv *env, jobject obj, jstring path)
{
	return is_encrypted(env, obj, ST_UNRAR, path);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Unrar_autoDetectEncoding(JNIEnv *env, jobject obj, jstring path,
		jstring enc, jstring pw)
{
	return detect(env, obj, ST_UNRAR, path, enc, pw);
}

JNIEXPORT jlong JNICALL Java_com_telvoria_archivelib_Unrar_listFiles(JNIEnv *env, jobject obj, jstring path,
		jstring enc, jstring pw, jboolean totalOnly)
{
	return list(env, obj, ST_UNRAR, path, enc, pw, totalOnly);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Unrar_unArchive(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw)
{
	return extract(env, obj, ST_UNRAR, path, dest, enc, pw, NULL);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Unrar_unArchiveItem(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw, jstring leadingPath, jobject entry)
{
	return extract(env, obj, ST_UNRAR, path, dest, enc, pw, entry);
}

/* TarLib */

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_TarLib_isEncrypted(JNIEnv *env, jobject obj, jstring path)
{
	return is_encrypted(env, obj, ST_TAR, path);
}

JNIEXPORT jlong JNICALL Java_com_telvoria_archivelib_TarLib_listFiles(JNIEnv *env, jobject obj, jstring path,
		jstring enc, jstring pw, jboolean totalOnly)
{
	return list(env, obj, ST_TAR, path, enc, pw, totalOnly);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_TarLib_unArchive(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw)
{
	return extract(env, obj, ST_TAR, path, dest, enc, pw, NULL);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_TarLib_unArchiveItem(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw, jstring leadingPath, jobject entry)
{
	return extract(env, obj, ST_TAR, path, dest, enc, pw, entry);
}

/* Sevenlib */

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Sevenlib_isEncrypted(JNIEnv *env, jobject obj, jstring path)
{
	return is_encrypted(env, obj, ST_SEVEN, path);
}

JNIEXPORT jlong JNICALL Java_com_telvoria_archivelib_Sevenlib_listFiles(JNIEnv *env, jobject obj, jstring path,
		jstring enc, jstring pw, jboolean totalOnly)
{
	return list(env, obj, ST_SEVEN, path, enc, pw, totalOnly);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Sevenlib_unArchive(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw)
{
	return extract(env, obj, ST_SEVEN, path, dest, enc, pw, NULL);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Sevenlib_unArchiveItem(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw, jstring leadingPath, jobject entry)
{
	return extract(env, obj, ST_SEVEN, path, dest, enc, pw, entry);
}

/* Bzip2: decompresses a .bz2 / .tbz / .tbz2 file (the tar inside goes through TarLib) */

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Bzip2_unArchive(JNIEnv *env, jobject obj, jstring path,
		jstring dest, jstring enc, jstring pw)
{
	return decompress(env, obj, ST_BZIP2, path, dest);
}

JNIEXPORT jint JNICALL Java_com_telvoria_archivelib_Bzip2_isEncrypted(JNIEnv *env, jobject obj, jstring path)
{
	return 0;
}
