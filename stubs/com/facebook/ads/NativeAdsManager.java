// Stand-in for the Facebook Audience Network native ads manager: not the real SDK; holds no ads unless a test sets some.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private static List<NativeAd> testAds = new ArrayList<NativeAd>();

    /** Test hook: ads held by managers created afterwards (null = none). */
    public static void setTestAds(List<NativeAd> ads) {
        testAds = ads == null ? new ArrayList<NativeAd>() : new ArrayList<NativeAd>(ads);
    }

    private final List<NativeAd> ads;
    private int next;

    /**
     * The context, placement id and count are ignored; the real manager loads up to count ads over
     * the network.
     */
    public NativeAdsManager(Context context, String placementId, int count) {
        ads = new ArrayList<NativeAd>(testAds);
    }

    /** Number of ads held. */
    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** Next ad, cycling through the held ads; null when none. */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) return null;
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }
}
