/*
 * Full-screen image viewer: onCreate loads the "url" extra into the ImageView through
 * BaseActivity's showImg, and a tap on the image closes the screen.
 */
package com.tornerio.paoke.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 全屏查看一张图片（url 为图片地址），点击图片关闭
 */
@ContentView(R.layout.activity_picture_preview)
public class PicturePreviewActivity extends BaseActivity {

    @ViewInject(R.id.image_view)
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The url goes to showImg as given, which is null when the extra is absent.
        showImg(imageView, getIntent().getStringExtra("url"));
    }

    @Event(R.id.image_view)
    private void close(View view) {
        finish();
    }
}
