/*
 * Presents the user's published items under four tabs, each backed by its own fragment shown in
 * fl_content. initView reads the tab colours, places a cursor image under the first tab, colours
 * the labels and attaches a click listener per tab, then adds the first fragment. A tap recolours
 * the labels, slides the cursor with animLine and swaps the visible fragment, adding a fragment
 * the first time it is chosen. currIndex tracks the cursor's tab and currentIndex the visible
 * fragment; both start at 0, matching the first tab shown at startup.
 */
package com.tornerio.paoke.mine.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.fragment.MyReleaseKoubeiFragment;
import com.tornerio.paoke.fragment.MyReleaseLeaveMsgFragment;
import com.tornerio.paoke.fragment.MyReleaseMeFragment;
import com.tornerio.paoke.fragment.MyReleaseSearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我发布
 */
@ContentView(R.layout.activity_release)
public class ReleaseActivity extends BaseActivity {
    /**
     * Container into which every tab fragment is added; only one is shown at a time.
     */
    @ViewInject(R.id.fl_content)
    FrameLayout fl_content;
    @ViewInject(R.id.iv_preach_meet_cursor)
    ImageView imageView;

    /**
     * Tab chosen by the latest tap, compared with currentIndex to decide whether fragments must be
     * swapped.
     */
    int selectedIndex;
    @ViewInject(R.id.tv_base_titleText)
    private TextView tvTitle;
    @ViewInject(R.id.tv_search)
    private TextView tvSearch;
    @ViewInject(R.id.tv_woshi)
    private TextView tvI_am;
    @ViewInject(R.id.tv_koubei)
    private TextView tv_koubei;
    @ViewInject(R.id.tv_leavemsg)
    private TextView tv_leavemsg;
    //标签页数量
    private final static int pageSize = 4;
    /**
     * Left margin that centres the cursor inside one tab slot; set once in InitImageView.
     */
    private int offset = 0;
    /**
     * Tab where the cursor currently rests; each animation starts from this slot.
     */
    private int currIndex = 0;
    private int bmpW;
    private int selectedColor;
    private int unSelectedColor;
    private List<Fragment> fragments;
    /**
     * Index in fragments of the fragment now visible; the first tab's fragment is visible at
     * startup.
     */
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我发布的");
        initView();
    }


    /**
     * Colours are loaded first because InitTextView paints the labels with them; before that they
     * are still 0.
     */
    private void initView() {
        selectedColor = getResources().getColor(R.color.blue);
        unSelectedColor = getResources().getColor(R.color.black);
        InitImageView();
        InitTextView();
        InitViewPager();
    }

    private void InitViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new MyReleaseSearchFragment());
        fragments.add(new MyReleaseMeFragment());
        fragments.add(new MyReleaseKoubeiFragment());
        fragments.add(new MyReleaseLeaveMsgFragment());
        FragmentTransaction mFragmentTrams = getSupportFragmentManager().beginTransaction();
        // 重建时恢复的 fragment 不在 fragments 里，移除它们，从第一个标签重新开始
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            mFragmentTrams.remove(restored);
        }
        // Only the first tab's fragment is added here; the others are added lazily on their first
        // tap.
        mFragmentTrams.add(R.id.fl_content, fragments.get(0));
        mFragmentTrams.show(fragments.get(0));
        mFragmentTrams.commit();
    }

    private void InitTextView() {
        tvSearch.setTextColor(selectedColor);
        tvI_am.setTextColor(unSelectedColor);
        tv_koubei.setTextColor(unSelectedColor);
        tv_leavemsg.setTextColor(unSelectedColor);
        tvSearch.setOnClickListener(new MyOnClickListener(0));
        tvI_am.setOnClickListener(new MyOnClickListener(1));
        tv_koubei.setOnClickListener(new MyOnClickListener(2));
        tv_leavemsg.setOnClickListener(new MyOnClickListener(3));
    }

    private void InitImageView() {
        // The roller drawable is decoded only to read its pixel width for the cursor layout.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.roller)
                .getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Integer math, e.g. a 1080 px screen gives 1080 / 4 = 270 per tab; with a 90 px cursor,
        // (270 - 90) / 2 = 90, so the cursor sits centred in the first quarter.
        offset = (screenW / pageSize - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        // 设置游标初始位置
        imageView.setImageMatrix(matrix);
    }

    /**
     * 动画效果
     *
     * @param num 选中的标签下标
     */
    public void animLine(int num) {
        // Distance between two tab slots: 90 * 2 + 90 = 270 in the example above, one tab's width.
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        // 平移动画 Animation对象
        TranslateAnimation animation = new TranslateAnimation(
                one * currIndex, one * num, 0, 0);
        // The animation is built from the old currIndex before it is overwritten, so the next
        // slide starts where this one ends, e.g. from tab 1 to tab 3 runs 270 to 810.
        currIndex = num;
        // 动画结束后停在终点
        animation.setFillAfter(true);
        // 设置动画执行时间的长短
        animation.setDuration(300);
        // 把动画加载到ImageView当中
        imageView.startAnimation(animation);
    }

    /**
     * One instance per tab label; index fixes which tab that label selects.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        /**
         * Each case paints the tapped label with selectedColor and the other three with
         * unSelectedColor, then animates the cursor to that tab.
         */
        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                    tvSearch.setTextColor(selectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    tv_koubei.setTextColor(unSelectedColor);
                    tv_leavemsg.setTextColor(unSelectedColor);
                    selectedIndex = 0;
                    animLine(selectedIndex);
                    break;
                case 1:
                    tvI_am.setTextColor(selectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    tv_koubei.setTextColor(unSelectedColor);
                    tv_leavemsg.setTextColor(unSelectedColor);
                    selectedIndex = 1;
                    animLine(selectedIndex);
                    break;
                case 2:
                    tv_koubei.setTextColor(selectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    tv_leavemsg.setTextColor(unSelectedColor);
                    selectedIndex = 2;
                    animLine(selectedIndex);
                    break;
                case 3:
                    tv_leavemsg.setTextColor(selectedColor);
                    tv_koubei.setTextColor(unSelectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    selectedIndex = 3;
                    animLine(selectedIndex);
                    break;

            }
            // Tapping the tab already shown still recolours and animates in place but skips the
            // fragment transaction.
            if (currentIndex != selectedIndex) {//切换显示fragment
                FragmentTransaction mFragmentTrams = getSupportFragmentManager().beginTransaction();
                mFragmentTrams.hide(fragments.get(currentIndex));
                // A fragment is added only on its first selection; later it is just shown again,
                // so its view stays alive while hidden.
                if (!fragments.get(selectedIndex).isAdded()) {
                    mFragmentTrams.add(R.id.fl_content, fragments.get(selectedIndex));
                }
                mFragmentTrams.show(fragments.get(selectedIndex)).commit();
                currentIndex = selectedIndex;
            }
        }
    }

    /**
     * Page listener that slides the cursor and recolours labels by page index, using the same slot
     * geometry as animLine.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed when the listener is constructed, so it holds the right distance only if
         * InitImageView has already set offset and bmpW.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageSelected(int arg0) {
            // Same slide as animLine: from the old page's slot to the new one, with currIndex
            // updated after the animation is built.
            Animation animation = new TranslateAnimation(
                    one * currIndex, one * arg0, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            imageView.startAnimation(animation);
            // Pages 0 to 2 each highlight their own label and dim the other two.
            switch (arg0) {
                case 0:
                    tvSearch.setTextColor(selectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    tv_koubei.setTextColor(unSelectedColor);
                    break;
                case 1:
                    tvI_am.setTextColor(selectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    tv_koubei.setTextColor(unSelectedColor);
                    break;
                case 2:
                    tv_koubei.setTextColor(selectedColor);
                    tvI_am.setTextColor(unSelectedColor);
                    tvSearch.setTextColor(unSelectedColor);
                    break;
            }

        }
    }
}
