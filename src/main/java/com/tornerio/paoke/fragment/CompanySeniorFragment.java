/*
 * Shows the expert offers posted for one company, given as a SeniorModel, and lets the user chat
 * with an offer's author or take the offer. getData asks getExpInfo with type 2 and the company
 * id. httpCallback fills companyDetailHelpData and the adapter, or shows the empty layout, whose
 * tap opens the release screen. Each row button stores its row in postion before calling onClick
 * or jump, and both read the list at that index. Taking an offer passes a one-time tip, then a
 * confirmation dialog, then the create-sheet request, whose reply opens the success screen.
 */
package com.tornerio.paoke.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.tornerio.paoke.bean.HistorySearchBean;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.order.activity.ProfitSharingActivity;
import com.tornerio.paoke.order.activity.ReleaseSearchActicity;
import com.tornerio.paoke.order.activity.SucceedActivity2;
import com.tornerio.paoke.utils.SpUtils;
import com.tornerio.paoke.utils.TransModelUtils;
import com.tornerio.paoke.widget.CustomDialog;
import com.tornerio.paoke.widget.PaokeAlertDialog;
import com.tornerio.paoke.widget.PaokeAlertDialog.OnClickBack;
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

@ContentView(R.layout.fragment_companyquery)
public class CompanySeniorFragment extends BaseFragment implements OnClickListener {

	/**
	 * Tags passed to doHttp; httpCallback switches on them to tell the list reply from the
	 * create-sheet reply.
	 */
	private static final String GET_COMPANYSENIOR = "getCompanysenior";
	private static final String REQUIRE_CREATE_SHEET = "requireCreateSheet";
	@ViewInject(R.id.lv_companyqury1)
	ListView lv_companyqury1;
	@ViewInject(R.id.ll_null)
	LinearLayout nullDataRoot;  //Null 布局文件
	@ViewInject(R.id.iv_order_shili)
	ImageView iv_order_shili;

	/**
	 * Company whose offers are listed. getData reads its cpId in onViewCreated, so with the
	 * no-argument constructor setModel must be called before the view is created.
	 */
	SeniorModel model;

	/**
	 * Index into companyDetailHelpData of the row last tapped. It is shared by onClick, jump and
	 * the REQUIRE_CREATE_SHEET reply, which all read the row at this index.
	 */
	int postion;
	/**
	 * Ids of offers already greeted, mirrored from the "isFirst" preference as JSON; jump reads
	 * it, appends to it and writes it back.
	 */
	private List<HistorySearchBean> historySearchBeans = new ArrayList<>();
	private List<CompanyQueryBean> companyDetailHelpData = new ArrayList<>();
	private PokerAdapter<CompanyQueryBean> adapter;

	/**
	 * sheet is the order data most recently built by jump; the send listener reads this field, so
	 * later text messages carry the latest sheet rather than the one current when the listener was
	 * set.
	 */
	private TextMessage tm;
	private sheets sheet;
	public CompanySeniorFragment() {
	}

	@SuppressLint("ValidFragment")
	public CompanySeniorFragment(SeniorModel model) {
		super();
		this.model = model;
	}

	public SeniorModel getModel() {
		return model;
	}

	public void setModel(SeniorModel model) {
		this.model = model;
	}

	/**
	 * Loaded from the "isFristUse" preference with default true, and cleared once the user
	 * acknowledges the tip.
	 */
	private boolean isFristUse;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_order:

			// On first use the tap only shows the tip and goes no further; the user has to tap the
			// order button again after closing it.
			if(isFristUse){
				final PaokeAlertDialog dialog = new PaokeAlertDialog(getContext());
				dialog.setMessage("温馨提示：接单前先聊一聊，确定可以提供帮助，还可以根据任务的价值进行议价，对方改完价格之后再接单");
				dialog.addButton(Dialog.BUTTON_POSITIVE, "我知道了", new OnClickBack() {
					@Override
					public void clickBack(int which) {
						// Persisting false keeps the tip from showing again, also after the app
						// restarts.
						SpUtils.put("isFristUse",false);
						isFristUse = false;
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			}else {
				// The row's id becomes the supplyId of the create-sheet request if the user
				// confirms.
				showTips(companyDetailHelpData.get(postion).getId());
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getData();
		initView();
		isFristUse = (boolean)SpUtils.get("isFristUse",true);

	}

	@Event(R.id.ll_null)
	private void btnClick(View v) {
		switch (v.getId()) {
			case R.id.ll_null:
				Intent intent = new Intent(getActivity(), ReleaseSearchActicity.class);
				intent.putExtra("type", 2);
				intent.putExtra("data", TransModelUtils.transformModel(model));
				startActivityForResult(intent, 2);
				break;
		}
	}

	/**
	 * Copies six company fields from the SeniorModel into a CompanyQueryBean; only its cpName is
	 * read, for the success screen.
	 */
	private CompanyQueryBean transformModel(final SeniorModel model) {
		CompanyQueryBean bean = new CompanyQueryBean();
		bean.setCpName(model.getCpName());
		bean.setAddress(model.getAddress());
		bean.setIsLine(model.getIsLine());
		bean.setCpId(model.getCpId());
		bean.setOffer(model.getOffer());
		bean.setPrice(model.getPrice());
		return bean;
	}

	private void initView() {
		adapter = new PokerAdapter<CompanyQueryBean>(getContext(),
				R.layout.listview_item_companyquery) {
			@Override
			protected void convert(PokerBaseAdapterHelper helper,
					final CompanyQueryBean item) {
				helper.setText(R.id.tv_name, item.getNickName());
				// The long cast shows the price with no decimals, followed by the currency label.
				helper.setText(R.id.tv_price, (long) item.getPrice() + "刨币");
				helper.setText(R.id.tv_title, ""+item.getContent());
				// Keeps the first ten characters of createDate, so the date must be at least ten
				// characters long or substring throws.
				helper.setText(R.id.tv_taskDate, "发布时间："+item.getCreateDate().substring(0, 10));
				// Only "0" gets the offline icon; any other value, null included, shows online.
				if ("0".equals(item.getIsLine())) {
					((ImageView) helper.getView(R.id.onlin_or_down)).setImageResource(R.drawable.ondown);
				} else {
					((ImageView) helper.getView(R.id.onlin_or_down)).setImageResource(R.drawable.online);
				}
				// Offer "1" shows the referral label when offline and the business-card label
				// otherwise, "2" shows the experience label, and any other value, null included,
				// shows the other label.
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
				// This row's order button is handled by the fragment's own onClick(), for this row.
				helper.setOnClickListener(R.id.ll_order, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is stored before delegating, because onClick and jump take
						// the row only from postion.
						postion = helper.getPosition();
						CompanySeniorFragment.this.onClick(v);
					}
				});
				helper.setOnClickListener(R.id.ll_communication, new OnClickListener() {

					@Override
					public void onClick(View v) {
						postion = helper.getPosition();
						jump();
					}
				});

			}

		};
		lv_companyqury1.setAdapter(adapter);
	}

	private void getData() {
		// Asks for this company's offers with type 2; the reply is a JSON array handled under
		// GET_COMPANYSENIOR.
		RequestParams param = new RequestParams(MyConst.getExpInfo);
		param.addQueryStringParameter("token", "" + getSp("token", ""));
		param.addQueryStringParameter("cpId", model.getCpId());
		param.addQueryStringParameter("type", "2");
		Log.e("wx", MyConst.getExpInfo + "?token=***&cpId=" + model.getCpId() + "&type=2");
		doHttp(param, GET_COMPANYSENIOR, true);
	}

	/**
	 * Asks the server to create an order for the given offer; a non-empty reply is taken as the
	 * new sheet id.
	 */
	private void requireCreateSheetHttp(String supplyId) {
		RequestParams params = new RequestParams(MyConst.requireCreateSheet);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("supplyId", supplyId);
		doHttp(params, REQUIRE_CREATE_SHEET, false);
	}

	private void jump() {

		// Blocks chatting with oneself by comparing the logged-in user id with the offer's author.
		if (UserInfo.getInstance().getId().equals(companyDetailHelpData.get(postion).getUserId())) {
			Toast.makeText(getActivity(), "哎~无法跟自己沟通", Toast.LENGTH_SHORT).show();
		} else {
			sheet = new sheets();
			sheet.setCpName(model.getCpName());
			sheet.setContent(companyDetailHelpData.get(postion).getContent());
			sheet.setAmount(companyDetailHelpData.get(postion).getPrice());
			sheet.setSheetId(companyDetailHelpData.get(postion).getId());
			sheet.setType(companyDetailHelpData.get(postion).getType());
			sheet.setExprUserId(companyDetailHelpData.get(postion).getUserId());
			sheet.setCreateDate(companyDetailHelpData.get(postion).getCreateDate());
			sheet.setTaskDate(companyDetailHelpData.get(postion).getTaskDate());
			// Missing isLine defaults to "1" and missing offer to "3" in the sheet.
			if (!isNull(companyDetailHelpData.get(postion).getIsLine())) {
				sheet.setIsLine(companyDetailHelpData.get(postion).getIsLine());
			} else {
				sheet.setIsLine("1");
			}
			if (!isNull(companyDetailHelpData.get(postion).getOffer())) {
				sheet.setOffer(companyDetailHelpData.get(postion).getOffer());
			} else {
				sheet.setOffer("3");
			}

			//extra信息
			UserInfo.getInstance().setSheets(sheet);
			// The row and type 1 are kept in the application object and the sheet in UserInfo,
			// where other screens can read this chat's context.
			MyApplication.app.companybean = (companyDetailHelpData.get(postion));
			MyApplication.app.type = 1;


			PushNotificationMessage pnm = new PushNotificationMessage();
			pnm.setPushData(new Gson().toJson(sheet));

			// The listener is set on the RongIM singleton rather than on this chat, until this screen
			// is destroyed. Every outgoing text message gets the current sheet as JSON in its extra
			// field.
			RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {

				@Override
				public boolean onSent(Message arg0, RongIM.SentMessageErrorCode arg1) {
					return false;
				}

				@Override
				public Message onSend(Message message) {
					Log.e("data", "data1=附加消息");
					if (message.getContent() instanceof TextMessage) {
						// tm is replaced by each outgoing text message. jump() builds a new
						// greeting in it for each chat, so this one is not sent again.
						tm = (TextMessage) message.getContent();
						tm.setExtra(new Gson().toJson(sheet));
						
					}
					// The same message object is returned, so it is sent with the extra added
					// above.
					return message;
				}
			});


			// A new greeting naming the company; it is sent only when this offer has not been
			// greeted before.
			tm = TextMessage.obtain("您好(" + model.getCpName() + ")");
			String historyString = "" + SpUtils.get("isFirst", "");
			// The "null" check is needed because "" + null yields the text "null" when no history
			// is stored.
			if (historyString == null || "".equals(historyString) || "null".equalsIgnoreCase(historyString)) {
				RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
						companyDetailHelpData.get(postion).getUserId(),
						tm, null, "您好", null, null);
			} else {
				// Replaces the list with the stored history, so the id appended below is saved
				// together with earlier ones.
				historySearchBeans = new Gson().fromJson(historyString, new TypeToken<List<HistorySearchBean>>() {
				}.getType());
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < historySearchBeans.size(); i++) {
					list.add(historySearchBeans.get(i).getId());
				}
				// The greeting goes only to offers whose id is not in the history; the chat opens
				// below in either case.
				if (!list.contains(companyDetailHelpData.get(postion).getId())) {
					//没找到发信息
					RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
							companyDetailHelpData.get(postion).getUserId(),
							tm, null, "您好", null, null);
				}
			}
			RongIM.getInstance().startPrivateChat(getActivity(),
					companyDetailHelpData.get(postion).getUserId(),
					companyDetailHelpData.get(postion).getNickName());
			// Records this offer's id and saves the whole list back under "isFirst", so a later
			// jump to the same offer skips the greeting.
			HistorySearchBean historySearchBean = new HistorySearchBean();
			historySearchBean.setId(companyDetailHelpData.get(postion).getId());
			historySearchBeans.add(historySearchBean);
			SpUtils.put("isFirst", new Gson().toJson(historySearchBeans));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("公司详情下的我是高手"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公司详情下的我是高手");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 离开公司页后发出的消息不再附带这里的订单
		RongIM.getInstance().setSendMessageListener(null);
	}

	@Override
	public void httpCallback(String jsonString, String tag) {
		super.httpCallback(jsonString, tag);
		switch (tag) {
		case GET_COMPANYSENIOR:
			Log.e("paoke", "获取公司的我是高手=" + jsonString);
			// Clears before copying, so each reply replaces the previous list instead of adding to
			// it.
			companyDetailHelpData.clear();
			List<CompanyQueryBean> beans = new Gson().fromJson(jsonString, new TypeToken<List<CompanyQueryBean>>(){}.getType());
			for (int i = 0; i <beans.size() ; i++) {
				companyDetailHelpData.add(beans.get(i));
			}
			// An empty array shows the empty layout with the help image and leaves the adapter
			// unchanged.
			if (beans.size() == 0) {
				nullDataRoot.setVisibility(View.VISIBLE);
				iv_order_shili.setImageResource(R.drawable.providehelpimage);
			} else {
				nullDataRoot.setVisibility(View.GONE);
				adapter.replaceAll(companyDetailHelpData);
			}
			break;
		case REQUIRE_CREATE_SHEET:
			// An empty reply opens nothing; otherwise the reply text itself is passed on as the
			// sheetId.
			if (!isNull(jsonString)) {
				Intent intent = new Intent(getActivity(), SucceedActivity2.class);
				intent.putExtra("data", companyDetailHelpData.get(postion));
				intent.putExtra("sheetId", jsonString);
				intent.putExtra("cpName",transformModel(model).getCpName() );
				startActivity(intent);
				// The hosting company screen is finished only when it is a CompanyInfoActivity, so
				// the back stack returns past it.
				if (getActivity() instanceof CompanyInfoActivity) getActivity().finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 弹出佣金托管确认对话框，确认后提交接单请求
	 */
	protected void showTips(final String requireId) {// 询问框
		WindowManager wm = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		// The dialog is the screen width minus 80 wide, with a fixed height of 300.
		int width = wm.getDefaultDisplay().getWidth();
		final CustomDialog dialog = new CustomDialog(getActivity(), width - 80,
				300, R.layout.dialog_tips, R.style.Theme_dialog);
		TextView alert_title = (TextView) dialog
				.findViewById(R.id.tv_dialog_title);
		TextView tvConfirm = (TextView) dialog
				.findViewById(R.id.tv_dialog_right);
		LinearLayout ll_rule = (LinearLayout) dialog.findViewById(R.id.ll_rule);
		TextView tv_explain = (TextView) dialog
				.findViewById(R.id.tv_explain);
		TextView tv_content = (TextView) dialog
				.findViewById(R.id.tv_content);
		tv_content.setText("接受高手的帮助，需要将酬金先托管在平台上，任务完成后，由您确认再支付给高手！");
		// The rule link is hidden, so its click listener below is not reachable while it stays
		// gone.
		ll_rule.setVisibility(View.GONE);
		tvConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Confirming sends the create-sheet request for this offer; the reply is handled
				// in httpCallback under REQUIRE_CREATE_SHEET.
				requireCreateSheetHttp(requireId);
				dialog.dismiss();
			}
		});
		TextView tv_dialog_left = (TextView) dialog
				.findViewById(R.id.tv_dialog_left);
		tv_dialog_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ll_rule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openActivity(ProfitSharingActivity.class);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
