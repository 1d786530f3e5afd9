/*
 * Lazily created singleton that routes a payment: pay asks RequestAPI to create an order, copies
 * any returned order_id and order_info into the PayInfo, then hands it to the first platform whose
 * channel matches payInfo.payChannel. Later platform callbacks report to the listener that
 * platform stored in its pay call.
 */
package com.syverel.manysdk.pay;

import android.content.Context;

import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.LogUtils;

import java.util.Map;

public class PayManager {
	private static PayManager _instance;

	private PayBase[] _payPlatforms = new PayBase[2];
	private String[] _payNames;

	private PayInfo _currPayInfo;
	private PayListener _currPayListener;

	public static PayManager getInstance(){
		if(_instance == null){
			_instance = new PayManager();
		}
		return _instance;
	}

	private PayManager(){
		_payPlatforms[0] = new AliPay();
		_payPlatforms[1] = new Wechat();

		_payNames = new String[2];
		_payNames[0] = "AliPay";
		_payNames[1] = "Wechat";
	}

	/**
	 * A null context only logs an error, and the platforms are left without a context.
	 */
	public void init(Context context){
		if(context == null){
			LogUtils.e("支付初始化失败");
		} else {
			for(PayBase payBase : _payPlatforms){
				payBase.init(context);
			}
		}
	}

	public String[] getPayList(){
		return _payNames;
	}

	public void pay(PayInfo payInfo, PayListener payListener){
		// The order callback uses this call's own payInfo and payListener, not the newer ones.
		_currPayInfo = payInfo;
		_currPayListener = payListener;

		RequestAPI.getInstance().createOrder(_currPayInfo, new RequestListener() {
			@Override
			public void onFailure(ErrorInfo errorInfo) {
				if(payListener != null){
					payListener.onPayFailure(errorInfo);
				}
			}

			@Override
			public void onSuccess(Map<String, Object> result) {
				if(result.containsKey("order_id")){
					payInfo.orderID = (String)result.get("order_id");
				}
				if(result.containsKey("order_info")){
					payInfo.orderInfo = result.get("order_info");
				}

				// If no platform matches payChannel, the loop ends without calling pay and the
				// listener is never told.
				for(PayBase payBase : _payPlatforms){
					if(payBase.getPayChannel() == payInfo.payChannel){
						payBase.pay(payInfo, payListener);
						break;
					}
				}
			}
		});
	}

	public void onWechatPayCallback(int code){
		// Channel 2 is the WeChat pay channel
		for(PayBase payBase : _payPlatforms){
			// Only the first platform reporting channel 2 gets the code, and it reports to the
			// listener saved by its latest pay call.
			if(payBase.getPayChannel() == 2){
				payBase.onPayCallback(code);
				break;
			}
		}
	}
}
