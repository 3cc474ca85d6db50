/*
 * Shows the signed-in user's system messages as a paged list fetched from the server, and routes
 * each row to another screen or a further detail request depending on its type string. Every
 * request goes through doHttp with a string tag, and the reply comes back to httpCallback, which
 * switches on that tag to parse it and decide what follows. Paging state is shared between the
 * scroll listener, the pull-to-refresh listener and the callbacks: index, lastPage, isLoad,
 * isFresh and isMore. A long press offers deletion. Deleting, refreshing, or returning with
 * RESULT_OK from a screen started with request code 1 reloads the list from page 1.
 */
package com.tornerio.paoke.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseActivity;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.OrderPushDetail;
import com.tornerio.paoke.bean.ReleaseBean;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.bean.User;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.bean.listMsg;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.home.activity.CompanyKoubeiActvity;
import com.tornerio.paoke.home.activity.PushDetailActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.mine.activity.AlterCpActivity;
import com.tornerio.paoke.mine.activity.NewAddCpActivity;
import com.tornerio.paoke.mine.wallet.activity.MyCouponActivity;
import com.tornerio.paoke.order.activity.MyRealseDetailsActivity;
import com.tornerio.paoke.order.activity.OrderDetailWaitActivity;
import com.tornerio.paoke.order.activity.OrderMeDetailsActivity;
import com.tornerio.paoke.order.activity.OrderSearchDetailsActivity;
import com.tornerio.paoke.order.activity.OrderSeniorTaskActivity;
import com.tornerio.paoke.utils.TimeHandle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Describe : 系统消息
 */
@ContentView(R.layout.activity_push)
public class PushActivity extends BaseActivity {
    /**
     * Each tag below is passed to doHttp with its request and returned to httpCallback, where it
     * selects how the reply is parsed and which screen, if any, opens next.
     */
    private static final String listMsg = "listMsg";//获取系统消息
    private static final String deleteMsg = "deleteMsg";//删除系统消息
    private static final String detailpush = "detailpush";//派客获取订单详情
    private static final String detail = "detail";//客户获取订单详情
    private static final String ownExprDetail = "ownExprDetail";//自询盘-详情

    /**
     * Holds every row on screen. The first page replaces its contents and later pages are
     * appended, so it can hold more rows than listMsgs.
     */
    PokerAdapter<listMsg> adapter;
    @ViewInject(R.id.lv_msg)
    ListView lv_msg;

    /**
     * Holds only the rows of the most recent page. It is cleared before each scroll or refresh
     * load and again when each listMsg reply arrives.
     */
    private List<listMsg> listMsgs = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set in onScroll. lastItem holds the index just past the last visible row and listSize the
     * total row count, so they are equal only when the last row is on screen.
     */
    private int lastItem;
    private int listSize;
    /**
     * Page number sent as pageNumber, starting at 1. It goes up by one after each reply that is
     * not the last page, so the next scroll load asks for the following page.
     */
    private int index = 1;
    /**
     * Set when the scroll listener begins a load and cleared once a listMsg reply has been
     * applied. Repeated idle events at the bottom therefore do not send a second request for the
     * same page.
     */
    private boolean isLoad = false;
    /**
     * Copied from each listMsg reply. While it is true, reaching the bottom of the list sends no
     * request.
     */
    private boolean lastPage = false;
    /**
     * When true, the next listMsg reply is appended to the adapter. It is cleared once used.
     */
    private boolean isMore = false;
    /**
     * When true, the next listMsg reply replaces all adapter rows and the adapter is set on the
     * list again. It starts true, so the first reply fills the list.
     */
    private boolean isFresh = true;

    /**
     * exprId and type are read by the no-argument detailHttp and forwarded to PushDetailActivity.
     * idValue holds the id of the last tapped row of type 4 or 5.
     */
    String exprId, idValue, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("刨客小助手");
        init();
    }

    /**
     * 派客获取订单详情
     */
    void detailHttp() {
        // The query uses the exprId and type fields, so they must hold values before this is
        // called. The reply is handled under the detailpush tag.
        RequestParams params = new RequestParams(MyConst.detailpush);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("exprId", exprId);
        params.addQueryStringParameter("type", type);
        doHttp(params, detailpush);
        LogUtil.i(params.toString());
    }

    /**
     * 客户获取订单详情
     *
     * @param sheetId
     */
    void detailHttp(String sheetId) {
        // The reply is handled under the detail tag, which builds a list bean and picks an order
        // screen from it.
        RequestParams params = new RequestParams(MyConst.detail);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("sheetId", sheetId);
        doHttp(params, detail);
    }

    /**
     * 自询盘-详情
     *
     * @param taskId
     */
    private void taskDetailHttp(String taskId) {
        RequestParams params = new RequestParams(MyConst.ownExprDetail);
        params.addQueryStringParameter("exprId", taskId);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, ownExprDetail);
    }

    // 系统消息列表
    void listMsgHttp() {
        // Requests page number index with a fixed size of 20. Whether index advances is decided in
        // the listMsg branch of httpCallback.
        RequestParams params = new RequestParams(MyConst.pagelistMsg);
        params.addQueryStringParameter("pageNumber", "" + index);
        params.addQueryStringParameter("pageSize", "20");
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, listMsg);
    }

    //删除系统消息
    void deleteMsgHttp(String msgId) {
        // Once the server replies, the deleteMsg branch reloads from page 1 instead of removing
        // the row locally.
        RequestParams params = new RequestParams(MyConst.deleteMsg);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("msgId", msgId);
        doHttp(params, deleteMsg);
    }


    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case detail://客户获取订单详情
                // Copies the parsed order fields one by one into a list bean, which the chosen
                // screen receives as the "data" extra.
                list bean = new list();
                OrderPushDetail orderPushDetail = new Gson().fromJson(jsonString, OrderPushDetail.class);

                bean.setNickName(orderPushDetail.getNickName());//服务商名字
                bean.setPbvi(orderPushDetail.getPbvi());
                bean.setStar(orderPushDetail.getStar());//几颗星
                bean.setHeadImg(orderPushDetail.getHeadImg());
                bean.setAmount(orderPushDetail.getAmount());//价格
                bean.setOrderNo(orderPushDetail.getOrderNo());//编号
                bean.setCpName(orderPushDetail.getCpName());//公司名字
                bean.setContent(orderPushDetail.getContent());//内容
                bean.setCreateDate(orderPushDetail.getCreateDate());//创建时间
                bean.setTaskDate(orderPushDetail.getTaskDate());//施工时间
                bean.setCompleteDate(orderPushDetail.getCompleteDate());//完成时间
                bean.setExprUserId(orderPushDetail.getExprUserId());
                bean.setSheetId(orderPushDetail.getSheetId());
                bean.setType(orderPushDetail.getType());
                bean.setTitle(orderPushDetail.getTitle());
                bean.setCreateUserId(orderPushDetail.getCreateUserId());//创建用户id
                bean.setUserId(orderPushDetail.getUserId());
                bean.setStatus(orderPushDetail.getStatus());
                bean.setBusiCardUrl(orderPushDetail.getBusiCardUrl());//名片url
                bean.setPayDesc(orderPushDetail.getPayDesc());

                bean.setOffer(orderPushDetail.getOffer());
                bean.setIsLine(orderPushDetail.getIsLine());
                Intent intent;
                // Picks the screen by the user's role and the order status. Example: the current
                // user is the exprUser and type is "1". With status "0" or "1" this opens
                // OrderDetailWaitActivity, and with any other status OrderSearchDetailsActivity.
                // For a user matching neither role, status "0" opens OrderSeniorTaskActivity and
                // anything else OrderMeDetailsActivity.
                if ((orderPushDetail.getExprUserId().equals(UserInfo.getInstance().getId())
                        && orderPushDetail.getType().equals("1")) ||
                        (orderPushDetail.getCreateUserId().equals(UserInfo.getInstance().getId())
                                && orderPushDetail.getType().equals("2"))) {
                    if ("0".equals(orderPushDetail.getStatus())
                            || "1".equals(orderPushDetail.getStatus())) {
                        intent = new Intent(PushActivity.this, OrderDetailWaitActivity.class);
                    } else {
                        intent = new Intent(PushActivity.this, OrderSearchDetailsActivity.class);
                    }
                } else {
                    if ("0".equals(orderPushDetail.getStatus())) {///抢单
                        intent = new Intent(PushActivity.this, OrderSeniorTaskActivity.class);
                    } else {///进方案
                        intent = new Intent(PushActivity.this, OrderMeDetailsActivity.class);
                    }
                }
                intent.putExtra("data", bean);
                startActivityForResult(intent, 1);
                break;
            case detailpush://派客获取订单详情
                // A reply body made of just two quote characters is treated as no order. A dialog
                // that cannot be cancelled is shown in place of the detail screen.
                if(jsonString.equals("\"\"")){
                    new AlertDialog.Builder(this)
                            .setTitle("提示").
                            setMessage("已被他人接单或发布信息已被关闭").setPositiveButton("确定",null).setCancelable(false).show();
                }else{
                    Intent intent1 = new Intent(PushActivity.this, PushDetailActivity.class);
                    intent1.putExtra("exprId", exprId);
                    intent1.putExtra("type", type);
                    startActivity(intent1);
                }

                break;
            case listMsg://系统消息

                // Clears the previous page before this page's rows are copied in.
                listMsgs.clear();
                Log.e("wx", jsonString);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // getBoolean throws if the reply has no lastPage field. The catch below then
                    // skips the whole update.
                    lastPage = jsonObject.getBoolean("lastPage");
                    List<listMsg> pageMsgs = new Gson().fromJson(jsonObject.getString("list"), new TypeToken<List<listMsg>>() {
                    }.getType());
                    for (int i = 0; i < pageMsgs.size(); i++) {
                        listMsgs.add(pageMsgs.get(i));
                    }
                    // Example: page 1 arrives with lastPage false, so index becomes 2 and the next
                    // scroll load requests page 2. On the last page index stays put, and lastPage
                    // stops further scroll loads.
                    if (!lastPage) {
                        index++;
                    }
                    // Replaces all rows with this page. Setting the adapter again makes the list
                    // show the replaced rows from the top.
                    if (isFresh) {
                        adapter.replaceAll(listMsgs);
                        isFresh = false;
                        lv_msg.setAdapter(adapter);
                    }
                    // Appends only this page, so rows from earlier pages stay in the adapter.
                    if (isMore) {
                        adapter.addAll(pageMsgs);
                        isMore = false;
                    }
                    // Lets the next bottom-of-list idle event start a new load.
                    isLoad = false;
                    // Visibility follows the rows the adapter holds, so an empty last page keeps
                    // the rows loaded before.
                    if (adapter.getCount() == 0) {
                        lv_msg.setVisibility(View.GONE);
                    } else {
                        lv_msg.setVisibility(View.VISIBLE);
                    }
                    // Redraws the rows after the replace or append above.
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case deleteMsg://删除系统消息
                // 从第一页重新加载，替换列表
                index = 1;
                isFresh = true;
                isMore = false;
                lastPage = false;
                listMsgHttp();
                break;
            case ownExprDetail://自询盘-详情
                // Passes the parsed reply whole as the "data" extra, with no local checks.
                ReleaseBean releaseBean = new Gson().fromJson(jsonString, ReleaseBean.class);
                Intent releaseIntent = new Intent(this, MyRealseDetailsActivity.class);
                releaseIntent.putExtra("data", releaseBean);
                releaseIntent.putExtra("searchOrMe", 1);
                startActivity(releaseIntent);
                break;
        }
    }

    private void init() {

        // Binds one message row. The date goes through TimeHandle with the application context.
        // The link row is hidden for type "13". Types "10" and "30" each get their own label, and
        // all other types share a common label.
        adapter = new PokerAdapter<listMsg>(this, R.layout.listview_item_listmsg) {

            @Override
            protected void convert(PokerBaseAdapterHelper helper, final listMsg item) {
                helper.setText(R.id.tv_date, TimeHandle.getShowTimeFormat(
                        item.getSendDate(), PushActivity.this.getApplication()));
                helper.setText(R.id.tv_content, item.getContent());
                if ("13".equals(item.getType())) { // 13 系统公告无跳转
                    helper.setVisible(R.id.link_root, false);
                } else if ("10".equals(item.getType())) {
                    helper.setVisible(R.id.link_root, true);
                    helper.setText(R.id.link_text, "立即发布");
                } else if ("30".equals(item.getType())) {
                    helper.setVisible(R.id.link_root, true);
                    helper.setText(R.id.link_text, "立即托管");
                } else {
                    helper.setVisible(R.id.link_root, true);
                    helper.setText(R.id.link_text, "立即查看");
                }
            }
        };
        lv_msg.setAdapter(adapter);
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Dispatches on the tapped row's type string, and types not listed here do
                // nothing. Most screens start with request code 1, so a RESULT_OK return reloads
                // the list. Types "0" and "20" use startActivity and trigger no reload.
                Intent intent1 = null;
                Log.e("wx", "系统消息" + adapter.getItem(position).getType());
                if ("21".equals(adapter.getItem(position).getType())) {
                    intent1 = new Intent(PushActivity.this, CompanyInfoActivity.class);
                    intent1.putExtra("push", "push");
                    intent1.putExtra("cpId", adapter.getItem(position).getIdValue());
                    intent1.putExtra("type", 3);
                    startActivityForResult(intent1, 1);
                } else if ("1".equals(adapter.getItem(position).getType()) || "2".equals(adapter.getItem(position).getType())) {
                    intent1 = new Intent(PushActivity.this, PushDetailActivity.class);
                    intent1.putExtra("exprId", adapter.getItem(position).getIdValue());
                    intent1.putExtra("type", adapter.getItem(position).getType());
                    startActivityForResult(intent1, 1);
                } else if ("4".equals(adapter.getItem(position).getType()) || "5".equals(adapter.getItem(position).getType())) {
                    // Keeps the id, then asks for the customer order detail. The screen is chosen
                    // only when that reply arrives.
                    idValue = adapter.getItem(position).getIdValue();
                    detailHttp(idValue);
                } else if ("10".equals(adapter.getItem(position).getType())) {
                    intent1 = new Intent(PushActivity.this, NewAddCpActivity.class);
                    startActivityForResult(intent1, 1);
                } else if ("11".equals(adapter.getItem(position).getType())) {
                    intent1 = new Intent(PushActivity.this, AlterCpActivity.class);
                    startActivityForResult(intent1, 1);
                } else if ("12".equals(adapter.getItem(position).getType())) {
                    intent1 = new Intent(PushActivity.this, OrderSearchDetailsActivity.class);
                    intent1.putExtra("id", adapter.getItem(position).getIdValue());
                    startActivityForResult(intent1, 1);
                } else if ("13".equals(adapter.getItem(position).getType())) {
                    // 13 系统公告无跳转
                } else if ("18".equals(adapter.getItem(position).getType())) {
                    intent1 = new Intent(PushActivity.this, MyCouponActivity.class);
                    startActivityForResult(intent1, 1);
                } else if ("0".equals(adapter.getItem(position).getType())||"20".equals(adapter.getItem(position).getType())) {
                    // Only cpId is filled in on the SeniorModel passed to the reputation screen,
                    // and ispush marks it as opened from a message.
                    SeniorModel seniorModel = new SeniorModel();
                    seniorModel.setCpId(adapter.getItem(position).getIdValue());
                    Intent intents = new Intent(PushActivity.this,CompanyKoubeiActvity.class);
                    intents.putExtra("ispush",true);
                    intents.putExtra("data",seniorModel);
                    startActivity(intents);
                } else if ("30".equals(adapter.getItem(position).getType())) {
                    // The screen opens from the ownExprDetail reply rather than here.
                    taskDetailHttp(adapter.getItem(position).getIdValue());
                }
            }
        });

        lv_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Builds a small dialog from dlg_item_chat. Only its tv_operation view is wired,
                // to delete this row.
                LinearLayout layout = (LinearLayout) LayoutInflater.from(PushActivity.this).inflate(
                        R.layout.dlg_item_chat, null);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(PushActivity.this);
                mBuilder.setView(layout);
                final Dialog dialog = mBuilder.create();
                dialog.show();
                TextView tv_operation = (TextView) layout.findViewById(R.id.tv_operation);
                tv_operation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the long press happens, so this deletes the
                        // row that was pressed at that time.
                        deleteMsgHttp(adapter.getItem(position).getId());
                        dialog.dismiss();
                    }
                });
                // 长按已处理，松手时不再触发点击
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging the same way as after a delete or a RESULT_OK return, so the reply
                // replaces the rows instead of appending.
                index = 1;
                isFresh = true;
                isMore = false;
                lastPage = false;
                listMsgs.clear();
                listMsgHttp();
                // The spinner is hidden right after the request is issued, not when its reply is
                // handled.
                refreshLayout.setRefreshing(false);
            }
        });

        lv_msg.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 20 rows, the first visible index at 15 and 5 rows visible,
                // lastItem is 20 and equals listSize, so the bottom is on screen. Both fields
                // start at 0, so they already match before the first onScroll.
                if (lastItem == listSize) {
                    // 滑到底部并停止滚动时加载下一页
                    if (scrollState == SCROLL_STATE_IDLE) {
                        isMore = true;
                        if (!isLoad) {
                            isLoad = true;
                            Log.e("wx", "" + lastPage);
                            // isMore and isLoad are set even when lastPage is true. In that case
                            // no request is sent.
                            if (!lastPage) {
                                listMsgs.clear();
                                listMsgHttp();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                listSize = totalItemCount;
                // Records these values for onScrollStateChanged. That method only receives the
                // scroll state, not the row positions.
                lastItem = firstVisibleItem + visibleItemCount;
            }
        });
        // First load. isFresh starts true, so the reply replaces the empty adapter.
        listMsgHttp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so the analytics time
        // on this screen covers each resume-to-pause span.
        MobclickAgent.onPageStart("系统消息");
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("系统消息");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the only one this screen uses. The list is loaded again from the first
        // page, replacing its rows.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Same reset as pull-to-refresh, without clearing listMsgs, which the listMsg branch
            // clears on arrival anyway.
            index = 1;
            isFresh = true;
            isMore = false;
            lastPage = false;
            listMsgHttp();
        }
    }
}
