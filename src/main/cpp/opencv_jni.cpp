// Natives of com.quamera.opencv.Mat and OpenCV: a Java long is a cv::Mat* made with new.
#include <jni.h>
#include <cstdlib>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

#define M(p) (*(cv::Mat *) (p))

extern "C" {

JNIEXPORT jlong JNICALL Java_com_quamera_opencv_Mat_nCreate(JNIEnv *, jclass, jint rows, jint cols, jint type)
{
	return (jlong) (rows > 0 && cols > 0 ? new cv::Mat(rows, cols, type) : new cv::Mat());
}

JNIEXPORT jlong JNICALL Java_com_quamera_opencv_Mat_nCreateOnBuf(JNIEnv *env, jclass, jint rows, jint cols, jint type, jobject buf)
{
	return (jlong) new cv::Mat(rows, cols, type, env->GetDirectBufferAddress(buf));
}

JNIEXPORT jlong JNICALL Java_com_quamera_opencv_Mat_nRegion(JNIEnv *, jclass, jlong ptr, jint x, jint y, jint w, jint h)
{
	return (jlong) new cv::Mat(M(ptr), cv::Rect(x, y, w, h));
}

JNIEXPORT jint JNICALL Java_com_quamera_opencv_Mat_nRows(JNIEnv *, jclass, jlong ptr)
{
	return M(ptr).rows;
}

JNIEXPORT jint JNICALL Java_com_quamera_opencv_Mat_nCols(JNIEnv *, jclass, jlong ptr)
{
	return M(ptr).cols;
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_Mat_nCopyTo(JNIEnv *, jclass, jlong src, jlong dst)
{
	M(src).copyTo(M(dst));
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_Mat_nFill(JNIEnv *, jclass, jlong ptr, jint value)
{
	M(ptr).setTo(cv::Scalar::all(value));
}

JNIEXPORT jobject JNICALL Java_com_quamera_opencv_Mat_nToByteBuffer(JNIEnv *env, jclass, jlong ptr)
{
	cv::Mat &m = M(ptr);
	return env->NewDirectByteBuffer(m.data, (jlong) (m.total() * m.elemSize()));
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_Mat_nDelete(JNIEnv *, jclass, jlong ptr)
{
	delete (cv::Mat *) ptr;
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_Mat_nRelease(JNIEnv *, jclass, jlong ptr)
{
	M(ptr).release();
}

JNIEXPORT jobject JNICALL Java_com_quamera_opencv_OpenCV_alloc(JNIEnv *env, jclass, jint size)
{
	return env->NewDirectByteBuffer(malloc(size), size);
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_OpenCV_free(JNIEnv *env, jclass, jobject buf)
{
	free(env->GetDirectBufferAddress(buf));
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_OpenCV_resize(JNIEnv *, jclass, jlong src, jlong dst, jint w, jint h, jdouble fx, jdouble fy, jint interpolation)
{
	cv::resize(M(src), M(dst), cv::Size(w, h), fx, fy, interpolation);
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_OpenCV_GaussianBlur(JNIEnv *, jclass, jlong src, jlong dst, jint kw, jint kh, jdouble sigma)
{
	cv::GaussianBlur(M(src), M(dst), cv::Size(kw, kh), sigma);
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_OpenCV_nThreshold(JNIEnv *, jclass, jlong src, jlong dst, jdouble thresh, jdouble maxValue, jint type)
{
	cv::threshold(M(src), M(dst), thresh, maxValue, type);
}

}
