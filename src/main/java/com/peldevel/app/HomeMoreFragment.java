/*
 * Shows the "more" page of the home screen: the user's weekly and monthly ranks, a new-message
 * badge, the version label with an update marker, entries that open other activities, and a logout
 * button. onCreateView binds the views, builds mHandler and fills the page from values cached in
 * the "user_info" SharedPreferences. lazyLoad then starts two worker threads, getMoreInfo and
 * updateMyApp. Each thread posts a request to the server and sends its result to mHandler as a
 * Message. The handler runs on the main thread, updates the views and writes fresh values back to
 * the same preferences. The static new* fields carry the last update reply from the handler to
 * doNewVersionUpdate.
 */
package com.peldevel.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.UniComm;
import com.common.manage.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMoreFragment extends BaseFragment
{
	protected static final String TAG = "dev__HomeMoreFragment";
	private LinearLayout  layout_more_1;
	private LinearLayout  layout_more_2;
	private LinearLayout  layout_more_3;
	private LinearLayout  layout_more_4;
	private LinearLayout  layout_more_5;
	private LinearLayout  layout_more_6;
	private LinearLayout  layout_more_7;
	private LinearLayout  layout_more_8;
	private LinearLayout  layout_more_9;
	private ImageView imgNotify;
	private ImageView imgVersion;
	private Button btnExit;
	
	private TextView tvVersion;
	private TextView tvWeek;
	private TextView tvMonth;
	private Context mContext = null;
	/**
	 * Static, so both worker threads of every instance share it. Each thread writes its outcome
	 * text here and then copies it into msg.obj before sending.
	 */
	private static String g_strRetMsg = "";
	private Handler mHandler = null;
	private String strWeek;
	private String strMonth;
	/**
	 * Sent as the "tab" extra to every activity opened from this page. Nothing in this class
	 * changes it.
	 */
	private int mTab=3;
	/**
	 * Stays true until the first update reply is handled, or until onCreateView finds a stored
	 * "isUpdate" flag. While it is true, a reply only marks the version. Once it is false, a reply
	 * also shows a dialog.
	 */
	private boolean bFrist = true;
	
	/**
	 * The four static new* fields are filled by the handler from the "Value" object of an update
	 * reply. doNewVersionUpdate reads them when it builds its dialog text.
	 */
	public static String newVerName = "";	//新版本名称
	public static int newVerCode = -1;		//新版本Code
	public static String newDesc = "";		//更新内容
	public static String newUrl = "";		//下载地址
	public static int mAppId = 1;
	/**
	 * Static result of the last send made by updateMyApp's thread. It is forced to 1 when the
	 * server refuses the request or the reply cannot be parsed.
	 */
	public static int mRet = -1;
	
	/**
	 * Replaced with a new instance on each doNewVersionUpdate call.
	 */
	private UpdateManager mUpdateManager;
	
	@Override
	public void onDestroyView()
	{
		if(CommonUtil.bLogError) Log.e(TAG, "-->onDestroyView");
		super.onDestroyView();
	}
	
	/**
	 * Binds views, wires click targets and creates mHandler, then restores the update marker and
	 * the cached ranks. It makes no network call; the requests start later from lazyLoad.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		if(CommonUtil.bLogError) Log.e(TAG, "-->onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_home_more, container, false);
		mContext = getActivity();

		layout_more_1 = (LinearLayout)rootView.findViewById(R.id.layout_more_1);
		layout_more_2 = (LinearLayout)rootView.findViewById(R.id.layout_more_2);
		layout_more_3 = (LinearLayout)rootView.findViewById(R.id.layout_more_3);
		layout_more_4 = (LinearLayout)rootView.findViewById(R.id.layout_more_4);
		layout_more_5 = (LinearLayout)rootView.findViewById(R.id.layout_more_5);
		layout_more_6 = (LinearLayout)rootView.findViewById(R.id.layout_more_6);
		layout_more_7 = (LinearLayout)rootView.findViewById(R.id.layout_more_7);
		layout_more_8 = (LinearLayout)rootView.findViewById(R.id.layout_more_8);
		layout_more_9 = (LinearLayout)rootView.findViewById(R.id.layout_more_9);
		
		imgNotify = (ImageView)rootView.findViewById(R.id.imgNotify);
		imgVersion = (ImageView)rootView.findViewById(R.id.imgVersion);
		tvWeek = (TextView)rootView.findViewById(R.id.tvWeek);
		tvMonth = (TextView)rootView.findViewById(R.id.tvMonth);
		tvVersion = (TextView)rootView.findViewById(R.id.tvVersion);
		
		btnExit = (Button)rootView.findViewById(R.id.btnExit);
		
		// The label starts with the installed version name. The handler may overwrite it with the
		// newer version name from the server.
		String verName = "V"+UniComm.getVerName(mContext);
		tvVersion.setText(verName);
		imgVersion.setVisibility(View.GONE);
		imgNotify.setVisibility(View.GONE);

		layout_more_7.setVisibility(View.GONE);
		
		//周榜
		layout_more_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// strWeek is the text currently shown, either a number or the not-ranked label, so
				// the ranking screen receives display text rather than the raw int.
				Intent intent = new Intent(mContext, WeekRankingListActivity.class);
				intent.putExtra("tab", mTab);
				intent.putExtra("ranking", strWeek);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		//月榜
		layout_more_2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MonthRankingListActivity.class);
				intent.putExtra("tab", mTab);
				intent.putExtra("ranking", strMonth);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		//最新消息
		layout_more_3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, NotifyListActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		//服务条款
		layout_more_4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ServiceTermsActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		//帮助中心
		layout_more_8.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, HelpActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		//软件升级
		layout_more_5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, AppUpdateActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		//关于
		layout_more_6.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, AboutActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		//退出
		btnExit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				// Logout goes through a confirm dialog; only the positive button clears anything.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("退出登录");
				builder.setMessage("确定要退出登录吗?")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int which) 
							{
								//清除登录信息
								SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
								// Each key gets its own edit and synchronous commit. The int ranks
								// and notify flag are reset to 0, so InitMoreInfo shows the
								// not-ranked label and no badge next time. An empty "ticket" makes
								// getMoreInfo stop before sending.
								userInfo.edit().putString("ticket","").commit();
								userInfo.edit().putString("username","").commit();
								userInfo.edit().putString("password","").commit();
								userInfo.edit().putString("name","").commit();
								userInfo.edit().putString("phone","").commit();
								userInfo.edit().putString("icon","").commit();
								userInfo.edit().putString("sex","").commit();
								userInfo.edit().putString("balance","").commit();
								userInfo.edit().putString("count_capture","").commit();
								userInfo.edit().putString("count_praise","").commit();
								userInfo.edit().putString("weixin_status","").commit();
								userInfo.edit().putString("identification_status","").commit();
								userInfo.edit().putString("work_status","").commit();
								userInfo.edit().putString("car_type","").commit();
								userInfo.edit().putString("star_level","").commit();
								userInfo.edit().putString("promotion_status","").commit();
								userInfo.edit().putString("count_partner","").commit();
								userInfo.edit().putString("referrer_phone","").commit();
								userInfo.edit().putString("referrer_url","").commit();
								userInfo.edit().putString("referrer_qrcode","").commit();
								userInfo.edit().putInt("ranking_list_week",0).commit();
								userInfo.edit().putInt("ranking_list_month",0).commit();
								userInfo.edit().putInt("hava_new_notify",0).commit();
								userInfo.edit().putString("tags","").commit();
								userInfo.edit().putBoolean("bLogin", false).commit();
								
								//删除可能存在的文件
								String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"+mContext.getPackageName()+"/files/";
								deleteFolderFile(strPath, false);
								
								ExitApplication.getInstance().exit();
							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int which) 
							{
								dialog.cancel();
							}
						});
				Dialog dialog = builder.create();
				dialog.show();
			}
		});
		
		//内部变量初始化
		mHandler = new Handler(){		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that comes after the fragment has left its activity is dropped.
				if (getActivity() == null) {
					return;
				}
				// Both failure codes carry their text in msg.obj. The toast appears only when the
				// saved "mainTab" is 3, the same number this page passes as its tab; a missing
				// value counts as 3.
				if((msg.what == CommonUtil.ERROR_NETWORK_FINISH)||(msg.what == CommonUtil.ERROR_OTHERS_FINISH))
				{
					//通过Message对象获取到在子线程中如果处理数据失败了则提示用户请检查网络
					String strRet = (String) msg.obj;
					if(CommonUtil.bLog) Log.i(TAG, strRet);
					int nTab = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("mainTab", 3);
					if(CommonUtil.bLog) Log.i(TAG, "onResume--nTab="+Integer.toString(nTab));
					if(nTab == 3)
					{
						Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
					}
				}
				else if(msg.what == CommonUtil.GET_APP_UPDATE_INFO_FINISH)
				{
					//版本信息查询结果
					String strRet = (String) msg.obj;
					if(CommonUtil.bLog) Log.i(TAG, strRet);
					
					try {
						// The reply is expected as {"IsOK":bool, "Value":{verCode, verName,
						// verDesc, verUrl}} or with an "ErrorMessage". If "IsOK" is absent,
						// nothing happens. A missing field throws JSONException, which is caught
						// below; any static fields already assigned keep their new values.
						JSONObject jsonObject = new JSONObject(strRet);
						if(!jsonObject.isNull("IsOK")){
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if(bIsOK)
							{
								if(!jsonObject.isNull("Value")){
									JSONObject tempJson = jsonObject.getJSONObject("Value");
									newVerCode = tempJson.getInt("verCode");
									newVerName = tempJson.getString("verName");
									newDesc = tempJson.getString("verDesc");
									newUrl = tempJson.getString("verUrl");
									int verCode = UniComm.getVerCode(mContext);
									
									// Example with installed verCode 5. On the first reply, server
									// verCode 6 sets the label to "V"+newVerName and shows the
									// marker, while 5 or lower hides the marker. On later replies,
									// 6 stores isUpdate with the version details and opens the
									// update dialog, while 5 stores isUpdate false and shows the
									// up-to-date dialog.
									if(bFrist){
										bFrist = false;
										if(newVerCode > verCode){// 版本不一致，提醒用户更新
											tvVersion.setText("V"+newVerName);
											imgVersion.setVisibility(View.VISIBLE);
										}else{
											imgVersion.setVisibility(View.GONE);
										}	
									}else{
										if(newVerCode > verCode){// 版本不一致，提醒用户更新
											tvVersion.setText("V"+newVerName);
											//存储升级标志，显示提醒标题
											SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
											userInfo.edit().putBoolean("isUpdate",true).commit();
											userInfo.edit().putInt("verCode",newVerCode).commit();
											userInfo.edit().putString("verName",newVerName).commit();
											userInfo.edit().putString("verDesc",newDesc).commit();
											userInfo.edit().putString("verUrl",newUrl).commit();//下载地址
											doNewVersionUpdate();
										}else{
											SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
											userInfo.edit().putBoolean("isUpdate",false).commit();
											imgVersion.setVisibility(View.GONE);
											notNewVersionUpdate();
										}
									}
									
								}
							}else
							{
								if(!jsonObject.isNull("ErrorMessage")){
									String strError = jsonObject.getString("ErrorMessage");
									if(CommonUtil.bLog) Log.i(TAG, strError);
									Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(msg.what == CommonUtil.USER_GET_MY_MORE_FINISH)
				{
					//排名及消息查询结果
					String strRet = (String) msg.obj;
					if(CommonUtil.bLog) Log.i(TAG, strRet);
					
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						if(!jsonObject.isNull("IsOK")){
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if(bIsOK)
							{
								if(!jsonObject.isNull("Value")){
									JSONObject tempJson = jsonObject.getJSONObject("Value");
									// Ranks and the notify flag are stored so that InitMoreInfo
									// can show them when the view is next built, before any new
									// reply arrives.
									int nWeek =  tempJson.getInt("ranking_list_week");
									int nMonth =  tempJson.getInt("ranking_list_month");
									int nNotify =  tempJson.getInt("hava_new_notify");
									
									SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
									userInfo.edit().putInt("ranking_list_week",nWeek).commit();
									userInfo.edit().putInt("ranking_list_month",nMonth).commit();
									userInfo.edit().putInt("hava_new_notify",nNotify).commit();
									
									// A rank of 0 or above 100 shows the not-ranked label. For
									// example, 37 shows "37", and both 0 and 150 show the label.
									// The same rule is kept in InitMoreInfo so cached and fresh
									// values look alike.
									if((nWeek > 100)||(nWeek == 0))
										strWeek = "未上榜";
									else
										strWeek = Integer.toString(nWeek);									
									tvWeek.setText(strWeek);
									if((nMonth > 100)||(nMonth == 0))
										strMonth = "未上榜";
									else
										strMonth = Integer.toString(nMonth);
									tvMonth.setText(strMonth);
									
									// Any non-zero value shows the badge.
									if(nNotify == 0)
										imgNotify.setVisibility(View.GONE);
									else
										imgNotify.setVisibility(View.VISIBLE);
								}
							}else
							{
								if(!jsonObject.isNull("ErrorMessage")){
									String strError = jsonObject.getString("ErrorMessage");
									if(CommonUtil.bLog) Log.i(TAG, strError);
									Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		// Restores the marker from the flag a later update reply stored. Setting bFrist to false
		// here means the next update reply goes straight to the dialog branch.
		boolean bUpdate = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isUpdate", false);
		if(bUpdate){
			bFrist = false;
			imgVersion.setVisibility(View.VISIBLE);
		}else{
			imgVersion.setVisibility(View.GONE);
		}
		
		// Fills the page from cached values. The views must already be bound, which is why this
		// runs last.
		InitMoreInfo();
		
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		// Only reads and logs the saved "mainTab"; nothing on the page changes here.
		int nTab = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("mainTab", 3);
		if(CommonUtil.bLogError) Log.e(TAG, "onResume--nTab="+Integer.toString(nTab));
		
		super.onResume();
	}
	
	/**
	 * Missing keys default to 0, which gives the not-ranked label for both ranks and a hidden
	 * badge, the same result as just after logout.
	 */
	protected void InitMoreInfo(){
		SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		int nWeek = userInfo.getInt("ranking_list_week",0);
		int nMonth = userInfo.getInt("ranking_list_month",0);
		int nNotify = userInfo.getInt("hava_new_notify",0);
		
		if((nWeek > 100)||(nWeek == 0))
			strWeek = "未上榜";
		else
			strWeek = Integer.toString(nWeek);									
		tvWeek.setText(strWeek);
		if((nMonth > 100)||(nMonth == 0))
			strMonth = "未上榜";
		else
			strMonth = Integer.toString(nMonth);
		tvMonth.setText(strMonth);
		
		if(nNotify == 0)
			imgNotify.setVisibility(View.GONE);
		else
			imgNotify.setVisibility(View.VISIBLE);
	}
	//根据路径删除指定的目录或文件，无论存在与否
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {// 处理目录
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						file.delete();
					} else {// 目录
						// A folder is deleted only when it is empty after its children were
						// handled. A child that failed to delete keeps its parent folder in place.
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the version check on a new thread, because network work cannot run on the main thread.
	 * It always ends by sending exactly one Message to mHandler, or returns after sending one.
	 */
	protected void updateMyApp(){
		new Thread(new Runnable(){
			@Override
            public void run() {
				// The connectivity check is skipped entirely unless CommonUtil.bCheckNetwork is
				// set.
				if(CommonUtil.bCheckNetwork)
				{
					Boolean con = UniComm.isConnected(mContext);
					if(!con)
					{
						//android 中的ui操作是子线程不允许被访问的 通过handler处理
						//若断网或者服务器端返回异常提示用户检查网络设置。
						g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return ;
					}
				}
				
				mRet = 0;
				String mod= "AppVersion/GetVerifyCode";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				
				// The request carries CommonUtil.mAppId, not this class's own mAppId field.
				paramsList.add(new BasicNameValuePair("appId",Integer.toString(CommonUtil.mAppId)));
				
				//向服务端发送请求，获取返回值
				UniComm uniComm = new UniComm();
				mRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				// A send result of 0 means the body is in uniComm.mHttpResponse. IsOK true leaves
				// mRet at 0. IsOK false, or a body that is not JSON, sets mRet to 1 with an error
				// text. A body without "IsOK" also leaves mRet at 0, so it is forwarded for the
				// handler to parse.
				if(mRet == 0)
				{
					String strRet = uniComm.mHttpResponse;
					if(CommonUtil.bLog) Log.i(TAG, strRet);
					
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						if(!jsonObject.isNull("IsOK")){
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if(bIsOK)
							{
								g_strRetMsg = "";
							}else
							{
								mRet = 1;
								g_strRetMsg = "";
								if(!jsonObject.isNull("ErrorMessage")){
									String strError = jsonObject.getString("ErrorMessage");
									if(CommonUtil.bLog) Log.i(TAG, strError);
									g_strRetMsg = strError;
								}
							}
						}
					} catch (JSONException e) {
						mRet = 1;
						e.printStackTrace();
						g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
					}
				}else
				{
					// A result of 3 only sets text_tv_error_1 and falls through to the final send
					// as ERROR_OTHERS_FINISH. Any other non-zero result sends the fixed text at
					// once and returns.
					if(mRet == 3)
						g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
					else
					{
						if(CommonUtil.bLogError) Log.e(TAG+"错误：nRet=", Integer.toString(mRet));
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return ;
					}
				}
				
				// On success the raw body is forwarded, not g_strRetMsg, and the handler parses it
				// again.
				if(mRet == 0)
				{
					Message msg = new Message();
                    msg.what = CommonUtil.GET_APP_UPDATE_INFO_FINISH;
                    msg.obj = uniComm.mHttpResponse;
                    mHandler.sendMessage(msg);
				}else
				{
					//通过Message对象获取到在子线程中如果处理数据失败了则提示用户请检查网络
					Message msg = new Message();
                    msg.what = CommonUtil.ERROR_OTHERS_FINISH;
                    msg.obj = g_strRetMsg;
                    mHandler.sendMessage(msg);
				}
            }
        }).start();
	}
	
	/**
	 * Shown only from the handler's later-reply branch, when the server's verCode is not above the
	 * installed one.
	 */
	public void notNewVersionUpdate(){
		//获取当前软件版本
		String verName = UniComm.getVerName(mContext);
		
		StringBuffer sb = new StringBuffer();
		sb.append("当前软件已是最新版本(");
		sb.append(verName);
		sb.append(")");
		Dialog dialog = new AlertDialog.Builder(getActivity())
		.setTitle("软件更新")
		.setMessage(sb.toString())
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.create();// 创建
		// 显示对话框
		dialog.show();
	}
	
	/**
	 * Builds the prompt from the static new* fields, so it must run after the handler has assigned
	 * them. It sets "bShow" true and "bLogin" false in preferences before passing the text and
	 * download URL to UpdateManager.checkUpdateInfo.
	 */
	public void doNewVersionUpdate(){
		String verName = UniComm.getVerName(mContext);
		
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append("\n");
		sb.append("发现新版本：");
		sb.append(newVerName);
		sb.append("\n");
		sb.append("更新内容：");
		sb.append(newDesc);
		sb.append("\n说明：如果不更新，可能无法使用新增加的功能！");
		sb.append("\n是否更新?");
        String strUpdate = sb.toString();
        String strUrl = newUrl;
        Context context	= getActivity();
        SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		userInfo.edit().putBoolean("bShow",true).commit();//对话框显示图标设置
		userInfo.edit().putBoolean("bLogin", false).commit();//登录信息设置
        
        mUpdateManager = new UpdateManager(getActivity());
		// 检查软件更新
		mUpdateManager.checkUpdateInfo(context,strUpdate,strUrl);            
	}
	
	/**
	 * Same thread-and-Message pattern as updateMyApp, with one difference: the request needs the
	 * stored login ticket, and a successful reply is sent as USER_GET_MY_MORE_FINISH.
	 */
	protected void getMoreInfo(){

		//耗时操作，在子线程中执行
		new Thread(new Runnable(){
			@Override
            public void run() {
				g_strRetMsg = "";
				// mContext is reassigned here on the worker thread from getActivity, and kept from
				// the last attach when the fragment has been detached since.
				if (getActivity() != null) {
					mContext = getActivity();
				}
				
				if(CommonUtil.bCheckNetwork)
				{
					// Uses mContext as just refreshed above. When the fragment is detached, this
					// falls back to the context from the last attach.
					Boolean con = UniComm.isConnected(mContext);
					if(!con)
					{
						//android 中的ui操作是子线程不允许被访问的 通过handler处理
						//若断网或者服务器端返回异常提示用户检查网络设置。
						g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return ;
					}
				}
				
				String ticket = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ticket", "");
				// When CommFunction.isEmpty reports the ticket empty, no request is sent. The
				// text_tv_error_5 message goes out under the network-error code, so it reaches the
				// same toast branch.
				if(CommFunction.isEmpty(ticket)){
					g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
							
				String mod= "User/GetMoreInfo";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("ticket",ticket));
				
				//向服务端发送请求，获取返回值
				UniComm uniComm = new UniComm();
				int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if(nRet == 0)
				{
					String strRet = uniComm.mHttpResponse;
					if(CommonUtil.bLog) Log.i(TAG, strRet);
					
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						if(!jsonObject.isNull("IsOK")){
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if(bIsOK)
							{
								// This success text is not shown, because the success Message
								// carries the raw body instead.
								g_strRetMsg = "查询成功";
							}else
							{
								nRet = 1;
								g_strRetMsg = "查询失败";
								if(!jsonObject.isNull("ErrorMessage")){
									String strError = jsonObject.getString("ErrorMessage");
									if(CommonUtil.bLog) Log.i(TAG, strError);
									g_strRetMsg = strError;
								}
							}
						}
					} catch (JSONException e) {
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
					}
				}else
				{
					// Same split as in updateMyApp. Result 3 falls through to the final
					// ERROR_OTHERS_FINISH send, and other failures send the fixed text and return
					// at once.
					if(nRet == 3)
						g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
					else
					{
						if(CommonUtil.bLogError) Log.e(TAG+"错误：nRet=", Integer.toString(nRet));
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return ;
					}
				}
				
				if(nRet == 0)
				{
					Message msg = new Message();
                    msg.what = CommonUtil.USER_GET_MY_MORE_FINISH;
                    msg.obj = uniComm.mHttpResponse;
                    mHandler.sendMessage(msg);
				}else
				{
					//通过Message对象获取到在子线程中如果处理数据失败了则提示用户请检查网络
					Message msg = new Message();
                    msg.what = CommonUtil.ERROR_OTHERS_FINISH;
                    msg.obj = g_strRetMsg;
                    mHandler.sendMessage(msg);
				}
            }
        }).start();
	} 

	/**
	 * Starts both requests together on separate threads, so their replies may arrive in either
	 * order. Each reply has its own what code and takes its own handler branch, but both threads
	 * write the shared static g_strRetMsg.
	 */
	@Override
	protected void lazyLoad() {
		if(CommonUtil.bLogError) Log.e(TAG, "-->lazyLoad");
		getMoreInfo();
		updateMyApp();
	}
}
