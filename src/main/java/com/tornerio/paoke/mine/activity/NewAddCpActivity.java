/*
 * Shows the list of companies the user has added. onCreate sets the title and sends a request to
 * MyConst.myAddCompany carrying the stored token, tagged myAddCompany. The reply is handled in
 * httpCallback under that tag: Gson parses it into a list that feeds the ListView, or the
 * empty-text view replaces the list when nothing came back.
 */
package com.tornerio.paoke.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.NewCompanyAdapter;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.NewConpanyBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我新增的公司
 */
@ContentView(R.layout.activity_min_newadd)
public class NewAddCpActivity extends BaseActivity {
    @ViewInject(R.id.lv_newadd)
    ListView listView;
    @ViewInject(R.id.tv_null)
    TextView tv_null;
    /**
     * Tag given to doHttp and matched in httpCallback; as a compile-time constant it can serve as
     * a switch case label.
     */
    private final static String myAddCompany = "myAddCompany";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我新增的公司");
        myAddCompanyHttp();
    }

    void myAddCompanyHttp() {
        RequestParams rp = new RequestParams(MyConst.myAddCompany);
        // Appending "" makes the stored value a string; with no token saved, the default "" is
        // sent.
        rp.addQueryStringParameter("token", getSp("token", "") + "");
        doHttp(rp, myAddCompany);
    }

    @Override
    public void httpCallback(String result, String tag) {
        // The base class handles the reply first, before this screen reacts to its tag.
        super.httpCallback(result, tag);
        switch (tag) {
            case myAddCompany:
                // The adapter is built from whatever Gson returns.
                List<NewConpanyBean> comanyBeen = new Gson().fromJson(result, new TypeToken<List<NewConpanyBean>>() {
                }.getType());
                listView.setAdapter(new NewCompanyAdapter(this, comanyBeen));
                // An empty list hides the ListView and shows tv_null; a non-empty list keeps the
                // views as the layout declares them.
                if (comanyBeen.size() == 0) {
                    tv_null.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
