/*
 * Starts VideoPlayerActivity with a video URI extra and checks that its VideoView got that URI and
 * started, and that the activity finishes once the completion listener fires.
 */
package com.quamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import com.quamera.afterfocus.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest
{
	@Test
	public void playsVideoAndClosesAtEnd() throws Exception
	{
		String uri = "android.resource://com.quamera.afterfocus/" + R.raw.smart;
		VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putExtra("uri", uri)).setup().get();
		ViewGroup content = (ViewGroup)a.findViewById(android.R.id.content);
		// The VideoView is looked up as the first grandchild of the content frame, so the test
		// relies on that nesting.
		ShadowVideoView video = shadowOf((VideoView)((ViewGroup)content.getChildAt(0)).getChildAt(0));
		assertEquals(uri, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(a.getResources().openRawResource(R.raw.smart).available() > 0);
		assertFalse(a.isFinishing());
		// Firing the completion listener by hand plays the part of the video ending.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
	}
}
