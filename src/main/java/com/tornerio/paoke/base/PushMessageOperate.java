/*
 * Sends two network requests for push messaging and reports both through one shared listener.
 * detailHttp posts the saved token with an order sheet id, turns a successful reply into a list
 * bean and hands it back. pushSettingHttp sends the push user and channel ids with a GET request.
 * Each call fires onStart with its type constant before the request, and onFinish with the same
 * constant from the async callback. The listener field is read again when the reply arrives, so a
 * listener set or replaced in between gets the finish call.
 */
package com.tornerio.paoke.base;

import com.tornerio.paoke.bean.OrderPushDetail;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.utils.SpUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PushMessageOperate {
    /**
     * Both constants are passed as the type argument of onStart and onFinish, so one listener can
     * tell which request it is hearing about.
     */
    public static final int OP_Type_Query_Detail=0;//请求服务器返回订单详情
    public static final int OP_Type_Setting_push=1;//设置推送
    /**
     * Every use is null-checked, so with no listener set the requests still run but their outcomes
     * go nowhere.
     */
    private OperateCallBack callInterface;

    public void setOperateListener(OperateCallBack listener) {
        this.callInterface = listener;
    }
    public interface OperateCallBack {
        void onStart(int type);
        /**
         * result is the filled list bean only after a successful detail query; it is null on every
         * failure and for push setting.
         */
        void onFinish(int type,boolean success,Object result);
    }
    public void detailHttp(String sheetId) {
        RequestParams params = new RequestParams(MyConst.detail);
        // A missing saved token yields the default empty string, so the request is still sent,
        // just with an empty token.
        params.addBodyParameter("token", "" + SpUtils.get("token", ""));
        params.addBodyParameter("sheetId", sheetId);
        if (callInterface != null){
            callInterface.onStart(OP_Type_Query_Detail);//通知开始请求
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only code 1 counts as success; any other code, for example 0, reports
                    // failure with a null result.
                    if (code == 1) {
                        list bean = new list();;
                        // The result field is read as a JSON string and mapped by Gson, then each
                        // field is copied one by one into the list bean the listener receives.
                        OrderPushDetail pushDetail = new Gson().fromJson(jsonObject.getString("result"), OrderPushDetail.class);
                        bean.setNickName(pushDetail.getNickName());
                        bean.setPbvi(pushDetail.getPbvi());
                        bean.setStar(pushDetail.getStar());
                        bean.setHeadImg(pushDetail.getHeadImg());
                        bean.setAmount(pushDetail.getAmount());
                        bean.setOrderNo(pushDetail.getOrderNo());
                        bean.setCpName(pushDetail.getCpName());
                        bean.setContent(pushDetail.getContent());
                        bean.setCreateDate(pushDetail.getCreateDate());
                        bean.setTaskDate(pushDetail.getTaskDate());
                        bean.setCompleteDate(pushDetail.getCompleteDate());
                        bean.setExprUserId(pushDetail.getExprUserId());
                        bean.setSheetId(pushDetail.getSheetId());
                        bean.setType(pushDetail.getType());
                        bean.setTitle(pushDetail.getTitle());
                        bean.setCreateUserId(pushDetail.getCreateUserId());
                        bean.setUserId(pushDetail.getUserId());
                        bean.setStatus(pushDetail.getStatus());
                        bean.setBusiCardUrl(pushDetail.getBusiCardUrl());
                        bean.setPayDesc(pushDetail.getPayDesc());
                        bean.setOffer(pushDetail.getOffer());
                        bean.setIsLine(pushDetail.getIsLine());
                        if (callInterface != null){
                            callInterface.onFinish(OP_Type_Query_Detail,true,bean);
                        }
                    }else{
                        if (callInterface != null){
                            callInterface.onFinish(OP_Type_Query_Detail,false,null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callInterface != null){
                    callInterface.onFinish(OP_Type_Query_Detail,false,null);
                }
            }

            // Cancellation and onFinished send nothing to the listener, so only the success and
            // error paths produce onFinish.
            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void pushSettingHttp(String baiduUserId, String baiduChannelId) {
        RequestParams params = new RequestParams(MyConst.setPushInfo);
        params.addQueryStringParameter("token", "" + SpUtils.get("token", ""));
        params.addQueryStringParameter("baiduUserId", baiduUserId);
        params.addQueryStringParameter("channelId", baiduChannelId);
        params.addQueryStringParameter("clientType", "1");
        if (callInterface != null){
            callInterface.onStart(OP_Type_Setting_push);//通知开始请求
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any reply that reaches onSuccess counts as success; the body is not parsed, only
                // logged after the listener is told.
                if (callInterface != null){
                    callInterface.onFinish(OP_Type_Setting_push,true,null);
                }
                LogUtil.i(result+"----设置推送成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callInterface != null){
                    callInterface.onFinish(OP_Type_Setting_push,false,null);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
