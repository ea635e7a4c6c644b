/*
 * Robolectric tests that drive the app from its launcher Intent. open() clicks a menu button in
 * First and follows the Intent it starts into a fresh MainActivity. The helpers then push WebView
 * history, click buttons, tap dialog buttons and read the next started Intent. Dialogs and toasts
 * are read from Robolectric's records of the latest one shown, so each check must follow the
 * action that made it. Ads come from the stub InterstitialAd, whose flag shows whether show() ran
 * since the last load.
 */
package com.peldevan.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job starts where users start: the launcher activity, then the Intent it opens. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	static final String VIMEO_SEARCH = "https://vimeo.com/search?q=nature";
	static final String VIMEO_VIDEO = "https://vimeo.com/76979871";
	/**
	 * This is the address Rate falls back to when nothing handles the market URI; the fallback
	 * test registers a ResolveInfo for exactly this Intent.
	 */
	static final String WEB_STORE = "https://play.google.com/store/apps/details?id=com.peldevan.videodownloader";

	Context app = RuntimeEnvironment.getApplication();

	MainActivity open(int siteButton) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This fails if the manifest's launcher activity is no longer First.
		assertEquals(First.class.getName(), launch.getComponent().getClassName());
		First first = Robolectric.buildActivity(First.class, launch).setup().get();
		first.findViewById(siteButton).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// WBtracker is a static field of MainActivity, so it outlives each activity and each test;
		// zeroing it before setup gives every test the same starting value.
		MainActivity.WBtracker = 0;
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static WebView web(MainActivity main) {
		return main.findViewById(R.id.webView1);
	}

	static void click(MainActivity main, int button) {
		main.findViewById(button).performClick();
	}

	static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the dialog's click posted to the main looper, such as dismissing it,
		// before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pushes the page as the WebView's history does when a link is followed, then asks Download. */
	static AlertDialog download(MainActivity main, String page) {
		// The shadow's getUrl follows this history, so the page counts as current without any
		// load.
		shadowOf(web(main)).pushEntryToHistory(page);
		click(main, R.id.button4);
		// This returns the most recently shown dialog; if Download showed none, an older dialog
		// from the same test would come back.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static InterstitialAd ad(MainActivity main) throws Exception {
		// interstitial is private in MainActivity and is read by reflection, so renaming that
		// field breaks these tests.
		Field field = MainActivity.class.getDeclaredField("interstitial");
		field.setAccessible(true);
		return (InterstitialAd) field.get(main);
	}

	static void touch(MainActivity main, int times) {
		for (int i = 0; i < times; i++) {
			// Each count sends one ACTION_DOWN at (0,0) with no matching ACTION_UP, so one touch
			// here is a single press.
			web(main).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
	}

	String started(MainActivity main) {
		// getNextStartedActivity removes the Intent from the queue, so a second call gives the
		// next one or null.
		return shadowOf(main).getNextStartedActivity().getDataString();
	}

	@Test
	public void mainMenuOpensTheChosenSite() {
		MainActivity main = open(R.id.dailymotion);
		assertEquals(1, First.indicator);
		assertEquals("http://www.dailymotion.com/relevance/universal/search/nature/1",
				shadowOf(web(main)).getLastLoadedUrl());

		main = open(R.id.vimeo);
		assertEquals(2, First.indicator);
		assertEquals(VIMEO_SEARCH, shadowOf(web(main)).getLastLoadedUrl());
	}

	@Test
	public void loadingBarHidesThreeSecondsAfterOpeningAndReload() {
		MainActivity main = open(R.id.vimeo);
		assertLoadingBar(main, View.VISIBLE);
		// The paused main looper runs only the delayed tasks that fall due within the three
		// seconds it is advanced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertLoadingBar(main, View.INVISIBLE);

		click(main, R.id.button2);
		assertLoadingBar(main, View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertLoadingBar(main, View.INVISIBLE);
	}

	static void assertLoadingBar(MainActivity main, int visibility) {
		assertEquals(visibility, main.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(visibility, main.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void backNextAndReloadBrowseTheHistory() {
		MainActivity main = open(R.id.vimeo);
		WebView wb = web(main);
		shadowOf(wb).pushEntryToHistory(VIMEO_SEARCH);
		shadowOf(wb).pushEntryToHistory(VIMEO_VIDEO);

		click(main, R.id.button1);
		assertEquals(VIMEO_SEARCH, wb.getUrl());
		click(main, R.id.button3);
		assertEquals(VIMEO_VIDEO, wb.getUrl());

		// Back and Next move only the shadow's history and record no load, so the last loaded URL
		// is still the search page opened at start. Reload then records the current page,
		// VIMEO_VIDEO.
		assertEquals(VIMEO_SEARCH, shadowOf(wb).getLastLoadedUrl());
		click(main, R.id.button2);
		assertEquals(VIMEO_VIDEO, shadowOf(wb).getLastLoadedUrl());
	}

	@Test
	public void downloadRefusesTheSearchPageAndHandsAVideoToTheService() {
		MainActivity main = open(R.id.vimeo);
		assertEquals("Can't download!", title(download(main, VIMEO_SEARCH)));

		AlertDialog ready = download(main, VIMEO_VIDEO);
		assertEquals("Video is ready! ", title(ready));
		tap(ready, AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.ln01) + VIMEO_VIDEO + "&utm_source=vimeo.com&utm_medium=short_domains",
				started(main));

		AlertDialog cancelled = download(main, VIMEO_VIDEO);
		tap(cancelled, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(cancelled.isShowing());
		// The Intent from the earlier Yes was already taken by started(), so null here shows that
		// No started nothing.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void rateOpensTheStoreApp() {
		MainActivity main = open(R.id.vimeo);
		click(main, R.id.button5);
		assertEquals("market://details?id=com.peldevan.videodownloader", started(main));
	}

	@Test
	public void moreOpensTheOtherAppsStorePage() {
		MainActivity main = open(R.id.vimeo);
		click(main, R.id.button6);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.bambooclimber", started(main));
	}

	@Test
	public void everySeventhTouchShowsTheAdThenReloadsIt() throws Exception {
		MainActivity main = open(R.id.vimeo);
		// Trace of the counts: the ad is loaded after open; touches 1 to 6 keep it; touch 7 calls
		// show(), which clears the flag; touch 14 loads again.
		assertTrue(ad(main).isLoaded());
		touch(main, 6);
		assertTrue(ad(main).isLoaded());
		touch(main, 1);
		assertFalse("seventh touch shows the ad", ad(main).isLoaded());
		touch(main, 7);
		assertTrue("fourteenth touch loads a new one", ad(main).isLoaded());
	}

	@Test
	public void backKeyAsksBeforeReturningToTheMenu() throws Exception {
		MainActivity main = open(R.id.vimeo);
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to return Main Menu?", shadowOf(ask).getMessage().toString());
		tap(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		// No leaves the ad loaded; only Yes calls show().
		assertTrue(ad(main).isLoaded());

		main.onBackPressed();
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse("Yes shows the loaded ad", ad(main).isLoaded());
		assertTrue(main.isFinishing());
	}

	@Test
	public void downloadRefusesHomePagesExactlyAndSearchPagesByPrefix() {
		MainActivity main = open(R.id.vimeo);
		// An upper-case home page is refused too, so the app's match on home pages must ignore
		// case.
		assertEquals("Can't download!", title(download(main, "HTTPS://VIMEO.COM/")));

		main = open(R.id.dailymotion);
		assertEquals("Can't download!", title(download(main, "http://www.dailymotion.com")));
		assertEquals("Can't download!", title(download(main, "http://www.dailymotion.com/universal/search/cats")));
		AlertDialog ready = download(main, "http://www.dailymotion.com/video/x1");
		assertEquals("Video is ready! ", title(ready));
		tap(ready, AlertDialog.BUTTON_POSITIVE);
		assertTrue(started(main).endsWith("/video/x1&utm_source=dailymotion.com&utm_medium=short_domains"));
	}

	@Test
	public void rateFallsBackToTheWebStoreThenToAToast() {
		MainActivity main = open(R.id.vimeo);
		// With activity checks on, startActivity throws when no activity resolves the Intent, so
		// the unresolved market URI falls to the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(main, R.id.button5);
		assertEquals("Could not open Android market!", ShadowToast.getTextOfLatestToast());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE));
		// Once the web store Intent resolves, the second attempt starts it instead of showing the
		// toast.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		click(main, R.id.button5);
		assertEquals(WEB_STORE, started(main));
	}
}
