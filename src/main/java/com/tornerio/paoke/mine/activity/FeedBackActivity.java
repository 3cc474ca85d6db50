/*
 * Feedback screen: the submit button checks that the text box isn't empty, then sends the text
 * with the saved token to the feedback endpoint through doHttp under the tag "feedback".
 * httpCallback matches that tag, thanks the user and closes the screen.
 */
package com.tornerio.paoke.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_mine_feedback)
public class FeedBackActivity extends BaseActivity {
    /**
     * Tag that links the request to its branch in httpCallback; both places must use this same
     * constant.
     */
    private static final String feedback = "feedback";

    @ViewInject(R.id.et_feedback)
    EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("意见反馈");
    }

    @Event(R.id.btn_feedback)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                if (isNull(et_feedback)) {
                    showToast("请输入反馈内容");
                } else {
                    feedbackHttp();
                }
                break;
        }
    }

    void feedbackHttp() {
        RequestParams params = new RequestParams(MyConst.feedback);
        // Prefixing "" turns whatever getSp returns into a string for the query.
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("content", getStr(et_feedback));
        doHttp(params, feedback);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        // The base class handles the response first; this override then acts only on its own tag.
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case feedback:
                showToast("提交成功，感谢您的反馈");
                finish();
                break;
        }
    }
}
