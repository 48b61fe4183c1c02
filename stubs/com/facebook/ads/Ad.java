package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad (an ad service, not rebuilt).
 */
public interface Ad {
	String getPlacementId();
}
