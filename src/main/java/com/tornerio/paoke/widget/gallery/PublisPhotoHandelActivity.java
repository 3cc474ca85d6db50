/*
 * Shows one image and lets the user remove it. The path comes in as an extra and is sent back
 * unchanged when delete is pressed. Leaving any other way keeps the default RESULT_CANCELED with
 * no data.
 */
package com.tornerio.paoke.widget.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 查看已添加的一张图片（Single_Image 为其本地路径），可删除：
 * 删除时返回 RESULT_OK，pic_url 为该图片的路径
 */
@ContentView(R.layout.activity_publis_photos_handel)
public class PublisPhotoHandelActivity extends BaseActivity {

    @ViewInject(R.id.iv_publish_imageview)
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("图片");
        // If the extra is missing, path is null, and a delete returns that null.
        final String path = getIntent().getStringExtra("Single_Image");
        showImg(imageView, path);
        setRightButtonText("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("pic_url", path);
                // RESULT_OK is set only here, so the caller can tell a delete apart from backing
                // out.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
