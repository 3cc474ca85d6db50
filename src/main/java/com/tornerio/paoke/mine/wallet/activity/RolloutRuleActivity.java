/*
 * Shows the withdrawal rules as three collapsible sections. Each row click toggles its text
 * between GONE and VISIBLE and swaps its arrow icon. The state is tracked by a per-row click
 * counter.
 */
package com.tornerio.paoke.mine.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_rolloutrule)
public class RolloutRuleActivity extends BaseActivity {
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
    /**
     * Click counters whose parity picks the next state: even hides the text with next2_2x, odd
     * shows it with next1_2x. The first click (0) hides and the second (1) shows again.
     */
    int num1 = 0;
    int num2 = 0;
    int num3 = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("提现规则");
    }

    /**
     * All three cases share one pattern and differ only in their counter, icon and text view.
     */
    @Event({R.id.rl1,R.id.rl2,R.id.rl3})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.rl1:
                if(num1 % 2 == 0) {
                    iv1.setImageDrawable(getResources().getDrawable(R.drawable.next2_2x));
                    tv1.setVisibility(View.GONE);
                } else {
                    iv1.setImageDrawable(getResources().getDrawable(R.drawable.next1_2x));
                    tv1.setVisibility(View.VISIBLE);
                }
                num1 ++;
                break;
            case R.id.rl2:
                if(num2 % 2 == 0) {
                    iv2.setImageDrawable(getResources().getDrawable(R.drawable.next2_2x));
                    tv2.setVisibility(View.GONE);
                }else {
                    iv2.setImageDrawable(getResources().getDrawable(R.drawable.next1_2x));
                    tv2.setVisibility(View.VISIBLE);
                }
                num2 ++;
                break;
            case R.id.rl3:
                if(num3 % 2 == 0) {
                    iv3.setImageDrawable(getResources().getDrawable(R.drawable.next2_2x));
                    tv3.setVisibility(View.GONE);
                }else{
                    iv3.setImageDrawable(getResources().getDrawable(R.drawable.next1_2x));
                    tv3.setVisibility(View.VISIBLE);
                }
                num3 ++;
                break;
        }
    }
}
