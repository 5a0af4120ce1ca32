// Stand-in for the Facebook Audience Network native ad: not the real SDK; a plain data holder that counts clicks, no network.
package com.facebook.ads;

import android.view.View;

public class NativeAd {
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() { return url; }

        public int getWidth() { return width; }

        public int getHeight() { return height; }
    }

    private final String title;
    private final String body;
    private final Image icon;
    private final Image banner;
    private int clicks;

    /**
     * The real ad is built from a context and placement id and loaded over the network; here all
     * fields are given directly.
     */
    public NativeAd(String title, String body, Image icon, Image banner) {
        this.title = title;
        this.body = body;
        this.icon = icon;
        this.banner = banner;
    }

    public String getAdTitle() { return title; }

    public String getAdBody() { return body; }

    public Image getAdIcon() { return icon; }

    public Image getAdCoverImage() { return banner; }

    /** Registers the view for clicks; a click only increments the counter. */
    public void registerViewForInteraction(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks++;
            }
        });
    }

    public int clickCount() { return clicks; }
}
