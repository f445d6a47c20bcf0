package com.quamera.afterfocus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quamera.afterfocus.data.Prefs;

/**
 * The start command of the README (not part of the test run): launches the title screen and the
 * project list under Robolectric and saves what each shows as target/screen-*.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		save(Robolectric.setupActivity(TitleActivity.class), "title");
		// The project folder of a fresh install: the list shows its empty state.
		new File(Prefs.getInstance(RuntimeEnvironment.getApplication()).getDirectory("Project")).mkdirs();
		save(Robolectric.setupActivity(ProjectListActivity.class), "project_list");
	}

	private static void save(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screen-" + name + ".png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("saved " + out.getAbsolutePath());
	}
}
