/*
 * Reads and writes the app's settings in one private SharedPreferences file and manages a folder
 * on external storage. A setting is named by one of the index constants, which picks a key and a
 * typed default in m_data. Every setter commits at once. The same instance creates the app folder
 * on demand and names new JPEG files in it.
 */
package com.quamera.afterfocus.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Prefs
{
	public static enum Market
	{
		AndroidMarket, TStore
	}

	public static enum Price
	{
		Free, Paid
	}

	/**
	 * Fixed at build time; price picks the save_image_size default in m_data.
	 */
	public static final Market market = Market.AndroidMarket;
	public static final Price price = Price.Free;

	private static Prefs m_instance;
	private SharedPreferences m_sp;

	/**
	 * Each constant indexes m_data and must be read with the getter that matches its default's
	 * type.
	 */
	public static final int TWITTER_LOGIN_KEY = 0;
	public static final int FLICKR_LOGIN_KEY = 1;
	public static final int PICASA_LOGIN_KEY = 2;
	public static final int SAVE_IMAGE_SIZE = 3;
	public static final int UPLOAD_IMAGE_SIZE = 4;
	public static final int SHOW_SMART_HELP = 5;
	public static final int SHOW_MANUAL_HELP = 6;
	public static final int EDIT_METHOD = 7;

	/**
	 * The array order must match the index constants; with price Free, the save size defaults to
	 * 800.
	 */
	private static final KeyValue m_data[] = { new KeyValue("twitter_login_key", null), new KeyValue("flickr_login_key", null), new KeyValue("picasa_login_key", null),
			new KeyValue("save_image_size", (price == Price.Free ? 800 : 1024)), new KeyValue("upload_image_size", 800), new KeyValue("show_smart_help", true),
			new KeyValue("show_manual_help", true), new KeyValue("edit_method", "none"), null, null, null, null, // 8 to 11 unused
			new KeyValue("show_zoom_pan_help", true) }; // 12: read by ZoomPanHelpDialog

	public static Prefs getInstance(Context ctx)
	{
		if (m_instance == null)
			m_instance = new Prefs(ctx);
		return m_instance;
	}

	public static boolean isKoreanLanguage()
	{
		// Compares only the language code, so Korean in any region matches.
		return (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) ? true : false);
	}

	private static class KeyValue
	{
		public String key;
		public Object defaultValue;

		public KeyValue(String key, Object defaultValue)
		{
			this.key = key;
			this.defaultValue = defaultValue;
		}
	}

	private Prefs(Context ctx)
	{
		m_sp = ctx.getSharedPreferences("PhotoShakePref", Context.MODE_PRIVATE);
	}

	private File m_appDir;

	/**
	 * Builds the folder path and calls mkdir when no folder is known yet or the known one no
	 * longer exists.
	 */
	public void createAppDirIfNot()
	{
		if (m_appDir == null || !m_appDir.exists())
		{
			File root = Environment.getExternalStorageDirectory();
			m_appDir = new File(root, "AfterFocus");
			m_appDir.mkdir();
		}
	}

	/**
	 * The named folder under the app folder; it is not created here.
	 */
	public String getDirectory(String name)
	{
		createAppDirIfNot();
		return new File(m_appDir, name).getAbsolutePath();
	}

	private File m_lastPreparedFile;

	/**
	 * Names a file after the current time in milliseconds inside the app folder and remembers it
	 * for getLastPreparedFile; the file itself is not created.
	 */
	public File prepareImageFile()
	{
		createAppDirIfNot();
		long now = System.currentTimeMillis();
		m_lastPreparedFile = new File(m_appDir, "afterfocus_" + Long.toString(now) + ".jpg");
		return m_lastPreparedFile;
	}

	public File getLastPreparedFile()
	{
		return m_lastPreparedFile;
	}

	public void setStringValue(int keyIdx, String value)
	{
		SharedPreferences.Editor editor = m_sp.edit();
		editor.putString(m_data[keyIdx].key, value);
		editor.commit();
	}

	public String getStringValue(int keyIdx)
	{
		return m_sp.getString(m_data[keyIdx].key, (String) m_data[keyIdx].defaultValue);
	}

	public void setIntValue(int keyIdx, int value)
	{
		SharedPreferences.Editor editor = m_sp.edit();
		editor.putInt(m_data[keyIdx].key, value);
		editor.commit();
	}

	public int getIntValue(int keyIdx)
	{
		// The default is cast to Integer and unboxed, so keyIdx must name an int setting such as
		// SAVE_IMAGE_SIZE or UPLOAD_IMAGE_SIZE.
		return m_sp.getInt(m_data[keyIdx].key, (Integer) m_data[keyIdx].defaultValue);
	}

	public void setBooleanValue(int keyIdx, boolean b)
	{
		SharedPreferences.Editor editor = m_sp.edit();
		editor.putBoolean(m_data[keyIdx].key, b);
		editor.commit();
	}

	public boolean getBooleanValue(int keyIdx)
	{
		return m_sp.getBoolean(m_data[keyIdx].key, (Boolean) m_data[keyIdx].defaultValue);
	}

	/**
	 * All removals go in one commit; a removed key then reads back as its default.
	 */
	public void deleteKeys(int... keyIndexes)
	{
		SharedPreferences.Editor editor = m_sp.edit();
		for (int i = 0; i < keyIndexes.length; i++)
			editor.remove(m_data[keyIndexes[i]].key);
		editor.commit();
	}
}
