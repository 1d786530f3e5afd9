/*
 * Stand-in for the Alipay SDK's PayTask, which no registry serves here: a billing service that is
 * not rebuilt. It holds only what AliPay calls and answers every pay as unpaid (resultStatus
 * "6001"); only a test's own call to setResultStatus makes it answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static final String UNPAID = "6001";
	private static String _resultStatus = UNPAID;

	public PayTask(Activity activity){
	}

	public static void setResultStatus(String resultStatus){
		_resultStatus = resultStatus == null ? UNPAID : resultStatus;
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading){
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", _resultStatus);
		return result;
	}
}
