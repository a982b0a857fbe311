/*
 * Asks the server whether the user may take an order, posting the ticket to "Order/IsCaptureOrder"
 * on a worker thread. The boolean answer returns through a Handler created on the calling thread,
 * so loadStatus must be called on a thread with a Looper. Any failure in the request or parsing
 * delivers false.
 */
package com.common.manage;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderStatus {
	protected static final String TAG = "zhuang__GetOrderStatus";
	
	public String ticket;
	
	public GetOrderStatus(String ticket) {
		this.ticket = ticket;
	}
	
	public void loadStatus(final OrderStatusCallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Unboxes the Boolean the worker placed in obj.
				boolean nRet = (Boolean)msg.obj;
				callBack.getStatus(nRet);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//查询是否可以抢单
					boolean nStatus = false;
					String mod = "Order/IsCaptureOrder";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));
					UniComm uniComm = new UniComm();
					int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					// Only a return of 0 leads to parsing; otherwise false is sent.
					if (nRet == 0) {
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog == true) {
							Log.i(TAG, strRet);
						}
						
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(strRet);
							if (!jsonObject.isNull("IsOK")) {
								//正常返回
								//获取IsOK元素值
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									// A Value that is neither a boolean nor "true"/"false" throws
									// JSONException; the catch below handles it, and false is
									// still sent.
									if (!jsonObject.isNull("Value")) {
										//获取返回元素值
										nStatus = jsonObject.getBoolean("Value");
									}
								} else {
									//错误返回
									if (!jsonObject.isNull("ErrorMessage")) {
										//获取返回元素值
										String strError = jsonObject.getString("ErrorMessage");
										if (CommonUtil.bLog == true) {
											Log.i(TAG, strError);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Message message = Message.obtain();
					message.obj = nStatus;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public interface OrderStatusCallBack {
		public void getStatus(boolean nStatus);
	}
}
