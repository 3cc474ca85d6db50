/*
 * Offers three choices in a full-width dialog pinned to the bottom of the screen. The gallery and
 * camera buttons only forward to the listener set with setClicklistener and leave the dialog open,
 * while cancel dismisses it. The listener is read when a button is clicked, so it can be set
 * before or after the dialog is shown.
 */
package com.tornerio.paoke.widget.gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tornerio.paoke.R;

/**
 * 底部弹出的选图方式: 相册 / 拍照 / 取消. 选相册或拍照只回调, 由调用方决定何时关闭
 */
public class CustomSelectPhotoDialog extends Dialog {

    private ClickListenerInterface clickListenerInterface;

    public CustomSelectPhotoDialog(Context context) {
        super(context);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_select_photos_layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Sizes the window after the content is set, so it spans the screen width and wraps the
        // height of the buttons.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_btn_galley).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing and the dialog stays up.
                if (clickListenerInterface != null) {
                    clickListenerInterface.onSelectGallery();
                }
            }
        });
        findViewById(R.id.tv_btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.onSelectCamera();
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ClickListenerInterface {
        void onSelectGallery();

        void onSelectCamera();
    }
}
