/*
 * Loads one notice on a background thread and hands the result to a Handler on the main thread,
 * which fills the three text views or shows a toast. onCreate sets mContext and mId and builds
 * mHandler before it calls getNotify, because the worker thread reads all three. The order of
 * these steps must be kept.
 */
package com.peldevel.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.NotifyUnit;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通知详情：按 extra "id" 取 Common/GetNotifyRow，显示标题、时间和内容。
 */
public class NotifyDetailsActivity extends CommActionBarActivity {
	private Context mContext;
	private Handler mHandler;
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_details);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		mId = getIntent().getStringExtra("id");

		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		final TextView tvTime = (TextView) findViewById(R.id.tvTime);
		final TextView tvContent = (TextView) findViewById(R.id.tvContent);
		// 11: 出错（obj 为提示）, 51: 通知内容
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any other what, ERROR_OTHERS_FINISH included, is treated as an error whose obj
				// is the message string.
				if (msg.what == CommonUtil.GET_NOTIFY_ROW_FINISH) {
					NotifyUnit unit = (NotifyUnit) msg.obj;
					tvTitle.setText(unit.getTitle());
					tvTime.setText(unit.getAdd_time());
					tvContent.setText(unit.getContent());
				} else {
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
		getNotify();
	}

	private void getNotify() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request sends only the id taken from the intent, which is null when the
				// extra is absent.
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("id", mId));
				UniComm uniComm = new UniComm();
				String strValue = uniComm.getValue(mContext, "Common/GetNotifyRow", paramsList, true);
				// A null reply means the request failed, and uniComm.mError holds the text to
				// show. Otherwise the JSON body is parsed into a NotifyUnit and carried as obj.
				Message msg = strValue == null ? mHandler.obtainMessage(CommonUtil.ERROR_OTHERS_FINISH, uniComm.mError)
						: mHandler.obtainMessage(CommonUtil.GET_NOTIFY_ROW_FINISH, new Gson().fromJson(strValue, NotifyUnit.class));
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
