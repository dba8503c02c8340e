/*
 * JNI glue for com.telvoria.curl.Curl: libcurl easy handles behind int handles (index + 1 into a table).
 * Callback objects are held as global refs until cleanup and called on the thread running curl_perform.
 * A curl_cleanup from inside a callback only marks the handle: the transfer is aborted and the handle is
 * freed when curl_perform returns.
 */
#include <jni.h>
#include <curl/curl.h>
#include <pthread.h>
#include <stdlib.h>

#define MAX_HANDLES 1024

enum { CB_WRITE, CB_HEADER, CB_READ, CB_PROGRESS, CB_DEBUG, CB_COUNT };

typedef struct {
	CURL *curl;
	struct curl_slist *slist;
	jobject cb[CB_COUNT];
	JNIEnv *env;            /* set while curl_perform runs */
	int performing;
	int dead;               /* cleanup requested during curl_perform */
	char err[CURL_ERROR_SIZE];
} Slot;

static Slot *slots[MAX_HANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jmethodID mid[CB_COUNT];
static jfieldID fid_errno, fid_error;

static Slot *get_slot(jint h)
{
	return h > 0 && h <= MAX_HANDLES ? slots[h - 1] : NULL;
}

static void free_slot(JNIEnv *env, jint h)
{
	Slot *s = slots[h - 1];
	curl_easy_cleanup(s->curl);
	curl_slist_free_all(s->slist);
	for (int i = 0; i < CB_COUNT; i++)
		if (s->cb[i])
			(*env)->DeleteGlobalRef(env, s->cb[i]);
	pthread_mutex_lock(&lock);
	slots[h - 1] = NULL;
	pthread_mutex_unlock(&lock);
	free(s);
}

static jbyteArray to_array(JNIEnv *env, const char *p, size_t n)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
	if (a)
		(*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
	return a;
}

/* True when the upcall threw (the exception is cleared) or the handle was cleaned up meanwhile. */
static int failed(JNIEnv *env, Slot *s)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return s->dead;
}

static size_t data_cb(Slot *s, int which, char *p, size_t n)
{
	JNIEnv *env = s->env;
	if (s->dead)
		return 0;
	jbyteArray a = to_array(env, p, n);
	jint r = a ? (*env)->CallIntMethod(env, s->cb[which], mid[which], a) : -1;
	(*env)->DeleteLocalRef(env, a);
	if (failed(env, s) || r < 0)
		return 0;
	return (size_t)r;   /* anything but n makes libcurl fail with CURLE_WRITE_ERROR */
}

static size_t write_cb(char *p, size_t size, size_t n, void *ud)
{
	return data_cb(ud, CB_WRITE, p, size * n);
}

static size_t header_cb(char *p, size_t size, size_t n, void *ud)
{
	return data_cb(ud, CB_HEADER, p, size * n);
}

static size_t read_cb(char *p, size_t size, size_t n, void *ud)
{
	Slot *s = ud;
	JNIEnv *env = s->env;
	size_t len = size * n;
	if (s->dead)
		return CURL_READFUNC_ABORT;
	jbyteArray a = (*env)->NewByteArray(env, (jsize)len);
	if (!a) {
		(*env)->ExceptionClear(env);
		return CURL_READFUNC_ABORT;
	}
	jint r = (*env)->CallIntMethod(env, s->cb[CB_READ], mid[CB_READ], a);
	if (failed(env, s) || r < 0 || (size_t)r > len)
		r = -1;
	else
		(*env)->GetByteArrayRegion(env, a, 0, r, (jbyte *)p);
	(*env)->DeleteLocalRef(env, a);
	return r < 0 ? CURL_READFUNC_ABORT : (size_t)r;
}

static int progress_cb(void *ud, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal, curl_off_t ulnow)
{
	Slot *s = ud;
	JNIEnv *env = s->env;
	if (s->dead)
		return 1;
	jint r = (*env)->CallIntMethod(env, s->cb[CB_PROGRESS], mid[CB_PROGRESS],
		(jdouble)dltotal, (jdouble)dlnow, (jdouble)ultotal, (jdouble)ulnow);
	return failed(env, s) || r != 0;
}

static int debug_cb(CURL *c, curl_infotype type, char *p, size_t n, void *ud)
{
	Slot *s = ud;
	JNIEnv *env = s->env;
	(void)c;
	if (s->dead)
		return 0;
	jbyteArray a = to_array(env, p, n);
	if (a)
		(*env)->CallIntMethod(env, s->cb[CB_DEBUG], mid[CB_DEBUG], (jint)type, a);
	(*env)->DeleteLocalRef(env, a);
	failed(env, s);
	return 0;
}

static jint native_init(JNIEnv *env, jobject self)
{
	Slot *s = calloc(1, sizeof(Slot));
	if (!s || !(s->curl = curl_easy_init())) {
		free(s);
		return 0;
	}
	jint h = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_HANDLES && !h; i++)
		if (!slots[i]) {
			slots[i] = s;
			h = i + 1;
		}
	pthread_mutex_unlock(&lock);
	if (!h) {
		curl_easy_cleanup(s->curl);
		free(s);
		return 0;
	}
	curl_easy_setopt(s->curl, CURLOPT_ERRORBUFFER, s->err);
	return h;
}

static void native_cleanup(JNIEnv *env, jobject self, jint h)
{
	Slot *s = get_slot(h);
	if (!s)
		return;
	if (s->performing)
		s->dead = 1;
	else
		free_slot(env, h);
}

static jstring native_version(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, curl_version());
}

static void native_setopt_long(JNIEnv *env, jobject self, jint h, jint opt, jlong v)
{
	Slot *s = get_slot(h);
	if (!s)
		return;
	if (opt >= CURLOPTTYPE_OFF_T)
		curl_easy_setopt(s->curl, opt, (curl_off_t)v);
	else
		curl_easy_setopt(s->curl, opt, (long)v);
}

static void native_setopt_string(JNIEnv *env, jobject self, jint h, jint opt, jstring v)
{
	Slot *s = get_slot(h);
	if (!s)
		return;
	const char *str = v ? (*env)->GetStringUTFChars(env, v, NULL) : NULL;
	curl_easy_setopt(s->curl, opt, str);   /* libcurl copies the string */
	if (str)
		(*env)->ReleaseStringUTFChars(env, v, str);
}

/* Write, Read, Progress and Debug: the option number says which callback it is; its data pointer is the slot. */
static void native_setopt_callback(JNIEnv *env, jobject self, jint h, jint opt, jobject cb)
{
	Slot *s = get_slot(h);
	int which, data_opt;
	void *fn;
	switch (opt) {
	case CURLOPT_WRITEFUNCTION: which = CB_WRITE; fn = write_cb; data_opt = CURLOPT_WRITEDATA; break;
	case CURLOPT_HEADERFUNCTION: which = CB_HEADER; fn = header_cb; data_opt = CURLOPT_HEADERDATA; break;
	case CURLOPT_READFUNCTION: which = CB_READ; fn = read_cb; data_opt = CURLOPT_READDATA; break;
	case 20056: /* CURLOPT_PROGRESSFUNCTION, served through XFERINFOFUNCTION */
		opt = CURLOPT_XFERINFOFUNCTION; which = CB_PROGRESS; fn = progress_cb; data_opt = CURLOPT_XFERINFODATA; break;
	case CURLOPT_DEBUGFUNCTION: which = CB_DEBUG; fn = debug_cb; data_opt = CURLOPT_DEBUGDATA; break;
	default: return;
	}
	if (!s || !cb)
		return;
	if (s->cb[which])
		(*env)->DeleteGlobalRef(env, s->cb[which]);
	s->cb[which] = (*env)->NewGlobalRef(env, cb);
	curl_easy_setopt(s->curl, opt, fn);
	curl_easy_setopt(s->curl, data_opt, s);
}

static struct curl_slist *append(JNIEnv *env, struct curl_slist *list, jbyteArray a)
{
	jsize n = (*env)->GetArrayLength(env, a);
	char *cmd = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)cmd);
	cmd[n] = 0;   /* the command ends at its first NUL */
	struct curl_slist *r = curl_slist_append(list, cmd);
	free(cmd);
	return r;
}

static jboolean native_setopt_slist(JNIEnv *env, jobject self, jint h, jint opt, jbyteArray first, jbyteArray second)
{
	Slot *s = get_slot(h);
	if (!s || !first)
		return JNI_FALSE;
	struct curl_slist *list = append(env, NULL, first);
	if (list && second)
		list = append(env, list, second);
	if (!list || curl_easy_setopt(s->curl, opt, list) != CURLE_OK) {
		curl_slist_free_all(list);
		return JNI_FALSE;
	}
	curl_slist_free_all(s->slist);
	s->slist = list;
	return JNI_TRUE;
}

static jboolean native_perform(JNIEnv *env, jobject self, jint h)
{
	Slot *s = get_slot(h);
	CURLcode rc = CURLE_BAD_FUNCTION_ARGUMENT;
	const char *msg = NULL;
	if (s && !s->performing) {
		s->err[0] = 0;
		s->env = env;
		s->performing = 1;
		rc = curl_easy_perform(s->curl);
		s->performing = 0;
		s->env = NULL;
		msg = s->err;
	}
	(*env)->SetIntField(env, self, fid_errno, rc);
	jstring js = (*env)->NewStringUTF(env, msg && msg[0] ? msg : curl_easy_strerror(rc));
	(*env)->SetObjectField(env, self, fid_error, js);
	if (s && s->dead)
		free_slot(env, h);
	return rc == CURLE_OK;
}

#define CB(name) "(IILcom/telvoria/curl/Curl$" name ";)V"

static JNINativeMethod methods[] = {
	{ "curl_init", "()I", native_init },
	{ "curl_cleanup", "(I)V", native_cleanup },
	{ "curl_version", "()Ljava/lang/String;", native_version },
	{ "curl_setopt", "(IIJ)V", native_setopt_long },
	{ "curl_setopt", "(IILjava/lang/String;)V", native_setopt_string },
	{ "curl_setopt", CB("Write"), native_setopt_callback },
	{ "curl_setopt", CB("Read"), native_setopt_callback },
	{ "curl_setopt", CB("Progress"), native_setopt_callback },
	{ "curl_setopt", CB("Debug"), native_setopt_callback },
	{ "curl_setopt_slist", "(II[B[B)Z", native_setopt_slist },
	{ "curl_perform", "(I)Z", native_perform },
};

static jmethodID callback_id(JNIEnv *env, const char *cls, const char *sig)
{
	jclass c = (*env)->FindClass(env, cls);
	return c ? (*env)->GetMethodID(env, c, "callback", sig) : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass c = (*env)->FindClass(env, "com/telvoria/curl/Curl");
	if (!c || (*env)->RegisterNatives(env, c, methods, sizeof methods / sizeof methods[0]) != 0)
		return JNI_ERR;
	fid_errno = (*env)->GetFieldID(env, c, "lastErrno", "I");
	fid_error = (*env)->GetFieldID(env, c, "lastError", "Ljava/lang/String;");
	mid[CB_WRITE] = mid[CB_HEADER] = callback_id(env, "com/telvoria/curl/Curl$Write", "([B)I");
	mid[CB_READ] = callback_id(env, "com/telvoria/curl/Curl$Read", "([B)I");
	mid[CB_PROGRESS] = callback_id(env, "com/telvoria/curl/Curl$Progress", "(DDDD)I");
	mid[CB_DEBUG] = callback_id(env, "com/telvoria/curl/Curl$Debug", "(I[B)I");
	if (!fid_errno || !fid_error || !mid[CB_WRITE] || !mid[CB_READ] || !mid[CB_PROGRESS] || !mid[CB_DEBUG])
		return JNI_ERR;
	curl_global_init(CURL_GLOBAL_DEFAULT);
	return JNI_VERSION_1_6;
}
