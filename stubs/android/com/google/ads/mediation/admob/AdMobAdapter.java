/*
 * Stand-in for Google Mobile Ads' AdMob mediation adapter (not served by any registry here); the
 * app only names its class as the key of an extras bundle.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
