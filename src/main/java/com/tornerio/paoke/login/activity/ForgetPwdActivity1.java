/*
 * Second step of password recovery: it collects and checks a new password, then posts it with the
 * phone and code that ForgetPwdActivity passed in the Intent. On success it returns to
 * LoginActivity.
 */
package com.tornerio.paoke.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MD5Util;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forgetpassword1)
public class ForgetPwdActivity1 extends BaseActivity {
	public static final String find = "find";//找回密码
	@ViewInject(R.id.ed_backpwd_newpassword)
	EditText ed_backpwd_newpassword;
	@ViewInject(R.id.ed_backpwd_agpassword)
	EditText ed_backpwd_agpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("设置密码");
		setEditTextFilter(ed_backpwd_newpassword);
		setEditTextFilter(ed_backpwd_agpassword);
	}

	//事件监听
	@Event({R.id.btn_backpwd_sure})
	private void xClick(View v){
		switch (v.getId()){
			case R.id.btn_backpwd_sure:
				// The checks run in order, and only the first failure is shown. For example,
				// "12345" typed in both fields passes the empty and match checks and then fails
				// the minimum length of 6.
				if(isNull(ed_backpwd_newpassword)){
					showToast("请输入密码");
				}else if(isNull(ed_backpwd_agpassword)){
					showToast("请确认密码");
				}else if(!getStr(ed_backpwd_newpassword).equals(getStr(ed_backpwd_agpassword))){
					showToast("两次密码不一致，请重新输入");
				}else if(getStr(ed_backpwd_newpassword).length() < 6){
					showToast("密码不能低于6位数");
				}else{
					findHttp();
				}
				break;
		}
	}

	/**
	 * 找回密码
	 */
	void findHttp(){
		RequestParams params = new RequestParams(MyConst.findPassword);
		try {
			// The phone and code come from the previous screen's extras rather than from any field
			// here. The phone is AES-encrypted, the code goes in the query string, and the new
			// password is sent only as its MD5 hash.
			params.addBodyParameter("phone", AESUtils.encrypt(getIntent().getStringExtra("phone")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("code", getIntent().getStringExtra("code"));
		params.addBodyParameter("newPassword", MD5Util.getMD5String(getStr(ed_backpwd_newpassword)));
		doHttp(params,find);
	}
	@Override
	public void httpCallback(String jsonString, String tag) {
		super.httpCallback(jsonString, tag);
		switch (tag){
			case find:
				showToast("修改成功");
				Intent intent = new Intent(this, LoginActivity.class);
				// CLEAR_TOP removes the activities above an existing LoginActivity in the back
				// stack, including both recovery screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
		}
	}


}
