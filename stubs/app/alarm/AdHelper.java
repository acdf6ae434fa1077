package app.alarm;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads / remote-config SDK. No ad ever loads or shows, every config key answers
 * its default, and no event is tracked.
 */
public class AdHelper {
	private static final int SPLASH_DELAY = 1000;
	private static AdHelper instance;

	public static AdHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AdHelper();
		}
		return instance;
	}

	public void prepare(int index) {
	}

	public void initialize() {
	}

	/** Milliseconds the splash screen stays. */
	public int getSplashDelay() {
		return SPLASH_DELAY;
	}

	public void loadAd() {
	}

	public boolean hasSplashView() {
		return false;
	}

	public View getSplashView() {
		return null;
	}

	public String getConfig(String key, String defaultValue) {
		return defaultValue;
	}

	public void showInterstitial(String placement) {
	}

	public void requestAd(int index) {
	}

	public void showBanner(int index, FrameLayout container, FrameLayout.LayoutParams layoutParams, String codeId) {
	}

	public void loadBoxAd() {
	}

	public boolean isBoxAdLoaded() {
		return false;
	}

	public void setAdListener(AdListener listener) {
	}

	public void trackEvent(String eventName) {
	}

	/** The SDK's own event tracker: this stand-in. */
	public AdHelper getEventTracker() {
		return this;
	}

	public void logEvent(String eventName, String key, String value) {
	}
}
