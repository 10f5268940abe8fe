/*
 * Stand-in for the native card library JNIBSI21 and its card, in memory: one reader, "Stand-in Reader",
 * one container, "CONTAINER", with the PIN 12345678 (3 tries), the triple-DES key of the 24 ASCII bytes
 * "stand-in triple-DES key!", and an RSA key and certificate made on load.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define F(t, n, ...) JNIEXPORT t JNICALL Java_gov_calvalio_classes_GSCBSI_##n(JNIEnv *e, jobject o, ##__VA_ARGS__)

enum { HANDLE = 1, READER, CONTAINER, NO_TRANSACTION, NOT_VERIFIED, WRONG_PIN, BLOCKED, TAG_THERE, NO_TAG,
	ALGORITHM, NO_SYNC, CODE };
static const char *text[] = { 0, "Bad card handle", "Unknown reader", "Bad container", "No transaction",
	"PIN not verified", "Wrong PIN", "PIN blocked", "Tag exists", "No such tag", "Bad algorithm or length",
	"No synchronization", "Unknown code" };
enum { RSA_NO_PAD = 0xA3, BSI_DES3_ECB = 0x81, BSI_DES3_CBC = 0x82 };

typedef struct { jsize n; unsigned char *b; } buf;
static buf pin, cert;
static struct { jshort tag; buf v; } *gc;
static int ngc, handle, last, tries = 3, verified, transaction, syncing;
static EVP_PKEY *key;
static const char *reader = "Stand-in Reader", *container = "CONTAINER";

/* throws BSIException(code, its text) unless ok; returns ok */
static int check(JNIEnv *e, int ok, int code)
{
	jclass c;
	if (!ok)
	{
		c = (*e)->FindClass(e, "gov/calvalio/classes/BSIException");
		(*e)->Throw(e, (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(ILjava/lang/String;)V"),
			code, (*e)->NewStringUTF(e, text[code])));
	}
	return ok;
}

static int is(JNIEnv *e, jstring s, const char *want)
{
	const char *c = (*e)->GetStringUTFChars(e, s, 0);
	int same;
	same = !strcmp(c, want);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return same;
}

static int card(JNIEnv *e, jint h)
{
	return check(e, h && h == handle, HANDLE);
}

static int cont(JNIEnv *e, jint h, jstring c)
{
	return card(e, h) && check(e, is(e, c, container), CONTAINER);
}

static int user(JNIEnv *e, jint h, jstring c)
{
	return cont(e, h, c) && check(e, verified, NOT_VERIFIED);
}

static void put(JNIEnv *e, buf *d, jbyteArray a)
{
	free(d->b);
	d->n = (*e)->GetArrayLength(e, a);
	d->b = malloc(d->n + 1);
	(*e)->GetByteArrayRegion(e, a, 0, d->n, (jbyte *)d->b);
}

static jbyteArray arr(JNIEnv *e, const void *b, jsize n)
{
	jbyteArray a = (*e)->NewByteArray(e, n);
	(*e)->SetByteArrayRegion(e, a, 0, n, b);
	return a;
}

static jobject two(JNIEnv *e, const char *name, jint a, jint b)
{
	jclass c = (*e)->FindClass(e, name);
	return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(II)V"), a, b);
}

static int pinok(JNIEnv *e, jbyteArray p)
{
	buf t = { 0, 0 };
	int ok;
	if (!check(e, tries > 0, BLOCKED))
		return 0;
	put(e, &t, p);
	ok = t.n == pin.n && !memcmp(t.b, pin.b, t.n);
	free(t.b);
	tries = ok ? 3 : tries - 1;
	return check(e, ok, WRONG_PIN);
}

static int find(jshort tag)
{
	int i = ngc;
	while (i-- && gc[i].tag != tag);
	return i;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *r)
{
	X509 *x = X509_new();
	key = EVP_RSA_gen(2048);
	pin.n = 8;
	pin.b = (unsigned char *)strdup("12345678");
	ASN1_INTEGER_set(X509_get_serialNumber(x), 1);
	X509_gmtime_adj(X509_getm_notBefore(x), 0);
	X509_gmtime_adj(X509_getm_notAfter(x), 365L * 86400);
	X509_set_pubkey(x, key);
	X509_NAME_add_entry_by_txt(X509_get_subject_name(x), "CN", MBSTRING_ASC, (unsigned char *)reader, -1, -1, 0);
	X509_set_issuer_name(x, X509_get_subject_name(x));
	X509_sign(x, key, EVP_sha256());
	cert.n = i2d_X509(x, &cert.b);
	X509_free(x);
	return JNI_VERSION_1_6;
}

F(jobject, gscBsiUtilGetReaderList)
{
	jclass c = (*e)->FindClass(e, "java/util/Vector");
	jobject v = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
	(*e)->CallBooleanMethod(e, v, (*e)->GetMethodID(e, c, "add", "(Ljava/lang/Object;)Z"),
		(*e)->NewStringUTF(e, reader));
	return v;
}

F(jint, gscBsiUtilConnect, jstring r)
{
	return check(e, is(e, r, reader), READER) ? handle = ++last : 0;
}

F(void, gscBsiUtilDisconnect, jint h)
{
	if (card(e, h))
		handle = verified = transaction = 0;
}

F(void, gscBsiUtilGetCardStatus, jint h)
{
	card(e, h);
}

F(void, gscBsiUtilBeginTransaction, jint h, jboolean exclusive)
{
	if (card(e, h))
		transaction = 1;
}

F(void, gscBsiUtilEndTransaction, jint h)
{
	if (card(e, h) && check(e, transaction, NO_TRANSACTION))
		transaction = 0;
}

F(jstring, gscBsiUtilGetVersion)
{
	return (*e)->NewStringUTF(e, "JNIBSI21 stand-in 2.1");
}

F(jstring, gscBsiUtilGetExtendedErrorText, jint code)
{
	return check(e, code > 0 && code <= CODE, CODE) ? (*e)->NewStringUTF(e, text[code]) : 0;
}

/* version 2.1; capabilities 1 data containers, 2 symmetric keys, 4 PKI */
F(jobject, gscBsiUtilGetCardProperties, jint h)
{
	return card(e, h) ? two(e, "gov/calvalio/classes/CardProperties", 0x21, 7) : 0;
}

F(jstring, gscXsiUtilGetCardATR, jint h)
{
	return card(e, h) ? (*e)->NewStringUTF(e, "3B085354414E442D494E") : 0;
}

F(jstring, gscXsiUtilGetCuid, jint h)
{
	return card(e, h) ? (*e)->NewStringUTF(e, "5354414E440000000001") : 0;
}

/* life-cycle state: secured */
F(jint, gscXsiUtilGetCardManagerState, jint h)
{
	return card(e, h) ? 0x0F : 0;
}

F(jbyteArray, gscBsiUtilPassthru, jint h, jbyteArray cmd)
{
	unsigned char r[258] = { 0x6D, 0 };
	buf a = { 0, 0 };
	int le = 0;
	if (!card(e, h))
		return 0;
	put(e, &a, cmd);
	if (a.n < 4)
		r[0] = 0x67;
	else if (a.b[1] == 0x84)
	{
		le = a.n > 4 && a.b[4] ? a.b[4] : 256;
		RAND_bytes(r, le);
		r[le] = 0x90;
		r[le + 1] = 0;
	}
	free(a.b);
	return arr(e, r, le + 2);
}

F(void, gscBsiUtilAcquireContext, jint h, jstring c, jobject v)
{
	if (cont(e, h, c))
		verified = pinok(e, (*e)->CallObjectMethod(e, v, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, v),
			"elementAt", "(I)Ljava/lang/Object;"), 0));
}

F(void, gscBsiUtilReleaseContext, jint h, jstring c)
{
	if (cont(e, h, c))
		verified = 0;
}

F(jboolean, utilIsPINVerified, jint h, jstring c)
{
	return cont(e, h, c) && verified;
}

F(jint, utilGetLeftPINTries, jint h, jstring c)
{
	return cont(e, h, c) ? tries : 0;
}

F(void, gscXsiUtilChangePIN, jint h, jstring c, jbyteArray old, jbyteArray new)
{
	if (cont(e, h, c) && pinok(e, old))
		put(e, &pin, new);
}

/* read always, update with the PIN */
F(jobject, gscBsiGcGetContainerProperties, jint h, jstring c)
{
	return cont(e, h, c) ? two(e, "gov/calvalio/classes/ContainerProperties", 0, 1) : 0;
}

F(jshortArray, gscBsiGcReadTagList, jint h, jstring c)
{
	jshortArray a;
	int i;
	if (!cont(e, h, c))
		return 0;
	a = (*e)->NewShortArray(e, ngc);
	for (i = 0; i < ngc; i++)
		(*e)->SetShortArrayRegion(e, a, i, 1, &gc[i].tag);
	return a;
}

F(jbyteArray, gscBsiGcReadValue, jint h, jstring c, jshort t)
{
	int i;
	return cont(e, h, c) && check(e, (i = find(t)) >= 0, NO_TAG) ? arr(e, gc[i].v.b, gc[i].v.n) : 0;
}

F(void, gscBsiGcDataCreate, jint h, jstring c, jshort t, jbyteArray v)
{
	if (!user(e, h, c) || !check(e, find(t) < 0, TAG_THERE))
		return;
	gc = realloc(gc, ++ngc * sizeof *gc);
	gc[ngc - 1].tag = t;
	gc[ngc - 1].v.b = 0;
	put(e, &gc[ngc - 1].v, v);
}

F(void, gscBsiGcUpdateValue, jint h, jstring c, jshort t, jbyteArray v)
{
	int i;
	if (user(e, h, c) && check(e, (i = find(t)) >= 0, NO_TAG))
		put(e, &gc[i].v, v);
}

F(void, gscBsiGcDataDelete, jint h, jstring c, jshort t)
{
	int i;
	if (user(e, h, c) && check(e, (i = find(t)) >= 0, NO_TAG))
	{
		free(gc[i].v.b);
		gc[i] = gc[--ngc];
	}
}

F(jbyteArray, gscBsiGetChallenge, jint h, jstring c)
{
	unsigned char r[8];
	return cont(e, h, c) && RAND_bytes(r, 8) ? arr(e, r, 8) : 0;
}

F(jbyteArray, gscBsiSkiInternalAuthenticate, jint h, jstring c, jshort alg, jbyteArray d)
{
	static const unsigned char iv[8];
	buf in = { 0, 0 };
	jbyteArray r = 0;
	EVP_CIPHER_CTX *x;
	int n;
	if (!cont(e, h, c))
		return 0;
	put(e, &in, d);
	if (check(e, (alg == BSI_DES3_ECB || alg == BSI_DES3_CBC) && in.n % 8 == 0, ALGORITHM))
	{
		x = EVP_CIPHER_CTX_new();
		EVP_EncryptInit_ex(x, alg == BSI_DES3_ECB ? EVP_des_ede3_ecb() : EVP_des_ede3_cbc(), 0,
			(const unsigned char *)"stand-in triple-DES key!", iv);
		EVP_EncryptUpdate(x, in.b, &n, in.b, in.n);
		EVP_CIPHER_CTX_free(x);
		r = arr(e, in.b, in.n);
	}
	free(in.b);
	return r;
}

F(jbyteArray, gscBsiPkiCompute, jint h, jstring c, jshort alg, jbyteArray d)
{
	size_t n = EVP_PKEY_get_size(key);
	unsigned char out[n];
	buf in = { 0, 0 };
	jbyteArray r = 0;
	EVP_PKEY_CTX *x;
	if (!user(e, h, c))
		return 0;
	put(e, &in, d);
	x = EVP_PKEY_CTX_new(key, 0);
	if (check(e, alg == RSA_NO_PAD && in.n == (jsize)n && EVP_PKEY_decrypt_init(x) > 0
		&& EVP_PKEY_CTX_set_rsa_padding(x, RSA_NO_PADDING) > 0
		&& EVP_PKEY_decrypt(x, out, &n, in.b, in.n) > 0, ALGORITHM))
		r = arr(e, out, n);
	EVP_PKEY_CTX_free(x);
	free(in.b);
	return r;
}

F(jbyteArray, gscBsiPkiGetCertificate, jint h, jstring c)
{
	return cont(e, h, c) ? arr(e, cert.b, cert.n) : 0;
}

F(jobject, gscBsiGetCryptoProperties, jint h, jstring c)
{
	return cont(e, h, c) ? two(e, "gov/calvalio/classes/CryptoProperties", 1, EVP_PKEY_get_bits(key)) : 0;
}

F(jint, gscXsiNotifySynchronizationStart, jint h)
{
	if (card(e, h))
		syncing = 1;
	return 0;
}

F(jint, gscXsiNotifySynchronizationEnd, jint h)
{
	if (card(e, h) && check(e, syncing, NO_SYNC))
		syncing = 0;
	return 0;
}
