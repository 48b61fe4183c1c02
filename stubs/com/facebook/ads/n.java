package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's interstitial listener (not rebuilt).
 */
public interface n {
	void onInterstitialDisplayed(b ad);
	void onInterstitialDismissed(b ad);
	void onError(b ad, d adError);
	void onAdLoaded(b ad);
	void onAdClicked(b ad);
	void onLoggingImpression(b ad);
}
