/*
 * First step of password recovery: the user enters a phone number, requests an SMS code and
 * submits it. Both requests send the AES-encrypted phone through doHttp with a tag. httpCallback
 * switches on that same tag to react: it starts the countdown after a send, or opens
 * ForgetPwdActivity1 with the plain phone and code after a successful check. The confirm button is
 * enabled only while the code field has text.
 */
package com.tornerio.paoke.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.utils.AESUtils;
import com.tornerio.paoke.utils.MyCountDownTimer;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forgetpassword)
public class ForgetPwdActivity extends BaseActivity {
	/**
	 * The tag strings connect each doHttp call to its branch in httpCallback, so a request and its
	 * case must use the same constant.
	 */
	public static final String sendCode = "sendCode";//发送验证码
	public static final String checkCode = "checkCode";//提交code
	@ViewInject(R.id.ed_backpwd_phone)
	EditText ed_backpwd_phone;
	@ViewInject(R.id.ed_backpwd_yzm)
	EditText ed_backpwd_yzm;
	@ViewInject(R.id.btn_backpwd_sure)
	Button btn_backpwd_sure;
	@ViewInject(R.id.btn_get_yzm)
	Button btn_get_yzm;
	private MyCountDownTimer time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("找回密码");
		ed_backpwd_yzm.addTextChangedListener(watcher);
		// The timer is built once with 60000, 1000 and the code button. It is started only in
		// httpCallback after the send request succeeds.
		time = new MyCountDownTimer(60000, 1000, btn_get_yzm);
		btn_get_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isNull(ed_backpwd_phone)){
					showToast("请输入手机号");
				}else{
					sendCode();
				}
			}
		});
	}

	//事件监听
	@Event(R.id.btn_backpwd_sure)
	private void xClick(View v) {
		switch (v.getId()) {
			case R.id.btn_backpwd_sure:
				if (isNull(ed_backpwd_phone)) {
					showToast("请输入手机号");
				} else if (isNull(ed_backpwd_yzm)) {
					showToast("请输入验证码");
				} else {
					checkCode();
				}
				break;
		}
	}

	/**
	 * 监听字符串改变
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The button state is recomputed on every edit. Clearing the code field greys out
			// confirm and disables it again, and typing one character enables it.
			if (isNull(ed_backpwd_yzm)) {
				btn_backpwd_sure.setBackgroundResource(R.drawable.shape_rectangle_button_gray);
				btn_backpwd_sure.setEnabled(false);
			} else {
				btn_backpwd_sure.setBackgroundResource(R.drawable.shape_rectangle_button_blue);
				btn_backpwd_sure.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 发送验证码
	 */
	void sendCode() {
		RequestParams params = new RequestParams(MyConst.getCodeFindPass);
		try {
			// If encryption throws, the exception is printed and the request still goes out
			// without the phone parameter.
			params.addQueryStringParameter("phone", AESUtils.encrypt(getStr(ed_backpwd_phone)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doHttp(params, sendCode);
	}

	/**
	 * 提交验证
	 */
	void checkCode() {
		RequestParams params = new RequestParams(MyConst.checkCaptcha);
		try {
			params.addBodyParameter("phone", AESUtils.encrypt(getStr(ed_backpwd_phone)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("code", getStr(ed_backpwd_yzm));
		// checkCode passes two extra flags to doHttp that sendCode leaves at their defaults.
		doHttp(params, checkCode, false, true);
	}

	@Override
	public void httpCallback(String jsonString, String tag) {
		super.httpCallback(jsonString, tag);
		switch (tag) {
			case sendCode:
				showToast("验证码已发送");
				time.start();
				break;
			case checkCode:
				// The phone is passed in plain text because the next screen encrypts it again for
				// its own request.
				Intent intent = new Intent(this, ForgetPwdActivity1.class);
				intent.putExtra("phone", getStr(ed_backpwd_phone));
				intent.putExtra("code", getStr(ed_backpwd_yzm));
				startActivity(intent);
				break;
		}
	}


}
