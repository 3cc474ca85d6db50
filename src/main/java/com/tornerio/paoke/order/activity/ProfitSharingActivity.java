/*
 * Shows the revenue-sharing rules as a list where tapping rows rl1, rl2 or rl3 expands or
 * collapses a matching explanation text. Each boolean records whether its text is visible, and
 * each tap flips it together with the arrow icon.
 */
package com.tornerio.paoke.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_profitsharing)
public class ProfitSharingActivity extends BaseActivity {

    @ViewInject(R.id.iv1)
    ImageView iv1;
    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.iv3)
    ImageView iv3;

    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.tv4)
    TextView tv4;
    @ViewInject(R.id.tv5)
    TextView tv5;

    /**
     * All start false, so the first tap on a row shows its text and switches its icon to next2_2x.
     */
    private boolean isTv1 = false;
    private boolean isTv2 = false;
    private boolean isTv3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("分成规则");
    }

    @Event({R.id.rl1,R.id.rl2,R.id.rl3,R.id.rl4,R.id.rl5,R.id.rl6})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl1:
                // Visible text is hidden and its icon reset to next1_2x; the flag is updated last
                // so the next tap takes the other branch.
                if(isTv1){
                    iv1.setImageDrawable(getResources().getDrawable(R.drawable.next1_2x));
                    tv1.setVisibility(View.GONE);
                    isTv1 = false;
                } else {
                    iv1.setImageDrawable(getResources().getDrawable(R.drawable.next2_2x));
                    tv1.setVisibility(View.VISIBLE);
                    isTv1 = true;
                }
                break;
            case R.id.rl2:
                // Same toggle for the second row, driving iv2 and tv2.
                if(isTv2){
                    iv2.setImageDrawable(getResources().getDrawable(R.drawable.next1_2x));
                    tv2.setVisibility(View.GONE);
                    isTv2 = false;
                } else {
                    iv2.setImageDrawable(getResources().getDrawable(R.drawable.next2_2x));
                    tv2.setVisibility(View.VISIBLE);
                    isTv2 = true;
                }
                break;
            case R.id.rl3:
                // Same toggle for the third row, driving iv3 and tv3.
                if(isTv3){
                    iv3.setImageDrawable(getResources().getDrawable(R.drawable.next1_2x));
                    tv3.setVisibility(View.GONE);
                    isTv3 = false;
                } else {
                    iv3.setImageDrawable(getResources().getDrawable(R.drawable.next2_2x));
                    tv3.setVisibility(View.VISIBLE);
                    isTv3 = true;
                }
                break;
        }
    }
}
