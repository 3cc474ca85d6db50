/*
 * Binds each company record to a list row showing its name, address, a review-state label and a
 * small Baidu map centred on the company's coordinates with a marker. Row views are recycled
 * through a ViewHolder kept in the view's tag, so every bind overwrites the text, colour and map
 * position left by the previous row.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.NewConpanyBean;
import com.tornerio.paoke.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class NewCompanyAdapter extends BaseAdapter {
	private Context context;
	private List<NewConpanyBean> lists=new ArrayList<>();
	private BaiduMap mBaiduMap;
	/**
	 * The marker icon is built once per adapter and reused as the overlay image on every row's
	 * map.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.iconfont_xinzengqiandao3x);

	public NewCompanyAdapter(Context context,List<NewConpanyBean> lists) {
		this.context = context;
		this.lists=lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up only once; recycled rows reuse
		// the holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_new_company, null);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
			holder.mapView=(MapView) convertView.findViewById(R.id.bmapView);
			holder.tv_companyaddress=(TextView) convertView.findViewById(R.id.tv_companyaddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(lists.get(position).getCpName());
		holder.tv_companyaddress.setText(lists.get(position).getAddress());
		// The isExamine code "1" gives a blue label, and "2" or "0" give black labels. Any other
		// value leaves tv_state showing whatever the recycled view last held, and a null code
		// throws here.
		if (lists.get(position).getIsExamine().equals("1")) {
			holder.tv_state.setText("审核通过");
			holder.tv_state.setTextColor(context.getResources().getColor(
					R.color.blue));
		} else if (lists.get(position).getIsExamine().equals("2")) {
			holder.tv_state.setText("已拒绝");
			holder.tv_state.setTextColor(Color.BLACK);
		}else if (lists.get(position).getIsExamine().equals("0")) {
			holder.tv_state.setText("未审核");
			holder.tv_state.setTextColor(Color.BLACK);
		}
		
		// mBaiduMap is reassigned on every bind, so it always refers to the map of the row bound
		// most recently.
		mBaiduMap = holder.mapView.getMap();
		MapUtils.hideZoomCtler(holder.mapView);
		MapStatus.Builder builder = new MapStatus.Builder();
		// Coordinates arrive as strings, and parseDouble throws on null or non-numeric text, which
		// fails the whole getView call.
		LatLng latLng=new LatLng(
				Double.parseDouble(lists.get(position).getLatitude()),
				Double.parseDouble(lists.get(position).getLongitude()));
		builder.target(latLng)
				.zoom(14.0f);
		MapUtils.overLay(latLng, bdA, mBaiduMap);
		// With all gestures off, the row's map cannot be panned or zoomed by touch. It only shows
		// the position set by the animated status update below.
		mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_name;
		private TextView tv_state;
		private TextView tv_companyaddress;
		private MapView mapView;
	}
}
