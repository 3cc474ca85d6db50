/*
 * Shows the companies the user has submitted corrections for. On create it sends one request
 * carrying the stored token, tagged "cuo". The callback parses the reply into a list and binds it
 * to the list view, swapping in the empty-state text when nothing came back.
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

@ContentView(R.layout.activity_min_alter)
public class AlterCpActivity extends BaseActivity {


    @ViewInject(R.id.lv_newadd)
    ListView listView;
    @ViewInject(R.id.tv_null)
    TextView tv_null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我纠错的公司");
        myAddCompanyHttp();
    }

    void myAddCompanyHttp() {

        RequestParams params = new RequestParams(
                MyConst.myAddCpEcc);

        // Appending "" turns whatever getSp returns into a String before it is sent as the token
        // parameter.
        params.addQueryStringParameter("token", getSp("token", "")+"");
        // The tag is not checked in httpCallback, so every reply this activity receives is treated
        // as this list.
        doHttp(params, "cuo");
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        // The response body is parsed as a bare JSON array of NewConpanyBean.
        List<NewConpanyBean> list = new Gson().fromJson(jsonString,new TypeToken<List<NewConpanyBean>>(){}.getType());
        listView.setAdapter(new NewCompanyAdapter(this,list));
        // Only an empty result changes visibility. Otherwise both views keep the state given by
        // the layout, and the adapter set just above shows the rows.
        if(list.size()==0) {
            tv_null.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
    }
}
