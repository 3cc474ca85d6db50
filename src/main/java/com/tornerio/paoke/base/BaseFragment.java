/*
 * Base for the app's fragments: the view comes from xUtils injection of the fragment's layout
 * annotation, and toasts and network calls go through the host BaseActivity. Requests pass this
 * fragment along, so the response arrives in this fragment's httpCallback, and only while the
 * fragment is still added.
 */
package com.tornerio.paoke.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerio.paoke.utils.SpUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 所有 Fragment 的基类：注入布局，网络请求交给所在的 BaseActivity
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the inflated layout with the annotated fields injected.
        return x.view().inject(this, inflater, container);
    }

    public void setTitleText(TextView tv, String title) {
        tv.setText(title);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public Object getSp(String key, Object defaultObject) {
        return SpUtils.get(key, defaultObject);
    }

    public void putSp(String key, Object object) {
        SpUtils.put(key, object);
    }

    /**
     * The host must be a BaseActivity and the fragment must be attached, or the cast or the null
     * activity throws.
     */
    public void showToast(String msg) {
        ((BaseActivity) getActivity()).showToast(msg);
    }

    public String getStr(TextView tv) {
        return tv.getText().toString().trim();
    }

    public boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    public void doHttp(RequestParams params, String tag) {
        doHttp(params, tag, true, true);
    }

    public void doHttp(RequestParams params, String tag, boolean showLoading) {
        doHttp(params, tag, showLoading, true);
    }

    /**
     * Same precondition as showToast; the host activity runs the request with this fragment as the
     * target.
     */
    public void doHttp(RequestParams params, String tag, boolean showLoading, boolean onlyResult) {
        ((BaseActivity) getActivity()).request(params, tag, showLoading, onlyResult, this);
    }

    public void postHttp(RequestParams params, String tag, boolean showLoading) {
        ((BaseActivity) getActivity()).request(params, tag, showLoading, true, this);
    }

    /**
     * Receives the results that BaseActivity.deliver routes here; subclasses switch on tag.
     */
    public void httpCallback(String jsonString, String tag) {
    }
}
