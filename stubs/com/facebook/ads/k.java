// Stand-in for the Facebook Audience Network native ad: not the real SDK; a plain data holder that counts clicks, no network.
package com.facebook.ads;

import android.view.View;

public class k {
    public static class a_2 {
        private final String url;
        private final int width;
        private final int height;

        public a_2(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String a() { return url; }

        public int b() { return width; }

        public int c() { return height; }
    }

    private final String title;
    private final String body;
    private final a_2 icon;
    private final a_2 banner;
    private int clicks;

    public k(String title, String body, a_2 icon, a_2 banner) {
        this.title = title;
        this.body = body;
        this.icon = icon;
        this.banner = banner;
    }

    public String d() { return title; }

    public String e() { return body; }

    public a_2 b() { return icon; }

    public a_2 c() { return banner; }

    /** Registers the view for clicks; a click only increments the counter. */
    public void a(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks++;
            }
        });
    }

    public int clickCount() { return clicks; }
}
