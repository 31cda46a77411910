/*
 * Native side of DecodeFrame (libDecoder-ics, and the same code as libDecoder-ggb):
 * one H.264 decoder per channel over libavcodec; each decoded picture is scaled with
 * libswscale to the bitmap's size and written through the Bitmap's Java setPixels.
 */
#include <jni.h>
#include <stdint.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

#define CHANNELS 4

static AVCodecContext *decoders[CHANNELS];
static AVFrame *frames[CHANNELS];
static AVPacket *packet;
static struct SwsContext *scaler;
static int enable_1080p;

JNIEXPORT jint JNICALL Java_com_ixderia_bsmartview_DecodeFrame_initDecoder(JNIEnv *env, jclass cls, jint enable)
{
	enable_1080p = enable;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ixderia_bsmartview_DecodeFrame_closeDecoder(JNIEnv *env, jobject obj)
{
	for (int ch = 0; ch < CHANNELS; ch++) {
		avcodec_free_context(&decoders[ch]);
		av_frame_free(&frames[ch]);
	}
	av_packet_free(&packet);
	sws_freeContext(scaler);
	scaler = NULL;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ixderia_bsmartview_DecodeFrame_openDecoder(JNIEnv *env, jobject obj)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	if (codec == NULL)
		return -1;
	Java_com_ixderia_bsmartview_DecodeFrame_closeDecoder(env, obj);
	for (int ch = 0; ch < CHANNELS; ch++) {
		decoders[ch] = avcodec_alloc_context3(codec);
		decoders[ch]->flags |= AV_CODEC_FLAG_LOW_DELAY;
		decoders[ch]->flags &= ~AV_CODEC_FLAG_OUTPUT_CORRUPT; /* nothing before the first key frame */
		frames[ch] = av_frame_alloc();
		if (avcodec_open2(decoders[ch], codec, NULL) < 0)
			return -1;
	}
	packet = av_packet_alloc();
	return 0;
}

/* decodeFrame(data, bitmap, width, height, bitmap width, bitmap height, channel, codec, vop) */
JNIEXPORT jint JNICALL Java_com_ixderia_bsmartview_DecodeFrame_decodeFrame(JNIEnv *env, jobject obj,
	jbyteArray buf, jobject bitmap, jint width, jint height, jint out_width, jint out_height,
	jint channel, jint codec, jint vop)
{
	if (packet == NULL || channel < 0 || channel >= CHANNELS || out_width <= 0 || out_height <= 0)
		return -1;
	AVCodecContext *ctx = decoders[channel];
	AVFrame *frame = frames[channel];

	jsize len = (*env)->GetArrayLength(env, buf);
	if (av_new_packet(packet, len) < 0)
		return -1;
	(*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) packet->data);
	int rc = avcodec_send_packet(ctx, packet);
	av_packet_unref(packet);
	if (rc < 0 || avcodec_receive_frame(ctx, frame) < 0)
		return -1;

	scaler = sws_getCachedContext(scaler, frame->width, frame->height, frame->format,
		out_width, out_height, AV_PIX_FMT_BGRA, SWS_BILINEAR, NULL, NULL, NULL);
	jintArray pixels = (*env)->NewIntArray(env, out_width * out_height);
	if (scaler == NULL || pixels == NULL)
		return -1;
	jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
	/* BGRA bytes read as one little-endian int are Android's ARGB */
	uint8_t *dst[4] = { (uint8_t *) argb, NULL, NULL, NULL };
	int dst_stride[4] = { out_width * 4, 0, 0, 0 };
	sws_scale(scaler, (const uint8_t * const *) frame->data, frame->linesize, 0, frame->height, dst, dst_stride);
	(*env)->ReleaseIntArrayElements(env, pixels, argb, 0);

	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID set_pixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, set_pixels, pixels, 0, out_width, 0, 0, out_width, out_height);
	(*env)->DeleteLocalRef(env, pixels);
	if ((*env)->ExceptionCheck(env))
		return -1;
	return 0;
}
