/*
 * Stand-in for libDUTUtil-JNI, the native device library behind com.valvibex.DUTUtil.DUTUtil,
 * which is not served. It holds only these natives: setup discovery
 * (DUTUtil_deviceDiscover), inetAtoN/inetNtoA, strError, libVersionText, debug, init, freeHandle.
 * Discovery speaks the stand-ins' own plain text protocol (see stubs/standin/SetupDiscoveryResponder.java):
 * the query "DUTUTIL-DISCOVER 1\n" goes to UDP port 9999 of the given address; each reply is
 * "DUTUTIL-INFO 1\n" followed by key=value lines named after the fields of DUT_PKT_GET_INFO.
 * Address numbers are (a<<24)|(b<<16)|(c<<8)|d for "a.b.c.d".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>
#include <unistd.h>
#include <poll.h>
#include <sys/time.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define DISCOVER_PORT 9999
#define DISCOVER_WAIT_MS 1000
#define DISCOVER_QUERY "DUTUTIL-DISCOVER 1\n"
#define DISCOVER_REPLY "DUTUTIL-INFO 1\n"

#define DUT_RESULT_SUCCESS 0
#define DUT_RESULT_FAILED -1
#define DUT_RESULT_INVALID_HANDLE -2
#define DUT_RESULT_INVALID_VALUE -3
#define DUT_RESULT_SOCKET_CREATE_ERROR -20
#define DUT_RESULT_SOCKET_SETOPT_ERROR -22
#define DUT_RESULT_SOCKET_SENDTO_ERROR -23

#define EXTEND_CAP_WEBDAV 0x0001

typedef struct {
	int lastError;
} DUT_HANDLE;

static int debugEnabled = 0;

#define DEBUG(...) do { if (debugEnabled) { fprintf(stderr, "DUTUtil-JNI: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

static const char *errorText(int code)
{
	switch (code) {
	case 0: return "Success";
	case -1: return "Failed";
	case -2: return "Invalid handle";
	case -3: return "Invalid value";
	case -4: return "Unable to parse content";
	case -5: return "HTTP client init failed";
	case -6: return "URL malformed";
	case -7: return "Couldn't resolve proxy";
	case -8: return "Couldn't resolve host";
	case -9: return "Couldn't connect";
	case -10: return "Remote access denied";
	case -11: return "HTTP returned error";
	case -12: return "Out of memory";
	case -13: return "Operation timed out";
	case -14: return "HTTP post error";
	case -15: return "SSL connect error";
	case -16: return "Login denied";
	case -17: return "Got nothing";
	case -18: return "Login to device failed";
	case -19: return "Login to device exception";
	case -20: return "Socket create error";
	case -21: return "Socket bind error";
	case -22: return "Socket set option error";
	case -23: return "Socket sendto error";
	case -24: return "Info service init failed";
	case -25: return "Not logged in";
	case -26: return "Token authentication failed";
	default: return "Unknown error";
	}
}

static jlong addressToNumber(const char *text)
{
	struct in_addr addr;

	if (text == NULL || inet_aton(text, &addr) == 0)
		return -1;
	return (jlong)ntohl(addr.s_addr);
}

static void numberToAddress(jlong number, char *text, size_t size)
{
	struct in_addr addr;

	addr.s_addr = htonl((uint32_t)number);
	snprintf(text, size, "%s", inet_ntoa(addr));
}

static void setString(JNIEnv *env, jobject obj, jclass cls, const char *name, const char *value)
{
	jfieldID fid = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
	jstring str = (*env)->NewStringUTF(env, value);

	(*env)->SetObjectField(env, obj, fid, str);
	(*env)->DeleteLocalRef(env, str);
}

/* Value of "key=" in the reply's lines, or NULL. */
static const char *replyValue(char lines[][2][256], int count, const char *key)
{
	int i;

	for (i = 0; i < count; i++)
		if (strcmp(lines[i][0], key) == 0)
			return lines[i][1];
	return NULL;
}

static int splitReply(char *reply, char lines[][2][256], int max)
{
	int count = 0;
	char *save = NULL;
	char *line = strtok_r(reply, "\n", &save);

	while (line != NULL && count < max) {
		char *eq = strchr(line, '=');
		if (eq != NULL) {
			*eq = '\0';
			snprintf(lines[count][0], 256, "%s", line);
			snprintf(lines[count][1], 256, "%s", eq + 1);
			count++;
		}
		line = strtok_r(NULL, "\n", &save);
	}
	return count;
}

/* Makes a new DUT_PKT_GET_INFO from one reply and adds it to the list. */
static void addReply(JNIEnv *env, jobject list, char *reply, struct sockaddr_in *from)
{
	static const char *strings[] = { "PrinterInfo", "SSID", "NetMask", "ProductID", "FirmwareVersion", "MacAddress" };
	char lines[32][2][256];
	int count, i;
	const char *value;
	jclass infoClass, webdavClass, listClass;
	jobject info, webdav;
	jshort extendCap = 0;

	count = splitReply(reply + strlen(DISCOVER_REPLY), lines, 32);

	infoClass = (*env)->FindClass(env, "com/valvibex/DUTUtil/DUT_PKT_GET_INFO");
	if (infoClass == NULL)
		return;
	info = (*env)->NewObject(env, infoClass, (*env)->GetMethodID(env, infoClass, "<init>", "()V"));
	if (info == NULL)
		return;

	for (i = 0; i < (int)(sizeof(strings) / sizeof(strings[0])); i++) {
		value = replyValue(lines, count, strings[i]);
		setString(env, info, infoClass, strings[i], value ? value : "");
	}
	if ((value = replyValue(lines, count, "OperationMode")) != NULL)
		(*env)->SetByteField(env, info, (*env)->GetFieldID(env, infoClass, "OperationMode", "B"), (jbyte)atoi(value));

	value = replyValue(lines, count, "IPAddress");
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, infoClass, "IPAddress", "J"),
		value ? addressToNumber(value) : (jlong)ntohl(from->sin_addr.s_addr));

	if ((value = replyValue(lines, count, "WebdavInfo.isNotDefault")) != NULL) {
		webdav = (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, infoClass, "WebdavInfo", "Lcom/valvibex/DUTUtil/PKT_WEBDAV_INFO;"));
		webdavClass = (*env)->GetObjectClass(env, webdav);
		(*env)->SetByteField(env, webdav, (*env)->GetFieldID(env, webdavClass, "isNotDefault", "B"), (jbyte)atoi(value));
		extendCap |= EXTEND_CAP_WEBDAV;
		(*env)->DeleteLocalRef(env, webdavClass);
		(*env)->DeleteLocalRef(env, webdav);
	}
	(*env)->SetShortField(env, info, (*env)->GetFieldID(env, infoClass, "ExtendCap", "S"), extendCap);

	listClass = (*env)->GetObjectClass(env, list);
	(*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"), info);
	DEBUG("device %s at %s", replyValue(lines, count, "MacAddress") ? replyValue(lines, count, "MacAddress") : "?", inet_ntoa(from->sin_addr));

	(*env)->DeleteLocalRef(env, listClass);
	(*env)->DeleteLocalRef(env, info);
	(*env)->DeleteLocalRef(env, infoClass);
}

static long nowMs(void)
{
	struct timeval tv;

	gettimeofday(&tv, NULL);
	return tv.tv_sec * 1000L + tv.tv_usec / 1000;
}

JNIEXPORT jint JNICALL Java_com_valvibex_DUTUtil_DUTUtil_DUTUtil_1deviceDiscover(JNIEnv *env, jclass cls, jlong dstAddress, jobject list)
{
	struct sockaddr_in to, from;
	socklen_t fromLen;
	struct pollfd pfd;
	char reply[1500];
	int fd, on = 1;
	long end, left;
	ssize_t len;

	if (list == NULL || dstAddress < 0 || dstAddress > 0xFFFFFFFFLL)
		return DUT_RESULT_INVALID_VALUE;

	if ((fd = socket(AF_INET, SOCK_DGRAM, 0)) < 0)
		return DUT_RESULT_SOCKET_CREATE_ERROR;
	if (setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &on, sizeof(on)) < 0) {
		close(fd);
		return DUT_RESULT_SOCKET_SETOPT_ERROR;
	}

	memset(&to, 0, sizeof(to));
	to.sin_family = AF_INET;
	to.sin_port = htons(DISCOVER_PORT);
	to.sin_addr.s_addr = htonl((uint32_t)dstAddress);
	DEBUG("discover %s:%d", inet_ntoa(to.sin_addr), DISCOVER_PORT);
	if (sendto(fd, DISCOVER_QUERY, strlen(DISCOVER_QUERY), 0, (struct sockaddr *)&to, sizeof(to)) < 0) {
		DEBUG("sendto failed");
		close(fd);
		return DUT_RESULT_SOCKET_SENDTO_ERROR;
	}

	end = nowMs() + DISCOVER_WAIT_MS;
	while ((left = end - nowMs()) > 0) {
		pfd.fd = fd;
		pfd.events = POLLIN;
		if (poll(&pfd, 1, (int)left) <= 0)
			break;
		fromLen = sizeof(from);
		len = recvfrom(fd, reply, sizeof(reply) - 1, 0, (struct sockaddr *)&from, &fromLen);
		if (len <= 0)
			continue;
		reply[len] = '\0';
		if (strncmp(reply, DISCOVER_REPLY, strlen(DISCOVER_REPLY)) != 0)
			continue;
		addReply(env, list, reply, &from);
		if ((*env)->ExceptionCheck(env)) {
			close(fd);
			return DUT_RESULT_FAILED;
		}
	}

	close(fd);
	return DUT_RESULT_SUCCESS;
}

JNIEXPORT jlong JNICALL Java_com_valvibex_DUTUtil_DUTUtil_DUTUtil_1inetAtoN(JNIEnv *env, jclass cls, jstring str)
{
	const char *text;
	jlong number;

	if (str == NULL)
		return -1;
	text = (*env)->GetStringUTFChars(env, str, NULL);
	number = addressToNumber(text);
	(*env)->ReleaseStringUTFChars(env, str, text);
	return number;
}

JNIEXPORT jstring JNICALL Java_com_valvibex_DUTUtil_DUTUtil_DUTUtil_1inetNtoA(JNIEnv *env, jclass cls, jlong address)
{
	char text[16];

	numberToAddress(address, text, sizeof(text));
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_valvibex_DUTUtil_DUTUtil_DUTUtil_1strError(JNIEnv *env, jclass cls, jint error)
{
	return (*env)->NewStringUTF(env, errorText(error));
}

JNIEXPORT jstring JNICALL Java_com_valvibex_DUTUtil_DUTUtil_DUTUtil_1libVersionText(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "DUTUtil-JNI stand-in 1.0");
}

JNIEXPORT void JNICALL Java_com_valvibex_DUTUtil_DUTUtil_DUTUtil_1debug(JNIEnv *env, jclass cls, jint enable)
{
	debugEnabled = (enable != 0);
}

JNIEXPORT jlong JNICALL Java_com_valvibex_DUTUtil_DUTUtil_DUTUtil_1init(JNIEnv *env, jclass cls)
{
	DUT_HANDLE *handle = calloc(1, sizeof(DUT_HANDLE));

	if (handle == NULL)
		return 0;
	handle->lastError = DUT_RESULT_SUCCESS;
	return (jlong)(intptr_t)handle;
}

JNIEXPORT jint JNICALL Java_com_valvibex_DUTUtil_DUTUtil_DUTUtil_1freeHandle(JNIEnv *env, jclass cls, jlong hDUT)
{
	if (hDUT == 0)
		return DUT_RESULT_INVALID_HANDLE;
	free((DUT_HANDLE *)(intptr_t)hDUT);
	return DUT_RESULT_SUCCESS;
}
