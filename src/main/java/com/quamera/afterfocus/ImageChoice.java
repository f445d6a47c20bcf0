/*
 * Choice among the left image, the right image or both.
 */
package com.quamera.afterfocus;

enum ImageChoice {
	LeftImg,
	RightImg,
	BothImg
}
