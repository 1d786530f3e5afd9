/*
 * The success value for PayListener.onPaySuccess; its one factory wraps any data object.
 */
package com.syverel.manysdk.model;

public class PayResult {
	public Object data;

	public static PayResult getPaySuccessResult(Object data){
		PayResult payResult = new PayResult();
		payResult.data = data;
		return payResult;
	}
}
