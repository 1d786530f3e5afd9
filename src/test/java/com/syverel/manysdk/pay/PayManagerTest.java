/*
 * Drives PayManager end to end under Robolectric against a local order server on a free port, with
 * the URL property pointed at it before any test. Each test inits PayManager with a fresh
 * Activity, pays through the shared listener, then polls until the listener records a code or 10
 * seconds pass. Sleeping lets the request and pay threads finish, and idling the main looper runs
 * the callbacks they posted. PayManager's private fields are reached by reflection. The Alipay
 * result status is reset after each test.
 */
package com.syverel.manysdk.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.server.OrderServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
	private static HttpServer _server;

	/** What the listener heard: 0 for success, else the ErrorInfo's code. */
	private Integer _heard;
	private final PayListener _listener = new PayListener() {
		@Override
		public void onPaySuccess(PayResult payResult) {
			_heard = 0;
		}

		@Override
		public void onPayFailure(ErrorInfo errorInfo) {
			_heard = errorInfo.code;
		}
	};

	@BeforeClass
	public static void startOrderServer() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back from the server's
		// address to build the URL.
		_server = OrderServer.start(0);
		System.setProperty(RequestAPI.ORDER_URL_PROPERTY, "http://localhost:" + _server.getAddress().getPort() + "/order");
	}

	@AfterClass
	public static void stopOrderServer(){
		_server.stop(0);
	}

	@Before
	public void init(){
		// Each test inits the same singleton again, with a new activity.
		PayManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void unpaid(){
		// Null puts PayTask back to its default status, so a status set by one test does not carry
		// into the next.
		PayTask.setResultStatus(null);
	}

	private PayInfo pay(int payChannel) throws InterruptedException {
		PayInfo payInfo = new PayInfo();
		payInfo.payChannel = payChannel;
		// Cleared before paying, so heard() waits for this pay's answer and not the previous one.
		_heard = null;
		PayManager.getInstance().pay(payInfo, _listener);
		heard();
		return payInfo;
	}

	private void heard() throws InterruptedException {
		// After 10 seconds it gives up and leaves _heard null. An assertion that unboxes it to int
		// then fails with NullPointerException instead of hanging.
		for(long end = System.currentTimeMillis() + 10000; _heard == null && System.currentTimeMillis() < end; ){
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static PayBase[] platforms() throws Exception {
		// The tests expect AliPay at index 0 and Wechat at index 1 of this private array.
		Field field = PayManager.class.getDeclaredField("_payPlatforms");
		field.setAccessible(true);
		return (PayBase[])field.get(PayManager.getInstance());
	}

	/**
	 * A bare PayBase paid with an empty PayInfo tests the mapping of codes apart from any channel.
	 * If the listener is not called, the value returned is whatever _heard held before.
	 */
	private int callback(int code){
		PayBase payBase = new PayBase();
		payBase.pay(new PayInfo(), _listener);
		payBase.onPayCallback(code);
		return _heard;
	}

	@Test
	public void payCallbackCodesMapToSuccessCancelOrFailure(){
		assertEquals(0, callback(0));
		assertEquals(ErrorInfo.PAY_CANCEL, callback(-2));
		assertEquals(ErrorInfo.PAY_FAILED, callback(-1));
		// The test expects any code other than 0 and -2 to count as failure, for example 5.
		assertEquals(ErrorInfo.PAY_FAILED, callback(5));
		_heard = null;
		// No pay call has registered a listener on these instances, so the test expects these
		// calls neither to reach _listener nor to throw.
		new PayBase().onPayCallback(0);
		new PayBase().onPayCallback(-1);
		assertNull(_heard);
	}

	@Test
	public void initWithoutContextLogsAndSetsUpNothing() throws Exception {
		Field instance = PayManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// Clearing _instance makes getInstance build a new PayManager, so init(null) runs on one
		// that no earlier test has inited.
		instance.set(null, null);
		PayManager.getInstance().init(null);
		// Checks the most recent log line.
		assertEquals("支付初始化失败", ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg);
		for(PayBase payBase : platforms()){
			assertNull(payBase._payContext);
		}
	}

	@Test
	public void payListLinesUpWithChannels() throws Exception {
		assertArrayEquals(new String[]{"AliPay", "Wechat"}, PayManager.getInstance().getPayList());
		assertEquals(1, platforms()[0].getPayChannel());
		assertEquals(2, platforms()[1].getPayChannel());
	}

	@Test
	public void alipayOrderCarriesANewOrderId() throws Exception {
		PayInfo first = pay(1);
		PayInfo second = pay(1);
		// The Alipay order string from the server carries the order id, so it must contain
		// orderID; the string is also the message shown if the assertion fails.
		assertTrue((String)first.orderInfo, ((String)first.orderInfo).contains(first.orderID));
		assertNotEquals(first.orderID, second.orderID);
	}

	@Test
	public void alipayResultStatusBecomesTheListenersCall() throws Exception {
		// With no status set, the Alipay result is 6001, which maps to cancel. 4000 is neither
		// 9000 nor 6001, so it falls to failure.
		pay(1);
		assertEquals(ErrorInfo.PAY_CANCEL, (int)_heard);
		PayTask.setResultStatus("4000");
		pay(1);
		assertEquals(ErrorInfo.PAY_FAILED, (int)_heard);
		PayTask.setResultStatus("9000");
		pay(1);
		assertEquals(0, (int)_heard);
	}

	@Test
	public void wechatWithoutWechatFailsAtOnce() throws Exception {
		// The test expects sendReq to fail here, with no WeChat app to take the request. The
		// prepayid check shows that order_info still reached the PayInfo.
		PayInfo payInfo = pay(2);
		assertEquals(ErrorInfo.PAY_FAILED, (int)_heard);
		assertEquals("wx" + payInfo.orderID, ((JSONObject)payInfo.orderInfo).getString("prepayid"));
	}

	@Test
	public void wechatAnswerReachesTheListener() throws Exception {
		pay(2);
		// After the failed send, the test expects WeChat's answers still to reach the same
		// listener: 0 as success and -2 as cancel.
		PayManager.getInstance().onWechatPayCallback(0);
		assertEquals(0, (int)_heard);
		PayManager.getInstance().onWechatPayCallback(-2);
		assertEquals(ErrorInfo.PAY_CANCEL, (int)_heard);
	}

	@Test
	public void payBeforeTheLastOrderReturnsKeepsItsOrderAndListener() throws Exception {
		PayInfo first = new PayInfo();
		first.payChannel = 2;
		_heard = null;
		PayManager.getInstance().pay(first, _listener);
		// A second pay with a null listener starts before the first order returns. The test
		// expects the first pay still to end on its own listener with its own order.
		PayManager.getInstance().pay(new PayInfo(), null);
		heard();
		assertEquals(ErrorInfo.PAY_FAILED, (int)_heard);
		assertEquals("wx" + first.orderID, ((JSONObject)first.orderInfo).getString("prepayid"));
	}

	@Test
	public void refusedChannelFails() throws Exception {
		// The order server refuses channel 3 with a 400, so creating the order fails.
		pay(3);
		assertEquals(ErrorInfo.CREATE_ORDER_FAILED, (int)_heard);
	}

	@Test
	public void serverNotThereFails() throws Exception {
		int port;
		// Opening and then closing a socket yields a port that nothing listens on, so the
		// connection is refused.
		try(ServerSocket socket = new ServerSocket(0)){
			port = socket.getLocalPort();
		}
		String orderUrl = System.getProperty(RequestAPI.ORDER_URL_PROPERTY);
		System.setProperty(RequestAPI.ORDER_URL_PROPERTY, "http://localhost:" + port + "/order");
		try {
			pay(1);
		} finally {
			// The finally block restores the URL even if pay throws, so later tests still reach
			// the running server.
			System.setProperty(RequestAPI.ORDER_URL_PROPERTY, orderUrl);
		}
		assertEquals(ErrorInfo.CREATE_ORDER_FAILED, (int)_heard);
	}
}
