/*
 * AlertDialog subclass whose addButton attaches a button that passes each click to an OnClickBack
 * along with the button's identifier.
 */
package com.tornerio.paoke.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PaokeAlertDialog extends AlertDialog {

    /**
     * The callback of the button added last. Each button calls its own callback.
     */
    private OnClickBack back = null;

    private Builder builder;
    private AlertDialog dialog;

    public PaokeAlertDialog(Context context) {
        super(context);

    }

    public PaokeAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public PaokeAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void init(Context context) {
        builder = new AlertDialog.Builder(context);
        dialog = builder.create();

    }

    /**
     * which selects one of AlertDialog's button slots, such as DialogInterface.BUTTON_POSITIVE. A
     * null clickBack is accepted here, but it throws NullPointerException when that button is
     * clicked.
     */
    public void addButton(int which, String msg, final OnClickBack clickBack) {
        back = clickBack;
        setButton(which, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (clickBack == null) {
                    throw new NullPointerException("you must set OnClickBack");
                }
                // i is the clicked button's identifier, the same value that was passed as which.
                clickBack.clickBack(i);
            }
        });
    }

    public interface OnClickBack {
        void clickBack(int which);
    }
}
