// Stand-in for the Umeng share SDK's UMImage: the image (a URL) attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
