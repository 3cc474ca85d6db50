/*
 * Collects a six-digit password from a grid of key cells in a bottom popup. Each tap goes through
 * onKey, which edits the password buffer, redraws the six dots and, once the buffer is full,
 * dismisses the popup and broadcasts. The cancel icon only dismisses, and no broadcast is sent
 * then.
 */
package com.tornerio.paoke.widget.payview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornerio.paoke.R;

/**
 * 底部弹出的 6 位支付密码输入框, 自带数字键盘.
 * When the sixth digit is entered, the popup closes and sends a local broadcast (inside the app
 * only) whose action is the opening activity's simple class name (e.g. "ForgetPayPwdActivity"),
 * with the password under "paypassword" and the constructor's type under "type". The opening
 * activity receives it through LocalBroadcastManager.
 */
public class PopEnterPassword extends PopupWindow {

    private static final int PASSWORD_LENGTH = 6;
    /**
     * 键盘: 3 列 4 行, 左下空着, 右下是删除
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
    /**
     * Grid position of the delete key, the last of the twelve cells.
     */
    private static final int KEY_DELETE = 11;

    /**
     * Used both as the inflater context and, through its class name, as the broadcast action.
     */
    private final Activity mContext;
    private final int mType;
    private final TextView[] tvPass = new TextView[PASSWORD_LENGTH];
    /**
     * Digits typed so far; onKey never lets it grow past PASSWORD_LENGTH.
     */
    private final StringBuilder password = new StringBuilder();

    public PopEnterPassword(Activity context, int type) {
        super(context);
        mContext = context;
        mType = type;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_enter_password, null);
        int[] passIds = {R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            tvPass[i] = (TextView) view.findViewById(passIds[i]);
        }
        view.findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        GridView gvKeyboard = (GridView) view.findViewById(R.id.gv_keybord);
        // Position i of the grid shows KEYS[i], so onKey can look up the tapped key by its
        // position.
        gvKeyboard.setAdapter(new ArrayAdapter<String>(context, R.layout.grid_item_virtual_keyboard, R.id.btn_keys, KEYS));
        gvKeyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onKey(position);
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the popup take focus, so it receives key events such as back while it is shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    private void onKey(int position) {
        if (position == KEY_DELETE) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (KEYS[position].length() > 0 && password.length() < PASSWORD_LENGTH) {
            password.append(KEYS[position]);
        }
        // 已输入的位显示圆点
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            tvPass[i].setText(i < password.length() ? "●" : "");
        }
        if (password.length() == PASSWORD_LENGTH) {
            // Dismisses before broadcasting. LocalBroadcastManager.sendBroadcast delivers later on
            // the main thread, so receivers run after this method returns.
            dismiss();
            // A receiver has to register for exactly this string, so renaming the opening
            // activity's class changes the action.
            Intent intent = new Intent(mContext.getClass().getSimpleName());
            intent.putExtra("paypassword", password.toString());
            intent.putExtra("type", mType);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }
}
