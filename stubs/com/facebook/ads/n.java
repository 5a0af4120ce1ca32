// Stand-in for the Facebook Audience Network native ads manager: not the real SDK; holds no ads unless a test sets some.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class n {
    private static List<k> testAds = new ArrayList<k>();

    /** Test hook: ads held by managers created afterwards (null = none). */
    public static void setTestAds(List<k> ads) {
        testAds = ads == null ? new ArrayList<k>() : new ArrayList<k>(ads);
    }

    private final List<k> ads;
    private int next;

    public n(Context context, String placementId, int count) {
        ads = new ArrayList<k>(testAds);
    }

    /** Number of ads held. */
    public int b() {
        return ads.size();
    }

    /** Next ad, cycling through the held ads; null when none. */
    public k c() {
        if (ads.isEmpty()) return null;
        k ad = ads.get(next % ads.size());
        next++;
        return ad;
    }
}
