// Depth from the two-shot stereo pair (natives of AppData): block matching over disparities,
// then passes that pull each pixel's disparity toward its neighbourhood's.
#include <jni.h>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include "pixel_order.h"

struct StereoDetector
{
	cv::Mat left, right; // gray, CV_32F
};

// The gray image less its local mean, so the two shots' exposures need not match.
static cv::Mat features(JNIEnv *env, jobject buf, int w, int h)
{
	cv::Mat gray, mean;
	cv::cvtColor(cv::Mat(h, w, CV_8UC4, env->GetDirectBufferAddress(buf)), gray, PIXELS2GRAY);
	gray.convertTo(gray, CV_32F);
	cv::blur(gray, mean, cv::Size(15, 15));
	return gray - mean;
}

extern "C" {

JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_data_AppData_createDetectorNative(JNIEnv *env, jobject, jobject leftBuf, jobject rightBuf, jint width, jint height)
{
	StereoDetector *det = new StereoDetector();
	det->left = features(env, leftBuf, width, height);
	det->right = features(env, rightBuf, width, height);
	return (jlong) det;
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_AppData_deleteDetectorNative(JNIEnv *, jobject, jlong detectorPtr)
{
	delete (StereoDetector *) detectorPtr;
}

// A point at disparity d sits d pixels further left in the right image. Near points have large
// disparities and get high depth values.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_AppData_detectGCNative(JNIEnv *, jobject, jlong detectorPtr, jint maxDisparities, jint iter, jlong depthMapPtr)
{
	StereoDetector *det = (StereoDetector *) detectorPtr;
	int w = det->left.cols, h = det->left.rows, nd = std::max(1, (int) maxDisparities);
	std::vector<cv::Mat> cost(nd + 1);
	for (int d = 0; d <= nd; d++)
	{
		cv::Mat shifted, diff;
		cv::copyMakeBorder(det->right, shifted, 0, 0, d, 0, cv::BORDER_REPLICATE);
		cv::absdiff(det->left, shifted(cv::Rect(0, 0, w, h)), diff);
		cv::blur(diff, cost[d], cv::Size(9, 9));
	}

	// Pass 0 takes each pixel's cheapest disparity; each further pass adds a cost for straying
	// from the median disparity around the pixel.
	cv::Mat disp(h, w, CV_8U, cv::Scalar(0)), prior;
	for (int pass = 0; pass <= iter; pass++)
	{
		if (pass > 0)
			cv::medianBlur(disp, prior, 7);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				float best = 1e30f;
				for (int d = 0; d <= nd; d++)
				{
					float c = cost[d].at<float>(y, x) + (pass > 0 ? 0.5f * std::abs(d - prior.at<uchar>(y, x)) : 0);
					if (c < best)
					{
						best = c;
						disp.at<uchar>(y, x) = d;
					}
				}
			}
	}
	cv::medianBlur(disp, disp, 5);
	disp.convertTo(disp, CV_8U, 255.0 / nd);
	cv::Mat &depth = *(cv::Mat *) depthMapPtr;
	cv::resize(disp, depth, depth.size(), 0, 0, cv::INTER_LINEAR);
}

}
