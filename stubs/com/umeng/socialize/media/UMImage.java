// Stand-in for the Umeng share SDK's UMImage: the image (a URL) attached to a share; with no share
// service to send it to, nothing of it is kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
