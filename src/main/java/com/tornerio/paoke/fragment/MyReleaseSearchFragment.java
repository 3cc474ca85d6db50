/*
 * Shows the user's own published tasks in a swipe-menu list, loaded by getOwnExprHttp with the
 * stored token and type 1 into releaseBeans, which backs myReleaseAdapter. The list reloads when
 * the view is created, on every resume, on a "MyReleaseFragment" broadcast and after a successful
 * delete. Swipe item 0 posts a message to handler, which deletes only tasks that are not open. The
 * adapter's open/close toggle stores the row in mposition and sends openExpr or closeExpr. Their
 * replies are handled in httpCallback under the tag given to doHttp and update that row. Pull
 * refresh and load-more only reset the list view; they fetch nothing.
 */
package com.tornerio.paoke.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.MyReleaseAdapter;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.ReleaseBean;
import com.tornerio.paoke.order.activity.MyRealseDetailsActivity;
import com.tornerio.paoke.swipemenu.SwipeMenu;
import com.tornerio.paoke.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_release_myrelease)
public class MyReleaseSearchFragment extends BaseFragment implements SwipeMenuListView.IXListViewListener {

    @ViewInject(R.id.lv_myrelease)
    SwipeMenuListView lvMyRelease;
    @ViewInject(R.id.ll_null)
    LinearLayout ll_null;
    @ViewInject(R.id.iv_null)
    ImageView iv_null;

    /**
     * Filled in by init from the window's display metrics; static, so every instance shares the
     * values last written.
     */
    public static int SCREENWIDTH = 0;  // 屏幕宽
    public static int SCREENHEIGHT = 0; // 屏幕高

    private static final String getOwnExpr = "getOwnExpr_1";
    /**
     * Tag strings passed to doHttp and matched in httpCallback's switch; they must stay distinct
     * compile-time constants to serve as case labels.
     */
    private static final String deleteExpr = "deleteExpr";
    private static final String closeExpr = "closeExpr";
    private static final String openExpr = "openExpr";

    /**
     * Handed to the adapter in init and cleared and refilled in place by getOwnExprHttp, never
     * replaced, followed by notifyDataSetChanged; row actions index it by list position.
     */
    private List<ReleaseBean> releaseBeans = new ArrayList<>();
    MyReleaseAdapter myReleaseAdapter;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        getOwnExprHttp(1);

        // 注册广播接收者
        registerBoradcastReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static String ACTION_NAME = "MyReleaseFragment";

    /**
     * 注册一个广播接收者,用于刷新当前页面
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // Registered on the host activity, not the fragment, so onDestroy must unregister it from
        // the same activity.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if this receiver is not registered with that activity, so the
        // failure is caught and only logged.
        try {
            if (mBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_NAME)) {
                // Reloads from the server exactly as onResume does.
                getOwnExprHttp(1);
            }
        }
    };

    @ViewInject(R.id.tv_btn)
    TextView tv_btn;

    @Event(value = {R.id.tv_btn})
    private void btnClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_btn: //跳转到首页
                // Two broadcasts go out before the host activity finishes: action "MainActivity5",
                // then action "HomeFragment1" with extra type=1.
                Intent intent = new Intent("MainActivity5");
                getActivity().sendBroadcast(intent);
                Intent intent1 = new Intent("HomeFragment1");
                intent1.putExtra("type",1);
                getActivity().sendBroadcast(intent1);
                getActivity().finish();
                break;

        }
    }


    private void init() {

        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREENWIDTH = dm.widthPixels;
        SCREENHEIGHT = dm.heightPixels;

        // The adapter gets the same handler that handles the swipe menu's delete messages.
        myReleaseAdapter = new MyReleaseAdapter(getActivity(), releaseBeans, handler, 1);
        lvMyRelease.setAdapter(myReleaseAdapter);

        lvMyRelease.setPullLoadEnable(true);
        lvMyRelease.setPullRefreshEnable(true);
        lvMyRelease.setXListViewListener(this);

        // set the MenuCreator
        lvMyRelease.setMenuCreator(MyApplication.creator);
        // listener item click event
        lvMyRelease.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.e("onMenuItemClick", "position=" + position);
                switch (index) {
                    case 0: // 删除任务
                        // Deletion goes through handler, so it runs later in handleMessage on the
                        // handler's thread, with the row position carried in obj.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = position;
                        handler.sendMessage(msg);
                        break;
                }

                return false;
            }
        });

        // 点击Item事件
        lvMyRelease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Log.e("onItemClick", "position=" + position);
                Intent intent = new Intent(getActivity(),
                        MyRealseDetailsActivity.class);
                // The bean travels as an intent extra. The activity's startActivityForResult is
                // used, so the result goes to the activity's onActivityResult, not this
                // fragment's.
                intent.putExtra("data", releaseBeans.get(position));
                intent.putExtra("searchOrMe", 1);
                getActivity().startActivityForResult(intent, 0);
            }
        });

        myReleaseAdapter.setOnOpenOrCloseClickListener(new MyReleaseAdapter.OpenOrCloseLister() {
            @Override
            public void OnOpenOrCloseClickListener(int position, boolean ischeckeds) {
                Log.e("position", "position=" + position);
                // Only one position is kept, so the open/close reply updates whichever row was
                // toggled last.
                mposition = position;
                if (ischeckeds) {
                    // 打开任务
                    openExprHttp(releaseBeans.get(position).getId());
                } else {
                    // 关闭任务
                    closeExprHttp(releaseBeans.get(position).getId());
                }
            }
        });

    }

    private int mposition;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, including on return from the details screen.
        getOwnExprHttp(1);
    }

    // 删除任务
    void deleteExprHttp(String exprId) {

        RequestParams params = new RequestParams(MyConst.deleteExpr);
        // Token comes from getSp with an empty default.
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("exprId", exprId);

        doHttp(params, deleteExpr, false);

    }

    // 关闭任务
    void closeExprHttp(String exprId) {

        RequestParams params = new RequestParams(MyConst.closeExpr);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("exprId", exprId);

        doHttp(params, closeExpr);

    }

    // 打开任务
    void openExprHttp(String exprId) {
        RequestParams params = new RequestParams(MyConst.openExpr);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("exprId", exprId);

        doHttp(params, openExpr);

    }

    // 我的发布
    void getOwnExprHttp(int type) {

        RequestParams params = new RequestParams(MyConst.getOwnExpr);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("type", "" + type);

        // Sent directly with xUtils, not through doHttp, so the reply is handled here and never
        // reaches httpCallback.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The list is emptied before parsing. If code is not 1 or the JSON fails, the list
                // stays empty or holds only the beans parsed before the failure, and onFinished
                // redraws that state.
                releaseBeans.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {

                        // getString returns the text of "result" whether it holds a nested array
                        // or a JSON string, and new JSONArray parses either form.
                        JSONArray array = new JSONArray(jsonObject.getString("result"));
                        Log.e("wx", jsonObject.getString("result"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // object.get throws if the key is absent, ending the loop for all
                            // remaining items. A JSON null becomes "null" and, like "", maps to
                            // 0.0. "12.5" is read as 12.5.
                            String balance = object.get("enableBalance") + "";
                            ReleaseBean bean = new ReleaseBean();
                            if (balance.equals("") | balance.equals("null")) {
                                bean.setEnableBalance(0.0);
                            } else {
                                bean.setEnableBalance(object.getDouble("enableBalance"));
                            }
                            // Each optional key is copied only when present; an absent key leaves
                            // the bean's default.
                            if (object.has("content")) {
                                bean.setContent(object.getString("content"));
                            }
                            if(object.has("id")) {
                                bean.setId(object.getString("id"));
                            }

                            if (object.has("taskDate")) {
                                bean.setTaskDate(object.getString("taskDate"));
                            }

                            if (object.has("title")) {
                                bean.setTitle(object.getString("title"));
                            }

                            if (object.has("isPay")) {
                                bean.setIsPay(object.getString("isPay"));
                            }
                            if(object.has("price")) {
                                // getDouble throws on a non-numeric price, which aborts this and
                                // every later item.
                                bean.setPrice(object.getDouble("price"));
                            }

                            if(object.has("address")) {
                                bean.setAddress(object.getString("address"));
                            }
                            if(object.has("cpName")) {
                                bean.setCpName(object.getString("cpName"));
                            }

                            if(object.has("createDate")) {
                                bean.setCreateDate(object.getString("createDate"));
                            }
                            if(object.has("isClose")) {
                                bean.setIsClose(object.getString("isClose"));
                            }
                            if(object.has("isLine")){
                                bean.setIsLine(object.getString("isLine"));
                            }
                            if(object.has("offer")){
                                bean.setOffer(object.getString("offer"));
                            }
                            // getInt throws when couponAmount is null or non-numeric. The local
                            // catch skips only the coupon, so the bean is still added.
                            try {//当红包金额为空的时候直接抛出异常，否则执行
                                if(object.has("couponAmount")&&Integer.valueOf(object.getInt("couponAmount"))!=null){
                                    bean.setCouponAmount(object.getInt("couponAmount"));
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                            releaseBeans.add(bean);
                        }
                        // The empty placeholder shows only when the server returned zero items.
                        // Example: result "[]" gives size 0, so the prompt and image appear.
                        if(releaseBeans.size()==0){
                            ll_null.setVisibility(View.VISIBLE);
                            tv_btn.setText("搜索客户，发布悬赏");
                            iv_null.setImageResource(R.drawable.xunzhaogaoshou);
                        }else{
                            ll_null.setVisibility(View.GONE);
                        }
                        myReleaseAdapter.notifyDataSetChanged();

                    } else {
                        // When code is not 1, the server's msg is shown and the list stays
                        // cleared.
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors show nothing to the user; onFinished still redraws the cleared list.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onSuccess may have emptied or partly refilled the list on any of its exits
                myReleaseAdapter.notifyDataSetChanged();
            }

        });
    }


    @Override
    public void httpCallback(String result, String tag) {
        super.httpCallback(result, tag);
        switch (tag) {
            case closeExpr:
                showToast("该发布已关闭");
                // Marks the row closed locally ("1") without reloading from the server.
                releaseBeans.get(mposition).setIsClose("1");
                myReleaseAdapter.notifyDataSetChanged();
                break;

            case openExpr:
                // Marks the row open ("0"), then opens its details with the same extras as a row
                // tap.
                releaseBeans.get(mposition).setIsClose("0");
                myReleaseAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(),
                        MyRealseDetailsActivity.class);
                intent.putExtra("data", releaseBeans.get(mposition));
                intent.putExtra("searchOrMe", 1);
                getActivity().startActivityForResult(intent, 0);
                break;

            case deleteExpr:
                // A delete refetches the whole list rather than removing the row locally.
                getOwnExprHttp(1);
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * also runs the delayed load-more task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // delete item
                    int deletePosition = (int) msg.obj;
                    // Only a task whose isClose is not "0" (open) can be deleted. For example, "1"
                    // is sent to deleteExprHttp, while "0" only shows a toast.
                    if (!releaseBeans.get(deletePosition).getIsClose().equals("0")) {
                        deleteExprHttp(releaseBeans.get(deletePosition).getId());
                    } else {
                        showToast("该任务状态为打开，无法删除");
                    }

                    break;
                // Unlike onItemClick, this path sets no searchOrMe extra.
                case 1: // go detail

                    int detailPosition = (int) msg.obj;
                    Intent intent = new Intent(getActivity(),
                            MyRealseDetailsActivity.class);
                    intent.putExtra("data", releaseBeans.get(detailPosition));
                    getActivity().startActivityForResult(intent, 0);

                    break;
            }
        }

        ;
    };

    @Override
    public void onRefresh() {
        // Only stops the refresh animation; the data is reloaded by onResume and the broadcast,
        // not here.
        onLoad();
        Log.e("onRefresh", "onRefresh");
    }

    @Override
    public void onLoadMore() {
        // After 1.5 s the footer is reset and a "all loaded" toast shown; no further page is
        // requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                showToast("数据加载完毕啦");

            }
        }, 1500);
        Log.e("onLoadMore", "onLoadMore");
    }

    private void onLoad() {
        // Resets the header and stops both refresh and load-more animations, whichever one
        // started.
        lvMyRelease.resetHeaderHeight();
        lvMyRelease.stopRefresh();
        lvMyRelease.stopLoadMore();
        Log.e("onLoad", "onLoad");
    }

}
