// Where Bitmap.copyPixelsToBuffer puts red and blue in a 4-byte pixel: R, G, B, A on an Android
// device; B, G, R, A under Robolectric's native graphics on a desktop host.
#pragma once
#include <opencv2/imgproc.hpp>

#ifdef __ANDROID__
enum { RED = 0, BLUE = 2 };
static const int PIXELS2GRAY = cv::COLOR_RGBA2GRAY;
#else
enum { RED = 2, BLUE = 0 };
static const int PIXELS2GRAY = cv::COLOR_BGRA2GRAY;
#endif
