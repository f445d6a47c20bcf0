package com.quamera.afterfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The two-shot camera as a paid build starts it. Robolectric's camera hands the picture callback an
 * empty JPEG, so the shots are empty files.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoShotCameraActivityTest
{
	@Test
	public void twoShotsWriteLeftAndRightAndReturnOk()
	{
		File left = new File("/sdcard/left.jpg"), right = new File("/sdcard/right.jpg");
		left.getParentFile().mkdirs();
		left.delete();
		right.delete();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ActivityController<TwoShotCameraActivity> c = Robolectric.buildActivity(TwoShotCameraActivity.class).setup();
		TwoShotCameraActivity a = c.get();
		Camera cam = ReflectionHelpers.getField(a, "m_camera");
		// A folder in its place: the first shot cannot be saved, and the camera is ready again.
		left.mkdir();
		a.findViewById(R.id.take_photo).performClick();
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		assertTrue(shadowOf(cam).isPreviewing() && !a.isFinishing());
		left.delete();
		a.findViewById(R.id.take_photo).performClick();
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		assertTrue(left.exists() && !right.exists() && !a.isFinishing() && shadowOf(cam).isPreviewing());
		a.findViewById(R.id.take_photo).performClick();
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		assertTrue(right.exists() && a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Leaving the screen gives the camera back.
		c.pause();
		assertTrue(shadowOf(cam).isReleased());
	}
}
