/*
 * Runs the app's update check. The activity hosts a fragment whose button starts a background
 * request for the latest version record, and a main-thread Handler turns the reply into either an
 * update prompt or an up-to-date dialog. Results travel from the worker thread to the Handler only
 * as Message objects: the what field picks the branch and obj carries the text. Version details
 * found by a check are saved in the user_info preferences with isUpdate set, and onResume reads
 * them back, so the prompt returns on every resume until a later check finds no newer version.
 */
package com.peldevel.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.manage.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_update);
		ExitApplication.getInstance().addActivity(this);
		// Adds the fragment only on a fresh start; after recreation the fragment manager restores
		// the existing one, and adding it again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu resource, so no items are added here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		protected static final String TAG = "zhuang__AppUpdateActivity";
		/**
		 * These static fields are shared by every fragment instance and survive fragment
		 * recreation within the process; the worker thread writes g_strRetMsg and mRet, while the
		 * Handler and onResume write the newVer fields.
		 */
		static String g_strRetMsg = "";

		public static String newVerName = "";
		public static int newVerCode = -1;
		public static String newDesc = "";
		public static String newUrl = "";
		public static int mAppId = 1;

		/**
		 * Besides 0 and 1, this also holds whatever sendDataToServerUsePost returns, and a 3 from
		 * that call is handled apart from other failures.
		 */
		public static int mRet = -1;//０成功，１失败

		private Button btnAppUpdate;
		Context mContext;
		private UpdateManager mUpdateManager;
		Handler mHandler = null;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_app_update,
					container, false);

			mContext = getActivity();

			btnAppUpdate = (Button)rootView.findViewById(R.id.btnAppUpdate);
			btnAppUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					updateMyApp();
				}
			});

			/*
			 * handler 处理功能函数
			 */

			mHandler = new Handler() {
				// The Handler is created in onCreateView, which runs on the main thread, so these
				// branches run there and may show toasts and dialogs. The two error codes only log
				// the text in obj and show it as a toast, while the update-info code parses the
				// raw reply a second time.
				public void handleMessage(Message msg) {

					super.handleMessage(msg);

					if (msg.what == CommonUtil.ERROR_NETWORK_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT)
								.show();

					} else if (msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT)
								.show();

					} else if (msg.what == CommonUtil.GET_APP_UPDATE_INFO_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						try {
							JSONObject jsonObject = new JSONObject(strRet);
							if (!jsonObject.isNull("IsOK")) {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									// A reply with IsOK true but no Value does nothing at all, not
									// even a dialog.
									if (!jsonObject.isNull("Value")) {

										JSONObject tempJson = jsonObject
												.getJSONObject("Value");// 转化为JSON对象
										newVerCode = tempJson
												.getInt("verCode");
										newVerName = tempJson
												.getString("verName");
										newDesc = tempJson
												.getString("verDesc");
										newUrl = tempJson.getString("verUrl");
										int verCode = UniComm
												.getVerCode(mContext);
										// Worked case: a server verCode of 5 against an installed
										// 4 saves the five values and prompts, while a server 4
										// against an installed 4 clears isUpdate and shows the
										// up-to-date dialog instead.
										if (newVerCode > verCode) {
											SharedPreferences userInfo = mContext
													.getSharedPreferences(
															"user_info",
															mContext.MODE_PRIVATE);
											userInfo.edit()
													.putBoolean("isUpdate",
															true).commit();
											userInfo.edit()
													.putInt("verCode",
															newVerCode)
													.commit();
											userInfo.edit()
													.putString("verName",
															newVerName)
													.commit();
											userInfo.edit()
													.putString("verDesc",
															newDesc).commit();
											userInfo.edit()
													.putString("verUrl",
															newUrl).commit();
											doNewVersionUpdate();
										} else {
											SharedPreferences userInfo = mContext
													.getSharedPreferences(
															"user_info",
															mContext.MODE_PRIVATE);
											userInfo.edit()
													.putBoolean("isUpdate",
															false).commit();
											notNewVersionUpdate();
										}
									}
								} else {

									// This branch logs and shows a toast only when the reply
									// carries an ErrorMessage; otherwise a failed reply produces
									// no message.
									if (!jsonObject.isNull("ErrorMessage")) {
										String strError = jsonObject
												.getString("ErrorMessage");
										if (CommonUtil.bLog) {
											Log.i(TAG, strError);
										}
										Toast.makeText(mContext, strRet,
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};

			return rootView;
		}
		
		@Override
		public void onResume() {
			
			// Reloads version details saved by an earlier check, so the prompt appears again
			// without a network call; when isUpdate is absent or false, nothing happens.
			SharedPreferences userInfo = getActivity().getSharedPreferences(
					"user_info", getActivity().MODE_PRIVATE);
			boolean bUpdate = userInfo.getBoolean("isUpdate", false);
			if (bUpdate) {
				newVerCode = userInfo.getInt("verCode", -1);
				newVerName = userInfo.getString("verName", "");
				newDesc = userInfo.getString("verDesc", "");
				newUrl = userInfo.getString("verUrl", "");
				doNewVersionUpdate();
			}
			
			super.onResume();
		}
		
		/*
		 * 软件更新
		 */

		protected void updateMyApp() {

			// Network I/O runs on a new thread so the main thread is not blocked; this thread
			// never touches views and hands every outcome to mHandler.
			new Thread(new Runnable() {

				@Override
				public void run() {

					// With bCheckNetwork set, an offline device gets the text_tv_error_0 message
					// and no request is sent.
					if (CommonUtil.bCheckNetwork) {
						Boolean con = UniComm.isConnected(mContext);
						if (!con) {
							g_strRetMsg = getString(R.string.text_tv_error_0);
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
					}

					mRet = 0;

					String mod = "AppVersion/GetVerifyCode";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("appId",
							Integer.toString(CommonUtil.mAppId)));
					UniComm uniComm = new UniComm();
					// A return of 0 means success, with the body left in uniComm.mHttpResponse;
					// any other value is treated as a failure below.
					mRet = uniComm.sendDataToServerUsePost(mod, paramsList);

					if (mRet == 0) {
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						try {
							JSONObject jsonObject = new JSONObject(strRet);
							// If IsOK is missing, mRet stays 0 and the raw reply is still
							// forwarded, where the Handler finds no IsOK and does nothing.
							if (!jsonObject.isNull("IsOK")) {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									g_strRetMsg = "";
								} else {
									mRet = 1;
									g_strRetMsg = "";
									if (!jsonObject.isNull("ErrorMessage")) {
										String strError = jsonObject
												.getString("ErrorMessage");
										if (CommonUtil.bLog) {
											Log.i(TAG, strError);
										}
										g_strRetMsg = strError;
									}
								}
							}
						} catch (JSONException e) {
							// An unparseable reply becomes failure code 1 with the text_tv_error_3
							// message.
							mRet = 1;
							e.printStackTrace();
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}
					} else {

						// Every failure code except 3 sends a fixed weak-network message and stops
						// here; a 3 falls through with text_tv_error_1 and is sent by the
						// ERROR_OTHERS_FINISH branch below.
						if (mRet != 3) {
							if (CommonUtil.bLogError) {
								Log.e(TAG + "错误：" + "nRet=",
										Integer.toString(mRet));
							}
							g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";

							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
						g_strRetMsg = getString(R.string.text_tv_error_1);
					}

					// Success forwards the unparsed body so the Handler can read Value; failure
					// forwards only the message text.
					if (mRet == 0) {
						Message msg = new Message();
						msg.what = CommonUtil.GET_APP_UPDATE_INFO_FINISH;
						msg.obj = uniComm.mHttpResponse;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}

				}

			}).start();

		}

		public void notNewVersionUpdate() {
			
			String verName = "";

			verName = UniComm.getVerName(mContext);

			StringBuffer sb = new StringBuffer();
			sb.append("当前软件已是最新版本(");
			sb.append(verName);
			sb.append(")");
			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle("软件更新").setMessage(sb.toString())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			dialog.show();

		}

		/* 
		 * 版本更新
		 */
		public void doNewVersionUpdate() {
			// Builds the prompt from the installed version name plus newVerName and newDesc, so
			// those static fields must already be filled, either by the Handler or by onResume.
			String verName = "";

			verName = UniComm.getVerName(mContext);

			StringBuffer sb = new StringBuffer();
			sb.append("当前版本：");
			sb.append(verName);
			sb.append("\n");
			sb.append("发现新版本：");
			sb.append(newVerName);
			sb.append("\n");
			sb.append("更新内容：");
			sb.append(newDesc);
			sb.append("\n说明：如果不更新，可能无法使用新增加的功能！\n是否更新?");

			String strUpdate = sb.toString();
			String strUrl = newUrl;

			Context context = getActivity();

			SharedPreferences userInfo = mContext.getSharedPreferences(
					"user_info", mContext.MODE_PRIVATE);
			userInfo.edit().putBoolean("bShow", true).commit();
			userInfo.edit().putBoolean("bLogin", false).commit();

			// A new UpdateManager is made for each prompt and given the prompt text and newUrl;
			// what happens on confirm is left to it.
			mUpdateManager = new UpdateManager(getActivity());
			mUpdateManager.checkUpdateInfo(context, strUpdate, strUrl);
		}

	}

}
