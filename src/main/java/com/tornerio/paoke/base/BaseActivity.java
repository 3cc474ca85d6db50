/*
 * Base for the app's activities. onCreate injects the layout through xUtils and wires the shared
 * title bar's back button, and helpers cover the title bar, SpUtils storage, toasts, input checks
 * and screen size. Every network call, from the activity or from a BaseFragment, goes through
 * request. request checks connectivity, can show a loading dialog and posts through xUtils. For
 * onlyResult calls it unwraps the code/result/msg envelope, and deliver then passes the data to
 * httpCallback on the activity or the fragment.
 */
package com.tornerio.paoke.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.utils.SpUtils;
import com.tornerio.paoke.utils.ToastTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 所有界面的基类：注入布局，标题栏，网络请求，本地存储
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Static, so every activity shares one field, and each loading request replaces it with its
     * new dialog.
     */
    public static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view from the subclass's layout annotation and injects its fields, so
        // it must run before any findViewById.
        x.view().inject(this);
        View back = findViewById(R.id.ly_base_back);
        // Screens without the shared title bar have no back view, so the listener is set only when
        // the view exists.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setTitleText(String title) {
        TextView tv = (TextView) findViewById(R.id.tv_base_titleText);
        if (tv != null) {
            tv.setText(title);
        }
    }

    public void setTitleText(String title, View.OnClickListener backListener) {
        setTitleText(title);
        // Replaces the default finish() listener; unlike setTitleText(String), this expects the
        // back view to exist.
        findViewById(R.id.ly_base_back).setOnClickListener(backListener);
    }

    public void setRightButtonText(String text, View.OnClickListener listener) {
        TextView right = (TextView) findViewById(R.id.tv_base_edit);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }

    public void setRightButtonBg() {
        findViewById(R.id.iv_base).setVisibility(View.VISIBLE);
    }

    public void setRightButtonBg2() {
        findViewById(R.id.iv_base2).setVisibility(View.VISIBLE);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public Object getSp(String key, Object defaultObject) {
        return SpUtils.get(key, defaultObject);
    }

    public void putSp(String key, Object object) {
        SpUtils.put(key, object);
    }

    public void showToast(String msg) {
        ToastTools.showShortToast(this, msg);
    }

    public String getStr(TextView tv) {
        return tv.getText().toString().trim();
    }

    public boolean isNull(EditText et) {
        return isNull(getStr(et));
    }

    public boolean isNull(String str) {
        // Blank text and the exact text "null" count as empty; " null" with a space does not,
        // because the comparison uses the untrimmed string.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected.
        return info != null && info.isConnected();
    }

    /**
     * 输入框不允许输入空格和换行
     */
    public void setEditTextFilter(EditText et) {
        // setFilters replaces any filters already on the field, such as a length limit.
        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = source.subSequence(start, end).toString();
                // Returning null keeps the input as typed; otherwise spaces and line breaks are
                // stripped, so pasting "a b\nc" inserts "abc".
                return s.contains(" ") || s.contains("\n") ? s.replace(" ", "").replace("\n", "") : null;
            }
        }});
    }

    public int[] getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // In pixels, width first.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public void showImg(ImageView imageView, String path) {
        x.image().bind(imageView, path);
    }

    public void doHttp(RequestParams params, String tag) {
        // Defaults: show the loading dialog and unwrap the result.
        doHttp(params, tag, true, true);
    }

    public void doHttp(RequestParams params, String tag, boolean showLoading) {
        doHttp(params, tag, showLoading, true);
    }

    /**
     * @param onlyResult true：成功时只回调 result，失败时提示 msg；false：回调整个返回的 json
     */
    public void doHttp(RequestParams params, String tag, boolean showLoading, boolean onlyResult) {
        request(params, tag, showLoading, onlyResult, null);
    }

    public void postHttp(RequestParams params, String tag, boolean showLoading) {
        request(params, tag, showLoading, true, null);
    }

    /**
     * @param isAll true：回调整个返回的 json
     */
    public void postHttp(RequestParams params, String tag, boolean showLoading, boolean isAll) {
        // isAll is the inverse of onlyResult, so true passes the raw response through.
        request(params, tag, showLoading, !isAll, null);
    }

    /**
     * @param fragment 不为空时结果交给该 fragment 处理
     */
    void request(RequestParams params, final String tag, final boolean showLoading, final boolean onlyResult, final BaseFragment fragment) {
        // With no network only a toast appears: there is no dialog, no request and no callback.
        if (!isNetworkConnected(this)) {
            showToast("当前网络不可用");
            return;
        }
        if (showLoading) {
            progressDialog = ProgressDialog.show(this, null, "加载中...");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("paoke", tag + " " + result);
                // Raw mode hands the response over as it is, whatever its code.
                if (!onlyResult) {
                    deliver(result, tag, fragment);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // code 1 means success: {"code":1,"result":{"id":5}} delivers {"id":5},
                        // and {"code":1} delivers "" as a JSON string literal so the callback
                        // still runs.
                        deliver(jsonObject.has("result") ? jsonObject.getString("result") : "\"\"", tag, fragment);
                    } else {
                        // Any other code shows the server's msg and skips the callback.
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or has no code, is only logged, and the callback is
                    // not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("onError", "onError=" + ex.getMessage());
                // Failures end here with a toast; httpCallback is not called for them.
                showToast("网络错误，请检查后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog closes on every
                // path.
                if (showLoading && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void deliver(String json, String tag, BaseFragment fragment) {
        // No fragment means the activity's own httpCallback receives the data.
        if (fragment == null) {
            httpCallback(json, tag);
        } else if (fragment.isAdded()) {
            // A fragment that is no longer added when the response arrives gets nothing.
            fragment.httpCallback(json, tag);
        }
    }

    /**
     * 网络请求的回调，子类按 tag 处理
     */
    public void httpCallback(String jsonString, String tag) {
    }
}
