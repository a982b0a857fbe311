/*
 * Client for the server API. sendDataToServerUsePost form-encodes the pairs, POSTs them to
 * CommonUtil.pathUrlAPI plus mod, and stores the body in mHttpResponse. getValue wraps it,
 * optionally prepends the stored ticket, and unpacks a JSON answer with IsOK, Value and
 * ErrorMessage. mHttpResponse and mError are per-instance state, and the callers create a fresh
 * UniComm for each request. Both methods block on the network and are called from worker threads.
 */
package com.common.manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import com.peldevel.app.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器通信：把参数以表单 POST 到 CommonUtil.pathUrlAPI + mod。
 * 返回 0 时应答在 mHttpResponse；3 为超时；1 为连接或读取失败；2 为服务器状态码不是 200。
 */
public class UniComm {
	/**
	 * Fifteen seconds, used for both connecting and reading; either one expiring throws
	 * SocketTimeoutException and yields 3.
	 */
	private static final int TIME_OUT = 15 * 1000;

	public String mHttpResponse = "";
	public String mError = "";

	public int sendDataToServerUsePost(String mod, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair pair : params) {
				// The separator goes only between pairs, so one pair gives name=value and an empty
				// list gives an empty body.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				// A pair with a null value is sent as an empty field, as name=.
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(CommonUtil.pathUrlAPI + mod).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// A non-200 answer returns 2 before reading, leaving mHttpResponse as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 2;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// Decoded only after the whole body is buffered, so a multi-byte character split
			// across reads stays intact.
			mHttpResponse = buf.toString("UTF-8");
			return 0;
		} catch (SocketTimeoutException e) {
			return 3;
		} catch (Exception e) {
			return 1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POSTs mod and returns the Value text of an answer with IsOK true; otherwise null, with the
	 * text to show in mError. With bTicket, the stored ticket goes first (none: text_tv_error_5).
	 */
	public String getValue(Context context, String mod, List<NameValuePair> params, boolean bTicket) {
		if (bTicket) {
			String ticket = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ticket", "");
			if (CommFunction.isEmpty(ticket)) {
				mError = context.getString(R.string.text_tv_error_5);
				return null;
			}
			// Inserted at index 0 of the caller's own list, so params must be mutable and will
			// keep the ticket afterwards.
			params.add(0, new BasicNameValuePair("ticket", ticket));
		}
		int nRet = sendDataToServerUsePost(mod, params);
		// Only a timeout gets the resource message; codes 1 and 2 share one fixed text.
		if (nRet == 3) {
			mError = context.getString(R.string.text_tv_error_1);
		} else if (nRet != 0) {
			mError = "查询失败:网络不给力，请到网络信号给力的地方尝试";
		} else {
			try {
				JSONObject jsonObject = new JSONObject(mHttpResponse);
				// Value is returned only when IsOK is true and Value is not null; an answer with
				// IsOK true but a null Value falls through to the error text.
				if (jsonObject.optBoolean("IsOK") && !jsonObject.isNull("Value")) {
					return jsonObject.getString("Value");
				}
				mError = jsonObject.isNull("ErrorMessage") ? "操作失败，请重新尝试" : jsonObject.getString("ErrorMessage");
			} catch (JSONException e) {
				mError = context.getString(R.string.text_tv_error_3);
			}
		}
		return null;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * -1 here, and the empty string in getVerName, mark a failed package lookup.
	 */
	public static int getVerCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
