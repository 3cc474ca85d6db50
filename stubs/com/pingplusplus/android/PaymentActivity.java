// Stand-in for the Ping++ SDK's PaymentActivity: there is no payment channel (Alipay, WeChat Pay)
// on this machine, so nothing is ever paid. Started with startActivityForResult and the charge JSON
// in the extra "com.pingplusplus.android.PaymentActivity.CHARGE", it finishes at once with
// RESULT_OK and the extras "pay_result", "error_msg" and "extra_msg":
//   charge missing or not a JSON object -> "fail", error_msg "invalid_charge"
//   otherwise                           -> "cancel", error_msg "user_cancelled" (unpaid)
// Only a test may change the answer for a valid charge, with setResultForTest("success") (or
// "fail"); it holds until set again, and setResultForTest(null) brings back "cancel".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    private static volatile String resultForTest;

    /** Test hook: the pay_result answered for a valid charge from now on (null: "cancel"). */
    public static void setResultForTest(String result) {
        resultForTest = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
        String result;
        String errorMsg;
        if (!isCharge(charge)) {
            result = "fail";
            errorMsg = "invalid_charge";
        } else if (resultForTest != null) {
            result = resultForTest;
            errorMsg = "success".equals(result) ? "" : "test_result";
        } else {
            result = "cancel";
            errorMsg = "user_cancelled";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", errorMsg);
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }

    private static boolean isCharge(String charge) {
        if (charge == null) {
            return false;
        }
        try {
            new JSONObject(charge);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
