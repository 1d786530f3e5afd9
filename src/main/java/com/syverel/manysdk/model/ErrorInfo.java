/*
 * Failure reasons handed to PayListener.onPayFailure: a negative code and a message. Each factory
 * fixes one code's message, and toString joins the code and message with a space, which is what
 * GameExample prints.
 */
package com.syverel.manysdk.model;

public class ErrorInfo {
	public static final int PAY_FAILED = -1;
	public static final int PAY_CANCEL = -2;
	public static final int CREATE_ORDER_FAILED = -3;

	public int code;
	public String msg;

	public ErrorInfo(int code, String msg){
		this.code = code;
		this.msg = msg;
	}

	public static ErrorInfo getPayFailedError(){
		return new ErrorInfo(PAY_FAILED, "支付失败");
	}

	public static ErrorInfo getPayCancelError(){
		return new ErrorInfo(PAY_CANCEL, "支付取消");
	}

	public static ErrorInfo getCreateOrderError(String reason){
		// The reason is appended after the fixed text, for example an HTTP status or an
		// exception's text from RequestAPI.
		return new ErrorInfo(CREATE_ORDER_FAILED, "订单创建失败: " + reason);
	}

	@Override
	public String toString(){
		return code + " " + msg;
	}
}
