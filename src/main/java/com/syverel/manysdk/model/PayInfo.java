package com.syverel.manysdk.model;

public class PayInfo {
	public String orderID;
	/**
	 * The order server's order_info: an order string for AliPay, the PayReq fields for Wechat.
	 */
	public Object orderInfo;
	/**
	 * 1 is AliPay, 2 is Wechat.
	 */
	public int payChannel;
}
