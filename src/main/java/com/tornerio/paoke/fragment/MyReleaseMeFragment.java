/*
 * Lists the releases the getOwnExpr endpoint returns for the stored token, in a swipe-menu list
 * whose adapter is built over the releaseBeans list. The list is reloaded when the view is
 * created, when a MyReleaseSearchFragment.ACTION_NAME broadcast arrives, when the detail screen
 * returns result code 2, and after a delete succeeds. A swipe-menu delete goes through the
 * Handler, which refuses rows whose isClose is "0". The adapter's open/close toggle records the
 * row in mposition and sends a request, and httpCallback matches each reply by tag to patch
 * isClose in place or reload the list.
 */
package com.tornerio.paoke.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_release_myrelease)
public class MyReleaseMeFragment extends BaseFragment implements SwipeMenuListView.IXListViewListener {
	@ViewInject(R.id.lv_myrelease)
	SwipeMenuListView lvMyRelease;
	MyReleaseAdapter myReleaseAdapter;
	/**
	 * Backing data for the list; it is only cleared and refilled in place, and each change is
	 * followed by notifyDataSetChanged on the adapter.
	 */
	private List<ReleaseBean> releaseBeans = new ArrayList<ReleaseBean>();
	/**
	 * Row of the last open/close toggle; httpCallback reads it when the reply arrives to know
	 * which row's isClose to change.
	 */
	private int mposition;
	private final static String getOwnExpr = "getOwnExpr_2";
	/**
	 * deleteExpr, openExpr and closeExpr are passed to doHttp as tags and matched in
	 * httpCallback's switch.
	 */
	private static final String deleteExpr = "deleteExpr";
	private final static String openExpr = "openExpr";
	private final static String closeExpr = "closeExpr";
	@ViewInject(R.id.ll_null)
	LinearLayout ll_null;
	@ViewInject(R.id.iv_null)
	ImageView iv_null;
	@ViewInject(R.id.tv_btn)
	TextView tv_btn;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
		// Loads the list before the receiver is registered, so the first fill does not depend on
		// any broadcast.
		getOwnExprHttp(2);
		registerBoradcastReceiver();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MyReleaseSearchFragment.ACTION_NAME);
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Any search broadcast triggers a full reload with the same type 2 used elsewhere in this
	 * fragment.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MyReleaseSearchFragment.ACTION_NAME)) {
				getOwnExprHttp(2);
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, and getActivity() can be
		// null once detached, so both failures are caught and only logged.
		try {
			if (mBroadcastReceiver != null) {
				getActivity().unregisterReceiver(mBroadcastReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when opening MyRealseDetailsActivity; only result code 2
		// from that screen causes a reload.
		if(requestCode==1){
			if(resultCode==2){
				getOwnExprHttp(2);
			}
		}
	}

	@Event(value = {R.id.tv_btn})
	private void btnClick(View v) {
		switch (v.getId()) {
			case R.id.tv_btn:
				// Sends two broadcasts, the second carrying type 2, then closes the host activity.
				Intent intent = new Intent("MainActivity5");
				getActivity().sendBroadcast(intent);
				Intent hintent = new Intent("HomeFragment1");
				hintent.putExtra("type", 2);
				getActivity().sendBroadcast(hintent);
				getActivity().finish();
				break;
		}

	}

	private void init() {
		// The trailing 2 is the same value passed as type to getOwnExprHttp and as searchOrMe when
		// opening details.
		myReleaseAdapter = new MyReleaseAdapter(getActivity(), releaseBeans, handler,2);
		lvMyRelease.setAdapter(myReleaseAdapter);
		lvMyRelease.setPullLoadEnable(true);
		lvMyRelease.setPullRefreshEnable(true);
		lvMyRelease.setXListViewListener(this);
		// set creator
		lvMyRelease.setMenuCreator(MyApplication.creator);

		// listener item click event
		lvMyRelease.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				Log.e("onMenuItemClick", "position=" + position);
				// Only menu button 0 is handled; its row position is boxed into msg.obj and
				// checked by the Handler before deleting.
				switch (index) {
					case 0:
						Message msg = new Message();
						msg.what = 0;
						msg.obj = position;
						handler.sendMessage(msg);
						break;
				}
				return false;
			}
		});

		lvMyRelease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("onItemClick", "position=" + position);
				Intent intent = new Intent(getActivity(), MyRealseDetailsActivity.class);
				intent.putExtra("data", releaseBeans.get(position));//传递对象
				intent.putExtra("searchOrMe", 2);
				// Started for a result with request code 1 so onActivityResult can reload when the
				// detail screen returns code 2.
				startActivityForResult(intent, 1);

			}
		});
		myReleaseAdapter.setOnOpenOrCloseClickListener(new MyReleaseAdapter.OpenOrCloseLister() {
			@Override
			public void OnOpenOrCloseClickListener(int position, boolean isChecked) {
				Log.e("OnOpenOrCloseClickListener", "position=" + position);
				// Stored before the request because the reply in httpCallback carries no position.
				mposition = position;
				if (isChecked) {
					//打开
					openExprHttp(releaseBeans.get(position).getId());
				} else {
					closeExprHttp(releaseBeans.get(position).getId());
				}

			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0://删除发布
					int position = (int) msg.obj;
					// Example: a row with isClose "0" shows the toast and is kept; with "1" a
					// delete request is sent by its id.
					if(releaseBeans.get(position).getIsClose().equals("0")){
						showToast("该任务状态为打开，无法删除");
					}else {
						deleteExprHttp(releaseBeans.get(position).getId());
					}
					break;
				case 1://跳转到详情页面
					int detailPosition = (int) msg.obj;
					Intent intent = new Intent(getActivity(), MyRealseDetailsActivity.class);
					intent.putExtra("data", releaseBeans.get(detailPosition));//传递对象
					startActivityForResult(intent, 1);
					break;
			}
		}
	};

	void deleteExprHttp(String exprId) {

		RequestParams params = new RequestParams(MyConst.deleteExpr);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("exprId", exprId);
		// On success httpCallback sees the deleteExpr tag and reloads the whole list instead of
		// removing the row locally.
		doHttp(params, deleteExpr, false);
	}

	void closeExprHttp(String exprId) {
		RequestParams params = new RequestParams(MyConst.closeExpr);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("exprId", exprId);
		doHttp(params, closeExpr);
	}

	void openExprHttp(String exprId) {
		RequestParams params = new RequestParams(MyConst.openExpr);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("exprId", exprId);
		doHttp(params, openExpr);
	}

	void getOwnExprHttp(int type) {
		RequestParams params = new RequestParams(MyConst.getOwnExpr);
		params.addQueryStringParameter("token", "" + getSp("token", ""));
		params.addQueryStringParameter("type", "" + type);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Cleared before parsing, so a reply whose code is not 1 leaves the list empty
				// while only the msg toast is shown.
				releaseBeans.clear();
				try {
					JSONObject jsonResponse = new JSONObject(result);
					int code = jsonResponse.getInt("code");
					if (code == 1) {
						JSONArray jsonArray = new JSONArray(jsonResponse.getString("result"));
						LogUtil.i(jsonResponse.getString("result"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Concatenation turns a JSON null into the text "null"; a missing key
							// makes get throw, which ends the loop in the outer catch and keeps
							// only the rows added so far.
							String enableBalance=""+jsonObject.get("enableBalance");
							ReleaseBean releaseBean = new ReleaseBean();
							// Example: "enableBalance": null gives "null" and a balance of 0,
							// while 12.5 is read with getDouble as 12.5.
							if(enableBalance.equals("")|enableBalance.equals("null")){
								releaseBean.setEnableBalance(0);
							}else {
								releaseBean.setEnableBalance(jsonObject.getDouble("enableBalance"));
							}
							if (jsonObject.has("content")) {
								releaseBean.setContent(jsonObject.getString("content"));
							}
							if (jsonObject.has("id")) {
								releaseBean.setId(jsonObject.getString("id"));
							}
							if (jsonObject.has("taskDate")) {
								releaseBean.setTaskDate(jsonObject.getString("taskDate"));
							}
							if (jsonObject.has("isPay")) {
								releaseBean.setIsPay(jsonObject.getString("isPay"));
							}
							if (jsonObject.has("price")) {
								releaseBean.setPrice(jsonObject.getDouble("price"));
							}
							if (jsonObject.has("address")) {
								releaseBean.setAddress(jsonObject.getString("address"));
							}
							if (jsonObject.has("cpName")) {
								releaseBean.setCpName(jsonObject.getString("cpName"));
							}
							if (jsonObject.has("createDate")) {
								releaseBean.setCreateDate(jsonObject.getString("createDate"));
							}
							if (jsonObject.has("isClose")) {
								releaseBean.setIsClose(jsonObject.getString("isClose"));
							}
							if (jsonObject.has("isLine")) {
								releaseBean.setIsLine(jsonObject.getString("isLine"));
							}
							if (jsonObject.has("offer")) {
								releaseBean.setOffer(jsonObject.getString("offer"));
							}
							// A couponAmount that is not an int throws here and is caught locally,
							// so the row is still added, just without a coupon amount.
							try {
								if (jsonObject.has("couponAmount"))
									if (Integer.valueOf(jsonObject.getInt("couponAmount")) != null) {
										releaseBean.setCouponAmount(jsonObject.getInt("couponAmount"));
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							releaseBeans.add(releaseBean);
						}
						// The empty-state panel is set only on this path; when code is not 1 or
						// parsing throws, its visibility is left as it was.
						if (releaseBeans.size() == 0) {
							ll_null.setVisibility(View.VISIBLE);
							tv_btn.setText("发布我的共享，赢取酬金");
							iv_null.setImageResource(R.drawable.no_seachr_release_2);
						} else {
							ll_null.setVisibility(View.GONE);
						}
						Log.e("wx", "我是高手：" + jsonResponse.getString("result"));
						myReleaseAdapter.notifyDataSetChanged();

					} else {
						showToast(jsonResponse.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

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
	public void httpCallback(String jsonString, String tag) {
		super.httpCallback(jsonString, tag);
		switch (tag) {
			// Open sets isClose to "0" and close sets "1", the same value the Handler checks
			// before allowing a delete.
			case openExpr:
				showToast("该发布已打开");
				releaseBeans.get(mposition).setIsClose("0");
				myReleaseAdapter.notifyDataSetChanged();
				break;
			case closeExpr:
				showToast("该发布已关闭");
				releaseBeans.get(mposition).setIsClose("1");
				myReleaseAdapter.notifyDataSetChanged();
				break;
			case deleteExpr:
				getOwnExprHttp(2);
				break;
		}
	}

	/**
	 * Pull-to-refresh and load-more only reset the list's indicators; data is fetched only by the
	 * view creation, the broadcast, the detail result and delete paths.
	 */
	@Override
	public void onRefresh() {
		onLoad();
		Log.e("onRefresh", "onRefresh");
	}

	@Override
	public void onLoadMore() {
		onLoad();
		Log.e("onLoadMore", "onLoadMore");
	}

	/**
	 * Resets the header and stops both the refresh and load-more indicators so the list returns to
	 * its idle state.
	 */
	private void onLoad() {
		lvMyRelease.resetHeaderHeight();
		lvMyRelease.stopRefresh();
		lvMyRelease.stopLoadMore();
		Log.e("onLoad", "onLoad");
	}


}
