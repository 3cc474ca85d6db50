/*
 * Vertical LinearLayout that rebuilds its children on each imageDataSet call. No pictures hides
 * it, one picture inflates the large layout, and two or more inflate a nine-slot grid. Each
 * picture shown is loaded with Glide and gets a click listener. The listener reads jumpCallBack at
 * click time, so setJumpListener may be called before or after the data. Unused slots are hidden
 * but keep their space, while rows of three that are wholly empty are removed from the layout.
 */
package com.tornerio.paoke.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.ImageModel;
import com.tornerio.paoke.order.activity.PicturePreviewActivity;

import java.util.ArrayList;

/**
 * 多图展示: 一张图时显示大图, 多张时按九宫格排列(最多九张); 无图时不占位置.
 * Clicking a picture hands the JumpCallBack an Intent for PicturePreviewActivity with the
 * picture's address under "url"; the caller starts it.
 */
public class MultiImageView extends LinearLayout {

    /**
     * Slot ids in grid order. The code treats the parents of slots 0, 3 and 6 as the three rows.
     */
    private static final int[] PICTURE_IDS = {R.id.iv_custom_picture_A, R.id.iv_custom_picture_B,
            R.id.iv_custom_picture_C, R.id.iv_custom_picture_D, R.id.iv_custom_picture_E,
            R.id.iv_custom_picture_F, R.id.iv_custom_picture_G, R.id.iv_custom_picture_H,
            R.id.iv_custom_picture_I};

    private JumpCallBack jumpCallBack;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setJumpListener(JumpCallBack jumpCallBack) {
        this.jumpCallBack = jumpCallBack;
    }

    /**
     * Replaces the pictures shown with these. Pictures past the ninth are not shown.
     */
    public void imageDataSet(ArrayList<ImageModel> images) {
        // Clearing first means repeated calls, as in a recycled list item, never stack layouts.
        removeAllViews();
        // images must not be null; an empty list hides the view with GONE, so it takes no space.
        if (images.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (images.size() == 1) {
            // With attachToRoot true, the layout is added to this view and this view is returned,
            // so findViewById searches the new children.
            View root = inflater.inflate(R.layout.custom_multi_image_large, this, true);
            showPicture((ImageView) root.findViewById(R.id.iv_custom_big_pic), images.get(0).getURL());
            return;
        }
        View root = inflater.inflate(R.layout.custom_multi_image_major, this, true);
        for (int i = 0; i < PICTURE_IDS.length; i++) {
            ImageView imageView = (ImageView) root.findViewById(PICTURE_IDS[i]);
            if (i < images.size()) {
                showPicture(imageView, images.get(i).getURL());
            } else {
                // INVISIBLE keeps the slot's space, so the pictures in a partly filled row stay in
                // their columns.
                imageView.setVisibility(INVISIBLE);
            }
        }
        // 空着的整行(三张一行)不占位置
        for (int i = 0; i < PICTURE_IDS.length; i += 3) {
            // With 4 pictures, i=0 and i=3 are below 4, so those rows stay, and the row at i=6 is
            // hidden. With 2 pictures, the rows at 3 and 6 are hidden.
            if (i >= images.size()) {
                ((View) root.findViewById(PICTURE_IDS[i]).getParent()).setVisibility(GONE);
            }
        }
    }

    private void showPicture(ImageView imageView, final String url) {
        imageView.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url).into(imageView);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpCallBack != null) {
                    Intent intent = new Intent(getContext(), PicturePreviewActivity.class);
                    // Each listener captures its own picture's url, so the preview opens the
                    // picture that was tapped.
                    intent.putExtra("url", url);
                    jumpCallBack.onImageClick(intent);
                }
            }
        });
    }

    /**
     * 点图查看大图: 调用方用给的 Intent 打开预览页
     */
    public interface JumpCallBack {
        void onImageClick(Intent intentToimageoBig);
    }
}
