/*
 * Hosts a WebView browser on a video search page picked by First.indicator, with back, reload and
 * forward buttons, a download button and store links. Startup and each navigation button show a
 * progress bar and text, which a delayed handler post hides after three seconds. Touches on the
 * page are counted in the static WBtracker and feed ShowAdvertisement. That method uses the show
 * flag to alternate between showing the interstitial and loading a new one. Download checks the
 * current URL against home and search pages, then either refuses or builds an external URL from
 * the ln01 string, the page URL and site tracking parameters.
 */
package com.peldevan.videodownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {
	Button pre, reload, next, download, rate, more;
	TextView tv;
	WebView wb;
	String baseUrl, currentUrl, trackingParams, downloadUrl;
	private InterstitialAd interstitial;

	/**
	 * Static, so the count survives recreating the activity and is shared by every instance in the
	 * process.
	 */
	public static int WBtracker = 0;
	private ProgressBar mProgress;
	private int mProgressStatus = 0;
	private Handler mHandler = new Handler();
	private Handler loadingBarHandler = new Handler();
	final Activity activity = this;
	private String vimeoHomeUrl = "https://vimeo.com/";
	private String pageUrl;
	/**
	 * 0 means the next ShowAdvertisement or Yes-on-back may show a loaded ad. 1 means an ad was
	 * shown, and the next ShowAdvertisement call reloads instead.
	 */
	private int show = 0;
	AdRequest adRequest;
	private static final int PROGRESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		pre = findViewById(R.id.button1);
		reload = findViewById(R.id.button2);
		next = findViewById(R.id.button3);
		wb = findViewById(R.id.webView1);
		download = findViewById(R.id.button4);
		rate = findViewById(R.id.button5);
		more = findViewById(R.id.button6);
		mProgress = findViewById(R.id.progressBar1);
		tv = findViewById(R.id.textView1);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.setWebChromeClient(new WebChromeClient());
		wb.setWebViewClient(new WebViewClient());
		wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wb.getSettings().setDomStorageEnabled(true);

		// Any other indicator value loads nothing, leaving the view blank.
		if (First.indicator == 1) {
			wb.loadUrl("http://www.dailymotion.com/relevance/universal/search/nature/1");
		} else if (First.indicator == 2) {
			wb.loadUrl("https://vimeo.com/search?q=nature");
		}
		// Hides the startup progress bar and text after 3000 ms, whether or not the page has
		// finished loading.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mProgress.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);// hide
			}
		}, 3000);
		wb.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					WBtracker++;
					// Every seventh touch tries to show an ad
					if (WBtracker >= 7) {
						ShowAdvertisement();
						WBtracker = 0;
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// handles taps.
				return false;
			}
		});
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wb.canGoBack()) {
					wb.goBack();
					mProgress.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					Hide_LoadingBar();
				}

			}
		});
		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wb.loadUrl(wb.getUrl());
				mProgress.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				Hide_LoadingBar();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wb.canGoForward()) {
					wb.goForward();
					mProgress.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					Hide_LoadingBar();
				}
			}
		});
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				pageUrl = wb.getUrl();

				// Home and search-result pages of either site count as having no video to
				// download. Any other URL is treated as a video page.
				if (vimeoHomeUrl.equalsIgnoreCase(pageUrl)
						|| pageUrl.startsWith("https://vimeo.com/search?q=")
						|| pageUrl.equalsIgnoreCase("http://www.dailymotion.com")
						|| pageUrl.startsWith("http://www.dailymotion.com/universal/search/")) {
					CanNotDownLoad();
				} else {
					CanDownLoad();
				}
			}
		});
		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("market://details?id=com.peldevan.videodownloader"));
				// Tries the store app's market scheme first, then falls back to the web store
				// page. The toast appears only when neither has a handler.
				if (!MyStartActivity(i)) {
					i.setData(Uri
							.parse("https://play.google.com/store/apps/details?id=com.peldevan.videodownloader"));
					if (!MyStartActivity(i)) {
						Toast.makeText(MainActivity.this,
								"Could not open Android market!",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.bambooclimber"));
				startActivity(i);

			}
		});
	}

	/**
	 * Each call posts its own 3000 ms hide without removing earlier ones, so after rapid presses
	 * the bar disappears 3 s after the first pending press.
	 */
	public void Hide_LoadingBar() {
		loadingBarHandler.postDelayed(new Runnable() {
			public void run() {
				mProgress.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);
			}
		}, 3000);
	}

	public void CanNotDownLoad() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With setCancelable(false), only the Close button dismisses the dialog.
		builder.setMessage("Please select & play any video to download!")
				.setCancelable(false)
				.setPositiveButton("Close", null)
				.setTitle("Can't download!").setIcon(R.drawable.error);
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void CanDownLoad() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Press 'Download' button to download the video")
				.setCancelable(false)
				.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						baseUrl = getString(R.string.ln01);
						currentUrl = wb.getUrl();

						if (First.indicator == 1) {
							trackingParams = "&utm_source=dailymotion.com&utm_medium=short_domains";
						} else if (First.indicator == 2) {
							trackingParams = "&utm_source=vimeo.com&utm_medium=short_domains";
						}

						// Plain concatenation without encoding: for indicator 2 and page P, the
						// result is the ln01 text, then P, then the vimeo tracking parameters. If
						// indicator is neither 1 nor 2, trackingParams keeps whatever it last
						// held.
						downloadUrl = baseUrl + currentUrl + trackingParams;

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(downloadUrl));
						startActivity(i);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setTitle("Video is ready! ").setIcon(R.drawable.download_icon);
		AlertDialog alert = builder.create();
		alert.show();

	}

	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			// Only a missing handler is caught here; other exceptions from startActivity still
			// propagate.
			return false;
		}
	}

	// Shows a loaded ad once, then requests a fresh one on the next call
	private void ShowAdvertisement() {
		// If no ad has loaded yet while show is 0, nothing happens and the request from onCreate
		// keeps loading. With an ad ready, touch 7 shows it, touch 14 reloads, and touch 21 shows
		// the new ad if it has loaded.
		if (interstitial.isLoaded() && show == 0) {
			interstitial.show();
			show = 1;
		} else if (show == 1) {
			adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			show = 0;
		}
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setMessage("Do you want to return Main Menu?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Shares the show flag with ShowAdvertisement, so an ad already shown in
						// the current cycle is not shown again on exit.
						if (interstitial.isLoaded() && show == 0) {
							interstitial.show();
							show = 1;

						}

						// finish runs whether or not an ad was shown. The No button only dismisses
						// the dialog.
						finish();
					}
				}).setNegativeButton("No", null).show();
	}

}
