/*
 * Shows the evaluation left on one order. The activity hosts a fragment whose onCreateView reads
 * the order id from the launching intent, binds the views, turns the action bar's right button
 * into a refresh, builds a Handler and then starts the first fetch. The handler must exist before
 * any fetch because the fetch posts to it. Each fetch runs on a new background thread: it checks
 * the network, reads the stored ticket, posts to "Order/GetUserEvaluation" and parses the JSON
 * reply. It then sends either the parsed evaluation or an error string to the handler, which fills
 * the text views or shows a toast.
 */
package com.peldevel.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.ImageLoader;
import com.common.manage.UniComm;
import com.common.unit.UserEvaluationUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluationActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluation);
		
		ExitApplication.getInstance().addActivity(this);//把当前Activity放入application,方便多个Activity进行交互
		
		// Adds the fragment only on first creation; on recreation the fragment manager restores
		// the existing one, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		protected static final String TAG = "zhuang__OrderEvaluationActivity";
		
		/**
		 * Static, so it is shared by every instance of this fragment and overwritten by each fetch
		 * thread; it carries the text that the error messages hand to the handler.
		 */
		static String g_strRetMsg="";//接口查询的返回值
		
		Context mContext;
		Handler mHandler = null;
		
		/**
		 * Sent to the server as "orderId"; the default "0" is replaced by the intent's "id" extra
		 * in onCreateView.
		 */
		String nId = "0";
		
		ImageView ItemImage;
		TextView tvItemOrderFromName;
		TextView tvItemUserLevel;
		TextView tvItemOrderLevel;
		TextView tvItemEvaluationContent;
		TextView tvItemEvaluationTime;
		
		/**
		 * Filled from the "tab" extra but only ever logged.
		 */
		private int mTab = 0;

		/**
		 * 得到从上个Activity传递过来的值
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_order_evaluation, container, false);

			Intent intent = getActivity().getIntent();

			Bundle bundle = intent.getExtras();
			nId = bundle.getString("id");// 得到该东西的nID
			mTab = bundle.getInt("tab");// 得到点击的是第几个
			if(CommonUtil.bLog)	Log.i(TAG, Integer.toString(mTab));
				
			mContext = getActivity();
			
			ItemImage = (ImageView) rootView.findViewById(R.id.ItemImage);
			tvItemOrderFromName = (TextView) rootView.findViewById(R.id.tvItemOrderFromName);
			tvItemUserLevel = (TextView) rootView.findViewById(R.id.tvItemUserLevel);
			tvItemOrderLevel = (TextView) rootView.findViewById(R.id.tvItemOrderLevel);
			tvItemEvaluationContent = (TextView) rootView.findViewById(R.id.tvItemEvaluationContent);
			tvItemEvaluationTime = (TextView) rootView.findViewById(R.id.tvItemEvaluationTime);
			
			// The button is looked up in the activity's layout rather than the fragment's view;
			// clearing its drawables leaves only the refresh text.
			Button btnRight = (Button)getActivity().findViewById(R.id.right_btn);
			btnRight.setCompoundDrawables(null, null, null, null);
			btnRight.setText("刷新");
			btnRight.setVisibility(View.VISIBLE);
			
			btnRight.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GetUserEvaluation();
				}
			});
			
			// Created with no looper argument on the thread running onCreateView, so handleMessage
			// runs there and may safely update the views.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int data = msg.what;
					switch(data)
					{
					// Both error codes carry a String in obj, which is shown as a short toast.
					case CommonUtil.ERROR_NETWORK_FINISH:
					case CommonUtil.ERROR_OTHERS_FINISH:
						String strRet = (String)msg.obj;
						if(CommonUtil.bLog)	Log.i(TAG, strRet);
						
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
						break;
					case CommonUtil.ORDER_GET_EVALUATION_FINISH:
						{							
							// obj is the UserEvaluationUnit that the fetch thread parsed with
							// Gson.
							UserEvaluationUnit mUnit = (UserEvaluationUnit)msg.obj;
							
							String temp;
							//显示图片
							temp = mUnit.getIcon();
							if (CommFunction.isEmpty(temp) )
							{
								ItemImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_send));
							}else
							{
								// An icon path containing no "http" is treated as relative, so
								// "a.png" becomes g_download_icon_url followed by "a.png".
								if(temp.indexOf("http") == -1 )
									temp = CommonUtil.g_download_icon_url+temp;
								// A new loader is built for each result message, using the
								// application context.
								ImageLoader imageLoader = new ImageLoader(mContext.getApplicationContext());
								imageLoader.DisplayImage(temp, ItemImage ); 
							}
							
							// Each text field below falls back to "未知" when its value is empty.
							temp = mUnit.getName();
							if (CommFunction.isNotEmpty(temp) )
							{
								tvItemOrderFromName.setText("发货人姓名："+temp);
							}else
							{
								tvItemOrderFromName.setText("发货人姓名：未知");
							}
							
							temp = mUnit.getUser_level();
							if (CommFunction.isNotEmpty(temp) )
							{
								// The level is shown with a "V" prefix, so "3" is displayed as
								// "V3".
								tvItemUserLevel.setText("发货人级别：V"+temp);
							}else
							{
								tvItemUserLevel.setText("发货人级别：未知");
							}	
							temp = mUnit.getLevel();
							if (CommFunction.isNotEmpty(temp) )
							{
								tvItemOrderLevel.setText("评价："+temp);
							}else
							{
								tvItemOrderLevel.setText("评价：未知");
							}
							temp = mUnit.getContent();
							if (CommFunction.isNotEmpty(temp) )
							{
								tvItemEvaluationContent.setText("内容："+temp);
							}else
							{
								tvItemEvaluationContent.setText("内容：未知");
							}	
							temp = mUnit.getAdd_time();
							if (CommFunction.isNotEmpty(temp) )
							{
								tvItemEvaluationTime.setText("时间："+temp);
							}else
							{
								tvItemEvaluationTime.setText("时间：未知");
							}
							break;
						}
					}
				}
			};
			
			GetUserEvaluation();
			
			return rootView;
		}

		/**
		 * 从服务器获取订单的评价信息
		 */
		protected void GetUserEvaluation() {
			
			// Keeps network and parsing off the UI thread; each refresh click starts another
			// thread, so fetches can overlap and each posts its own result.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Cleared first so that no text from an earlier fetch reaches this one's
					// messages.
					g_strRetMsg="";
					
					// The connectivity check runs only when bCheckNetwork is set.
					if(CommonUtil.bCheckNetwork)
					{//是否要检测网络
						Boolean con = UniComm.isConnected(mContext);
						if(con == false )
						{
							g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;//直接返回不进行操作了
						}
					}
					// 读取当前ticket值
					SharedPreferences sp = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
					// An empty ticket means no login; it is reported with the network error code,
					// so it reaches the same toast path.
					String ticket = sp.getString("ticket", "");
					if (CommFunction.isEmpty(ticket) )
					{// 说明没有登陆过
						g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;//直接返回不进行操作了
					}
				
					String mod = "Order/GetUserEvaluation";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));
					paramsList.add(new BasicNameValuePair("orderId", nId));// 订单编号

					// 执行post操作
					UniComm uniComm = new UniComm();
					// A return of 0 means a response was received, 3 means a network problem, and
					// any other value is a general failure.
					int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					// 处理操作结果
					if (nRet == 0) {// 说明请求成功了
						String strRet = uniComm.mHttpResponse;
						if(CommonUtil.bLog)	Log.i(TAG, strRet);

						try {
							// 分析当前返回的内容了
							JSONObject jsonObject = new JSONObject(strRet);
							// If "IsOK" is absent, nRet stays 0 and nothing is sent, so the screen
							// is left unchanged.
							if (jsonObject.isNull("IsOK") == false) {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									// This text is never shown, because a successful result sends
									// the parsed unit rather than a message.
									g_strRetMsg = "设置成功";
									
									//得到评价信息，进行更新界面
									if (jsonObject.isNull("Value") == false) {
										//更新界面
										String strValue = jsonObject.getString("Value");		
										Gson gson = new Gson();
										Type type = new TypeToken<UserEvaluationUnit>() {}.getType();
										// The "Value" string is parsed into one
										// UserEvaluationUnit. If "Value" is null, no message is
										// posted.
										UserEvaluationUnit mUnit = gson.fromJson(strValue, type);
										Message msg = mHandler.obtainMessage(
												CommonUtil.ORDER_GET_EVALUATION_FINISH, mUnit);
										mHandler.sendMessage(msg);
									}
								} else {// 说明返回数据有问题了，这里进行提示
									// Setting nRet to 1 makes the final check send an error toast,
									// using ErrorMessage when the server supplies one.
									nRet = 1;
									g_strRetMsg = "设置失败";
									if (jsonObject.isNull("ErrorMessage") == false) {
										String strError = jsonObject.getString("ErrorMessage");
										if(CommonUtil.bLog)	Log.i(TAG, strError);
										g_strRetMsg = strError;
									}
								}
							}
						} catch (JSONException e) {
							// A malformed reply also ends as an error toast, through the same
							// final check.
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
						}
					} else if (nRet == 3) {// 说明网络有问题了
						// nRet stays 3, so the final check sends this text as ERROR_OTHERS_FINISH.
						g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
					} else 
					{// 这里是错误类型了
						// Any other code posts its own message and returns, so the final check
						// cannot send a second one.
						if(CommonUtil.bLogError)	Log.e(TAG+"错误：nRet=", Integer.toString(nRet));
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;//直接返回了，不需要进行下面的消息机制
					}
					
					// Reached with nRet 1 from a server or parse failure, or with nRet 3 from a
					// network failure.
					if( nRet != 0 )
					{// 说明内部有异常情况
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}
							
				}
			}).start();
		}
	}

}
