package com.syverel.manysdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.PayInfo;

import java.util.Map;

/**
 * Pay channel 1: runs the Alipay pay task with the order string. The context given to init must
 * be the game's Activity.
 */
class AliPay extends PayBase {
	@Override
	public int getPayChannel(){
		return 1;
	}

	@Override
	public void pay(final PayInfo payInfo, PayListener payListener){
		super.pay(payInfo, payListener);
		final PayTask payTask = new PayTask((Activity)_payContext);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			Map<String, String> result = payTask.payV2((String)payInfo.orderInfo, true);
			final String resultStatus = result.get("resultStatus");
			mainHandler.post(() -> {
				if("9000".equals(resultStatus)){
					onPayCallback(0);
				} else if("6001".equals(resultStatus)){
					onPayCallback(-2);
				} else {
					onPayCallback(-1);
				}
			});
		}).start();
	}
}
