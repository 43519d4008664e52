package com.dalnovio.lineapp11;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalnovio.lineapp11.util.Logger;

/**
 * AdMob AdListener class implementation. The callback methods that
 * will be called during the Ad lifecycle are defined in this class.
 */
public class MyAdListener extends AdListener {

    /**
     * Full class name used as the log tag.
     */
    public static final String TAG = MyAdListener.class.getName();

    private Context context;

    /**
     * Constructor takes in the Context that is hosting the AdMob ads.
     */
    public MyAdListener(Context context) {
        this.context = context;
    }

    /**
     * Callback function when the ad closes.
     */
    @Override
    public void onAdClosed() {
        toast("onAdClosed");
    }

    /**
     * Callback function when the current ads fails to load.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Codes outside the four handled cases give an empty reason string.
        String errorReason = getErrorReason(errorCode);
        Logger.logToConsole(TAG, "onAdFailedToLoad: " + errorReason);
        toast("onAdFailedToLoad: " + errorReason);
    }

    /**
     * Callback function when the user leaves the app
     * after clicking on an ad.
     */
    @Override
    public void onAdLeftApplication() {
        toast("onAdLeftApplication");
    }

    /**
     * Callback function when an ad finishes loading.
     */
    @Override
    public void onAdLoaded() {
        toast("onAdLoaded");
    }

    /**
     * Callback function when an ad opens an overlay that
     * covers the screen.
     */
    @Override
    public void onAdOpened() {
        toast("onAdOpened");
    }

    /**
     * Deliberately does nothing, so every callback's toast is a no-op; only failed loads reach the
     * log.
     */
    private void toast(String message) {
    }

    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid Request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No Fill";
                break;
        }
        return errorReason;
    }
}
