/*
 * Drives the photo-sharing screen under Robolectric against StandInServer, which records what each
 * site received. setUp starts the server, registers the test accounts, clears the three stored
 * login keys and writes a small JPEG. Each screen test then starts WebShareActivity with that
 * file, types a caption, presses OK and answers any login dialog. Uploads and logins run on
 * workers that report through the main looper, so waitFor idles that looper until the expected
 * toast or dialog appears. The later tests call the share, OAuth and uploader classes directly.
 */
package com.quamera.afterfocus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.share.FlickrShare;
import com.quamera.share.PicasaShare;
import com.quamera.share.TwitterShare;
import com.quamera.share.WebShare.ActionResult;
import com.quamera.util.HttpUploader;
import com.quamera.util.HttpUploader.FormField;
import com.quamera.util.HttpUploader.FormFieldType;
import com.quamera.util.OAuth;
import com.quamera.share.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebShareActivityTest
{
	/**
	 * The caption holds an ampersand and an asterisk, characters that must be percent-encoded in
	 * OAuth and form data, and every upload test asserts it arrives unchanged.
	 */
	private static final String CAPTION = "Sunset & sea*";
	private File m_file;
	private Prefs m_prefs;

	@Before
	public void setUp() throws Exception
	{
		// One account each for the two sites that take a name and password; the refusal test types
		// a different password so that its login is turned down.
		StandInServer.start();
		StandInServer.twitter.accounts.put("tw_user", "tw pass");
		StandInServer.picasa.accounts.put("me@example.com", "pi pass");
		m_prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
		// Keys 0, 1 and 2 hold the Twitter, Flickr and Picasa login keys; clearing them makes each
		// test ask for a login unless it stores keys itself.
		m_prefs.deleteKeys(0, 1, 2);
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawColor(Color.rgb(200, 90, 30));
		// These bytes on disk are what assertUploaded compares with what the server received, so
		// the upload must send the file unchanged.
		m_file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.jpg");
		try (FileOutputStream os = new FileOutputStream(m_file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
	}

	@Test
	public void facebookSignsInAndUploads() throws Exception
	{
		Activity a = okWithCaption(WebShareActivity.SITE_FACEBOOK);
		succeeded(a);
		assertUploaded(StandInServer.facebook.photo, StandInServer.facebook.caption);
		// A fresh session restored from SessionStore shows that the token the server issued was
		// saved for later use.
		Facebook session = new Facebook("");
		SessionStore.restore(session, a);
		assertEquals(session.getAccessToken(), StandInServer.facebook.accessToken);
	}

	@Test
	public void twitterLogsInUploadsToTwitpicAndTweets() throws Exception
	{
		Activity a = okWithCaption(WebShareActivity.SITE_TWITTER);
		answerLogin("tw_user", "tw pass", true);
		succeeded(a);
		assertUploaded(StandInServer.twitpic.photo, StandInServer.twitpic.caption);
		assertEquals("tw_user", StandInServer.twitpic.user);
		// The tweet is the caption, a space, then the address Twitpic returned for the photo.
		assertEquals(CAPTION + " " + StandInServer.twitpic.url, StandInServer.twitter.tweets.get(0));
		// Key 0 is stored as token and secret joined by a semicolon, the same form the stored-key
		// test writes by hand.
		assertTrue(m_prefs.getStringValue(0).contains(";"));
	}

	@Test
	public void flickrSignsInOnTheWebAndUploads() throws Exception
	{
		Activity a = okWithCaption(WebShareActivity.SITE_FLICKR);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The test fetches the address the dialog's WebView last loaded, as a browser would,
		// before pressing OK in that dialog.
		new URL(shadowOf(find(dlg.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl()).openStream().close();
		find(dlg.getWindow().getDecorView(), Button.class, a.getString(android.R.string.ok)).performClick();
		succeeded(a);
		assertUploaded(StandInServer.flickr.photo, StandInServer.flickr.description);
		assertEquals("AfterFocus Photo", StandInServer.flickr.title);
		// A non-empty key 1 shows the Flickr sign-in was kept for next time.
		assertTrue(m_prefs.getStringValue(1).length() > 0);
	}

	@Test
	public void picasaLogsInAndUploads() throws Exception
	{
		Activity a = okWithCaption(WebShareActivity.SITE_PICASA);
		answerLogin("me@example.com", "pi pass", true);
		succeeded(a);
		assertUploaded(StandInServer.picasa.photo, StandInServer.picasa.summary);
		// The Picasa key starts with the URL-encoded account name and a semicolon, and holds no
		// trace of the password.
		assertTrue(m_prefs.getStringValue(2).startsWith("me%40example.com;"));
		assertFalse(m_prefs.getStringValue(2).contains("pass"));
	}

	@Test
	public void flickrSignInPageThatFailsToLoadEndsTheLogin() throws Exception
	{
		Activity a = okWithCaption(WebShareActivity.SITE_FLICKR);
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
		// Calling the WebView client's error callback directly makes the sign-in page fail; the
		// screen must answer with the user-canceled toast and stay open.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", shadowOf(web).getLastLoadedUrl());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.user_canceled), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void flickrPhotoKeptOutOfSearchIsSentHidden()
	{
		// Registering the token with the server lets loginFromKey succeed without the web sign-in.
		StandInServer.flickr.addToken("flickr-token");
		FlickrShare share = new FlickrShare();
		assertTrue(share.loginFromKey("flickr-token"));
		FlickrShare.PictureUploadParam param = new FlickrShare.PictureUploadParam();
		param.m_allowSearch = false;
		assertTrue(share.uploadPicture(m_file.getAbsolutePath(), param));
		// With search disallowed, the upload must carry the hidden value the server records as
		// "2".
		assertEquals("2", StandInServer.flickr.hidden);
	}

	@Test
	public void storedLoginKeysAreUsedWithoutAsking() throws Exception
	{
		// Stores a valid key for every site (the Picasa one taken from a real login, so no
		// password is kept) plus a saved Facebook token.
		String[] t = StandInServer.twitter.newToken("tw_user");
		m_prefs.setStringValue(0, t[0] + ";" + t[1]);
		StandInServer.flickr.addToken("flickr-token");
		m_prefs.setStringValue(1, "flickr-token");
		PicasaShare picasa = new PicasaShare();
		picasa.login("me@example.com", "pi pass");
		m_prefs.setStringValue(2, picasa.getLoginKey());
		Facebook session = new Facebook("");
		session.setAccessToken("stored-token");
		SessionStore.save(session, RuntimeEnvironment.getApplication());
		// Visits every site constant from Facebook to Picasa, so it relies on them being
		// consecutive; only progress dialogs may have been shown, meaning no login was asked for.
		for (int site = WebShareActivity.SITE_FACEBOOK; site <= WebShareActivity.SITE_PICASA; site++) {
			succeeded(okWithCaption(site));
			for (Dialog d : ShadowDialog.getShownDialogs())
				assertTrue(d instanceof ProgressDialog);
		}
		// Each server saw the stored credentials rather than a fresh login.
		assertEquals("stored-token", StandInServer.facebook.accessToken);
		assertEquals("tw_user", StandInServer.twitpic.user);
		assertEquals(CAPTION, StandInServer.flickr.description);
		assertEquals(CAPTION, StandInServer.picasa.summary);
	}

	@Test
	public void oauthSignsAUrlWithEncodedQueryValues()
	{
		String[] t = StandInServer.twitter.newToken("tw_user");
		// The query holds a percent-encoded ampersand, equals sign and space; a 200 means the
		// signed request was accepted with those values.
		assertEquals(200, OAuth.submitToWeb("https://api.twitter.com/1/account/verify_credentials.json?skip_status=a%26b%3Dc%20d", "GET", null,
				TwitterShare.TWITTER_CONSUMER_KEY, TwitterShare.TWITTER_CONSUMER_SECRET, t[0], t[1], null, null, new StringBuilder()));
	}

	@Test
	public void uploaderSendsMultipartAfterAForm()
	{
		HttpUploader uploader = new HttpUploader("AfterFocus", "--boundary--");
		StringBuilder auth = new StringBuilder();
		// The static login fills auth with the token that the next header carries.
		assertEquals(ActionResult.Success, PicasaShare.login("lh2", uploader, "me@example.com", "pi pass", auth));
		uploader.addHeader("Authorization", "GoogleLogin auth=" + auth);
		uploader.addHeader("GData-Version", "2");
		// Two parts: an Atom entry given as inline data, then the JPEG read from its path; each
		// part's trailing text supplies its Content-Type header and the blank line that ends the
		// part's headers.
		FormField[] fields = { new FormField(FormFieldType.Data, null, "<entry><title>t</title><summary>s</summary></entry>", null, "Content-Type: application/atom+xml\r\n\r\n"),
				new FormField(FormFieldType.File, null, m_file.getPath(), null, "Content-Type: image/jpeg\r\n\r\n") };
		assertTrue(uploader.uploadMultipart("https://picasaweb.google.com/data/feed/api/user/default/albumid/default", fields, "multipart/related", null, new StringBuilder()));
		// 201 is HTTP Created.
		assertEquals(201, uploader.getResponseCode());
	}

	@Test
	public void refusedOrCancelledLoginKeepsTheScreen() throws Exception
	{
		// Pass 0 refuses the login (a wrong password confirmed, or Flickr's OK pressed without
		// signing in); pass 1 cancels it. The inner loop covers Twitter through Picasa only.
		for (int c = 0; c < 2; c++) {
			final int cancel = c;
			for (int site = WebShareActivity.SITE_TWITTER; site <= WebShareActivity.SITE_PICASA; site++) {
				Activity a = okWithCaption(site);
				if (site == WebShareActivity.SITE_FLICKR) {
					View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
					find(root, Button.class, a.getString(cancel == 1 ? android.R.string.cancel : android.R.string.ok)).performClick();
				}
				else
					answerLogin("tw_user", "wrong", cancel == 0);
				// A cancel may show no toast, so pass 1 does not wait; the extra idle lets any
				// late toast arrive before the check.
				waitFor(() -> cancel == 1 || ShadowToast.getTextOfLatestToast() != null);
				shadowOf(Looper.getMainLooper()).idle();
				// A refusal must show the login-failed toast; a cancel shows user-canceled for
				// Flickr only and no toast for the dialog sites, which is null here because
				// okWithCaption reset the toasts.
				String expected = cancel == 0 ? a.getString(R.string.login_failed)
						: site == WebShareActivity.SITE_FLICKR ? a.getString(R.string.user_canceled) : null;
				assertEquals(expected, ShadowToast.getTextOfLatestToast());
				assertFalse(a.isFinishing());
			}
		}
		// No site received a photo in either pass.
		assertNull(StandInServer.twitpic.photo);
		assertNull(StandInServer.flickr.photo);
		assertNull(StandInServer.picasa.photo);
	}

	@Test
	public void cancelReturnsCanceled()
	{
		Activity a = start(WebShareActivity.SITE_TWITTER, false).get();
		// Cancel finishes the screen with RESULT_CANCELED and uploads nothing.
		a.findViewById(R.id.cancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void deleteFileRemovesTheFileWithTheScreen()
	{
		// Order matters: the first screen, not asked to delete, must leave the file for the
		// second, which removes it when destroyed.
		start(WebShareActivity.SITE_FACEBOOK, false).destroy();
		assertTrue(m_file.exists());
		start(WebShareActivity.SITE_FACEBOOK, true).destroy();
		assertFalse(m_file.exists());
	}

	@Test
	public void logoutInSettingsRemovesAllLoginInfo()
	{
		// Fills all three keys and a Facebook session, so the checks below see each one removed.
		for (int i = 0; i < 3; i++)
			m_prefs.setStringValue(i, "key" + i);
		Facebook session = new Facebook("");
		session.setAccessToken("stored-token");
		SessionStore.save(session, RuntimeEnvironment.getApplication());
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		Preference logout = settings.findPreference("logout_share_site");
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		// The logout preference asks for confirmation; pressing the positive button and idling the
		// looper lets the removal run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; i++)
			assertNull(m_prefs.getStringValue(i));
		SessionStore.restore(session, settings);
		// The restored session is no longer valid, so the saved Facebook token was removed as
		// well.
		assertFalse(session.isSessionValid());
	}

	/**
	 * Builds the screen with the extras it reads: site number, a display name, the image path, and
	 * whether to delete the image when the screen is destroyed.
	 */
	private ActivityController<WebShareActivity> start(int site, boolean deleteFile)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShareActivity.class);
		intent.putExtra("site", site);
		intent.putExtra("site_name", "site " + site);
		intent.putExtra("image_path", m_file.getAbsolutePath());
		intent.putExtra("delete_file", deleteFile);
		return Robolectric.buildActivity(WebShareActivity.class, intent).setup();
	}

	private Activity okWithCaption(int site)
	{
		// Resets toasts first, so later waits see only this screen's toast and not one left from
		// an earlier site.
		ShadowToast.reset();
		Activity a = start(site, false).get();
		((EditText)a.findViewById(R.id.caption)).setText(CAPTION);
		a.findViewById(R.id.ok).performClick();
		return a;
	}

	/** Waits for the login dialog (after the stored key failed) and fills it in. */
	private static void answerLogin(String id, String passwd, boolean ok)
	{
		// A progress dialog shows while the stored key is tried; the login dialog is the first
		// later alert that is not a progress dialog.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)dlg.findViewById(R.id.id)).setText(id);
		((EditText)dlg.findViewById(R.id.password)).setText(passwd);
		dlg.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private static void succeeded(Activity a)
	{
		// Success means the uploading-success toast and the screen finishing.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.uploading_success), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	private void assertUploaded(byte[] photo, String caption) throws Exception
	{
		// Byte-for-byte equality with the file on disk.
		assertArrayEquals(Files.readAllBytes(m_file.toPath()), photo);
		assertEquals(CAPTION, caption);
	}

	/** Runs the main looper (where the workers report) until the condition holds. */
	private static void waitFor(BooleanSupplier condition)
	{
		// Allows the workers 20 seconds, idling the main looper every 10 ms so their posted
		// results run; a timeout fails the test with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
			}
		}
	}

	private static <T extends View> T find(View v, Class<T> type, String text)
	{
		// Depth-first search. A text match casts to Button, so text may be non-null only when type
		// is Button or a subclass of it.
		if (type.isInstance(v) && (text == null || text.equals(((Button)v).getText().toString())))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			T found = find(((ViewGroup)v).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		// Returns null when nothing in the tree matches.
		return null;
	}
}
