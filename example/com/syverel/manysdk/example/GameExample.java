/*
 * The README's example, the game's part: GameActivity inits PayManager, prints the pay list, pays
 * on each channel in turn and prints what its listener hears; WXPayEntryActivity hands WeChat's
 * answer on. It runs under Robolectric against the order server stand-in (see README).
 */
package com.syverel.manysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;
import com.syverel.manysdk.pay.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
	public static class GameActivity extends Activity {
		/**
		 * Set once the channel-2 pay has ended either way; the test's loop polls it to know when
		 * to stop pumping the main looper.
		 */
		private boolean _done;

		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			PayManager.getInstance().init(this);
			System.out.println("pay list: " + Arrays.toString(PayManager.getInstance().getPayList()));
			pay(1);
		}

		/**
		 * Channel 1 runs first. Its listener starts channel 2 whichever way it ended, and channel
		 * 2's end sets _done. payInfo.orderID is read only inside the listener, after the pay call
		 * has had its order made.
		 */
		private void pay(final int payChannel){
			final PayInfo payInfo = new PayInfo();
			payInfo.payChannel = payChannel;
			PayManager.getInstance().pay(payInfo, new PayListener() {
				@Override
				public void onPaySuccess(PayResult payResult) {
					System.out.println("channel " + payChannel + ", order " + payInfo.orderID + ": paid");
					next();
				}

				@Override
				public void onPayFailure(ErrorInfo errorInfo) {
					System.out.println("channel " + payChannel + ", order " + payInfo.orderID + ": " + errorInfo);
					next();
				}

				private void next(){
					if(payChannel == 1){
						pay(2);
					} else {
						_done = true;
					}
				}
			});
		}
	}

	public static class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
		@Override
		public void onReq(BaseReq req) {
		}

		@Override
		public void onResp(BaseResp resp) {
			// WeChat's errCode goes to PayManager unchanged. PayManagerTest expects 0 to reach the
			// waiting listener as success and -2 as cancel.
			PayManager.getInstance().onWechatPayCallback(resp.errCode);
		}
	}

	@Test
	public void run() throws InterruptedException {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Polls for up to 10 seconds. The sleep lets the request and pay threads run, and idle()
		// runs the callbacks they posted to the main looper, where the listeners print.
		for(long end = System.currentTimeMillis() + 10000; !game._done && System.currentTimeMillis() < end; ){
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// As WeChat would after the user paid: WXPayEntryActivity gets errCode 0.
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		// Prints with no newline, so whatever the callback prints next follows on the same line.
		System.out.print("WeChat answers " + resp.errCode + ", then ");
		// WeChat would start this activity itself. Here it is built and onResp is called directly
		// with the prepared answer.
		Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
	}
}
