/*
 * Lists the help offers posted for one company and lets the user take an order or start a chat
 * about one of them. onViewCreated requests the offers, builds the list adapter and reads the
 * first-use flag, and httpCallback then fills the list. A tap on a row's order area leads to a
 * confirmation dialog that creates an order sheet. A tap on its communication area calls jump,
 * which builds a sheets record, hooks RongIM so that record rides on outgoing text messages, sends
 * a greeting at most once per offer and opens a private chat. The model must be set before the
 * view is created, and onDestroy removes the RongIM hook.
 */
package com.tornerio.paoke.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanyQueryBean;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.bean.HistorySearchBean;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.order.activity.ProfitSharingActivity;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.order.activity.SucceedActivity;
import com.tornerio.paoke.utils.SpUtils;
import com.tornerio.paoke.widget.CustomDialog;
import com.tornerio.paoke.widget.PaokeAlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_company_detail_help)
public class CompanyDetailHelpFragment extends BaseFragment {

    /**
     * Holds the list last parsed from the server, which is the same list given to the adapter, so
     * an adapter row position indexes straight into it in jump.
     */
    private List<CompanyQueryBean> beans;
    /**
     * These are request tags passed to doHttp and matched in httpCallback to tell the two
     * responses apart.
     */
    private static final String GET_EXP_INFO = "getExpInfo";
    private static final String SUPPLY_CREATE_SHEET = "supplyCreateSheet";
    @ViewInject(R.id.company_search_help)
    private ListView helpListView;
    private PokerAdapter<CompanyQueryBean> adapter;
    private SeniorModel model;


    @ViewInject(R.id.ll_null)
    LinearLayout nullDataRoot;
    @ViewInject(R.id.iv_order_shili)
    ImageView iv_order_shili;
    private List<HistorySearchBean> historySearchBeans = new ArrayList<>();
    private CompanyQueryBean bean;


    /**
     * Holds the record that jump builds for the chosen offer. The RongIM send listener reads this
     * field when each message goes out, so messages carry whichever offer jump handled last.
     */
    private sheets sheet;
    /**
     * Mirrors the persisted isFristUse preference. It stays true until the user dismisses the
     * first-order tip, and after that order taps go straight to showTips.
     */
    private boolean isFristUse;

    public SeniorModel getModel() {
        return model;
    }

    public void setModel(SeniorModel model) {
        this.model = model;
    }

    /**
     * The company arrives through a constructor rather than through arguments. The no-arg
     * constructor leaves model null, so setModel must run before onViewCreated, where getData
     * reads model.getCpId().
     */
    @SuppressLint("ValidFragment")
    public CompanyDetailHelpFragment(SeniorModel model) {
        this.model = model;
    }

    public CompanyDetailHelpFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getData only starts the request. Its response is applied in httpCallback through
        // adapter, which initView creates, so the adapter has to exist by the time the response is
        // handled.
        getData();
        initView();
        // The flag defaults to true when the key was never stored, so a fresh install sees the tip
        // dialog on its first order tap.
        isFristUse = (boolean) SpUtils.get("isFristUse", true);

    }

    /**
     * xUtils binds this handler to the empty-data placeholder. Tapping it opens
     * ReleaseSearchActicity in type 1 with this company converted to a CompanysBean, for a result
     * with request code 2.
     */
    @Event(R.id.ll_null)
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.ll_null:

                Intent intent = new Intent(getActivity(), ReleaseSearchActicity.class);
                intent.putExtra("type", 1);
                intent.putExtra("data", transformModel(model));
                startActivityForResult(intent, 2);

                break;
        }
    }

    /**
     * Copies the company fields into the CompanysBean that the next screens take as their data
     * extra. Longitude and latitude arrive as strings, and Double.parseDouble throws
     * NumberFormatException if either is not a number.
     */
    private CompanysBean transformModel(SeniorModel model) {
        CompanysBean bean = new CompanysBean();
        bean.setCpName(model.getCpName());
        bean.setAddress(model.getAddress());
        bean.setLongitude(Double.parseDouble(model.getLongitude()));
        bean.setLatitude(Double.parseDouble(model.getLatitude()));
        bean.setGrade(model.getCpId());
        bean.setPraiseCount(model.getPraiseCount());
        return bean;
    }

    private void initView() {
        adapter = new PokerAdapter<CompanyQueryBean>(getContext(), R.layout.listview_item_companyquery) {
            @Override
            protected void convert(final PokerBaseAdapterHelper helper, final CompanyQueryBean item) {
                helper.setText(R.id.tv_name, item.getNickName());
                // The price is cast to long, which drops any fraction, so 12.9 shows as 12刨币.
                helper.setText(R.id.tv_price, (long) item.getPrice() + "刨币");
                helper.setText(R.id.tv_title, "" + item.getContent());
                helper.setText(R.id.tv_orderstate, "提供帮助");
                // Keeps the first ten characters of the creation timestamp; a value shorter than
                // ten characters throws StringIndexOutOfBoundsException.
                helper.setText(R.id.tv_taskDate, "发布时间：" + item.getCreateDate().substring(0, 10));

                // An isLine of "0" picks the ondown icon; any other value, null included, picks
                // online.
                if ("0".equals(item.getIsLine())) {
                    ((ImageView) helper.getView(R.id.onlin_or_down)).setImageResource(R.drawable.ondown);
                } else {
                    ((ImageView) helper.getView(R.id.onlin_or_down)).setImageResource(R.drawable.online);
                }

                // The label follows the offer type. Offer "1" reads 引荐人脉 when isLine is "0" and
                // 人脉名片 otherwise, "2" reads 经验技巧, and any other value reads 其他.
                if ("1".equals(item.getOffer())) {
                    if ("0".equals(item.getIsLine())) {
                        helper.setText(R.id.push_change_text, "引荐人脉");
                    } else {
                        helper.setText(R.id.push_change_text, "人脉名片");
                    }
                } else if ("2".equals(item.getOffer())) {
                    helper.setText(R.id.push_change_text, "经验技巧");
                } else {
                    helper.setText(R.id.push_change_text, "其他");
                }

                helper.setOnClickListener(R.id.ll_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bean = item;

                        // On first use this tap only shows the tip and clears the flag both in
                        // memory and in SpUtils. The user has to tap again to reach the
                        // confirmation dialog in showTips.
                        if (isFristUse) {
                            final PaokeAlertDialog dialog = new PaokeAlertDialog(CompanyDetailHelpFragment.this.getContext());
                            dialog.setMessage("温馨提示：接单前先聊一聊，确定可以提供帮助，还可以根据任务的价值进行议价，对方改完价格之后再接单");
                            dialog.addButton(Dialog.BUTTON_POSITIVE, "我知道了", new PaokeAlertDialog.OnClickBack() {
                                @Override
                                public void clickBack(int which) {
                                    SpUtils.put("isFristUse", false);
                                    isFristUse = false;
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            showTips(item.getId());
                        }
                    }
                });

                helper.setOnClickListener(R.id.ll_communication, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the row position in a field so jump can read the same offer from
                        // beans, since the list and the adapter hold the same items in the same
                        // order.
                        postion = helper.getPosition();

                        Log.e("wx", "" + postion);
                        jump();
                    }
                });
            }
        };
        helpListView.setAdapter(adapter);
    }

    /**
     * Holds the position of the last row whose communication area was tapped; only jump reads it.
     */
    private int postion;

    private void getData() {
        beans = new ArrayList<>();

        // Asks for this company's offers with type 1; the logged URL masks the token.
        RequestParams params = new RequestParams(MyConst.getExpInfo);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("cpId", model.getCpId());
        params.addQueryStringParameter("type", "1");
        doHttp(params, GET_EXP_INFO, true);
        Log.i("wx", MyConst.getExpInfo + "?token=***&cpId=" + model.getCpId() + "&type=1");
    }

    /**
     * Sends the chosen offer id as requireId. When the response comes back, httpCallback opens
     * SucceedActivity with the response body as the sheet id.
     */
    private void requireCreateSheetHttp(String requireId) {
        RequestParams params = new RequestParams(MyConst.supplyCreateSheet);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("requireId", requireId);
        doHttp(params, SUPPLY_CREATE_SHEET, true);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            case GET_EXP_INFO: {
                Log.e("paoke", "公司寻找高手=" + jsonString);
                // The whole body is parsed as a JSON array of CompanyQueryBean. An empty array
                // shows the placeholder with the example image and leaves the list empty.
                beans = new Gson().fromJson(jsonString, new TypeToken<List<CompanyQueryBean>>() {
                }.getType());

                if (beans.size() == 0) {
                    nullDataRoot.setVisibility(View.VISIBLE);
                    iv_order_shili.setImageResource(R.drawable.findhelpimage);
                } else {
                    nullDataRoot.setVisibility(View.GONE);
                }
                adapter.replaceAll(beans);
                break;
            }

            // The raw response string is passed on as sheetid. Receivers registered for the
            // HomeFragment action are notified, and the host is finished only when it is a
            // CompanyInfoActivity.
            case SUPPLY_CREATE_SHEET:
                Intent intent = new Intent(getActivity(), SucceedActivity.class);
                Log.e("wx", jsonString);
                intent.putExtra("sheetid", jsonString);
                startActivity(intent);
                Intent intent2 = new Intent("HomeFragment");
                getActivity().sendBroadcast(intent2);
                if (getActivity() instanceof CompanyInfoActivity) getActivity().finish();
                break;
        }
    }


    /**
     * Builds the confirmation dialog for taking an order, 80 pixels narrower than the screen and
     * 300 high. Confirm calls requireCreateSheetHttp with requireId and closes the dialog, cancel
     * only closes it, and the rule row opens ProfitSharingActivity and then closes it.
     */
    protected void showTips(final String requireId) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(getActivity(), width - 80, 300, R.layout.dialog_tips, R.style.Theme_dialog);
        TextView view = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_right);
        LinearLayout ll_rule = (LinearLayout) dialog.findViewById(R.id.ll_rule);
        TextView tv_explain = (TextView) dialog.findViewById(R.id.tv_explain);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);

        tv_content.setText("您确定要为对方提供帮助吗？");
        tv_explain.setText("分成规则");

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireCreateSheetHttp(requireId);
                dialog.dismiss();
            }
        });

        final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_dialog_left);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ll_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ProfitSharingActivity.class);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng pairs onPageStart with onPageEnd by page name, so both calls must pass the same
        // string.
        MobclickAgent.onPageStart("公司详情下的寻找高手");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("公司详情下的寻找高手");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 离开公司页后发出的消息不再附带这里的订单
        RongIM.getInstance().setSendMessageListener(null);
    }

    private TextMessage tm;

    /**
     * Runs when a row's communication area is tapped, for the offer at postion. A chat with the
     * user's own offer is refused with a toast. Otherwise the offer is copied into sheet, stored
     * in UserInfo and MyApplication, greeted unless its id is already in the stored history,
     * opened as a private chat, and its id is added to the history.
     */
    private void jump() {
        if (UserInfo.getInstance().getId().equals(beans.get(postion).getUserId())) {
            Toast.makeText(getActivity(), "哎~无法跟自己沟通", Toast.LENGTH_SHORT).show();
        } else {
            sheet = new sheets();
            sheet.setCpName(model.getCpName());
            sheet.setContent(beans.get(postion).getContent());
            sheet.setAmount(beans.get(postion).getPrice());
            sheet.setSheetId(beans.get(postion).getId());
            sheet.setType(beans.get(postion).getType());
            sheet.setExprUserId(beans.get(postion).getUserId());
            sheet.setCreateDate(beans.get(postion).getCreateDate());
            sheet.setTaskDate(beans.get(postion).getTaskDate());

            // isNull comes from BaseFragment. When it reports a value missing, isLine is set to
            // "1" and offer to "3".
            if (!isNull(beans.get(postion).getIsLine())) {
                sheet.setIsLine(beans.get(postion).getIsLine());
            } else {
                sheet.setIsLine("1");
            }

            if (!isNull(beans.get(postion).getOffer())) {
                sheet.setOffer(beans.get(postion).getOffer());
            } else {
                sheet.setOffer("3");
            }

            UserInfo.getInstance().setSheets(sheet);

            MyApplication.app.companybean = beans.get(postion);
            MyApplication.app.type = 1;
            final PushNotificationMessage pnm = new PushNotificationMessage();
            pnm.setPushData(new Gson().toJson(sheet));

            // This listener is set on the shared RongIM instance until it is replaced or this
            // screen is destroyed. It attaches the JSON of the current sheet as extra to every
            // outgoing TextMessage.
            RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {

                @Override
                public Message onSend(Message message) {
                    // attach the order data to outgoing text messages
                    Log.e("data", "data1=附加消息");
                    // Messages whose content is not text pass through unchanged. For text
                    // messages, tm is overwritten with the outgoing message before its extra is
                    // set.
                    if (message.getContent() instanceof TextMessage) {
                        tm = (TextMessage) message.getContent();
                        tm.setExtra(new Gson().toJson(sheet));
                    }
                    return message;
                }

                @Override
                public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                    return false;
                }
            });

            // A new greeting for each chat: the listener leaves the last outgoing TextMessage in tm.
            tm = TextMessage.obtain("您好(" + model.getCpName() + ")");
            // The ids of offers already greeted are kept as JSON under the isFirst key, and an
            // empty value or the text "null" counts as no history. For example, with stored ids 7
            // and 9 and an offer id of 9, no greeting is sent, but the chat still opens.
            String s = "" + SpUtils.get("isFirst", "");
            if (s != null && !"".equals(s) && !"null".equalsIgnoreCase(s)) {
                historySearchBeans = new Gson().fromJson(s, new TypeToken<List<HistorySearchBean>>() {
                }.getType());
                List<String> ids = new ArrayList<String>();
                for (int i = 0; i < historySearchBeans.size(); i++) {
                    ids.add(historySearchBeans.get(i).getId());
                }
                if (!ids.contains(beans.get(postion).getId())) {
                    RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, beans.get(postion).getUserId(), tm, null, "您好", null, null);
                }
            } else {
                // With no stored history, every chat starts with the greeting.
                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, beans.get(postion).getUserId(), tm, null, "您好", null, null);
            }

            // The chat opens whether or not a greeting was sent.
            RongIM.getInstance().startPrivateChat(getActivity(), beans.get(postion).getUserId(), beans.get(postion).getNickName());
            HistorySearchBean historySearchBean = new HistorySearchBean();
            historySearchBean.setId(beans.get(postion).getId());

            // The id is appended whether or not it is already listed, and the whole list is then
            // written back to SpUtils.
            historySearchBeans.add(historySearchBean);

            SpUtils.put("isFirst", new Gson().toJson(historySearchBeans));
        }
    }

}
