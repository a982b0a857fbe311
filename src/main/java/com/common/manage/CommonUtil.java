/*
 * Holds app-wide settings as static fields: logging and network-check flags, time limits in
 * milliseconds, the server base address with the paths built from it, the update download
 * location, and the integer result codes. The static block picks the base address once, when the
 * class loads. It reads a "test" flag from the "user_info" preferences only if
 * MainActivity.mContext is already set. setTest and initPathUrlAPI later rebuild every derived
 * path together and store the flag. The timings work out as 300 * 1000 = 300000 ms (five minutes)
 * for a code, 70 s for a position, 60 s between fixes and 600 s for mTimeGap.
 */
package com.common.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevel.app.MainActivity;

public class CommonUtil {
	//是否开启日志
	public static boolean bLog = false; //true, false
	public static boolean bLogError = false; //true, false
	//是否开启自动检测网络
	public static boolean bCheckNetwork = false; //true, false
	//应用程序ID
	public static int mAppId;
	//验证码有效期
	public static int mTimeCode;
	//位置有效期
	public static int mTimePosition;
	//定位间隔
	public static int mTimeSpan;
	//间隔
	public static int mTimeGap;
	//短信最大发送数量
	public static int mCountSmsMax;
	//地址
	public static String pathUrl;
	/**
	 * Base for API module paths; the module name is appended, e.g. "User/GetAuthenticationStatus".
	 * This is always pathUrl + "/xgkp/api/", so it goes stale if pathUrl is changed by any route
	 * other than setTest.
	 */
	public static String pathUrlAPI;
	public static String g_download_icon_url;
	public static String g_download_code_url;
	
	//应用程序变量管理
	public static int g_pageSize = 5; 
	/**
	 * Page size for ranking lists, which load 10 rows where g_pageSize loads 5.
	 */
	public static int g_paseSizeRanking = 10;
	
	//APP更新变量管理
	public static String strPacketName = "com.peldevel.app";
	/**
	 * Folder and file name for the saved update package; pathAPP is the server address it is
	 * downloaded from.
	 */
	public static String pathSave = "/rrf/";
	public static String nameSave = "rrf.apk";
	public static String pathAPP;
	
	static {
		//应用程序ID
		mAppId = 1;
		//验证码有效期
		mTimeCode = 300 * 1000;
		//位置有效期
		mTimePosition = 70 * 1000;
		//定位间隔
		mTimeSpan = 60 * 1000;
		//间隔
		mTimeGap = 600 * 1000;
		//短信最大发送数量
		mCountSmsMax = 5;
		//地址
		pathUrl = getPathUrl();
		// pathUrl must be resolved before these lines, since each derived string copies its
		// current value once rather than reading it later.
		pathUrlAPI = pathUrl + "/xgkp/api/";
		g_download_icon_url = pathUrl + "/xgkp";
		g_download_code_url = pathUrl + "/xgkp";
		
		//APP更新变量管理
		strPacketName = "com.peldevel.app";
		pathSave = "/rrf/";
		nameSave = "rrf.apk"; 
		// With base P this becomes P + "/xgkp/app/version/rrf.apk", the same suffix that setTest
		// uses in both branches.
		pathAPP = pathUrl + "/xgkp/app/version/rrf.apk";
	}
	
	/**
	 * Only stores the flag; nothing in this class reads it.
	 */
	public static void setCheckNetwork(boolean bCheck) {
		bCheckNetwork = bCheck;
	}
	
	/**
	 * Starts from the "app.server" system property, or its default when the property is unset, and
	 * switches to the test server only when a stored "test" flag is true. When the class loads
	 * before MainActivity.mContext is set, the preference is never read and the production address
	 * is returned. initPathUrlAPI can apply the stored flag later.
	 */
	private static String getPathUrl() {
		String strPathUrl = System.getProperty("app.server", "https://app-server.example");
		if (MainActivity.mContext != null) {
			SharedPreferences sp = MainActivity.mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// A missing key counts as false, so a fresh install uses the production address.
			boolean bTest = sp.getBoolean("test", false);
			if (bTest == true) {
				strPathUrl = "https://app-server-test.example";
			}
		}
		
		return strPathUrl;
	}
	
	//测试或正式环境切换
	public static void setTest(boolean bTest, Context context) {
		// Both branches rebuild the same four derived strings from the new pathUrl so they never
		// mix servers; a new derived path has to be added to both.
		if (bTest == true) {
			pathUrl = "https://app-server-test.example";
			pathUrlAPI = pathUrl + "/xgkp/api/";
			g_download_icon_url = pathUrl + "/xgkp";
			g_download_code_url = pathUrl + "/xgkp";		
			
			//APP更新变量管理
			pathAPP = pathUrl + "/xgkp/app/version/rrf.apk";
		} else {
			// Reads the system property again instead of reusing the address chosen at class load.
			pathUrl = System.getProperty("app.server", "https://app-server.example");
			pathUrlAPI = pathUrl + "/xgkp/api/";
			g_download_icon_url = pathUrl + "/xgkp";
			g_download_code_url = pathUrl + "/xgkp";	
			
			//APP更新变量管理
			pathAPP = pathUrl + "/xgkp/app/version/rrf.apk";
		}
		// commit writes synchronously, so the flag is on disk before the method returns and the
		// next getPathUrl or initPathUrlAPI sees it.
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		sp.edit().putBoolean("test", bTest).commit();
	}
	
	//初始化CPathUrlAPI
	public static void initPathUrlAPI(Context context) {
		// Reapplies the stored flag through setTest; call it once a Context exists to correct an
		// address chosen while mContext was null. It also writes the same flag value back.
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		boolean bTest = sp.getBoolean("test", false);
		setTest(bTest, context);
	}
	
	//用户
	public static final int USER_GET_CODE_FINISH				= 100;				//获取短信验证码	
	/**
	 * Result codes are grouped by range: user 100–121, order 200–209, account 300–307, and general
	 * codes below 100. A new code should take an unused number in its group.
	 */
	public static final int USER_SET_REGISTER_FINISH			= 101;				//注册	
	public static final int USER_SET_LOGIN_FINISH				= 102;				//登录	
	public static final int USER_SET_PASSWORD_FINISH			= 103;				//设置密码	
	public static final int USER_RESET_PASSWORD_FINISH			= 104;				//重置密码
	public static final int USER_GET_INFO_FINISH				= 105;				//获取用户信息
	public static final int USER_SET_INFO_FINISH				= 106;				//更新用户信息
	public static final int USER_GET_WORK_STATUS_FINISH			= 107;				//获取工作状态
	public static final int USER_SET_WORK_STATUS_FINISH			= 108;				//更新司机工作状态
	public static final int USER_GET_WEIXIN_AUTHENTICATION_FINISH= 109;			//获取微信认证信息	
	public static final int USER_SET_WEIXIN_AUTHENTICATION_FINISH= 110;			//更新微信认证信息
	public static final int USER_GET_AUTHENTICATION_FINISH		= 111;				//获取司机实名或企业认证信息
	public static final int USER_SET_AUTHENTICATION_FINISH		= 112;				//更新司机实名或企业认证信息
	public static final int USER_GET_AUTHENTICATION_STATUS_FINISH= 113;			//获取司机实名和企业认证状态
	public static final int USER_GET_CAR_TYPE_LIST_FINISH		= 114;				//获取司机车型列表
	public static final int USER_GET_MY_PARTNER_INFO_FINISH		= 115;				//获取我的合伙人信息
	public static final int USER_GET_MY_PARTNER_LIST_FINISH		= 116;				//获取我的合伙人列表
	public static final int USER_GET_MY_LITTLE_FRIENDS_LIST_FINISH= 117;			//获取我的小伙伴列表
	public static final int USER_GET_MY_EARNINGS_LIST_FINISH	= 118;				//获取我的收益列表
	public static final int USER_GET_MY_MORE_FINISH				= 119;				//获取我的更多页面信息
	public static final int USER_GET_WEEK_RANKING_LIST_FINISH	= 120;				//获取本周司机榜（按照本周运费排列）
	public static final int USER_GET_MONTH_RANKING_LIST_FINISH	= 121;				//获取本月合伙人榜（按照本月提成收益排列）
	//账户
	public static final int ACCOUNT_GET_MY_MONEY_INFO_FINISH	= 300;				//获取账户使用情况
	public static final int ACCOUNT_GET_MY_MONEY_LIST_FINISH	= 301;				//获取账户流水
	public static final int ACCOUNT_SET_MY_OUT_FINISH			= 302;				//出账
	public static final int ACCOUNT_SET_MY_IN_FINISH			= 303;				//进账
	public static final int ACCOUNT_GET_MY_INCOME_LIST_FINISH	= 304;				//获取我的收益列表
	public static final int ACCOUNT_GET_MY_ACCOUNT_LIST_FINISH	= 305;				//获取账户流水列表（收入）
	public static final int ACCOUNT_GET_MY_PARTNER_MONEY_LIST_FINISH= 306;			//获取合伙人收益列表
	public static final int ACCOUNT_GET_MY_LITTLE_FRIENDS_MONEY_LIST_FINISH= 307;		//获取小伙伴收益列表	
	
	//订单
	public static final int ORDER_GET_LIST_FINISH				= 200;				//获取待抢和已装订单列表
	public static final int ORDER_GET_ROW_FINISH				= 201;				//查看订单详情
	public static final int ORDER_GET_STATUS_FINISH				= 202;				//获取订单当前状态
	public static final int ORDER_SET_CAPTURE_FINISH			= 203;				//抢单
	public static final int ORDER_SET_CANCEL_CAPTURE_FINISH		= 204;				//撤销订单
	public static final int ORDER_SET_FREIGHT_FINISH			= 205;				//确定运费或修改运费
	public static final int ORDER_SET_SIGN_FINISH				= 206;				//签收订单
	public static final int ORDER_GET_CODE_AT_SIGN_FINISH		= 207;				//查询签收验证码
	public static final int ORDER_GET_EVALUATION_FINISH			= 208;				//获取订单评价
	public static final int ORDER_GET_IS_CAPTURE_FINISH			= 209;				//是否在配置的区域内抢单
	
	//通用
	public static final int GET_APP_UPDATE_INFO_FINISH			= 20;				//获取应用更新信息
	public static final int UPLOAD_USER_POSITION_INFO_FINISH	= 40;				//上传用户位置信息
	public static final int UPLOAD_PICTURE_ICON_FINISH			= 41;				//上传司机头像	
	public static final int UPLOAD_PICTURE_CARD_FINISH			= 42;				//上传司机身份证	
	public static final int UPLOAD_PICTURE_CAR_FINISH			= 43;				//上传司机车辆照片
	public static final int LISTVIEW_REFRESH_DATA_FINISH		= 30;				//通知ListView刷新数据	
	public static final int LISTVIEW_LOAD_DATA_FINISH			= 31;				//ListView加载数据	
	public static final int LISTVIEW_DELETE_DATA_FINISH			= 32;				//ListView删除数据	
	public static final int LISTVIEW_NO_DATA_FINISH				= 33;				//ListView无数据
	/**
	 * 10 and 11 are the error codes, kept apart from the data codes 20–60.
	 */
	public static final int ERROR_NETWORK_FINISH				= 10;				//网络异常 
	public static final int GET_NOTIFY_LIST_FINISH				= 50;				//获取通知列表
	public static final int GET_NOTIFY_ROW_FINISH				= 51;				//查看通知详情
	public static final int SEND_EMPTY_MESSAGE_FINISH			= 60;				//发空消息
	public static final int ERROR_OTHERS_FINISH					= 11;				//其他错误
}
