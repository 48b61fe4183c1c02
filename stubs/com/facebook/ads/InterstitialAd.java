package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's interstitial ad (an ad service, not rebuilt): loading
 * answers onAdLoaded and showing onInterstitialDisplayed, each on the main thread; the ad stays shown.
 */
public class InterstitialAd implements Ad {
	private final String mPlacementId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener mListener;

	public InterstitialAd(Context context, String placementId) {
		mPlacementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return mPlacementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onAdLoaded(InterstitialAd.this);
			}
		});
	}

	public boolean show() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onInterstitialDisplayed(InterstitialAd.this);
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
