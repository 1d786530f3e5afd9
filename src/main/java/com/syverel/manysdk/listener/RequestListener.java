package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;

import java.util.Map;

/**
 * Hears the answer of a request to the SDK's server, on the main thread.
 */
public interface RequestListener {
	void onSuccess(Map<String, Object> result);

	void onFailure(ErrorInfo errorInfo);
}
