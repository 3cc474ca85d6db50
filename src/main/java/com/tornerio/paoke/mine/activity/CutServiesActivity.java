/*
 * Shows a static contact-customer-service screen: the layout comes from the ContentView
 * annotation, and onCreate only sets the title.
 */
package com.tornerio.paoke.mine.activity;

import android.os.Bundle;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_cut_servies)
public class CutServiesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("联系客服");
    }
}
