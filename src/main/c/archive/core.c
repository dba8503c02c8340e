/* The archive work of com.telvoria.archivelib through libarchive: list, detect, extract, decompress, zip. */
#include "core.h"

#include <archive.h>
#include <archive_entry.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

/* Progress is reported at least this often (bytes) and at the end of every entry. */
#define PROGRESS_STEP (1 << 20)
#define BUF_SIZE 65536

/* ---------- strings between Java and C ---------- */

/* A Java string as real UTF-8 (not JNI's modified UTF-8), malloc'd; NULL for null. */
char *jstr_utf8(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return NULL;
	jsize n = (*env)->GetStringLength(env, s);
	const jchar *c = (*env)->GetStringChars(env, s, NULL);
	char *out = malloc(3 * (size_t)n + 1), *p = out;
	for (jsize i = 0; i < n; i++) {
		uint32_t u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
		if (u < 0x80) {
			*p++ = u;
		} else if (u < 0x800) {
			*p++ = 0xC0 | (u >> 6);
			*p++ = 0x80 | (u & 0x3F);
		} else if (u < 0x10000) {
			*p++ = 0xE0 | (u >> 12);
			*p++ = 0x80 | ((u >> 6) & 0x3F);
			*p++ = 0x80 | (u & 0x3F);
		} else {
			*p++ = 0xF0 | (u >> 18);
			*p++ = 0x80 | ((u >> 12) & 0x3F);
			*p++ = 0x80 | ((u >> 6) & 0x3F);
			*p++ = 0x80 | (u & 0x3F);
		}
	}
	*p = 0;
	(*env)->ReleaseStringChars(env, s, c);
	return out;
}

static jbyteArray new_bytes(JNIEnv *env, const char *b, size_t n)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
	(*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)b);
	return a;
}

/* new String(bytes, charset), charset NULL = UTF-8; an unknown charset falls back to UTF-8. */
static jstring decode(job *j, const char *b, size_t n, const char *charset)
{
	JNIEnv *env = j->env;
	jclass sc = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V");
	jbyteArray arr = new_bytes(env, b, n);
	jstring cs = (*env)->NewStringUTF(env, charset ? charset : "UTF-8");
	jstring s = (*env)->NewObject(env, sc, ctor, arr, cs);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, cs);
		cs = (*env)->NewStringUTF(env, "UTF-8");
		s = (*env)->NewObject(env, sc, ctor, arr, cs);
	}
	(*env)->DeleteLocalRef(env, cs);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, sc);
	return s;
}

static jmethodID method(job *j, const char *name, const char *sig)
{
	jclass c = (*j->env)->GetObjectClass(j->env, j->obj);
	jmethodID m = (*j->env)->GetMethodID(j->env, c, name, sig);
	(*j->env)->DeleteLocalRef(j->env, c);
	return m;
}

/* ---------- job ---------- */

void job_begin(job *j, JNIEnv *env, jobject obj, int style, jstring path, jstring dest, jstring enc, jstring pw)
{
	j->env = env;
	j->obj = obj;
	j->style = style;
	j->path = jstr_utf8(env, path);
	j->dest = jstr_utf8(env, dest);
	j->enc = jstr_utf8(env, enc);
	j->pw = jstr_utf8(env, pw);
	j->pending = 0;
	if (j->enc && (strcasecmp(j->enc, "UTF-8") == 0 || strcasecmp(j->enc, "UTF8") == 0)) {
		free(j->enc);
		j->enc = NULL;
	}
	if (j->pw && j->pw[0] == 0) {
		free(j->pw);
		j->pw = NULL;
	}
	/* libarchive converts names through the locale charset: make it UTF-8 for this thread,
	 * whatever the process locale (in "C" UTF-8 names come back NULL). */
	j->loc = newlocale(LC_CTYPE_MASK, "C.UTF-8", (locale_t)0);
	if (j->loc)
		j->oldloc = uselocale(j->loc);
}

void job_end(job *j)
{
	if (j->loc) {
		uselocale(j->oldloc);
		freelocale(j->loc);
	}
	free(j->path);
	free(j->dest);
	free(j->enc);
	free(j->pw);
}

/* ---------- reading ---------- */

/* Opens the archive. Zip names stay the archive's own bytes (Zlib decodes them with its
 * encodingName); with rawNames unset and an encoding given, rar and tar names are converted
 * from it to UTF-8. With rawNames a single compressed file (.gz) opens too. */
static struct archive *open_reader(job *j, int rawNames)
{
	if (j->path == NULL)
		return NULL;
	for (int charset = (j->enc && !rawNames && j->style != ST_ZLIB); charset >= 0; charset--) {
		struct archive *a = archive_read_new();
		archive_read_support_filter_all(a);
		archive_read_support_format_zip(a);
		archive_read_support_format_rar(a);
		archive_read_support_format_rar5(a);
		archive_read_support_format_7zip(a);
		archive_read_support_format_tar(a);
		if (rawNames)
			archive_read_support_format_raw(a);
		if (charset && (archive_read_set_format_option(a, "rar", "hdrcharset", j->enc) < ARCHIVE_WARN
				|| archive_read_set_format_option(a, "tar", "hdrcharset", j->enc) < ARCHIVE_WARN)) {
			/* a charset iconv does not know: names stay as stored */
			archive_read_free(a);
			continue;
		}
		if (j->pw)
			archive_read_add_passphrase(a, j->pw);
		if (archive_read_open_filename(a, j->path, BUF_SIZE) != ARCHIVE_OK) {
			archive_read_free(a);
			return NULL;
		}
		return a;
	}
	return NULL;
}

static int crypto_message(struct archive *a)
{
	const char *s = archive_error_string(a);
	return s && (strstr(s, "ncrypt") || strstr(s, "assphrase"));
}

/* A header that cannot be read: encrypted names, or a bad archive. */
static int header_error(struct archive *a)
{
	return crypto_message(a) ? R_ENCRYPTED : R_BAD_ARCHIVE;
}

/* Data of entry e that cannot be read. libarchive decrypts zip only: there a given password
 * that fails is wrong; otherwise an encrypted entry cannot be extracted. */
static int data_error(job *j, struct archive *a, struct archive_entry *e)
{
	if (!archive_entry_is_data_encrypted(e) && !crypto_message(a))
		return R_BAD_ARCHIVE;
	if (j->pw && (archive_format(a) & ARCHIVE_FORMAT_BASE_MASK) == ARCHIVE_FORMAT_ZIP)
		return R_WRONG_PASSWORD;
	return R_ENCRYPTED;
}

static int write_error(struct archive *w)
{
	return archive_errno(w) == ENOSPC ? R_NO_SPACE : R_CANNOT_CREATE;
}

/* The entry's name as stored, a '/' added to directories, malloc'd. */
static char *entry_name(struct archive_entry *e, size_t *len)
{
	const char *s = archive_entry_pathname(e);
	if (s == NULL)
		s = archive_entry_pathname_utf8(e);
	if (s == NULL)
		s = "";
	size_t n = strlen(s);
	char *r = malloc(n + 2);
	memcpy(r, s, n);
	if (archive_entry_filetype(e) == AE_IFDIR && n > 0 && s[n - 1] != '/' && s[n - 1] != '\\')
		r[n++] = '/';
	r[n] = 0;
	*len = n;
	return r;
}

/* The name as the Java side builds its entries: Zlib decodes through its own callback, the
 * other classes get UTF-8. */
static jstring entry_jname(job *j, const char *b, size_t n)
{
	if (j->style != ST_ZLIB)
		return decode(j, b, n, NULL);
	JNIEnv *env = j->env;
	jbyteArray arr = new_bytes(env, b, n);
	jstring s = (*env)->CallObjectMethod(env, j->obj,
			method(j, "onCallBackGetNameWithEncoding", "([B)Ljava/lang/String;"), arr);
	if ((*env)->ExceptionCheck(env))
		s = NULL;
	(*env)->DeleteLocalRef(env, arr);
	return s;
}

/* ---------- callbacks ---------- */

/* Adds bytes done (the tasks add these deltas up) and reports them every PROGRESS_STEP, or now
 * when force is set; 0 = cancelled. */
static int progress(job *j, jlong bytes, jstring name, int force)
{
	j->pending += bytes;
	if (!force && j->pending < PROGRESS_STEP)
		return 1;
	jlong d = j->pending;
	j->pending = 0;
	jboolean r = (*j->env)->CallBooleanMethod(j->env, j->obj,
			method(j, "onCallBackExtractProgress", "(ILjava/lang/String;)Z"), (jint)(d > INT_MAX ? INT_MAX : d), name);
	return !(*j->env)->ExceptionCheck(j->env) && r;
}

/* Cancel poll; 0 = cancelled. */
static int go_on(job *j)
{
	jboolean r = (*j->env)->CallBooleanMethod(j->env, j->obj, method(j, "onCallBackListProgress", "()Z"));
	return !(*j->env)->ExceptionCheck(j->env) && r;
}

/* {year, month from 0, day, hour, minute, second} in local time, as GregorianCalendar takes
 * them; NULL without a date when nullable. */
static jintArray date_array(job *j, struct archive_entry *e, int nullable)
{
	if (nullable && !archive_entry_mtime_is_set(e))
		return NULL;
	time_t t = archive_entry_mtime_is_set(e) ? archive_entry_mtime(e) : 0;
	struct tm tm;
	localtime_r(&t, &tm);
	jint v[6] = { tm.tm_year + 1900, tm.tm_mon, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec };
	jintArray a = (*j->env)->NewIntArray(j->env, 6);
	(*j->env)->SetIntArrayRegion(j->env, a, 0, 6, v);
	return a;
}

static jint int_size(la_int64_t v)
{
	return v > INT_MAX ? INT_MAX : v < 0 ? 0 : (jint)v;
}

/* Hands one entry to the class's per-entry callback: 1 = go on, 0 = stop. libarchive has no
 * compressed size, method or CRC: those slots get 0. */
static int emit(job *j, jint idx, struct archive_entry *e, const char *nm, size_t n)
{
	JNIEnv *env = j->env;
	int dir = archive_entry_filetype(e) == AE_IFDIR;
	la_int64_t size = dir ? 0 : archive_entry_size(e);
	jbyteArray bytes = new_bytes(env, nm, n);
	jobject o1 = NULL, o2 = NULL;
	jint r;
	switch (j->style) {
	case ST_ZLIB: {
		const char *link = archive_entry_symlink(e);
		o1 = link ? decode(j, link, strlen(link), j->enc) : NULL;
		o2 = date_array(j, e, 0);
		r = (*env)->CallIntMethod(env, j->obj,
				method(j, "onCallBackLoadZipEntry", "([BIIIIILjava/lang/String;[I)I"),
				bytes, idx, idx, 0, int_size(size), 0, o1, o2);
		break;
	}
	case ST_UNRAR: {
		/* the name as UTF-32LE (wchar_t) bytes */
		jstring name = decode(j, nm, n, NULL);
		jstring cs = (*env)->NewStringUTF(env, "UTF-32LE");
		jclass sc = (*env)->GetObjectClass(env, name);
		o1 = (*env)->CallObjectMethod(env, name, (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B"), cs);
		if ((*env)->ExceptionCheck(env))
			o1 = NULL;
		(*env)->DeleteLocalRef(env, sc);
		(*env)->DeleteLocalRef(env, cs);
		(*env)->DeleteLocalRef(env, name);
		o2 = date_array(j, e, 0);
		r = (*env)->CallIntMethod(env, j->obj,
				method(j, "onCallBackLoadZipEntry", "([B[BIIIIILjava/lang/String;[II)I"),
				bytes, o1, idx, idx, 0, int_size(size), 0, NULL, o2, dir);
		break;
	}
	case ST_TAR:
		o1 = decode(j, nm, n, NULL);
		r = (*env)->CallIntMethod(env, j->obj,
				method(j, "onCallBackLoadZipEntryTar", "(Ljava/lang/String;IIIIILjava/lang/String;JI)I"),
				o1, idx, idx, 0, int_size(size), 0, NULL,
				(jlong)(archive_entry_mtime_is_set(e) ? archive_entry_mtime(e) : 0), dir);
		break;
	default:	/* Sevenlib, Bzip2 */
		o2 = date_array(j, e, 1);
		r = (*env)->CallIntMethod(env, j->obj,
				method(j, "onCallBackLoadZipEntry", "([BIIJJILjava/lang/String;[IZ)I"),
				bytes, idx, idx, (jlong)0, (jlong)size, 0, NULL, o2, dir ? JNI_TRUE : JNI_FALSE);
		break;
	}
	if ((*env)->ExceptionCheck(env))
		r = 0;
	(*env)->DeleteLocalRef(env, bytes);
	if (o1)
		(*env)->DeleteLocalRef(env, o1);
	if (o2)
		(*env)->DeleteLocalRef(env, o2);
	return r;
}

/* ---------- list, detect, encryption ---------- */

/* Entry count (one callback each) or, with totalOnly, the total uncompressed size; at least 1
 * on success, since 0 means cancelled. */
jlong do_list(job *j, int totalOnly)
{
	struct archive *a = open_reader(j, 0);
	if (a == NULL)
		return R_BAD_ARCHIVE;
	struct archive_entry *e;
	jlong count = 0, total = 0, status = 1;
	int r;
	while ((r = archive_read_next_header(a, &e)) != ARCHIVE_EOF) {
		if (r < ARCHIVE_WARN) {
			status = header_error(a);
			break;
		}
		if (totalOnly) {
			if (archive_entry_filetype(e) != AE_IFDIR)
				total += archive_entry_size(e);
			if (!go_on(j)) {
				status = R_CANCEL;
				break;
			}
		} else {
			size_t n;
			char *nm = entry_name(e, &n);
			int ok = emit(j, (jint)count, e, nm, n);
			free(nm);
			if (!ok) {
				status = R_CANCEL;
				break;
			}
		}
		count++;
	}
	archive_read_free(a);
	if (status <= 0)
		return status;
	if (totalOnly)
		return total > 0 ? total : 1;
	return count > 0 ? count : 1;
}

/* Raw name bytes of every entry to onCallBackLoadName for charset detection. */
jint do_detect(job *j)
{
	struct archive *a = open_reader(j, 1);
	if (a == NULL)
		return R_BAD_ARCHIVE;
	JNIEnv *env = j->env;
	jmethodID m = method(j, "onCallBackLoadName", "([B)I");
	struct archive_entry *e;
	int r, status = 1;
	while ((r = archive_read_next_header(a, &e)) != ARCHIVE_EOF) {
		if (r < ARCHIVE_WARN) {
			status = header_error(a);
			break;
		}
		if (archive_format(a) == ARCHIVE_FORMAT_RAW && archive_filter_code(a, 0) == ARCHIVE_FILTER_NONE) {
			status = R_BAD_ARCHIVE;
			break;
		}
		const char *s = archive_entry_pathname(e);
		if (s == NULL)
			s = archive_entry_pathname_utf8(e);
		if (s == NULL || *s == 0)
			continue;
		jbyteArray arr = new_bytes(env, s, strlen(s));
		jint ok = (*env)->CallIntMethod(env, j->obj, m, arr);
		(*env)->DeleteLocalRef(env, arr);
		if ((*env)->ExceptionCheck(env) || !ok) {
			status = R_CANCEL;
			break;
		}
	}
	archive_read_free(a);
	return status;
}

/* 1 when an entry's data or the archive's names are encrypted, else 0. */
jint do_is_encrypted(job *j)
{
	struct archive *a = open_reader(j, 1);
	if (a == NULL)
		return 0;
	struct archive_entry *e;
	int r, enc = 0;
	while ((r = archive_read_next_header(a, &e)) != ARCHIVE_EOF) {
		if (r < ARCHIVE_WARN) {
			enc = crypto_message(a);
			break;
		}
		if (archive_entry_is_encrypted(e)) {
			enc = 1;
			break;
		}
	}
	archive_read_free(a);
	return enc;
}

/* ---------- extract ---------- */

/* Makes an entry name a relative path in place: '\' as '/', no empty or "." parts, no leading or
 * trailing '/'. 0 when empty or when it has a ".." part (never written). */
static int clean_name(char *s)
{
	char *in = s, *out = s;
	for (char *p = s; *p; p++)
		if (*p == '\\')
			*p = '/';
	while (*in) {
		while (*in == '/')
			in++;
		if (*in == 0)
			break;
		char *end = strchr(in, '/');
		size_t len = end ? (size_t)(end - in) : strlen(in);
		if (len == 2 && in[0] == '.' && in[1] == '.')
			return 0;
		if (!(len == 1 && in[0] == '.')) {
			if (out != s)
				*out++ = '/';
			memmove(out, in, len);
			out += len;
		}
		in += len;
	}
	*out = 0;
	return out != s;
}

static char *join(const char *dir, const char *rel)
{
	size_t d = strlen(dir);
	char *r = malloc(d + strlen(rel) + 2);
	memcpy(r, dir, d);
	if (d == 0 || dir[d - 1] != '/')
		r[d++] = '/';
	strcpy(r + d, rel);
	return r;
}

/* Writes entry e to dest/<name without its first strip bytes>; 1 on success. */
static int extract_entry(job *j, struct archive *a, struct archive *w, struct archive_entry *e,
		const char *name, size_t strip, jstring jname)
{
	/* libarchive decrypts only zip; other readers would hand back the encrypted bytes */
	if (archive_entry_is_data_encrypted(e) && (archive_format(a) & ARCHIVE_FORMAT_BASE_MASK) != ARCHIVE_FORMAT_ZIP)
		return R_ENCRYPTED;
	char *out = join(j->dest, name + strip);
	archive_entry_set_pathname(e, out);
	free(out);
	const char *link = archive_entry_hardlink(e);
	if (link) {
		/* a hard link (tar) points at an earlier entry, which must be written too */
		size_t n = strlen(link);
		jstring jl = entry_jname(j, link, n);
		char *target = jl ? jstr_utf8(j->env, jl) : NULL;
		int ok = target && clean_name(target) && strlen(target) > strip && strncmp(target, name, strip) == 0;
		if (ok) {
			out = join(j->dest, target + strip);
			archive_entry_set_hardlink(e, out);
			free(out);
		}
		free(target);
		if (jl)
			(*j->env)->DeleteLocalRef(j->env, jl);
		if (!ok)
			return 1;
	}
	if (archive_write_header(w, e) < ARCHIVE_WARN)
		return link ? 1 : write_error(w);
	const void *buf;
	size_t len;
	la_int64_t off;
	int r;
	while ((r = archive_read_data_block(a, &buf, &len, &off)) != ARCHIVE_EOF) {
		if (r < ARCHIVE_WARN)
			return data_error(j, a, e);
		/* a failed write() is only a warning here; a warning without errno is not an error */
		int wr = archive_write_data_block(w, buf, len, off);
		if (wr < ARCHIVE_WARN || (wr < ARCHIVE_OK && archive_errno(w) != 0))
			return write_error(w);
		if (!progress(j, len, jname, 0))
			return R_CANCEL;
	}
	if (archive_write_finish_entry(w) < ARCHIVE_WARN)
		return write_error(w);
	return progress(j, 0, jname, 1) ? 1 : R_CANCEL;
}

/* Extracts all entries to dest, or (zipEntry given) that entry with everything below it, its
 * leading path left off: "a/b/c.txt" -> dest/c.txt, "a/b/" -> dest/b/... Names as the Java
 * side decoded them. Count of entries written (>= 1), or a status. */
jint do_extract(job *j, jobject zipEntry)
{
	JNIEnv *env = j->env;
	char *want = NULL;
	int leaf = 0;
	size_t strip = 0;
	if (j->dest == NULL)
		return R_CANNOT_CREATE;
	if (zipEntry) {
		/* implicit directories are "/dir/", records "dir/": compare cleaned paths */
		jclass zc = (*env)->GetObjectClass(env, zipEntry);
		jstring p = (*env)->CallObjectMethod(env, zipEntry, (*env)->GetMethodID(env, zc, "getPath", "()Ljava/lang/String;"));
		if (!(*env)->ExceptionCheck(env))
			leaf = (*env)->CallBooleanMethod(env, zipEntry, (*env)->GetMethodID(env, zc, "isLeaf", "()Z"));
		if ((*env)->ExceptionCheck(env))
			return R_CANCEL;
		(*env)->DeleteLocalRef(env, zc);
		want = p ? jstr_utf8(env, p) : strdup("");
		clean_name(want);
		char *slash = strrchr(want, '/');
		strip = slash ? (size_t)(slash - want) + 1 : 0;
	}
	struct archive *a = open_reader(j, 0);
	if (a == NULL) {
		free(want);
		return R_BAD_ARCHIVE;
	}
	struct archive *w = archive_write_disk_new();
	archive_write_disk_set_options(w, ARCHIVE_EXTRACT_TIME | ARCHIVE_EXTRACT_SECURE_NODOTDOT | ARCHIVE_EXTRACT_SECURE_SYMLINKS);
	struct archive_entry *e;
	jlong count = 0;
	int r, status = 1;
	while (status > 0 && (r = archive_read_next_header(a, &e)) != ARCHIVE_EOF) {
		if (r < ARCHIVE_WARN) {
			status = header_error(a);
			break;
		}
		size_t n;
		char *raw = entry_name(e, &n);
		jstring jname = entry_jname(j, raw, n);
		free(raw);
		char *name = jname ? jstr_utf8(env, jname) : NULL;
		if (name && clean_name(name)) {
			size_t k = want ? strlen(want) : 0;
			if (k == 0 || (strncmp(name, want, k) == 0 && (name[k] == 0 || (!leaf && name[k] == '/')))) {
				status = extract_entry(j, a, w, e, name, strip, jname);
				count++;
			} else if (!go_on(j)) {
				status = R_CANCEL;
			}
		}
		free(name);
		if (jname)
			(*env)->DeleteLocalRef(env, jname);
		else
			status = R_CANCEL;
	}
	/* sets directory times */
	if (archive_write_close(w) != ARCHIVE_OK && status > 0)
		status = write_error(w);
	archive_write_free(w);
	archive_read_free(a);
	free(want);
	if (status <= 0)
		return status;
	if (zipEntry && count == 0)
		return R_BAD_ARCHIVE;
	return count > INT_MAX ? INT_MAX : count > 0 ? (jint)count : 1;
}

/* ---------- single .gz / .bz2 ---------- */

static int write_all(int fd, const char *b, size_t n)
{
	while (n > 0) {
		ssize_t k = write(fd, b, n);
		if (k < 0) {
			if (errno == EINTR)
				continue;
			return -1;
		}
		b += k;
		n -= (size_t)k;
	}
	return 0;
}

/* Decompresses the whole file to dest/<file name without its last extension>, ".tar" added
 * for tgz, tbz, tbz2 (the names the Java side lists and looks for). 1 on success. */
jint do_decompress(job *j)
{
	if (j->path == NULL)
		return R_BAD_ARCHIVE;
	if (j->dest == NULL)
		return R_CANNOT_CREATE;
	struct archive *a = archive_read_new();
	archive_read_support_filter_all(a);
	archive_read_support_format_raw(a);
	struct archive_entry *e;
	if (archive_read_open_filename(a, j->path, BUF_SIZE) != ARCHIVE_OK
			|| archive_read_next_header(a, &e) < ARCHIVE_WARN
			|| archive_filter_code(a, 0) == ARCHIVE_FILTER_NONE) {
		archive_read_free(a);
		return R_BAD_ARCHIVE;
	}
	const char *base = strrchr(j->path, '/');
	base = base ? base + 1 : j->path;
	char *name = malloc(strlen(base) + 5);
	strcpy(name, base);
	char *dot = strrchr(name, '.');
	if (dot && dot > name) {
		int tar = strcasecmp(dot, ".tgz") == 0 || strcasecmp(dot, ".tbz") == 0 || strcasecmp(dot, ".tbz2") == 0;
		strcpy(dot, tar ? ".tar" : "");
	}
	char *out = join(j->dest, name);
	jstring jname = decode(j, name, strlen(name), NULL);
	free(name);
	mkdir(j->dest, 0777);
	int status = 1;
	int fd = open(out, O_WRONLY | O_CREAT | O_TRUNC | O_CLOEXEC, 0666);
	if (fd < 0)
		status = errno == ENOSPC ? R_NO_SPACE : R_CANNOT_CREATE;
	char *buf = malloc(BUF_SIZE);
	la_int64_t done = 0;
	while (status > 0) {
		la_ssize_t n = archive_read_data(a, buf, BUF_SIZE);
		if (n == 0)
			break;
		if (n < 0) {
			status = R_BAD_ARCHIVE;
			break;
		}
		if (write_all(fd, buf, (size_t)n) != 0) {
			status = errno == ENOSPC ? R_NO_SPACE : R_CANNOT_CREATE;
			break;
		}
		/* progress in compressed bytes read: the callers measure against the file size */
		la_int64_t in = archive_filter_bytes(a, -1);
		if (!progress(j, in - done, jname, 0))
			status = R_CANCEL;
		done = in;
	}
	free(buf);
	if (fd >= 0 && close(fd) != 0 && status > 0)
		status = errno == ENOSPC ? R_NO_SPACE : R_CANNOT_CREATE;
	if (status > 0 && !progress(j, 0, jname, 1))
		status = R_CANCEL;
	if (status <= 0 && fd >= 0)
		unlink(out);
	(*j->env)->DeleteLocalRef(j->env, jname);
	free(out);
	archive_read_free(a);
	return status;
}

/* ---------- write a zip ---------- */

typedef struct {
	job *j;
	struct archive *w;
	struct stat self;	/* the zip being written, never added to itself */
	int skipHidden;
	jlong count;
} zipper;

/* Adds file or directory full as name (a directory with all below it). Top-level paths are
 * followed when links and must exist; below them unreadable files are left out and links to
 * directories are not followed. */
static int zip_add(zipper *z, const char *full, const char *name, int top)
{
	job *j = z->j;
	struct stat st;
	if (lstat(full, &st) != 0)
		return top ? R_BAD_ARCHIVE : 1;
	if (S_ISLNK(st.st_mode)) {
		if (stat(full, &st) != 0 || (!top && S_ISDIR(st.st_mode)))
			return top ? R_BAD_ARCHIVE : 1;
	}
	if ((st.st_dev == z->self.st_dev && st.st_ino == z->self.st_ino) || !(S_ISDIR(st.st_mode) || S_ISREG(st.st_mode)))
		return 1;
	int dir = S_ISDIR(st.st_mode);
	int fd = -1;
	if (!dir && (fd = open(full, O_RDONLY | O_CLOEXEC)) < 0)
		return top ? R_BAD_ARCHIVE : 1;
	char *nm = malloc(strlen(name) + 2);
	strcpy(nm, name);
	if (dir)
		strcat(nm, "/");
	struct archive_entry *e = archive_entry_new();
	archive_entry_copy_stat(e, &st);
	archive_entry_set_pathname(e, nm);
	if (dir)
		archive_entry_set_size(e, 0);
	jstring jname = decode(j, nm, strlen(nm), NULL);
	free(nm);
	int status = 1;
	if (archive_write_header(z->w, e) < ARCHIVE_WARN)
		status = write_error(z->w);
	archive_entry_free(e);
	if (fd >= 0) {
		char *buf = malloc(BUF_SIZE);
		while (status > 0) {
			ssize_t n = read(fd, buf, BUF_SIZE);
			if (n == 0)
				break;
			if (n < 0) {
				if (errno == EINTR)
					continue;
				status = R_BAD_ARCHIVE;
			} else if (archive_write_data(z->w, buf, (size_t)n) < 0) {
				status = write_error(z->w);
			} else if (!progress(j, n, jname, 0)) {
				status = R_CANCEL;
			}
		}
		free(buf);
		close(fd);
	}
	if (status > 0 && !progress(j, 0, jname, 1))
		status = R_CANCEL;
	(*j->env)->DeleteLocalRef(j->env, jname);
	if (status <= 0)
		return status;
	z->count++;
	DIR *d = dir ? opendir(full) : NULL;
	struct dirent *de;
	while (d && status > 0 && (de = readdir(d)) != NULL) {
		if (strcmp(de->d_name, ".") == 0 || strcmp(de->d_name, "..") == 0 || (z->skipHidden && de->d_name[0] == '.'))
			continue;
		char *cf = join(full, de->d_name), *cn = join(name, de->d_name);
		status = zip_add(z, cf, cn, 0);
		free(cf);
		free(cn);
	}
	if (d)
		closedir(d);
	return status;
}

/* Writes the zip j->path of the given paths, each stored under its own name (or its path below
 * basePath), directories with their contents; skipHidden leaves out names starting with '.'
 * below them. Entry count (>= 1), or a status; the zip is removed on failure or cancel. */
jint do_zip(job *j, jobject paths, jstring basePath, int skipHidden)
{
	JNIEnv *env = j->env;
	if (j->path == NULL || paths == NULL)
		return R_CANNOT_CREATE;
	char *base = jstr_utf8(env, basePath);
	zipper z = { j, archive_write_new(), { 0 }, skipHidden, 0 };
	archive_write_set_format_zip(z.w);
	int status = 1;
	if (archive_write_open_filename(z.w, j->path) != ARCHIVE_OK)
		status = write_error(z.w);
	else
		stat(j->path, &z.self);
	jclass lc = (*env)->GetObjectClass(env, paths);
	jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
	jint size = (*env)->CallIntMethod(env, paths, (*env)->GetMethodID(env, lc, "size", "()I"));
	if ((*env)->ExceptionCheck(env))
		size = 0;
	(*env)->DeleteLocalRef(env, lc);
	for (jint i = 0; i < size && status > 0; i++) {
		jstring s = (*env)->CallObjectMethod(env, paths, get, i);
		if ((*env)->ExceptionCheck(env))
			break;
		char *full = jstr_utf8(env, s);
		if (s)
			(*env)->DeleteLocalRef(env, s);
		if (full == NULL)
			continue;
		size_t n = strlen(full);
		while (n > 1 && full[n - 1] == '/')
			full[--n] = 0;
		const char *name;
		size_t b = base ? strlen(base) : 0;
		if (b > 0 && strncmp(full, base, b) == 0 && full[b] == '/')
			name = full + b + 1;
		else
			name = (name = strrchr(full, '/')) ? name + 1 : full;
		if (*name)
			status = zip_add(&z, full, name, 1);
		free(full);
	}
	if (archive_write_close(z.w) != ARCHIVE_OK && status > 0)
		status = write_error(z.w);
	archive_write_free(z.w);
	free(base);
	if (status <= 0) {
		unlink(j->path);
		return status;
	}
	return z.count > INT_MAX ? INT_MAX : z.count > 0 ? (jint)z.count : 1;
}
