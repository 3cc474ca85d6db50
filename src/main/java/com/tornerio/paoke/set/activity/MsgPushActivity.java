/*
 * Edits the push-notification setting. The toggle starts from the UserInfo singleton's isPush
 * value. Each change sends the new value to the server and updates the singleton immediately,
 * without waiting for the reply.
 */
package com.tornerio.paoke.set.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.manage.UserInfo;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_msgpush)
public class MsgPushActivity extends BaseActivity {
    @ViewInject(R.id.mSlideSwitchView)
    ToggleButton toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("推送设置");

        // Only "1" shows the toggle as on, and any other value shows it off. getIsPush must not
        // return null here.
        if (UserInfo.getInstance().getIsPush().equals("1"))
        {
            toggleButton.setChecked(true);
        }
        else
        {
            toggleButton.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not send a request.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    setPush(1);
                    // Local state changes before the server replies and is kept even if the
                    // request fails.
                    UserInfo.getInstance().setIsPush("1");
                }else {
                    setPush(0);
                    UserInfo.getInstance().setIsPush("0");
                }

            }
        });

    }

    void setPush(int code)
    {
        RequestParams params = new RequestParams(MyConst.setIsPush);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("isPush", "" + code);//1是开启，0是关闭
        doHttp(params, "push");
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        // The success toast appears for any reply, whatever its content.
        showToast("设置成功");

    }
}
