/* Shared libarchive work behind com.telvoria.archivelib; built into each of its five JNI libraries. */
#ifndef ARCHIVE_CORE_H
#define ARCHIVE_CORE_H

#include <jni.h>
#include <locale.h>

/* Which Java class is calling: decides the per-entry callback and how names are passed. */
enum style { ST_ZLIB, ST_UNRAR, ST_TAR, ST_SEVEN, ST_BZIP2 };

/* Return codes read by ArchiveBase.checkErrorMsg; success is > 0. */
#define R_CANCEL 0
#define R_BAD_ARCHIVE (-1)
#define R_CANNOT_CREATE (-2)
#define R_NO_SPACE (-999)
#define R_ENCRYPTED (-101)
#define R_WRONG_PASSWORD (-1000)

typedef struct {
	JNIEnv *env;
	jobject obj;
	int style;
	char *path;	/* archive (or zip to write), UTF-8 */
	char *dest;	/* target directory, UTF-8 */
	char *enc;	/* Java charset name of entry names; NULL for UTF-8 */
	char *pw;	/* NULL when none */
	locale_t loc, oldloc;
	jlong pending;	/* progress bytes not yet reported */
} job;

void job_begin(job *j, JNIEnv *env, jobject obj, int style, jstring path, jstring dest, jstring enc, jstring pw);
void job_end(job *j);
char *jstr_utf8(JNIEnv *env, jstring s);

jint do_detect(job *j);
jint do_is_encrypted(job *j);
jlong do_list(job *j, int totalOnly);
jint do_extract(job *j, jobject zipEntry);
jint do_decompress(job *j);
jint do_zip(job *j, jobject paths, jstring basePath, int skipHidden);

#endif
