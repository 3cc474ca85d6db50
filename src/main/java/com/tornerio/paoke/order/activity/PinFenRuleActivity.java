/*
 * Shows a fixed screen titled with the reputation rating details, whose content comes entirely
 * from its layout.
 */
package com.tornerio.paoke.order.activity;

import android.os.Bundle;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_pinfenrule)
public class PinFenRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("口碑评分详情");
    }
}
