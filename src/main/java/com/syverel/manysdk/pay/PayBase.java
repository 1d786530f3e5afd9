/*
 * Base for a payment channel: init stores the context, pay stores the listener, and onPayCallback
 * turns a numeric result code into a success or failure call on that stored listener.
 */
package com.syverel.manysdk.pay;

import android.content.Context;

import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;

class PayBase {
	protected Context _payContext;
	protected PayListener _payListener;

	public void init(Context context){
		this._payContext = context;
	}

	/**
	 * Returns 0 here; PayManager compares this value with payInfo.payChannel to pick the platform.
	 */
	public int getPayChannel(){
		return 0;
	}

	public void pay(PayInfo payInfo, PayListener payListener){
		this._payListener = payListener;
	}

	/**
	 * Code 0 reports success, -2 a cancel, and -1 or any other value a failure; with no listener
	 * stored, nothing is reported.
	 */
	public void onPayCallback(int code){
		if(code == 0){
			if(_payListener != null){
				_payListener.onPaySuccess(PayResult.getPaySuccessResult(null));
			}
		} else if(code == -1){
			if(_payListener != null){
				_payListener.onPayFailure(ErrorInfo.getPayFailedError());
			}
		} else if(code == -2){
			if(_payListener != null){
				_payListener.onPayFailure(ErrorInfo.getPayCancelError());
			}
		} else {
			if(_payListener != null){
				_payListener.onPayFailure(ErrorInfo.getPayFailedError());
			}
		}
	}
}
