// Natives of SmartEditTab and ManualEditTab. Pixels are 4 bytes in the order the Java side's
// bitmaps give them; channels 0 and 2 are treated alike, so RGBA and BGRA both work.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

namespace
{
	// Darkens the pixel with depth d (0 far .. 255 near) and greens the near part.
	void tint(const uchar *src, uchar *dst, int d)
	{
		int shade = 128 + d / 2, green = d * 64 / 255;
		for(int c = 0; c < 3; c++)
			dst[c] = (uchar)((src[c] * shade / 255 * (255 - green) + (c == 1 ? 255 * green : 0)) / 255);
		dst[3] = 255;
	}

	// Clips (l,t,w,h) to the canvas and returns the whole canvas as a direct buffer.
	template<class F> jobject refresh(JNIEnv *env, cv::Mat &canvas, int l, int t, int w, int h, F pixel)
	{
		cv::Rect rc = cv::Rect(l, t, w, h) & cv::Rect(0, 0, canvas.cols, canvas.rows);
		for(int y = rc.y; y < rc.y + rc.height; y++)
			for(int x = rc.x; x < rc.x + rc.width; x++)
				pixel(x, y, canvas.ptr<uchar>(y) + x * 4);
		return env->NewDirectByteBuffer(canvas.data, (jlong)canvas.total() * 4);
	}

	struct SmartEdit
	{
		cv::Mat m_img;		// image at lines size, 8UC4
		cv::Mat m_lines;	// 16SC1: 255, 100, 0, or -1 for no mark
		cv::Mat m_seg;		// 8UC1 segment values, valid while m_hasSeg
		bool m_hasSeg;
		cv::Mat m_segImg;	// image tinted by segment, 8UC4
		cv::Mat m_canvas;	// 8UC4
	};

	struct ManualEdit
	{
		cv::Mat m_img;		// image at depth-map size, 8UC4
		cv::Mat m_base;		// depth map the drawing was copied from
		cv::Mat m_drawing;	// 8UC1
		cv::Mat m_canvas;	// 8UC4
	};

	const uchar MARK_COLORS[3][4] = { { 0, 255, 0, 255 }, { 255, 0, 255, 255 }, { 0, 0, 0, 255 } };

	int label(short v) { return v == 255 ? 1 : v == 100 ? 2 : v == 0 ? 3 : 0; }
}

extern "C" {

JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_SmartEditTab_initNative(JNIEnv *env, jobject, jobject orgBuf, jint origWidth, jint origHeight, jint linesWidth, jint linesHeight)
{
	SmartEdit *p = new SmartEdit();
	cv::Mat org(origHeight, origWidth, CV_8UC4, env->GetDirectBufferAddress(orgBuf));
	cv::resize(org, p->m_img, cv::Size(linesWidth, linesHeight), 0, 0, cv::INTER_AREA);
	p->m_lines.create(linesHeight, linesWidth, CV_16SC1);
	p->m_lines.setTo(-1);
	p->m_seg = cv::Mat::zeros(linesHeight, linesWidth, CV_8UC1);
	p->m_hasSeg = false;
	p->m_segImg = p->m_img.clone();
	p->m_canvas = p->m_img.clone();
	return (jlong)p;
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_disposeNative(JNIEnv *, jobject, jlong pNative)
{
	delete (SmartEdit *)pNative;
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_clearLinesBufferNative(JNIEnv *, jobject, jlong pNative)
{
	((SmartEdit *)pNative)->m_lines.setTo(-1);
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_drawStrokeSegmentNative(JNIEnv *, jobject, jlong pNative, jint x0, jint y0, jint x1, jint y1, jint val, jint brushSize)
{
	cv::line(((SmartEdit *)pNative)->m_lines, cv::Point(x0, y0), cv::Point(x1, y1), cv::Scalar(val), brushSize);
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_clearSegmentsBufferNative(JNIEnv *, jobject, jlong pNative)
{
	((SmartEdit *)pNative)->m_hasSeg = false;
}

JNIEXPORT jboolean JNICALL Java_com_quamera_afterfocus_SmartEditTab_watershedNative(JNIEnv *, jobject, jlong pNative)
{
	SmartEdit *p = (SmartEdit *)pNative;
	const cv::Mat &lines = p->m_lines;
	cv::Mat markers(lines.size(), CV_32SC1);
	bool bMarked = false;
	for(int y = 0; y < lines.rows; y++) {
		for(int x = 0; x < lines.cols; x++) {
			short v = lines.at<short>(y, x);
			markers.at<int>(y, x) = label(v);
			if(v < 0)
				continue;
			bMarked = true;
			// Marks of different values side by side: lines crossed or touched.
			const int nb[4][2] = { { 1, 0 }, { -1, 1 }, { 0, 1 }, { 1, 1 } };
			for(auto &d : nb) {
				int nx = x + d[0], ny = y + d[1];
				if(nx >= 0 && nx < lines.cols && ny < lines.rows) {
					short w = lines.at<short>(ny, nx);
					if(w >= 0 && w != v)
						return JNI_FALSE;
				}
			}
		}
	}
	p->m_hasSeg = bMarked;
	if(!bMarked)
		return JNI_TRUE;
	cv::Mat img3;
	cv::cvtColor(p->m_img, img3, cv::COLOR_BGRA2BGR);
	cv::watershed(img3, markers);
	// Boundary pixels (-1, which become 0 here) take a neighbouring segment.
	cv::Mat labels, grown;
	markers.convertTo(labels, CV_8U);
	cv::dilate(labels, grown, cv::Mat());
	grown.copyTo(labels, markers < 0);
	const uchar values[4] = { 0, 255, 100, 0 };
	for(int y = 0; y < labels.rows; y++)
		for(int x = 0; x < labels.cols; x++)
			p->m_seg.at<uchar>(y, x) = values[labels.at<uchar>(y, x) & 3];
	return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_com_quamera_afterfocus_SmartEditTab_invalidateCanvasNative(JNIEnv *env, jobject, jlong pNative, jint l, jint t, jint w, jint h)
{
	SmartEdit *p = (SmartEdit *)pNative;
	return refresh(env, p->m_canvas, l, t, w, h, [p](int x, int y, uchar *dst) {
		int m = label(p->m_lines.at<short>(y, x));
		const uchar *src = m ? MARK_COLORS[m - 1] : p->m_segImg.ptr<uchar>(y) + x * 4;
		for(int c = 0; c < 4; c++)
			dst[c] = src[c];
	});
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_invalidateSegmentImageNative(JNIEnv *, jobject, jlong pNative)
{
	SmartEdit *p = (SmartEdit *)pNative;
	if(!p->m_hasSeg) {
		p->m_img.copyTo(p->m_segImg);
		return;
	}
	for(int y = 0; y < p->m_img.rows; y++)
		for(int x = 0; x < p->m_img.cols; x++)
			tint(p->m_img.ptr<uchar>(y) + x * 4, p->m_segImg.ptr<uchar>(y) + x * 4, p->m_seg.at<uchar>(y, x));
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_applyToDepthMapNative(JNIEnv *, jobject, jlong pNative, jlong pDepthMap)
{
	SmartEdit *p = (SmartEdit *)pNative;
	cv::Mat &depthMap = *(cv::Mat *)pDepthMap;
	// With no segments the whole map is background.
	if(p->m_hasSeg)
		cv::resize(p->m_seg, depthMap, depthMap.size(), 0, 0, cv::INTER_NEAREST);
	else
		depthMap.setTo(0);
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_disposeNative(JNIEnv *, jobject, jlong ptr)
{
	delete (ManualEdit *)ptr;
}

JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_ManualEditTab_initNative(JNIEnv *env, jobject, jobject imageBuf, jint imgW, jint imgH, jint depthMapW, jint depthMapH)
{
	ManualEdit *p = new ManualEdit();
	cv::Mat img(imgH, imgW, CV_8UC4, env->GetDirectBufferAddress(imageBuf));
	cv::resize(img, p->m_img, cv::Size(depthMapW, depthMapH), 0, 0, cv::INTER_LINEAR);
	p->m_base = cv::Mat::zeros(depthMapH, depthMapW, CV_8UC1);
	p->m_drawing = p->m_base.clone();
	p->m_canvas.create(depthMapH, depthMapW, CV_8UC4);
	return (jlong)p;
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_copyDepthMapToDrawingNative(JNIEnv *, jobject, jlong ptr, jlong depthMapPtr)
{
	ManualEdit *p = (ManualEdit *)ptr;
	((cv::Mat *)depthMapPtr)->copyTo(p->m_base);
	p->m_base.copyTo(p->m_drawing);
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_drawStrokeSegmentNative(JNIEnv *, jobject, jlong ptr, jint fromX, jint fromY, jint toX, jint toY, jint gray, jint brushSize)
{
	cv::line(((ManualEdit *)ptr)->m_drawing, cv::Point(fromX, fromY), cv::Point(toX, toY), cv::Scalar(gray), brushSize);
}

JNIEXPORT jobject JNICALL Java_com_quamera_afterfocus_ManualEditTab_invalidateCanvasNative(JNIEnv *env, jobject, jlong ptr, jint x, jint y, jint w, jint h)
{
	ManualEdit *p = (ManualEdit *)ptr;
	return refresh(env, p->m_canvas, x, y, w, h, [p](int x, int y, uchar *dst) {
		tint(p->m_img.ptr<uchar>(y) + x * 4, dst, p->m_drawing.at<uchar>(y, x));
	});
}

// Back to the depth map the drawing started from, as a replay of no strokes gives.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_clearDrawingNative(JNIEnv *, jobject, jlong ptr)
{
	ManualEdit *p = (ManualEdit *)ptr;
	p->m_base.copyTo(p->m_drawing);
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_applyToDepthMapNative(JNIEnv *, jobject, jlong ptr, jlong depthMapPtr)
{
	((ManualEdit *)ptr)->m_drawing.copyTo(*(cv::Mat *)depthMapPtr);
}

}
