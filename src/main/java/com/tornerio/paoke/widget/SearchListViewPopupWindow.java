/*
 * Shows company search results in a popup and, when the user picks a row, runs a chain of server
 * requests that ends on that company's info screen. A row tap calls isFollow, which checks the
 * sign status for the company name. A true answer opens the info screen at once if the row has an
 * id, or first fetches the id with queryCompany. A false answer calls followCompany, whose true
 * reply also leads to queryCompany. pickedCompany is the state shared along this chain, and an
 * empty result list swaps the list for the add-company and no-company texts.
 */
package com.tornerio.paoke.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.PokerAdapter;
import com.tornerio.paoke.adapter.PokerBaseAdapterHelper;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.bean.SeniorModel;
import com.tornerio.paoke.home.activity.AddCompanyActivity;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.utils.SpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchListViewPopupWindow extends PopupWindow {
    private Context mContext;
    private ListView listView;
    private View conentView;
    private PokerAdapter<CompanysBean> adapter;
    private TextView addCompany;
    private TextView noneCompany;
    private SearchBack searchBack;
    /**
     * When true, opening the info screen also finishes mContext after casting it to
     * CompanyInfoActivity, so it may only be set when the popup is hosted by that activity.
     */
    private boolean isCompanyInfo = false;
    private LayoutInflater inflater;
    private DisplayMetrics d;
    /**
     * Row being handled by the request chain. isFollow and followCompany overwrite it, and
     * queryCompany's callback writes the fetched id into it and opens the screen for it.
     */
    private CompanysBean pickedCompany;

    public boolean isCompanyInfo() {
        return isCompanyInfo;
    }

    public void setCompanyInfo(boolean companyInfo) {
        isCompanyInfo = companyInfo;
    }

    /**
     * Builds the popup once: full screen width, a fixed share of the screen height, focusable, and
     * closing on an outside touch.
     */
    public SearchListViewPopupWindow(Context context) {
        super();
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.search__result_popupwindow, null);
        this.setContentView(conentView);
        d = context.getResources().getDisplayMetrics();
        this.setWidth(d.widthPixels);
        // The height is truncated to an int, e.g. a 1920 px tall screen gives 1171 px (1171.2 cut
        // down).
        this.setHeight((int) (d.heightPixels * 0.61d));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
        // init looks up views in conentView and needs mContext for the adapter, so it must stay
        // after both are assigned.
        init();
    }

    public SearchBack getSearchBack() {
        return searchBack;
    }

    public void setSearchBack(SearchBack searchBack) {
        this.searchBack = searchBack;
    }

    /**
     * 显示弹出框
     */
    public void showPopupWindow(View anchor, List<CompanysBean> list) {
        // Acts as a toggle: a call while the popup is already showing dismisses it and ignores
        // list.
        if (!this.isShowing()) {
            this.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Each call replaces all rows instead of appending; list must not be null because its
            // size is read next.
            adapter.replaceAll(list);
            Log.e("wx", list.size() + "");
            // With no results the list is hidden and the add-company and no-company texts take its
            // place; a non-empty list reverses all three.
            if (list.size() == 0) {
                addCompany.setVisibility(View.VISIBLE);
                noneCompany.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

            } else {
                noneCompany.setVisibility(View.GONE);
                addCompany.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            this.dismiss();
        }
    }

    private void init() {
        listView = (ListView) conentView.findViewById(R.id.search_result_listview);
        addCompany = (TextView) conentView.findViewById(R.id.add_company);
        noneCompany = (TextView) conentView.findViewById(R.id.company_none);
        // Each row shows the company's name and address, so the item layout must contain both ids.
        adapter = new PokerAdapter<CompanysBean>(mContext, R.layout.search_result_listview_item) {
            @Override
            protected void convert(PokerBaseAdapterHelper helper, CompanysBean item) {
                helper.setText(R.id.search_company_name, item.getCpName());
                helper.setText(R.id.search_company_address, item.getAddress());
            }
        };
        // Opens the add-company screen prefilled with the current user's address, coordinates and
        // the app's city, then closes the popup. getLatLng is read twice and must not return null.
        addCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddCompanyActivity.class);
                intent.putExtra("address", UserInfo.getInstance().getAddress());
                intent.putExtra("lat", UserInfo.getInstance().getLatLng().latitude);
                intent.putExtra("city", MyApplication.app.city);
                intent.putExtra("long", UserInfo.getInstance().getLatLng().longitude);
                mContext.startActivity(intent);
                dismiss();
            }
        });
        listView.setAdapter(adapter);
        // A row tap starts the request chain with the adapter item at that position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("wx", position + "");
                isFollow(adapter.getItem(position));
            }
        });
    }

    /**
     * Signs the company up through MyConst.userSign, sending its city, name, address and
     * coordinates. Only a reply with code 1 and result true goes on to queryCompany. Any other
     * reply, a parse error or a network error leaves the popup open, and nothing is shown to the
     * user.
     */
    private void followCompany(final CompanysBean bean) {
        pickedCompany = bean;
        RequestParams params = new RequestParams(MyConst.userSign);
        // The stored token defaults to an empty string, and concatenating with an empty string
        // turns the stored value into a String for the query.
        params.addQueryStringParameter("token", SpUtils.get("token", "") + "");
        params.addQueryStringParameter("city", bean.getCity());
        params.addQueryStringParameter("cpName", bean.getCpName());
        params.addQueryStringParameter("address", bean.getAddress());
        params.addQueryStringParameter("longitude", bean.getLongitude() + "");
        params.addQueryStringParameter("latitude", bean.getLatitude() + "");
        Log.e("wx", params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        boolean isfollow = jsonObject.getBoolean("result");
                        if (isfollow == true) {
                            // This uses pickedCompany, the latest pick, not the bean passed in.
                            queryCompany(pickedCompany.getCpName());
                        }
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

            }
        });

    }

    /**
     * Asks MyConst.checkSign whether the company name is already signed for this token, then
     * branches on the boolean result. A code other than 1 ends the chain with no action.
     */
    private void isFollow(final CompanysBean bean) {
        pickedCompany = bean;
        RequestParams params = new RequestParams(MyConst.checkSign);
        params.addQueryStringParameter("token", SpUtils.get("token", "") + "");
        params.addQueryStringParameter("cpName", bean.getCpName());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        boolean isfollow = jsonObject.getBoolean("result");
                        if (isfollow == true) {
                            // A row whose id is null or empty must get its id from the server
                            // before the info screen can be opened with it.
                            if (bean.getId() == null || "".equals(bean.getId())) {
                                queryCompany(bean.getCpName());
                            } else {
                                Intent intent = new Intent(mContext, CompanyInfoActivity.class);
                                intent.putExtra("data", transformModel(bean));
                                mContext.startActivity(intent);
                                // Finishing the current info screen after starting the new one
                                // makes the new screen replace it instead of stacking on it. The
                                // cast fails if mContext is any other activity.
                                if (isCompanyInfo) {
                                    ((CompanyInfoActivity) mContext).finish();
                                }
                                dismiss();
                            }
                        } else {
                            // Not yet signed: follow first, and followCompany's reply decides
                            // whether queryCompany runs.
                            followCompany(bean);
                        }
                    }
                } catch (Exception e) {
                    // Catching Exception also covers a missing key or wrong type in the reply and
                    // a failed cast in the finish step, so these are only logged.
                    Log.e("wx", e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("wx", "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Reads "result" as a JSON object holding "id", stores that id on pickedCompany and opens the info
     * screen. Any parse failure is only logged, and the popup stays open.
     */
    private void queryCompany(String Name) {
        RequestParams params = new RequestParams(MyConst.checkCompany);
        params.addQueryStringParameter("token", SpUtils.get("token", "") + "");
        params.addQueryStringParameter("cpName", Name);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("wx", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // The result field is read as text and parsed again as its own JSON object,
                    // which must hold an id.
                    JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                    // The id goes into pickedCompany, not into a bean argument, so the screen
                    // opens for the row picked most recently.
                    pickedCompany.setId(jsonResult.getString("id"));
                    Intent intent = new Intent(mContext, CompanyInfoActivity.class);
                    intent.putExtra("data", transformModel(pickedCompany));
                    mContext.startActivity(intent);
                    if (isCompanyInfo) {
                        ((CompanyInfoActivity) mContext).finish();
                    }
                    dismiss();
                } catch (Exception e) {
                    Log.e("wx", "错误" + e.toString());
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

            }
        });
    }

    /**
     * Copies the fields the info screen needs: the coordinates become strings, and the company id
     * becomes cpId.
     */
    private SeniorModel transformModel(CompanysBean bean) {
        SeniorModel senior = new SeniorModel();
        senior.setCpName(bean.getCpName());
        senior.setAddress(bean.getAddress());
        senior.setLongitude(bean.getLongitude() + "");
        senior.setLatitude(bean.getLatitude() + "");
        senior.setCpId(bean.getId());
        senior.setPraiseCount(bean.getPraiseCount());
        return senior;
    }

    /**
     * Listener shape a host can store with setSearchBack; it receives the parent view, the row
     * view and the position.
     */
    public interface SearchBack {
        public void itemClick(AdapterView<?> parent, View view, int position);
    }

    /**
     * 显示弹出框
     *
     * @param parent
     */
    public void showPopupWindow(View parent, List<CompanysBean> list, String from) {
        // Only the "companyinfo" source is handled. Any other value for from, including null,
        // leaves the popup untouched.
        if ("companyinfo".equals(from)) {
            if (!this.isShowing()) {
                this.setWidth(d.widthPixels);
                // This variant is taller, 80% of the screen (e.g. 1536 px on a 1920 px screen),
                // and it is anchored below parent instead of at the bottom.
                this.setHeight((int) (d.heightPixels * 0.8));
                this.setBackgroundDrawable(new ColorDrawable(0xDDFFFFFF));
                this.update();
                //theseparamter is the spaces between parent and window
                this.showAsDropDown(parent, 0, 10);
                adapter.replaceAll(list);
                Log.e("wx", list.size() + "");
                if (list.size() == 0) {
                    addCompany.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noneCompany.setVisibility(View.VISIBLE);
                } else {
                    noneCompany.setVisibility(View.GONE);
                    addCompany.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                this.dismiss();
            }
        }
    }
}
