/*
 * Full-screen share dialog that appears as soon as it is constructed, centred over the given
 * parent. Four share rows forward taps to a ShareBack host. The close icon dismisses the popup
 * and, by default, finishes the activity it was built with. The title and first content line are
 * written to their views through the setters.
 */
package com.tornerio.paoke.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornerio.paoke.R;

public class SharePopupWindow extends PopupWindow {
    private TextView content, titleText, content1;
    private Context context;
    private String title;
    private String contentString1;
    private String contentString2;
    /**
     * True by default, so closing the dialog also ends the hosting activity unless
     * setCloseCrurentView(false) is called.
     */
    private boolean closeCurrentView = true;

    public SharePopupWindow(Context mContext, View parent) {
        View view = View.inflate(mContext, R.layout.popupwindow_releasesucceed, null);
        titleText = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        content1 = (TextView) view.findViewById(R.id.content1);
        context = mContext;
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // The popup is shown inside the constructor, before any setter runs, so a title or text
        // set later changes views that are already visible.
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        this.update();
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished only when closing is enabled and the context really is
                // an Activity; the popup is dismissed in every case.
                if (closeCurrentView) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
                SharePopupWindow.this.dismiss();
            }
        });
        LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
        // Each share row calls shareBack directly, so setShareBack must be called before the user
        // can tap, or the tap throws a NullPointerException.
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBack.qqShare();
            }
        });
        LinearLayout ll_qqzone = (LinearLayout) view.findViewById(R.id.ll_qqzone);
        ll_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBack.qqZoneShare();
            }
        });
        LinearLayout ll_wx = (LinearLayout) view.findViewById(R.id.ll_wx);
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBack.wxShare();
            }
        });
        LinearLayout ll_pengyouquan = (LinearLayout) view.findViewById(R.id.ll_pengyouquan);
        ll_pengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBack.wxFriendShare();
            }
        });
    }

    public String getTitle() {
        return title;
    }

    /**
     * Updates the visible title and keeps the string for getTitle.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        this.title = title;
    }

    public String getContentString1() {
        return contentString1;
    }

    public void setContentString1(String contentString) {
        content.setText(contentString);
        this.contentString1 = contentString;
    }

    public String getContentString2() {
        content.setText(contentString2);
        return contentString2;
    }

    /**
     * Only stores the value; no view is changed here.
     */
    public void setContentString2(String contentString2) {
        this.contentString2 = contentString2;
    }

    private ShareBack shareBack;

    public ShareBack getShareBack() {
        return shareBack;
    }

    public void setShareBack(ShareBack shareBack) {
        this.shareBack = shareBack;
    }

    public interface ShareBack {
        public void qqShare();

        public void qqZoneShare();

        public void wxShare();

        public void wxFriendShare();
    }

    public void setCloseCrurentView(boolean closeCurrentView) {
        this.closeCurrentView = closeCurrentView;
    }
}
