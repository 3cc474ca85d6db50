/*
 * Shows another user's profile. onCreate requests it for the userId extra, and httpCallback fills
 * in the name, the rounded pbvi score, the avatar and the star rating from the reply.
 */
package com.tornerio.paoke.im;

import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.widget.RoundImageView;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal_details)
public class PersonalDetailActivity extends BaseActivity {
    @ViewInject(R.id.iv_heads)
    RoundImageView iv_heads;
    @ViewInject(R.id.tv_pbvi)
    TextView tv_pbvi;
    @ViewInject(R.id.ratingBar1)
    RatingBar ratingBar1;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_email)
    TextView tv_email;
    @ViewInject(R.id.tv_industry)
    TextView tv_industry;
    @ViewInject(R.id.tv_nativePlace)
    TextView tv_nativePlace;
    @ViewInject(R.id.tv_cpName)
    TextView tv_cpName;
    private static final String profile = "profile";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("详细资料");
        profileHttp();
    }

    void profileHttp() {
        RequestParams params = new RequestParams(MyConst.profile);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
        // The tag profile routes the reply to the matching case in httpCallback.
        doHttp(params, profile);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);

        switch (tag) {
            case profile:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // JSONObject.get returns JSONObject.NULL for a JSON null, and its string form
                    // is "null", so that case shows an empty name. A missing key throws instead
                    // and skips every field below.
                    if (!jsonObject.get("nickName").toString().equals("null")) {
                        tv_name.setText(jsonObject.get("nickName").toString());
                    } else {
                        tv_name.setText("");
                    }

                    // pbvi is rounded half up to a whole number, e.g. 7.5 shows 8 and 7.49 shows
                    // 7. A JSON null counts as 0.
                    tv_pbvi.setText("" + new BigDecimal("" + jsonObject.optDouble("pbvi", 0)).setScale(0, BigDecimal.ROUND_HALF_UP));

                    // getString throws if headImg is missing, which leaves the rating unset.
                    Glide.with(this).load(jsonObject.getString("headImg")).into(iv_heads);

                    // A JSON null, e.g. for a user nobody has rated yet, shows no stars.
                    ratingBar1.setRating((float) jsonObject.optDouble("star", 0));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
