/*
 * Stand-in for the SDK's order server, which can't be had here: POST /order with pay_channel=N
 * makes a new order and answers {"order_id": ..., "order_info": ...}; an unknown channel is refused
 * with 400 and {"error": ...}. Start it alone with `java OrderServer.java PORT`.
 */
package com.syverel.manysdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class OrderServer {
	private static final String WECHAT_APP_ID = "wxmanysdkorders";
	private static final String WECHAT_PARTNER_ID = "1900000109";
	private static final String WECHAT_KEY = "manysdk-order-server-key";

	private static final SecureRandom _random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("order server on http://localhost:" + server.getAddress().getPort() + "/order");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/order", OrderServer::createOrder);
		server.start();
		return server;
	}

	private static void createOrder(HttpExchange exchange) throws IOException {
		String channel = "";
		for(String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")){
			if(field.startsWith("pay_channel=")){
				channel = field.substring("pay_channel=".length());
			}
		}
		String orderId = UUID.randomUUID().toString().replace("-", "");
		String orderInfo;
		if(channel.equals("1")){
			orderInfo = "\"out_trade_no=" + orderId + "&subject=manysdk\"";
		} else if(channel.equals("2")){
			orderInfo = wechatOrder(orderId);
		} else {
			answer(exchange, 400, "{\"error\":\"unknown pay channel\"}");
			return;
		}
		answer(exchange, 200, "{\"order_id\":\"" + orderId + "\",\"order_info\":" + orderInfo + "}");
	}

	/** The fields of WeChat's PayReq, signed with the MD5 of the others in key order and the key. */
	private static String wechatOrder(String orderId){
		Map<String, String> fields = new TreeMap<>();
		fields.put("appid", WECHAT_APP_ID);
		fields.put("partnerid", WECHAT_PARTNER_ID);
		fields.put("prepayid", "wx" + orderId);
		fields.put("package", "Sign=WXPay");
		fields.put("noncestr", Long.toHexString(_random.nextLong()));
		fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder signed = new StringBuilder();
		StringBuilder json = new StringBuilder("{");
		for(Map.Entry<String, String> field : fields.entrySet()){
			signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
			json.append('"').append(field.getKey()).append("\":\"").append(field.getValue()).append("\",");
		}
		signed.append("key=").append(WECHAT_KEY);
		return json.append("\"sign\":\"").append(md5(signed.toString())).append("\"}").toString();
	}

	private static String md5(String text){
		try {
			StringBuilder hex = new StringBuilder();
			for(byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))){
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch(NoSuchAlgorithmException e){
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try(OutputStream out = exchange.getResponseBody()){
			out.write(body);
		}
	}
}
