/*
 * Shows the installed version and offers two actions: checking for an update and opening the
 * agreement page. The check goes through BaseActivity's postHttp, and the reply returns in
 * httpCallback. There the server's versionCode is compared with the installed one. A newer version
 * opens a dialog, and its confirm button hands the download URL to DownloadService.
 */
package com.tornerio.paoke.set.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.login.activity.AgreementActivity;
import com.tornerio.paoke.utils.APPUtils;
import com.tornerio.paoke.utils.DownloadService;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.tv_num)
    TextView tv_num;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("关于刨客");
        // The label is a fixed prefix followed by the installed version name.
        tv_num.setText("刨客 " + APPUtils.getVersionName(this));
    }


    @Event(R.id.tv_check_update)
    private void check(View view) {

        RequestParams params = new RequestParams(MyConst.checkVersion);
        params.addQueryStringParameter("type", "0");
        // The reply arrives asynchronously in httpCallback under the tag "check".
        postHttp(params, "check", true, true);

    }

    @Event(R.id.button1)
    private void xieyi(View view) {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("aty", "2");
        intent.putExtra("url", "http://app.example/info/prot/registerprotocol");
        startActivity(intent);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        // The tag is not checked: every reply to this screen is parsed as a version check, and
        // only "check" requests are issued here.
        super.httpCallback(jsonString, tag);
        try {
            Log.e("jsonString", "jsonString=" + jsonString);
            final JSONObject jsonObject = new JSONObject(jsonString);
            // Any code other than 1 gives the user no feedback, and malformed JSON is only printed
            // to the log.
            if (jsonObject.getInt("code") == 1) {

                JSONObject obj = jsonObject.getJSONObject("result");
                final int versionCode = obj.getInt("versionCode");
                // For example, a server versionCode of 12 against an installed 11 opens the
                // dialog, while 11 or lower shows the up-to-date toast.
                if (versionCode > APPUtils.getVersionCode(this)) {
                    // The key names are read exactly as written and must match the server's
                    // response.
                    showtip(obj.getString("updateDescription"), obj.getString("downloarUrl"));

                } else {
                    showToast("您已安装最新版本");
                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showtip(final String message, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本");
        builder.setMessage(message);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                download(url);
            }
        });
        // A null listener means the cancel button only dismisses the dialog.
        builder.setNegativeButton("取消更新", null);

        builder.show();
    }

    /**
     * The URL is passed to DownloadService under the "url" extra.
     */
    void download(String url) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url", url);
        startService(intent);
    }

}
