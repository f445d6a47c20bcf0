// Natives of com.quamera.afterfocus.data.Effector. Images are 8UC4 in the order of
// Bitmap.copyPixelsToBuffer (red and blue at RED and BLUE); depth maps are 8UC1, near = high values.
#include <jni.h>
#include <algorithm>
#include <cmath>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include "pixel_order.h"

#define M(p) (*(cv::Mat *) (p))

template <class F> static void eachPixel(cv::Mat &m, F f)
{
	for (int y = 0; y < m.rows; y++)
	{
		uchar *p = m.ptr(y);
		for (int x = 0; x < m.cols; x++, p += 4)
			f(p, x, y);
	}
}

static inline uchar sat(float v)
{
	return cv::saturate_cast<uchar>(v);
}

static inline float lum(const uchar *p)
{
	return 0.299f * p[RED] + 0.587f * p[1] + 0.114f * p[BLUE];
}

static void setRGB(uchar *p, float r, float g, float b)
{
	p[RED] = sat(r);
	p[1] = sat(g);
	p[BLUE] = sat(b);
}

// The depth map at the image's size.
static cv::Mat depthFor(const cv::Mat &img, jlong depthPtr)
{
	cv::Mat d;
	cv::resize(M(depthPtr), d, img.size(), 0, 0, cv::INTER_LINEAR);
	return d;
}

// S-shaped tone curve of strength k over 0..255.
static float curve(float x, float k)
{
	float s0 = 1 / (1 + std::exp(k / 2)), s1 = 1 / (1 + std::exp(-k / 2));
	return (1 / (1 + std::exp(-k * (x / 255 - 0.5f))) - s0) / (s1 - s0) * 255;
}

// Applies one table per colour channel (alpha kept).
template <class F> static void applyCurves(cv::Mat &m, F f)
{
	cv::Mat lut(1, 256, CV_8UC4);
	for (int i = 0; i < 256; i++)
	{
		cv::Vec4b &v = lut.at<cv::Vec4b>(i);
		for (int c = 0; c < 3; c++)
			v[c] = sat(f(c, (float) i));
		v[3] = i;
	}
	cv::LUT(m, lut, m);
}

// Kernel of the blur: the aperture's shape (0 sides: a circle) for lens blur, a horizontal line
// for motion blur; d pixels across, sum 1.
static cv::Mat blurKernel(bool lens, int sides, int d)
{
	if (!lens)
		return cv::Mat(1, d, CV_32F, cv::Scalar(1.0 / d));
	int big = d * 8;
	cv::Mat k(big, big, CV_8U, cv::Scalar(0)), kf;
	if (sides < 3)
		cv::circle(k, cv::Point(big / 2, big / 2), big / 2, cv::Scalar(255), -1);
	else
	{
		std::vector<cv::Point> pts;
		for (int i = 0; i < sides; i++)
		{
			double a = 2 * CV_PI * i / sides - CV_PI / 2;
			pts.push_back(cv::Point(cvRound(big / 2.0 * (1 + std::cos(a))), cvRound(big / 2.0 * (1 + std::sin(a)))));
		}
		cv::fillConvexPoly(k, pts, cv::Scalar(255));
	}
	k.convertTo(kf, CV_32F);
	cv::resize(kf, kf, cv::Size(d, d), 0, 0, cv::INTER_AREA);
	return kf / cv::sum(kf)[0];
}

static bool report(JNIEnv *env, jobject callback, int progress)
{
	if (callback == NULL)
		return true;
	jmethodID id = env->GetMethodID(env->GetObjectClass(callback), "onProgress", "(I)Z");
	return env->CallBooleanMethod(callback, id, progress);
}

extern "C" {

// Blur grows with |depth - focusedDepth|, from none up to kernelSize at 255: the image is blurred
// at a few kernel sizes and each pixel blends the two levels around its depth distance.
JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_data_Effector_blurByDepth(JNIEnv *env, jclass, jboolean lensBlur, jlong srcPtr, jlong depthPtr,
		jint kernelSize, jint apertureNumSides, jint hilightThreshold, jboolean sharpen, jint focusedDepth, jint dstWidth, jint dstHeight, jobject callback)
{
	cv::Size size(dstWidth, dstHeight);
	cv::Mat src, sharp, img, depth;
	cv::resize(M(srcPtr), src, size, 0, 0, cv::INTER_AREA);
	cv::resize(M(depthPtr), depth, size, 0, 0, cv::INTER_LINEAR);
	if (sharpen)
	{
		cv::GaussianBlur(src, sharp, cv::Size(0, 0), 1.5);
		cv::addWeighted(src, 1.8, sharp, -0.8, 0, sharp);
	}
	else
		sharp = src;
	if (!report(env, callback, 0))
		return 0;

	int levels = std::min(8, std::max(1, kernelSize / 2));
	cv::Mat t(size, CV_32F), weight(size, CV_32F, cv::Scalar(1));
	std::vector<bool> used(levels + 2, false);
	src.convertTo(img, CV_32FC4);
	for (int y = 0; y < size.height; y++)
		for (int x = 0; x < size.width; x++)
		{
			float tv = std::abs(depth.at<uchar>(y, x) - focusedDepth) * levels / 255.0f;
			t.at<float>(y, x) = tv;
			used[(int) tv] = used[(int) tv + 1] = true;
			// Pixels brighter than the threshold weigh more, so their light spreads into bright
			// aperture shapes.
			float l = lum(src.ptr(y, x));
			if (hilightThreshold >= 0 && l > hilightThreshold)
			{
				float w = 1 + 12 * (l - hilightThreshold) / (256 - hilightThreshold);
				weight.at<float>(y, x) = w;
				img.at<cv::Vec4f>(y, x) *= w;
			}
		}

	cv::Mat acc(size, CV_32FC4, cv::Scalar::all(0)), b, bw;
	int todo = std::count(used.begin(), used.end() - 1, true), done = 0;
	for (int i = 0; i <= levels; i++)
	{
		if (!used[i])
			continue;
		if (i == 0)
			sharp.convertTo(b, CV_32FC4);
		else
		{
			cv::Mat k = blurKernel(lensBlur, apertureNumSides, std::max(1, kernelSize * i / levels));
			cv::filter2D(img, b, -1, k, cv::Point(-1, -1), 0, cv::BORDER_REFLECT);
			cv::filter2D(weight, bw, -1, k, cv::Point(-1, -1), 0, cv::BORDER_REFLECT);
		}
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
			{
				float w = 1 - std::abs(t.at<float>(y, x) - i);
				if (w > 0)
					acc.at<cv::Vec4f>(y, x) += b.at<cv::Vec4f>(y, x) * (i == 0 ? w : w / bw.at<float>(y, x));
			}
		if (!report(env, callback, ++done * 100 / todo))
			return 0;
	}
	cv::Mat *dst = new cv::Mat();
	acc.convertTo(*dst, CV_8UC4);
	return (jlong) dst;
}

// Below minDepth (a fraction of the height) the background is left; from there down to maxDepth
// its depth rises to the nearest depth of the map.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_fillGradientDepth(JNIEnv *, jclass, jlong depthPtr, jfloat minDepth, jfloat maxDepth)
{
	cv::Mat &d = M(depthPtr);
	double lo, hi;
	cv::minMaxLoc(d, &lo, &hi);
	for (int y = 0; y < d.rows; y++)
	{
		float f = std::min(1.0f, std::max(0.0f, ((float) y / std::max(1, d.rows - 1) - minDepth) / (maxDepth - minDepth)));
		uchar g = sat(hi * f), *p = d.ptr(y);
		for (int x = 0; x < d.cols; x++)
			p[x] = std::max(p[x], g);
	}
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_fog(JNIEnv *, jclass, jlong matPtr, jlong depthPtr)
{
	cv::Mat d = depthFor(M(matPtr), depthPtr);
	eachPixel(M(matPtr), [&](uchar *p, int x, int y) {
		float a = 0.8f * (255 - d.at<uchar>(y, x)) / 255;
		setRGB(p, p[RED] + (225 - p[RED]) * a, p[1] + (228 - p[1]) * a, p[BLUE] + (232 - p[BLUE]) * a);
	});
}

// The near part (split from the background by Otsu's threshold) gets a white outline and the
// background is darkened.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_cutout(JNIEnv *, jclass, jlong matPtr, jlong depthPtr)
{
	cv::Mat &m = M(matPtr);
	cv::Mat d = depthFor(m, depthPtr), mask, ring;
	double lo, hi;
	cv::minMaxLoc(d, &lo, &hi);
	if (lo == hi)
		return;
	cv::threshold(d, mask, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
	int r = std::max(2, std::min(m.cols, m.rows) / 100);
	cv::dilate(mask, ring, cv::getStructuringElement(cv::MORPH_ELLIPSE, cv::Size(2 * r + 1, 2 * r + 1)));
	eachPixel(m, [&](uchar *p, int x, int y) {
		if (mask.at<uchar>(y, x))
			return;
		if (ring.at<uchar>(y, x))
			setRGB(p, 255, 255, 255);
		else
			setRGB(p, p[RED] * 0.55f, p[1] * 0.55f, p[BLUE] * 0.55f);
	});
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_grayScale1(JNIEnv *, jclass, jlong matPtr)
{
	eachPixel(M(matPtr), [](uchar *p, int, int) {
		float g = lum(p);
		setRGB(p, g, g, g);
	});
}

// High-contrast gray through a red filter.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_grayScale2(JNIEnv *, jclass, jlong matPtr)
{
	eachPixel(M(matPtr), [](uchar *p, int, int) {
		float g = curve(0.6f * p[RED] + 0.3f * p[1] + 0.1f * p[BLUE], 6);
		setRGB(p, g, g, g);
	});
}

// Colour stays where the depth is the focused one, gray elsewhere.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_colorMask(JNIEnv *, jclass, jlong matPtr, jlong depthPtr, jint focusedDepth)
{
	cv::Mat d = depthFor(M(matPtr), depthPtr);
	eachPixel(M(matPtr), [&](uchar *p, int x, int y) {
		float k = std::max(0.0f, 1 - std::abs(d.at<uchar>(y, x) - focusedDepth) / 8.0f), g = lum(p) * (1 - k);
		setRGB(p, g + p[RED] * k, g + p[1] * k, g + p[BLUE] * k);
	});
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_sepia1(JNIEnv *, jclass, jlong matPtr)
{
	eachPixel(M(matPtr), [](uchar *p, int, int) {
		float r = p[RED], g = p[1], b = p[BLUE];
		setRGB(p, 0.393f * r + 0.769f * g + 0.189f * b, 0.349f * r + 0.686f * g + 0.168f * b, 0.272f * r + 0.534f * g + 0.131f * b);
	});
}

// Duotone from dark brown to cream.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_sepia2(JNIEnv *, jclass, jlong matPtr)
{
	eachPixel(M(matPtr), [](uchar *p, int, int) {
		float t = curve(lum(p), 4) / 255;
		setRGB(p, 40 + 215 * t, 24 + 212 * t, 12 + 178 * t);
	});
}

// Yellow-green highlights, blue shadows.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_crossProcess1(JNIEnv *, jclass, jlong matPtr)
{
	applyCurves(M(matPtr), [](int c, float x) {
		return c == RED ? curve(x, 7) : c == 1 ? curve(x, 4) : 45 + x * 0.6f;
	});
}

// Cool cyan cast: darker reds, strong greens, lifted blues.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_crossProcess2(JNIEnv *, jclass, jlong matPtr)
{
	applyCurves(M(matPtr), [](int c, float x) {
		return c == RED ? 255 * std::pow(x / 255, 1.4f) : c == 1 ? curve(x, 6) : 70 + x * 0.72f;
	});
}

// Faded, warm, less saturated colour with lifted shadows.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_vintage(JNIEnv *, jclass, jlong matPtr)
{
	eachPixel(M(matPtr), [](uchar *p, int, int) {
		float g = lum(p) * 0.35f;
		setRGB(p, 35 + (g + 0.65f * p[RED]) * 0.88f, 25 + (g + 0.65f * p[1]) * 0.8f, 50 + (g + 0.65f * p[BLUE]) * 0.6f);
	});
}

// Old yellowed print: little colour left, low contrast.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_antique(JNIEnv *, jclass, jlong matPtr)
{
	eachPixel(M(matPtr), [](uchar *p, int, int) {
		float g = lum(p) * 0.8f;
		setRGB(p, 45 + (g + 0.2f * p[RED]) * 0.75f, 38 + (g + 0.2f * p[1]) * 0.68f, 15 + (g + 0.2f * p[BLUE]) * 0.45f);
	});
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_Effector_vignette(JNIEnv *, jclass, jlong matPtr)
{
	cv::Mat &m = M(matPtr);
	float cx = m.cols / 2.0f, cy = m.rows / 2.0f, r2 = cx * cx + cy * cy;
	eachPixel(m, [&](uchar *p, int x, int y) {
		float f = 1 - 0.7f * std::pow(((x - cx) * (x - cx) + (y - cy) * (y - cy)) / r2, 1.2f);
		setRGB(p, p[RED] * f, p[1] * f, p[BLUE] * f);
	});
}

}
