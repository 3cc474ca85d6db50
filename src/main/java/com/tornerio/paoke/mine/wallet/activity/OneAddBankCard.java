/*
 * Collects a bank card number, the holder's name, an ID card number and a phone number, validates
 * them on confirm, and hands them to OneAddBankCard1 for SMS verification. The btn_ok branch
 * checks the fields in a fixed order and stops at the first failure with a toast, so each tap
 * shows one message. EditTextInput attaches a watcher that regroups digits into blocks of four
 * separated by spaces while keeping the cursor in place. The watcher's three callbacks share state
 * held in the anonymous watcher's own fields.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.login.activity.AgreementActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mine_wallet_addbankcard1)
public class OneAddBankCard extends BaseActivity {

    @ViewInject(R.id.et_bankcard_number)
    EditText et_bankcard_number;
    @ViewInject(R.id.rl_isConfirm)
    RelativeLayout rl_isConfirm;
    @ViewInject(R.id.cb_agree)
    CheckBox cb_agree;
    @ViewInject(R.id.et_bankcard_name)
    EditText et_bankcard_name;
    @ViewInject(R.id.tv_realname)
    TextView tv_realname;
    @ViewInject(R.id.et_bankcard_phone)
    EditText et_bankcard_phone;
    @ViewInject(R.id.et_bankcard_id)
    EditText et_bankcard_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("添加银行卡");
    }
    /**
     * xUtils binds these ids to this method; tv_realname has no case and does
     * nothing.
     */
    @Event({R.id.tv_agreement,R.id.btn_ok,R.id.tv_realname})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.tv_agreement:
                // The agreement screen receives aty "1" and the address of the page to load.
                Intent intent1 = new Intent(OneAddBankCard.this,AgreementActivity.class);
                intent1.putExtra("aty","1");
                intent1.putExtra("url","http://app.provider.example/api/prot/payprotocol");
                startActivity(intent1);
                break;
            case R.id.btn_ok:
                if (isNull(et_bankcard_number)) {
                    showToast("请输入卡号");
                    break;
                }
                if (isNull(et_bankcard_name)) {
                    showToast("请输入持卡人");
                    break;
                }
                // Comparing the length before and after removing spaces detects spaces inside the
                // name. trim has already dropped leading and trailing spaces, so " LiLei " passes
                // and "Li Lei" is rejected.
                String name =et_bankcard_name.getText().toString().trim();
                if (name.length() != (name = name.replace(" ", "")).length()) {
                    showToast("持卡人姓名不能输入空格");
                    break;
                }
                // The ID must be 17 digits in groups of 6, 4, 2, 2 and 3, followed by a digit or
                // an uppercase X, 18 characters in all. A lowercase x does not match.
                Pattern p = Pattern.compile(
                        "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$");
                Matcher m = p.matcher(et_bankcard_id.getText().toString().trim());
                if (!m.matches()) {
                    showToast("请输入合法的持卡人身份证！");
                    break;
                }

                // The trimmed phone text must match MyConst.PHONENUMRULE in full.
                Pattern p1 = Pattern.compile(MyConst.PHONENUMRULE);
                Matcher m1 = p1.matcher(et_bankcard_phone.getText().toString().trim());
                if (!m1.matches()) {
                    showToast("请输入合法的手机号码！");
                    break;

                    }
                if (!cb_agree.isChecked()) {
                    showToast("请阅读并同意协议");
                    break;
                }
                // The fields are read again with getStr and passed as extras that OneAddBankCard1
                // reads by the same keys. This screen finishes, so Back from the next step does
                // not return to the form.
                Intent intent = new Intent(this,OneAddBankCard1.class);
                intent.putExtra("realName",getStr(et_bankcard_name));
                intent.putExtra("idCard",getStr(et_bankcard_id));
                intent.putExtra("bankCardNo",getStr(et_bankcard_number));
                intent.putExtra("phone",getStr(et_bankcard_phone));
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Formats et_input as digits grouped in fours, for example "1234 5678 9012".
     */
    void EditTextInput(EditText et_input) {
        et_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A reformat is flagged only when the length changed, is over 3 and no reformat is
                // in progress. When afterTextChanged calls setText, this runs again with isChanged
                // still true and takes the else branch, which clears the flag. The nested
                // afterTextChanged then does nothing, so the watcher does not recurse.
                onTextLength = s.length();
                // beforeTextChanged emptied the buffer, so it now holds exactly the new text.
                buffer.append(s.toString());
                if (onTextLength != beforeTextLength && onTextLength>3&&isChanged == false) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Counts the spaces before the edit so that afterTextChanged can tell how many
                // spaces the reformat added.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (isChanged) {
                    // Records the cursor position before reformatting so it can be shifted by any
                    // added spaces.
                    location = et_input.getSelectionEnd();
                    int index = 0;
                    // Removes every space. index advances only when nothing was deleted, so runs
                    // of adjacent spaces are all removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }
                    index = 0;
                    int konggeNumberC = 0;
                    // Inserts a space wherever index mod 5 is 4, with the inserted space counting
                    // toward later positions. For example, "12345" becomes "1234 5" with one added
                    // space, which moves the cursor from 5 to 6.
                    while (index < buffer.length()) {
                        if ((index % 5) == 4) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }
                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamps the cursor into the new text so that setSelection receives a valid
                    // offset.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    et_input.setText(str);
                    Editable etable = et_input.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }

            private char[] tempChar;
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;
            int location = 0;         /** 最后光标位置 **/
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;
        });
    }

}
