/*
 * Shows whether a worker is on or off duty and lets them switch that state on the server. onCreate
 * wires a refresh button and a toggle button, builds a main-thread Handler, then asks for the
 * current state. getWorkStatus and setWorkStatus each make one POST on a new thread, using the
 * "ticket" saved in the "user_info" preferences, and report results by sending Message objects to
 * mHandler. The handler rewrites the status text and button label from strStatus, so strStatus
 * must hold the wanted state before a success message arrives. setIcon fills the avatar area
 * separately, from a local file, a download or a default drawable.
 */
package com.peldevel.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.DownImage;
import com.common.manage.UniComm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWorkActivity extends CommActionBarActivity {

	private Context mContext;
	private RelativeLayout img_home;
	private Button btnWork;
	private TextView tvStatus;
	protected static final String TAG = "demo__SetWorkActivity";

	/**
	 * Result text shared by both worker threads and the handler. It is static, so every instance
	 * of this activity shares it. Each request clears it at the start and then fills it with the
	 * message the user will see.
	 */
	private static String g_strRetMsg = "";

	/**
	 * 保存头像的文件名
	 */
	private static final String IMAGE_FILE_NAME = "icon.jpg";

	/**
	 * Stays null until onCreate builds it, and both worker threads dereference it, so requests may
	 * only start after that point.
	 */
	private Handler mHandler = null;
	/**
	 * "0" means on duty and "1" means off duty, as the handler's branches read it. It starts as
	 * "0". Any other value leaves the text and label untouched when a success message arrives.
	 */
	private String strStatus = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_work);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;

		Button btnRight = (Button) findViewById(R.id.right_btn);
		btnRight.setCompoundDrawables(null, null, null, null);
		btnRight.setText("刷新");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getWorkStatus();
			}
		});

		btnWork = (Button) findViewById(R.id.btnWork);
		tvStatus = (TextView) findViewById(R.id.tvStatus);

		img_home = (RelativeLayout) findViewById(R.id.img_home);
		setIcon();

		tvStatus.setText("当前的工作状态：未知");
		btnWork.setText("设置下班");

		// The branch is chosen from the button's current label, not from strStatus, so the label
		// must match the state. Until the first status reply arrives the label is "设置下班", so a tap
		// offers going off duty.
		btnWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String strBtn = btnWork.getText().toString();
				if ("设置上班".equals(strBtn)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("提示");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage("设置成上班状态，\n您可以收到通知，也可以抢单.");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Sends "0" and sets strStatus on the UI thread at once,
									// before the request finishes, so the handler's success branch
									// reads the new state when the reply lands.
									setWorkStatus("0");
									strStatus = "0";
								}
							})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					Dialog dailog = builder.create();
					dailog.show();
				} else if ("设置下班".equals(strBtn)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("提示");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage("设置成下班状态，\n您将无法收到通知，也无法抢单.");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Mirrors the branch above: the off-duty request sends "1".
									setWorkStatus("1");
									strStatus = "1";
								}
							})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					Dialog dailog = builder.create();
					dailog.show();
				}
			}
		});

		// 使用消息处理必须重写这个函数
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both error codes carry the text to show in msg.obj.
				if (msg.what == CommonUtil.ERROR_NETWORK_FINISH
						|| msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
					btnWork.setClickable(true);
				} else if (msg.what == CommonUtil.USER_GET_WORK_STATUS_FINISH) { // 获取工作状态成功
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					// The text and label come from strStatus, which the worker thread set to the
					// server's Value just before sending. msg.obj holds the same string but is
					// only logged.
					if ("1".equals(strStatus)) {
						tvStatus.setText("当前的工作状态：下班\n\n您将无法收到通知，也无法抢单");
						btnWork.setText("设置上班");
					} else if ("0".equals(strStatus)) {
						tvStatus.setText("当前的工作状态：上班\n\n您可以收到通知，也可以抢单");
						btnWork.setText("设置下班");
					}
				} else if (msg.what == CommonUtil.USER_SET_WORK_STATUS_FINISH) { // 设置工作状态成功
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					btnWork.setClickable(true);
					if ("1".equals(strStatus)) {
						tvStatus.setText("当前的工作状态：下班\n\n您将无法收到通知，也无法抢单");
						btnWork.setText("设置上班");
					} else if ("0".equals(strStatus)) {
						tvStatus.setText("当前的工作状态：上班\n\n您可以收到通知，也可以抢单");
						btnWork.setText("设置下班");
					}
					// After a successful set this shows g_strRetMsg, for example "设置成功" when the
					// server answered IsOK true. The response text in msg.obj is only logged.
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// Called last so that mHandler already exists when the worker thread reports back.
		getWorkStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so this screen contributes no menu entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After the default back handling, MainActivity is started with the "tab" extra set to 2,
		// this activity finishes, and the custom animation replaces the default transition.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tab", 2);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}

	// 设置头像
	protected void setIcon() {
		// The cached avatar path is <external storage>/Android/data/<package>/files/icon.jpg. A
		// file there wins over any URL saved in preferences.
		String imageFilePathPhoto = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ mContext.getPackageName()
				+ "/files/" + IMAGE_FILE_NAME;
		File imageFile = new File(imageFilePathPhoto);

		if (imageFile.exists()) {

			// 把图片设为头像背景
			Bitmap bm = BitmapFactory.decodeFile(imageFilePathPhoto);
			Drawable drawable = new BitmapDrawable(bm);
			img_home.setBackgroundDrawable(drawable);
		} else {
			SharedPreferences settings = this.getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			String url = settings.getString("icon", "");
			if (CommonUtil.bLog) {
				Log.i(TAG, url);
			}

			if (CommFunction.isEmpty(url)) {
				if (CommonUtil.bLog) {
					Log.i(TAG, "url为空");
				}
				img_home.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_user));
			} else {
				// The saved "icon" value is appended to CommonUtil.g_download_icon_url. The
				// callback falls back to the default user drawable when the download yields null.
				DownImage downImage = new DownImage(
						CommonUtil.g_download_icon_url + url);
				downImage
						.loadImage(new DownImage.ImageCallBack() {
							@Override
							public void getDrawable(Drawable drawable) {
								if (drawable == null) {
									img_home.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.icon_user));
								} else {
									img_home.setBackgroundDrawable(drawable);
								}
							}
						});
			}
		}
	}

	/**
	 * 获取工作状态
	 */
	protected void getWorkStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that text from an earlier request cannot carry over into this
				// one's result.
				g_strRetMsg = "";

				// 检查网络是否正常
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

				SharedPreferences settings = getSharedPreferences("user_info",
						Context.MODE_PRIVATE);
				// 取得相应的值，如果没有该值，说明还未写入
				String ticket = settings.getString("ticket", "");

				boolean bFlag = false;
				// A missing ticket is reported under ERROR_NETWORK_FINISH, so the handler shows it
				// as a toast like a network error, and no request is made.
				if (CommFunction.isEmpty(ticket)) {
					bFlag = true;
				}

				if (bFlag) {
					g_strRetMsg = getString(R.string.text_tv_error_5);

					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				} else {
					String mod = "User/GetWorkStatus";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));

					UniComm uniComm = new UniComm();
					int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					// The codes from sendDataToServerUsePost are handled this way: 0 means a
					// response body is in mHttpResponse, 3 gets its own message, and every other
					// value gets the generic network text.
					if (nRet == 0) {
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}

						try {
							JSONObject jsonObject = new JSONObject(strRet);
							// If the reply has no IsOK field, nRet stays 0 and no message is sent,
							// so the screen keeps its current text. The same happens when IsOK is
							// true but Value is null.
							if (jsonObject.isNull("IsOK")) {

							} else {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									g_strRetMsg = "查询成功";

									if (!jsonObject.isNull("Value")) {
										String strValue = jsonObject
												.getString("Value");
										strStatus = strValue;
										// 发送消息
										Message msg = mHandler.obtainMessage(
												CommonUtil.USER_GET_WORK_STATUS_FINISH, strValue);
										mHandler.sendMessage(msg);
									}
								} else {
									// Setting nRet to 1 routes a refusal from the server into the
									// ERROR_OTHERS_FINISH message at the end. ErrorMessage
									// replaces the generic text when it is present.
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
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}
					} else if (nRet == 3) {
						g_strRetMsg = getString(R.string.text_tv_error_1);
					} else {
						if (CommonUtil.bLogError) {
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						}

						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
					}

					// Only failures are posted here, because the success message was already sent
					// from inside the JSON branch.
					if (nRet != 0) {
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * 设置工作状态
	 */
	protected void setWorkStatus(final String status) {
		// Same shape as getWorkStatus, but it POSTs to "User/SetWorkStatus" with both ticket and
		// work_status. The caller has already put the same value in strStatus.
		new Thread(new Runnable() {
			@Override
			public void run() {
				g_strRetMsg = "";

				// 检查网络是否正常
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

				SharedPreferences settings = getSharedPreferences("user_info",
						Context.MODE_PRIVATE);
				// 取得相应的值，如果没有该值，说明还未写入
				String ticket = settings.getString("ticket", "");
				settings.getString("icon", "");

				boolean bFlag = false;
				if (CommFunction.isEmpty(ticket)) {
					bFlag = true;
				}

				if (bFlag) {
					g_strRetMsg = getString(R.string.text_tv_error_5);

					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				} else {
					String mod = "User/SetWorkStatus";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));
					paramsList.add(new BasicNameValuePair("work_status", status));
					if (CommonUtil.bLog) {
						Log.i(TAG, mod + "----" + status);
					}

					UniComm uniComm = new UniComm();
					int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}

						try {
							JSONObject jsonObject = new JSONObject(strRet);
							// Here a reply without IsOK leaves nRet at 0 and falls through to the
							// success message, with g_strRetMsg still cleared.
							if (jsonObject.isNull("IsOK")) {

							} else {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									g_strRetMsg = "设置成功";
								} else {
									nRet = 1;

									g_strRetMsg = "设置失败";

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
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}
					} else if (nRet == 3) {
						g_strRetMsg = getString(R.string.text_tv_error_1);
					} else {
						if (CommonUtil.bLogError) {
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						}

						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
					}

					// Example: a tap on "设置上班" sends work_status "0". A reply of {"IsOK":true}
					// reaches this branch, and the handler then shows the on-duty text and
					// relabels the button "设置下班". Any nonzero nRet goes to ERROR_OTHERS_FINISH
					// instead.
					if (nRet == 0) {
						// 发送消息
						Message msg = new Message();
						msg.what = CommonUtil.USER_SET_WORK_STATUS_FINISH;
						msg.obj = uniComm.mHttpResponse;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
}
