/*
 * Edits one profile field, chosen by the integer intent extra "whitch": 0 nickname, 1 email, 2
 * company, 3 product, 4 native place. That one index picks three things: the screen title, the
 * query parameter sent to the profile update endpoint, and the UserInfo setter called once the
 * server replies. Those three if-chains must stay in step. Saving is refused while the text box is
 * empty. On a reply tagged changeData, the local user info is updated, RESULT_OK is returned and
 * the screen closes.
 */
package com.tornerio.paoke.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.manage.UserInfo;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_alter_personal)
public class AlterPersonalInfoActivity extends BaseActivity {


    @ViewInject(R.id.et_alter)
    EditText et_alter;

    /**
     * Used both as the request tag in doHttp and as a case label in httpCallback. The switch needs
     * it to stay a compile-time constant.
     */
    public static final String changeData = "changeData";

    /**
     * Index of the edited field, read once in onCreate and consulted again when sending and when
     * the reply arrives.
     */
    private int which;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is spelled "whitch", and callers must use the same spelling. A missing extra
        // gives 0, so the screen edits the nickname.
        which = getIntent().getIntExtra("whitch",0);
        if(which==0){
            setTitleText("昵称");
        }else if(which == 1){
            setTitleText("邮箱");
        }else if(which == 2){
            setTitleText("公司");
        }else if(which == 3){
            setTitleText("产品");
        }else if(which == 4){
            setTitleText("籍贯");
        }

        // The save button is the only path to the request, and it goes through the empty check
        // first.
        setRightButtonText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isNull(et_alter)){
                    showToast("请输入完成信息");
                }else{
                    changdata();
                }


            }
        });
        // Prefills the box with the current value passed as "data", so saving unchanged text
        // resends the old value.
        et_alter.setText(getIntent().getStringExtra("data"));

    }

    void changdata(){
        RequestParams rp = new RequestParams(MyConst.updateProfile);

        // Exactly one of these branches adds a field for 0 to 4. Any other index sends only the
        // token.
        if (which == 0) {
            rp.addQueryStringParameter("nickName",getStr(et_alter));

        }
        if (which == 1) {
            rp.addQueryStringParameter("email",getStr(et_alter));

        }
        if (which == 2) {
            rp.addQueryStringParameter("cpName", getStr(et_alter));

        }
        if (which == 3) {
            rp.addQueryStringParameter("industry", getStr(et_alter));

        }
        if (which == 4) {
            rp.addQueryStringParameter("nativePlace", getStr(et_alter));

        }

        // The token goes with every field, so it is added after the field branches rather than
        // inside each one.
        rp.addQueryStringParameter("token", getSp("token", "")+"");

        doHttp(rp, changeData);

    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case changeData:
                showToast("修改成功");
                // Reads the text box again at reply time and copies it into the shared UserInfo,
                // mirroring the parameter chosen in changdata.
                if (which == 0) {
                    UserInfo.getInstance().setNickName(getStr(et_alter));

                }
                if (which == 1) {
                    UserInfo.getInstance().setEmail(getStr(et_alter));

                }
                if (which == 2) {
                    UserInfo.getInstance().setCpName(getStr(et_alter));

                }
                if (which == 3) {
                    UserInfo.getInstance().setIndustry(getStr(et_alter));

                }
                if (which == 4) {
                    UserInfo.getInstance().setNativePlace(getStr(et_alter));

                }
                // Setting RESULT_OK before finish lets the calling screen know the value changed.
                setResult(RESULT_OK);
                finish();
        }
    }
}
