/*
 * Dialog that asks for a custom label name in the dialog_add_address layout and passes the trimmed
 * text to an AddLabelBack callback. Views are looked up and listeners set in onCreate, which runs
 * when the dialog is first shown. Cancel only dismisses; confirm validates the text first.
 */
package com.tornerio.paoke.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.paoke.R;

/**
 * 添加自定义标签的对话框: 输入一个名字, 确定后交给回调
 */
public class AddContentAlertDialog extends Dialog {

    private AddLabelBack back;

    public AddContentAlertDialog(Context context, AddLabelBack back) {
        super(context);
        // The callback is required, since confirm calls it without a null check.
        this.back = back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_address);
        final EditText editContent = (EditText) findViewById(R.id.edit_content);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView confirm = (TextView) findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // An empty (or all-blank) name is refused and the dialog stays open.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so "  home " is passed as "home".
                String content = editContent.getText().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The callback runs with the dialog already closed, at most once per confirm
                // click.
                dismiss();
                back.Callback(content);
            }
        });
    }

    /**
     * Receives the trimmed, non-empty name entered in the dialog.
     */
    public interface AddLabelBack {
        void Callback(String string);
    }
}
