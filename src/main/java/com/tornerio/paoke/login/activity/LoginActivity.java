/*
 * Login screen that either logs in automatically or waits for the user. onCreate fills the fields
 * from saved preferences, and can call loginHttp at once after registration or for auto-login.
 * loginHttp builds the request, and postLogin sends it and reads the server's code field. On
 * success, httpCallback saves the credentials, fills the UserInfo singleton and opens the next
 * screen. The "userPwd" preference holds the password's MD5, and md5() relies on this so a saved
 * hash is not hashed twice.
 */
package com.tornerio.paoke.login.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.guide.ChoiceAddressActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.ed_login_name)
    EditText ed_login_name;
    @ViewInject(R.id.ed_login_password)
    EditText ed_login_password;
    public static final String login = "login";
    /**
     * Set from the "isReqister" extra. While it is true, loginHttp sends the phone and pwd extras
     * instead of the input boxes, and auto-login is skipped.
     */
    private boolean isReqister;
    private String phone, pwd;
    /**
     * Any non-null "logout" extra blocks auto-login, so an explicit logout lands on the form.
     */
    private String logout;
    public static final String gettoken = "getRoogToken";// 获取token
    /**
     * Tag for getToken's request, which getToken passes to doHttp.
     */
    private static final String isKickDown = "isKickDown";// 是否在其它设备登录
    @ViewInject(R.id.ly_login)
    LinearLayout ly_login;
    @ViewInject(R.id.iv_login)
    ImageView iv_login;

    private ProgressDialog progressDialog;
    private UserInfo userInfo;
    private BitmapDrawable bd;
    private Bitmap bm;
    @ViewInject(R.id.iv_delete)
    ImageView iv_delete;
    /**
     * Read from the "paoke" preferences with a default of true. It both prevents auto-login and
     * decides whether a successful login opens ChoiceAddressActivity or MainActivity.
     */
    private boolean isFirstIn;
    /**
     * True when the screen was opened because the account logged in elsewhere; in that case
     * auto-login is not attempted.
     */
    private boolean KickDown = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = UserInfo.getInstance();
        try {
            // Adding "" turns whatever getSp returns into a String. The password box may receive
            // the stored MD5 rather than a typed password.
            ed_login_name.setText(getSp("userName", "") + "");
            // 保存的是密码的MD5
            ed_login_password.setText(getSp("userPwd", "") + "");
            setEditTextFilter(ed_login_name);
            setEditTextFilter(ed_login_password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logout = getIntent().getStringExtra("logout");
        isFirstIn = getSharedPreferences("paoke", MODE_PRIVATE).getBoolean(
                "isFirstIn", true);
        KickDown = getIntent().getBooleanExtra("isKickDown", false);

        Intent intent = getIntent();
        // Registration path: the fields are filled and login starts immediately without a dialog.
        // Because isReqister is then true, the auto-login block below does not send a second
        // request.
        if (intent.hasExtra("isReqister")) {
            isReqister = intent.getBooleanExtra("isReqister", false);
            phone = intent.getStringExtra("phone");
            pwd = intent.getStringExtra("pwd");
            // 登录成功时保存的是输入框里的手机号和密码的MD5
            ed_login_name.setText(phone);
            ed_login_password.setText(pwd);
            loginHttp(false);
        }


        //KickDown false的时候走自动登录逻辑，如果是被挤下线了，就走正常的逻辑
        if (!KickDown) {
            //当第一次进入app的时候，或注册后上面已登录时，就不会走自动登录这里
            if (!isFirstIn && logout == null && !isReqister) {
                // During auto-login the form is hidden and iv_login is shown. postLogin shows the
                // form again on a server error code or a network error.
                ly_login.setVisibility(View.GONE);
                iv_login.setVisibility(View.VISIBLE);

                loginHttp(false);
            }
        }
        setBackGround();
    }

    /**
     * The background is decoded into bm and wrapped in bd, and onDestroy recycles it. The same
     * method also wires the clear-name icon, which is visible only while the name field has focus.
     */
    private void setBackGround() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        bm = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.login_bg));
        bd= new BitmapDrawable(getResources(),bm);
        ly_login.setBackground(bd);
        ed_login_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean isFocus) {
                if (isFocus) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed_login_name.setText("");
            }
        });
    }

    @Event({R.id.btn_login, R.id.tv_forget_password, R.id.btn_to_register})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (isNull(getStr(ed_login_name))) {
                    showToast("请输入手机号");
                } else if (isNull(getStr(ed_login_password))) {
                    showToast("请输入密码");
                } else {
                    loginHttp(true);
                }
                break;
            case R.id.tv_forget_password:
                Intent intent1 = new Intent(this, ForgetPwdActivity.class);
                // Request codes 1 (register) and 2 (forgot password) are matched in
                // onActivityResult.
                startActivityForResult(intent1, 2);
                break;
            case R.id.btn_to_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 普通登录
     */
    void loginHttp(Boolean isLoading) {
        RequestParams params = new RequestParams(MyConst.login);
        try {
            // The phone is encrypted with AES. If encryption throws, the request is sent without a
            // phone parameter.
            if (!isReqister) {
                params.addQueryStringParameter("phone", AESUtils.encrypt(getStr(ed_login_name)));
            } else {
                params.addQueryStringParameter("phone", AESUtils.encrypt(phone));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isReqister) {
            // Registration passes a plain pwd, so it is always hashed. The input box may already
            // hold the saved hash, so it goes through md5().
            params.addBodyParameter("password", md5(getStr(ed_login_password)));
        } else {
            params.addBodyParameter("password", MD5Util.getMD5String(pwd));
        }

        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version sent is "Android-v" plus versionName; for example, versionName 1.2 gives
        // "Android-v1.2".
        params.addQueryStringParameter("versionNo", "Android-v" + pi.versionName);
        // isLoading only controls the progress dialog. Auto-login and the registration path pass
        // false and show none.
        if (isLoading) {
            postLogin(params, login, true);
        } else {
            postLogin(params, login, false);
        }
    }

    /**
     * 输入框里密码的MD5；输入框里是保存的MD5时原样返回
     */
    private String md5(String password) {
        // If the box still holds exactly the saved "userPwd" value, that stored hash is sent
        // unchanged. Otherwise, for example when "123456" is typed, the text is hashed.
        return password.equals(getSp("userPwd", "")) ? password : MD5Util.getMD5String(password);
    }

    /**
     * 登录
     */
    void postLogin(RequestParams params, final String tag, final boolean showLoading) {

        // With no network only a toast appears and nothing is sent.
        if (!isNetworkConnected(this)) {
            showToast("当前网络不可用");
        } else {
            if (showLoading) {
                progressDialog = ProgressDialog.show(LoginActivity.this, null, "加载中...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (showLoading) {
                    }

                    Log.i("paoke","登录"+result);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // Only code 1 counts as success; the "result" payload, or the literal
                        // "\"\"" when it is absent, goes to httpCallback with the same tag. Any
                        // other code shows the form again and the server's "msg".
                        if (jsonObject.getInt("code") == 1) {
                            if (jsonObject.has("result")) {
                                String resultSting = jsonObject
                                        .getString("result");
                                httpCallback(resultSting, tag);
                            } else {
                                // For the login tag, the "\"\"" string cannot be parsed as a
                                // JSONObject. httpCallback catches the JSONException, so nothing
                                // is stored and no screen opens.
                                httpCallback("\"\"", tag);
                            }
                        } else {
                            //当登陆出现错误信息时让它跳到登陆页面
                            iv_login.setVisibility(View.GONE);
                            ly_login.setVisibility(View.VISIBLE);
                            showToast(jsonObject.getString("msg"));

                            if (showLoading) {
                                progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast("onError:网络错误，请检查后重试");
                    Log.e("onError", "onError=" + ex.getMessage());

                    if (showLoading) {
                        progressDialog.dismiss();
                    }
                    //当返回值有异常时让它跳回到登陆页面
                    iv_login.setVisibility(View.GONE);
                    ly_login.setVisibility(View.VISIBLE);

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (showLoading) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    // onFinished dismisses the dialog after success, error or cancel. It is the
                    // only dismissal after a successful response that httpCallback cannot parse.
                    if (showLoading) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 获取Token
     */
    void getToken() {
        // Sends the token saved in preferences as a query parameter to MyConst.rongYunToken.
        RequestParams params = new RequestParams(MyConst.rongYunToken);
        params.addQueryStringParameter("token", getSp("token", "") + "");
        doHttp(params, gettoken);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the register and the recovery results put the returned phone and pwd into the
        // fields and log in with a dialog. The pwd then goes through md5(), so it is hashed unless
        // it equals the saved hash.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ed_login_name.setText(data.getStringExtra("phone"));
                ed_login_password.setText(data.getStringExtra("pwd"));
                loginHttp(true);
            }
        }
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ed_login_name.setText(data.getStringExtra("phone"));
                ed_login_password.setText(data.getStringExtra("pwd"));
                loginHttp(true);
            }
        }
    }


    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case login:
                // The credentials are saved before the response is parsed, so they persist even if
                // parsing fails. Storing the hash is what lets md5() recognise it on the next
                // launch.
                putSp("userName", getStr(ed_login_name));
                putSp("userPwd", md5(getStr(ed_login_password)));

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    userInfo.setId(jsonObject.getString("id"));
                    // The token is kept in three places: MyApplication, UserInfo and the "token"
                    // preference that getToken reads.
                    MyApplication.app.setToken(jsonObject.getString("token"));

                    userInfo.setToken(jsonObject.getString("token"));
                    putSp("id", jsonObject.getString("id"));
                    putSp("token", jsonObject.getString("token"));
                    userInfo.setNickName(jsonObject.getString("nickName"));
                    userInfo.setEmail(jsonObject.getString("email"));
                    userInfo.setCpName(jsonObject.getString("cpName"));
                    userInfo.setIndustry(jsonObject.getString("industry"));
                    userInfo.setNativePlace(jsonObject.getString("nativePlace"));
                    //设置个人资料
                    userInfo.setHeadImg(jsonObject.getString("headImg"));
                    //关注的人数
                    userInfo.setFocusCount(Integer.valueOf(jsonObject.getString("focusCount")));
                    //赋值总收入
                    userInfo.setTotalIncome(Double.parseDouble(jsonObject.getString("totalIncome")));
                    //赋值总支出
                    userInfo.setTotalPay(Double.parseDouble(jsonObject.getString("totalPay")));
                    //赋值余额
                    userInfo.setBalance(Double.parseDouble(jsonObject.getString("balance")));
                    //赋值pbvi
                    userInfo.setPbvi(jsonObject.getString("pbvi"));
                    userInfo.setIsConfirm(jsonObject.getString("isConfirm"));
                    userInfo.setRequireCount(Integer.parseInt(jsonObject.getString("requireDeal")));
                    userInfo.setSupplyDeal(Integer.parseInt(jsonObject.getString("supplyDeal")));
                    userInfo.setInvitationCode(jsonObject.getString("invitationCode"));
                    userInfo.setInvestorUrl(jsonObject.getString("investorUrl"));
                    userInfo.setRongYunYoken(jsonObject.getString("rongYunYoken"));
                    userInfo.setRealName(jsonObject.getString("realName"));
                    userInfo.setIsPush(jsonObject.getString("isPush"));
                    userInfo.setPoints(jsonObject.getInt("points"));

                    // progressDialog is null only if no loading login has run yet, so the check
                    // avoids dismissing something that does not exist.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    Log.e("wx", isFirstIn + "");
                    if (isFirstIn) {
                        startActivity(new Intent(this, ChoiceAddressActivity.class));
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                    }

                    // finish() removes the login screen, so Back from the next screen does not
                    // return here.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then an existing dialog is dismissed; finish() is called
        // only when no dialog was ever created.
        super.onBackPressed();

        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout background holds the bitmap decoded in setBackGround. It is recycled only if
        // not already recycled, and then bm itself is recycled.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ly_login.getBackground();
        if(bitmapDrawable != null){
            Bitmap hisBitmap = bitmapDrawable.getBitmap();

            if(!hisBitmap.isRecycled()){
                Log.e("isRecycled","isRecycled");
                hisBitmap.recycle();
                System.gc();
            }
        }
        if(bm != null){
            Log.e("isRecycled","bm.Recycled");
            bm.recycle();
        }

    }
}
