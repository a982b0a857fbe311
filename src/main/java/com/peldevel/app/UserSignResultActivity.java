/*
 * Shows the status of the user's authentication request by fetching it from the server on a
 * background thread and drawing the result on the UI thread through a Handler. On view creation,
 * and each time the toolbar's right button is pressed, the fragment starts a thread that reads the
 * saved ticket, posts it to "User/GetAuthentication", parses the JSON reply with Gson and passes
 * the result or an error text to the Handler. The Handler fills in the views and sets the bottom
 * button's label. The button's click listener reads that label to choose its action. Leaving the
 * screen opens MainActivity on tab 2.
 */
package com.peldevel.app;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.unit.UserAuthenticationUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSignResultActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_user_sign_result);
		ExitApplication.getInstance().addActivity(this);
		
		// The fragment is added only on a fresh start, because after recreation the
		// FragmentManager restores the existing one and adding it again would stack two fragments
		// in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		protected static final String TAG = "dev__UserSignResultActivity";
		
		/**
		 * Static, so it is shared by every instance of the fragment; the worker thread clears it
		 * at the start of each fetch and leaves the last status or error text in it.
		 */
		static String g_strRetMsg = "";
		Handler mHandler = null;
		Context mContext;
		Button btnSave;
		TextView tvTitle;
		TextView tvCarType;
		TextView tvTime;
		TextView tvResult;
		TextView tvExplain;
		private LinearLayout layout_5;
		
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_user_sign_result, container, false);
			
			mContext = getActivity();
			
			layout_5 = (LinearLayout) rootView.findViewById(R.id.layout_5);
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			tvCarType = (TextView) rootView.findViewById(R.id.tvCarType);
			tvTime = (TextView) rootView.findViewById(R.id.tvTime);
			tvResult = (TextView) rootView.findViewById(R.id.tvResult);
			tvExplain = (TextView) rootView.findViewById(R.id.tvExplain);
			btnSave = (Button) rootView.findViewById(R.id.btnSave);

			// The right button belongs to the activity's layout, not the fragment's view, so it is
			// looked up through getActivity(); its icons are removed and it becomes a refresh
			// button that runs the fetch again.
			Button btnRight = (Button) getActivity().findViewById(R.id.right_btn);
			btnRight.setCompoundDrawables(null, null, null, null);
			btnRight.setText("刷新");			
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getUserSignInfo();
				}
			});

			btnSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action depends on the label the Handler last set: for status 2 or 3 it
					// reads 重新认证 and opens UserSignActivity with tab 2; for status 1, or before
					// any result arrives, it acts like the back key.
					String str = btnSave.getText().toString();
					if ("重新认证".equals(str)) {
						Intent intent = new Intent(mContext,
								UserSignActivity.class);
						intent.putExtra("tab", 2);
						startActivity(intent);
						
						// The transition is overridden after finish() so that the slide animation
						// replaces the default one for this switch.
						getActivity().finish();
						//进入动画
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					} else {
						getActivity().onBackPressed();
					}

				}
			});
			
			// 重写mHandler已完成UI修改
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// Both error codes carry a String in obj, which is shown as a toast.
					if (msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
						String strRet = (String) msg.obj;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						Toast.makeText(mContext,strRet,Toast.LENGTH_SHORT).show();
					} else if (msg.what == CommonUtil.USER_GET_AUTHENTICATION_FINISH) {
						UserAuthenticationUnit userAut = (UserAuthenticationUnit) msg.obj;
						String temp;
						// 这里将设置显示标题：认证中、认证成功、认证失败
						String status = "";
						temp = userAut.getCar_type();
						// A view's text is replaced only when the field is non-empty, so otherwise
						// the layout's default text stays.
						if (CommFunction.isNotEmpty(temp)) {
							tvCarType.setText(mContext.getString(R.string.text_tv_car_type) + temp);
						}
						
						temp = userAut.getAdd_time();
						if (CommFunction.isNotEmpty(temp)) {
							tvTime.setText(mContext.getString(R.string.text_tv_user_time) + temp);
						}

						temp = userAut.getStatus();
						if (CommFunction.isNotEmpty(temp)) {
							int nStatus = Integer.parseInt(temp);

							// For example, status "3" sets the title to 认证失败 and appends the
							// server's explain text. Any value other than 1 to 3 leaves status
							// empty, so the title is cleared and the result line shows only its
							// prefix.
							switch (nStatus) {
							case 1:
								status = "正在审核";
								tvExplain.setText(mContext.getString(R.string.text_tv_user_explain) + "我们将尽快处理，请稍候...");
								btnSave.setText("朕知道了");
								break;
							case 2:
								status = "认证成功";
								tvExplain.setText(mContext.getString(R.string.text_tv_user_explain) + "您现在已经正式成为送货小哥");
								btnSave.setText("重新认证");
								break;
							case 3:
								status = "认证失败";
								tvExplain.setText(mContext.getString(R.string.text_tv_user_explain) + userAut.getExplain());
								btnSave.setText("重新认证");
								break;
							default:
								break;
							}

							tvTitle.setText(status);
							// 这里将设置如下：您的申请已经提交，审核结果：认证中、认证成功、认证失败
							tvResult.setText(mContext.getString(R.string.text_tv_user_result) + status);
						}
						
					}
				}
			};
			
			// 获取认证信息
			getUserSignInfo();
			
			return rootView;
		}
		
		/**
		 * Each call starts a new thread and nothing cancels earlier ones, so repeated refresh
		 * presses can run fetches at the same time.
		 */
		protected void getUserSignInfo() {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					g_strRetMsg = "";

					// Connectivity is checked only when CommonUtil.bCheckNetwork is set; otherwise
					// a missing network shows up later as a non-zero return from the post.
					if (CommonUtil.bCheckNetwork) {
						// 首先检查网络
						Boolean con = UniComm.isConnected(mContext);
						if (!con) {
							g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_NETWORK_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
					}

					SharedPreferences sPreferences = mContext
							.getSharedPreferences("user_info", Context.MODE_PRIVATE);
					String ticket = sPreferences.getString("ticket", "");
					// A missing ticket is reported with the network-error code, so it appears as a
					// toast like any other failure.
					if (CommFunction.isEmpty(ticket)) {
						g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					} else {

						// 根据ticket获取用户认证信息
						String mod = "User/GetAuthentication";
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
						NameValuePair nPair2 = new BasicNameValuePair("ticket",
								ticket);
						paramsList.add(nPair2);

						UniComm uniComm = new UniComm();
						// A return of 0 means the body is in mHttpResponse, 3 maps to error_1, and
						// any other value gets the generic retry message at once.
						int nRet = uniComm.sendDataToServerUsePost(mod,
								paramsList);
						if (nRet == 0) {
							String strRet = uniComm.mHttpResponse;
							if (CommonUtil.bLog) {
								Log.i(TAG, strRet);
							}
							try {
								JSONObject jsonObject = new JSONObject(strRet);
								// If IsOK is absent, nRet stays 0 and no message is sent, so the
								// screen keeps its previous content.
								if (!jsonObject.isNull("IsOK")) {
									boolean bIsOK = jsonObject
											.getBoolean("IsOK");
									if (bIsOK) {
										nRet = 0;
										g_strRetMsg = "查询成功";
										// A successful reply without Value also sends nothing.
										// Otherwise getString returns Value as JSON text, which
										// Gson maps to UserAuthenticationUnit.
										if (!jsonObject.isNull("Value")) {
											String strValue = jsonObject
													.getString("Value");
											Gson gson = new Gson();
											Type type = new TypeToken<UserAuthenticationUnit>() {
											}.getType();
											UserAuthenticationUnit userAut = gson
													.fromJson(strValue, type);
											Message msg;
											msg = mHandler.obtainMessage(CommonUtil.USER_GET_AUTHENTICATION_FINISH,
													userAut);
											mHandler.sendMessage(msg);
										}
									} else {
										nRet = 1;
										g_strRetMsg = "查询失败";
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
								// A parse failure sets nRet to 1, so the error_3 text is sent by
								// the shared block below.
								nRet = 1;
								e.printStackTrace();
								g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
							}
						} else if (nRet == 3) {
							// This branch does not return; the non-zero nRet carries it to the
							// block below, which sends the message.
							g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
						} else {
							if (CommonUtil.bLogError) {
								Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
							}

							g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}

						// Single exit for failures: the business error, the JSON error and code 3
						// all send g_strRetMsg here as ERROR_OTHERS_FINISH.
						if (nRet != 0) {
							Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg;
							mHandler.sendMessage(msg);
							return;
						}
					}
				}
			});

			thread.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the options menu is empty.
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

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is still called, but the activity also opens MainActivity on tab 2
		// and finishes itself, so back always goes to that tab.
		super.onBackPressed();
		
		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.putExtra("tab", 2);
		startActivity(mIntent);
		finish();
		
		// 进入动画
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}
	


}
