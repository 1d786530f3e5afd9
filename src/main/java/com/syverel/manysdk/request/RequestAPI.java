/*
 * Posts a pay channel to the order server on a new thread and reports the JSON answer to a
 * RequestListener on the main thread. Any status other than 200, a body without order_id, or an
 * I/O, JSON or runtime error ends in onFailure with CREATE_ORDER_FAILED. Otherwise onSuccess gets
 * every top-level field of the answer.
 */
package com.syverel.manysdk.request;

import android.os.Handler;
import android.os.Looper;

import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The client of the SDK's order server. Its address is the system property manysdk.order.url.
 */
public class RequestAPI {
	public static final String ORDER_URL_PROPERTY = "manysdk.order.url";
	private static final String DEFAULT_ORDER_URL = "http://localhost:8765/order";

	private static RequestAPI _instance;

	public static RequestAPI getInstance(){
		if(_instance == null){
			_instance = new RequestAPI();
		}
		return _instance;
	}

	private RequestAPI(){
	}

	/**
	 * Posts the pay channel to the order server off the main thread; the listener hears the
	 * answer's fields (order_id, order_info) or the error on the main thread.
	 */
	public void createOrder(final PayInfo payInfo, final RequestListener listener){
		// The URL is read on each call, so a property set by a test between calls takes effect on
		// the next order. When the property is unset, the localhost default is used.
		final String orderUrl = System.getProperty(ORDER_URL_PROPERTY, DEFAULT_ORDER_URL);
		// The handler is bound to the main looper rather than the caller's thread, so both
		// listener methods run on the main thread wherever createOrder was called.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection)new URL(orderUrl).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				try(OutputStream out = connection.getOutputStream()){
					out.write(("pay_channel=" + payInfo.payChannel).getBytes("UTF-8"));
				}
				int status = connection.getResponseCode();
				// Statuses from 400 up carry their body on the error stream, and getInputStream
				// would throw for them. For example, the order server's 400 for an unknown channel
				// is read here, and its error field becomes the reason.
				JSONObject answer = new JSONObject(read(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
				if(status != HttpURLConnection.HTTP_OK || !answer.has("order_id")){
					// When the body has no error field, the reason falls back to the status, for
					// example "HTTP 500".
					String reason = answer.optString("error", "HTTP " + status);
					mainHandler.post(() -> listener.onFailure(ErrorInfo.getCreateOrderError(reason)));
					return;
				}
				final Map<String, Object> result = new HashMap<>();
				// Copies each top-level key. A nested object stays a JSONObject, which is the type
				// Wechat casts order_info to.
				for(Iterator<String> keys = answer.keys(); keys.hasNext(); ){
					String key = keys.next();
					result.put(key, answer.get(key));
				}
				mainHandler.post(() -> listener.onSuccess(result));
			} catch(IOException | JSONException | RuntimeException e){
				mainHandler.post(() -> listener.onFailure(ErrorInfo.getCreateOrderError(e.toString())));
			}
		}).start();
	}

	/**
	 * Closes the stream it is given and decodes the whole body as UTF-8.
	 */
	private static String read(InputStream in) throws IOException {
		try(InputStream input = in){
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for(int n; (n = input.read(buffer)) != -1; ){
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}
}
