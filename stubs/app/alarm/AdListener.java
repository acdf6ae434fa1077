package app.alarm;

/**
 * Stand-in for the ads SDK's ad listener. The AdHelper stand-in never calls it.
 */
public abstract class AdListener {

	public void onAdShown(AdInfo adInfo, int index) {
	}

	public void onAdLoaded(AdInfo adInfo, int index) {
	}

	public void onAdClosed(AdInfo adInfo, int index) {
	}
}
