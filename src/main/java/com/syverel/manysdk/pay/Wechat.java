/*
 * Pays on channel 2 by copying the JSON fields of the order server's order_info into a WeChat
 * PayReq and sending it through the IWXAPI made in init, so init must run before pay. Only a send
 * that fails is reported here, as callback -1. Otherwise the listener waits for WeChat's answer to
 * come in through PayManager.onWechatPayCallback.
 */
package com.syverel.manysdk.pay;

import android.content.Context;

import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.PayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Pay channel 2: sends WeChat a PayReq made from the order server's order_info. WeChat's answer
 * comes back through PayManager.onWechatPayCallback.
 */
class Wechat extends PayBase {
	private IWXAPI _wxApi;

	@Override
	public void init(Context context){
		super.init(context);
		_wxApi = WXAPIFactory.createWXAPI(context, null);
	}

	@Override
	public int getPayChannel(){
		return 2;
	}

	@Override
	public void pay(PayInfo payInfo, PayListener payListener){
		super.pay(payInfo, payListener);
		// The cast throws ClassCastException unless order_info arrived as a JSON object. optString
		// turns a missing field into an empty string rather than throwing.
		JSONObject orderInfo = (JSONObject)payInfo.orderInfo;
		PayReq payReq = new PayReq();
		payReq.appId = orderInfo.optString("appid");
		payReq.partnerId = orderInfo.optString("partnerid");
		payReq.prepayId = orderInfo.optString("prepayid");
		payReq.packageValue = orderInfo.optString("package");
		payReq.nonceStr = orderInfo.optString("noncestr");
		payReq.timeStamp = orderInfo.optString("timestamp");
		payReq.sign = orderInfo.optString("sign");
		_wxApi.registerApp(payReq.appId);
		if(!_wxApi.sendReq(payReq)){
			onPayCallback(-1);
		}
	}
}
