package com.syverel.manysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;

import org.junit.Test;

public class PayBaseTest {
	/** What the listener heard: 0 for success, else the ErrorInfo's code; null for nothing. */
	private Integer _heard;

	private int callback(int code){
		PayBase payBase = new PayBase();
		payBase.pay(new PayInfo(), new PayListener() {
			@Override
			public void onPaySuccess(PayResult payResult) {
				_heard = 0;
			}

			@Override
			public void onPayFailure(ErrorInfo errorInfo) {
				_heard = errorInfo.code;
			}
		});
		payBase.onPayCallback(code);
		return _heard;
	}

	@Test
	public void codesMapToSuccessCancelOrFailure(){
		assertEquals(0, callback(0));
		assertEquals(ErrorInfo.PAY_CANCEL, callback(-2));
		assertEquals(ErrorInfo.PAY_FAILED, callback(-1));
		assertEquals(ErrorInfo.PAY_FAILED, callback(5));
	}

	@Test
	public void withoutListenerNothingIsCalled(){
		new PayBase().onPayCallback(0);
		new PayBase().onPayCallback(-1);
		assertNull(_heard);
	}
}
