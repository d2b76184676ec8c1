package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (an ad service, not rebuilt here). The stand-in
 * AdView never loads an ad, so onAdLoaded is never called.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
