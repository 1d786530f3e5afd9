package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayResult;

/**
 * Implemented by the game: hears how a pay call ended.
 */
public interface PayListener {
	void onPaySuccess(PayResult payResult);

	void onPayFailure(ErrorInfo errorInfo);
}
