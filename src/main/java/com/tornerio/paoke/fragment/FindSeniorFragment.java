/*
 * Lists expert offers across companies page by page, ten at a time, from the findExpr request with
 * type 1, and opens the company page for a tapped row. index is the next page to ask for; a
 * pull-to-refresh or a "refreshHomeData" broadcast resets it to 1, and reaching the list end while
 * idle asks for the next page. dataList holds only the latest reply's rows because it is cleared
 * before each request, and httpCallback either replaces the adapter content (isFresh) or appends
 * to it (isMore).
 */
package com.tornerio.paoke.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_find_senior)
public class FindSeniorFragment extends BaseFragment {

	private static final String FIND_EXPR = "findExpr";
	@ViewInject(R.id.find_senior_listview)
	private ListView findSeniorListview;
	@ViewInject(R.id.refresh)
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Page number sent as pageNumber; it starts at 1 and grows by one after each reply that is not
	 * the last page.
	 */
	private int index=1;
	private PokerAdapter<SeniorModel> adapter;
	private List<SeniorModel> dataList;
	private int itemCount,visibleEnd;
	/**
	 * isLoad marks a pending scroll load, lastPage comes from the latest reply, isFresh means
	 * replace the list and isMore means append to it.
	 */
	private boolean isLoad=false,lastPage=false,isDownFresh=true,isMore=false,isFresh=true;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from the first page, as a pull does.
			index=1;
			isFresh = true;
			isMore = false;
			lastPage = false;
			dataList.clear();
			getData();
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list must exist before getData, because the reply adds to it.
		dataList=new ArrayList<SeniorModel>();
		isFresh = true;
		getData();
		IntentFilter intentFilter = new IntentFilter("refreshHomeData");
		// Registered here and unregistered in onDestroy, so broadcasts reach this fragment only
		// between those two points.
		getActivity().registerReceiver(receiver, intentFilter);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("列表首页下的寻找高手"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("列表首页下的寻找高手");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private void initView(){
		adapter=new PokerAdapter<SeniorModel>(getActivity(),R.layout.fragment_home_list_item) {
			@Override
			protected void convert(PokerBaseAdapterHelper helper, SeniorModel item) {
				ImageView imageView = (ImageView) helper.getView(R.id.company_head_image);
				Glide.with(FindSeniorFragment.this).load(item.getHeadImg()).into(imageView);
				helper.setText(R.id.company_name, item.getCpName());
				// The long cast shows the price with no decimals, followed by the currency label.
				helper.setText(R.id.pay_num, (long) item.getPrice() + "刨币");
				helper.setText(R.id.content, item.getContent());
				ImageView typeImage = (ImageView) helper.getView(R.id.push_type_image);
				// Same offer mapping as the company screen: "1" with isLine "0" is referral, "1"
				// otherwise is business card, "2" is experience, anything else is other.
				if ("1".equals(item.getOffer())){
					if ("0".equals(item.getIsLine())){
						typeImage.setImageResource(R.drawable.renmai);
					}else {
						typeImage.setImageResource(R.drawable.mingpian);
					}
				}else if ("2".equals(item.getOffer())){
					typeImage.setImageResource(R.drawable.jingyan);
				}else {
					typeImage.setImageResource(R.drawable.other);
				}
			}
		};
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				index=1;
				isFresh = true;
				isMore = false;
				lastPage = false;
				dataList.clear();
				getData();
				// The spinner is stopped as soon as the request is sent, not when the reply
				// arrives.
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		findSeniorListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("wx", lastPage + "");
				// itemCount holds totalItemCount and visibleEnd holds the last visible position plus
				// one, so equality means the last row is on screen.
				if (itemCount == visibleEnd) {
					if (scrollState == SCROLL_STATE_IDLE) {
						isMore = true;
						// Blocks a second request while one is pending. The response clears it,
						// also when it cannot be parsed.
						if (!isLoad) {
							isLoad = true;
							if (!lastPage) {
								// Clearing here lets the reply put only the new page into
								// dataList, which is then appended to the adapter.
								dataList.clear();
								getData();
							}
						}
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				itemCount = totalItemCount;
				// For example with 3 as the first visible row and 8 rows visible, visibleEnd is
				// 11, which equals a total of 11 at the list end.
				visibleEnd = firstVisibleItem + visibleItemCount;
			}
		});
		findSeniorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				Intent intent = new Intent(getContext(), CompanyInfoActivity.class);
				// The tapped SeniorModel goes to the company screen under "data".
				intent.putExtra("data", adapter.getItem(postion));
				startActivity(intent);
			}
		});
	}

	private void getData(){
		RequestParams params=new RequestParams(MyConst.findExpr);
		params.addQueryStringParameter("token",""+getSp("token",""));
		params.addQueryStringParameter("type","1");
		params.addQueryStringParameter("pageNumber",""+index);
		params.addQueryStringParameter("pageSize","10");
		Log.e("wx", MyConst.findExpr + "?token=***&type=1&pageSize=10&pageNumber=1");
		doHttp(params, FIND_EXPR, false);
	}
	@Override
	public void httpCallback(String jsonString, String tag) {
		super.httpCallback(jsonString, tag);
		if (tag.equals("findExpr")) {
			try {
				Log.e("wx", "寻找高手" + jsonString);
				JSONObject jObject = new JSONObject(jsonString);
				// A missing lastPage or list key throws JSONException, which clears isLoad in the
				// catch.
				lastPage = jObject.getBoolean("lastPage");
				JSONArray jsonArray = jObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					SeniorModel model = new SeniorModel();
					model.setContentWithJson(jsonArray.getJSONObject(i));
					dataList.add(model);
				}
				// After the first page's reply with lastPage false, index becomes 2, so the next
				// scroll load asks for page 2.
				if (!lastPage){
					index++;
				}
				if (isFresh){
					adapter.replaceAll(dataList);
					isFresh=false;
					// On a fresh load the adapter is set on the list again after its content is
					// replaced.
					findSeniorListview.setAdapter(adapter);
				}
				// An append adds only the latest page, e.g. ten rows after the first ten gives
				// twenty.
				if (isMore){
					adapter.addAll(dataList);
					isMore = false;
				}
				isLoad = false;

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("wx", "寻找高手:" + e.toString());
				isLoad = false;
			}
		}

	}
}
