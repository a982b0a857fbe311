/*
 * Shows a user profile page: a name, two counts, a balance, several status labels, a five-star
 * rating and an avatar, with each row opening its own activity. Values are first painted from the
 * "user_info" SharedPreferences by InitUserInfo. getUserInfo then posts the stored ticket to
 * User/GetUserInfo on a worker thread and sends either a UserInfoUnit or an error string to
 * mHandler, which repaints the same views on the main thread and keeps the unit in mUserInfoUnit.
 * The two authentication rows branch on that unit once a fetch has succeeded, and on the displayed
 * label text before then. onCreateView must run before getUserInfo, because it creates mHandler
 * and sets mContext.
 */
package com.peldevel.app;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.DownImage;
import com.common.manage.UniComm;
import com.common.unit.UserInfoUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lazyLoad hook from BaseFragment is overridden below to start a server refresh. Every view
 * field is bound in onCreateView and is read afterward by the handler, InitUserInfo and setIcon.
 */
public class HomeMineFragment extends BaseFragment
{
	protected static final String TAG = "zhuang__HomeMineFragment";	
	/**
	 * Set to the host activity in onCreateView, and refreshed by getUserInfo's worker only while
	 * still attached. It is used for intents, preferences and strings, so it can keep pointing at
	 * an activity after a detach.
	 */
	private Context mContext;
    /**
     * Built with the no-argument Handler constructor inside onCreateView, so it binds to the main
     * thread's looper and replies posted from getUserInfo's worker thread touch views there. It is
     * null until onCreateView has run.
     */
    private Handler   mHandler = null;
	
	/**
	 * Avatar container whose background setIcon fills, either from a local file, a downloaded
	 * image or the default icon.
	 */
	private RelativeLayout img_home;
	private TextView tvName;
	private TextView tvInfo;
	private TextView tvBalance;
    /**
     * Tapping this header opens UserInfoActivity.
     */
    private RelativeLayout img_home1;
	/**
	 * Rows 1 to 7 each get a click listener in onCreateView. Row 5's listener is set and then
	 * disabled there.
	 */
	private LinearLayout layout_mine_1;
	private LinearLayout layout_mine_2;
	private LinearLayout layout_mine_3;
	private LinearLayout layout_mine_4;
	private LinearLayout layout_mine_5;
	private LinearLayout layout_mine_6;
	private LinearLayout layout_mine_7;
	
	/**
	 * tvWxStatus and tvUserStatus are also read back by the row 2 and row 3 listeners while
	 * mUserInfoUnit is still null, so their label texts double as state.
	 */
	private TextView tvWxStatus;
	private TextView tvUserStatus;
	private TextView tvWorkStatus;
	private TextView tvPromotionStatus;
	private TextView tvPartnerNumber;
	
	/**
	 * Filled left to right: star1 for each level reached and star2 for the rest.
	 */
	private ImageView imgItemStarLevel1;
	private ImageView imgItemStarLevel2;
	private ImageView imgItemStarLevel3;
	private ImageView imgItemStarLevel4;
	private ImageView imgItemStarLevel5;
	private Button btnSave;
	/**
	 * Never changed in this class. Every intent carries it as the "tab" extra, and the error toast
	 * compares the stored mainTab preference against this same value, 2.
	 */
	private int    mTab  = 2;
	/**
	 * Static, so every instance shares it. getUserInfo clears it at the start of each run and
	 * fills it with the text that goes into an error Message.
	 */
	private static String g_strRetMsg = "";
	
	/**
	 * File name of the local avatar that setIcon looks for under the app's external files
	 * directory.
	 */
	private static final String IMAGE_FILE_NAME = "icon.jpg";
	/**
	 * Null until the handler receives the first USER_GET_INFO_FINISH. From then on the
	 * authentication row listeners read codes from this unit instead of label text.
	 */
	private UserInfoUnit mUserInfoUnit = null;

	/**
	 * Only logs when CommonUtil.bLogError is set, then defers to the superclass. Views and
	 * listeners are not released here.
	 */
	@Override
	public void onDestroyView()
	{
		if(CommonUtil.bLogError) Log.e(TAG, "-->onDestroyView");
		super.onDestroyView();
	}


	/**
	 * Inflates the layout, binds every view, wires the row listeners, builds mHandler, then paints
	 * the avatar and the cached profile. No network request starts here; that comes from btnSave
	 * or lazyLoad.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if(CommonUtil.bLogError) Log.e(TAG, "-->onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_home_mine, container,
				false);
		// Captured before any listener, setIcon or InitUserInfo needs it.
		mContext = getActivity();
		
		layout_mine_1 = (LinearLayout) rootView.findViewById(R.id.layout_mine_1);
		layout_mine_2 = (LinearLayout) rootView.findViewById(R.id.layout_mine_2);
		layout_mine_3 = (LinearLayout) rootView.findViewById(R.id.layout_mine_3);
		layout_mine_4 = (LinearLayout) rootView.findViewById(R.id.layout_mine_4);
		layout_mine_5 = (LinearLayout) rootView.findViewById(R.id.layout_mine_5);
		layout_mine_6 = (LinearLayout) rootView.findViewById(R.id.layout_mine_6);
		layout_mine_7 = (LinearLayout) rootView.findViewById(R.id.layout_mine_7);	
		
		img_home = (RelativeLayout) rootView.findViewById(R.id.img_home);
		img_home1 = (RelativeLayout) rootView.findViewById(R.id.img_home1);
		tvName = (TextView) rootView.findViewById(R.id.tvName);
		tvInfo = (TextView) rootView.findViewById(R.id.tvInfo);
		tvBalance = (TextView) rootView.findViewById(R.id.tvBalance);
		
		
		tvWxStatus = (TextView) rootView.findViewById(R.id.tvWxStatus);
		tvUserStatus = (TextView) rootView.findViewById(R.id.tvUserStatus);
		tvWorkStatus = (TextView) rootView.findViewById(R.id.tvWorkStatus);
		tvPromotionStatus = (TextView) rootView.findViewById(R.id.tvPromotionStatus);
		tvPartnerNumber = (TextView) rootView.findViewById(R.id.tvPartnerNumber);
		
		imgItemStarLevel1  = (ImageView) rootView.findViewById(R.id.imgItemStarLevel1);
		imgItemStarLevel2  = (ImageView) rootView.findViewById(R.id.imgItemStarLevel2);
		imgItemStarLevel3  = (ImageView) rootView.findViewById(R.id.imgItemStarLevel3);
		imgItemStarLevel4  = (ImageView) rootView.findViewById(R.id.imgItemStarLevel4);
		imgItemStarLevel5  = (ImageView) rootView.findViewById(R.id.imgItemStarLevel5);
		
		btnSave = (Button)rootView.findViewById(R.id.btnSave);

		img_home1.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				// Every launch in this fragment passes mTab as "tab" and then calls
				// overridePendingTransition right after startActivity, which is what makes the
				// push-left animation apply to that launch.
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		
		layout_mine_1.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, MoneyBalanceActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		
		layout_mine_2.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				// Before any fetch, the choice rests on the label InitUserInfo painted. Only the
				// exact text written for weixin_status 1 leads to the result screen; any other
				// text, including the failure label, leads to the authentication form.
				if(mUserInfoUnit == null){
					String str = tvWxStatus.getText().toString();
					if("已认证".equals(str)){
						Intent intent = new Intent(mContext, UserAuthenticationResultActivity.class);
						intent.putExtra("tab", mTab);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);						
					}else{
						Intent intent = new Intent(mContext, UserAuthenticationNewActivity.class);
						intent.putExtra("tab", mTab);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);	
					}
				}else{
					// An empty or null status falls through and opens nothing. A non-numeric
					// status makes parseInt throw NumberFormatException inside the click.
					String strWeixin_status = mUserInfoUnit.getWeixin_status();
					if (CommFunction.isNotEmpty(strWeixin_status))
					{
						int nTemp = Integer.parseInt(strWeixin_status);
						Log.i(TAG,Integer.toString(nTemp));
						switch (nTemp)
						{
							// Codes 0, 2 and 3 (none, and the two failure codes) open the form
							// again, and 1 opens the result screen. Any other number does nothing.
							case 0:
							case 2:
							case 3:
								Intent intent = new Intent(mContext,
										UserAuthenticationNewActivity.class);
								intent.putExtra("tab", mTab);
								startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							break;

							case 1:
								Intent intent2 = new Intent(mContext,
										UserAuthenticationResultActivity.class);
								intent2.putExtra("tab", mTab);
								startActivity(intent2);
								getActivity().overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							break;

							default:
							break;
						}
					}	
				}

			}
		});
		layout_mine_3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// InitUserInfo writes this exact label both for code 0 and for an empty value, so
				// those cases open the sign-up form. Every other label (pending, passed or
				// rejected) opens the result screen.
				if(mUserInfoUnit == null){
					String str = tvUserStatus.getText().toString();
					if("未认证".equals(str)){
						Intent intent = new Intent(mContext, UserSignActivity.class);
						intent.putExtra("tab", mTab);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else{
						Intent intent = new Intent(mContext, UserSignResultActivity.class);
						intent.putExtra("tab", mTab);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}else{
					String identification_status = mUserInfoUnit.getIdentification_status();
					if (CommFunction.isNotEmpty(identification_status))
					{
						// Code 0 opens the sign-up form, and 1, 2 or 3 open the result screen.
						// Other integers do nothing, and an empty status does nothing.
						int nTemp = Integer.parseInt(identification_status);
						//int | 0:未审核|1:待审核|2:已审核|3:审核未通过
						switch (nTemp)
						{
							case 0:		
								Intent intent = new Intent(mContext, UserSignActivity.class);
								intent.putExtra("tab", mTab);
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							break;

							case 1:
							case 2:
							case 3:
								Intent intent2 = new Intent(mContext, UserSignResultActivity.class);
								intent2.putExtra("tab", mTab);
								startActivity(intent2);
								getActivity().overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							break;
							default:
							break;
						}
					}					
				}

			}
		});
		layout_mine_4.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, SetWorkActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				

			}
		});
		

		layout_mine_5.setOnClickListener(new OnClickListener()
		{	
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, UserStarLevelActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		// setOnClickListener turns clickable on, so this call must come after it to leave row 5
		// inert. Swapping the two lines would make the star row open UserStarLevelActivity on tap.
		layout_mine_5.setClickable(false);
		layout_mine_6.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
								
				
				Intent intent = new Intent(mContext, PromotionActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		
		layout_mine_7.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, PartnerInfoActivity.class);
				intent.putExtra("tab", mTab);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		
		// Tapping it only re-runs getUserInfo, which refreshes the views through mHandler.
		btnSave.setOnClickListener(new OnClickListener()
		{			
			public void onClick(View v)
			{		
				getUserInfo();		
			}
		});

	   // Runs on the main thread. Each message is either an error string (ERROR_NETWORK_FINISH or
	   // ERROR_OTHERS_FINISH) or a UserInfoUnit (USER_GET_INFO_FINISH). Other what values are
	   // ignored.
	   mHandler = new Handler(){
	    	public void handleMessage(Message msg){
	    		super.handleMessage(msg);
	    		// A reply that comes after the fragment has left its activity is dropped.
	    		if (getActivity() == null) {
	    			return;
	    		}
	    		
	    		//显示请求失败提示
	    		if(msg.what == CommonUtil.ERROR_NETWORK_FINISH||msg.what == CommonUtil.ERROR_OTHERS_FINISH){
	    			String strRet = (String) msg.obj;
	    			if(CommonUtil.bLog) Log.i(TAG,strRet);
	    			// Reads the same mainTab key that onResume logs. The toast shows only when the
	    			// stored value equals 2, and with no stored value the default 2 also lets it
	    			// show.
	    			SharedPreferences infoMainTab =getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	    			int nTab = infoMainTab.getInt("mainTab", 2);
	    			if(CommonUtil.bLog) Log.i(TAG,"onResume--nTab="+Integer.toString(nTab));
	    			if(nTab==2)
	    			Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
	    		}else if(msg.what == CommonUtil.USER_GET_INFO_FINISH){

	    			// The unit comes straight from Gson in getUserInfo. Saving it here is what
	    			// switches the row 2 and row 3 listeners to code-based routing.
	    			UserInfoUnit infoUnit = (UserInfoUnit)msg.obj;
	    			mUserInfoUnit = infoUnit;
					
					String strName = infoUnit.getName();
					if (CommFunction.isNotEmpty(strName))
					{						
						tvName.setText(strName);
					}else{
						tvName.setText("");
					}					

					// Both counts are joined into one line, with "0" used for a missing value. For
					// example, count_capture "5" and an empty count_praise give "抢单数：5个,  好评数：0个".
					String strInfo = "";
					String strCount_capture = infoUnit.getCount_capture();
					if (CommFunction.isNotEmpty(strCount_capture))
					{
						strInfo+="抢单数："+strCount_capture+"个,  ";
					}					
					else
					{
						strInfo+="抢单数："+"0个,  ";
					}		
					String strCount_praise = infoUnit.getCount_praise();
					if (CommFunction.isNotEmpty(strCount_praise))
					{
						strInfo+="好评数："+strCount_praise+"个";
					}					
					else
					{
						strInfo+="好评数："+"0个";
					}	
					tvInfo.setText(strInfo);
					
				
					// An empty balance clears the text here, whereas InitUserInfo shows "0元" for
					// the same case.
					String strBalance = infoUnit.getBalance();
					if (CommFunction.isNotEmpty(strBalance))
					{
						tvBalance.setText(strBalance+"元");
					}					
					else
					{
						tvBalance.setText("");
					}	
					
					// Holds the label for each status block in turn before it is written to its
					// TextView.
					String str = "";
					String weixin_status = infoUnit.getWeixin_status();
					if (CommFunction.isNotEmpty(weixin_status))
					{
						// Code 0 maps to the unverified label, 1 to the verified label that row 2
						// checks for, and 2 or 3 to the failure label.
						int nTemp = Integer.parseInt(weixin_status);
							switch (nTemp)
							{
								case 0:
									str = "未认证";
								break;

								case 1:
									str = "已认证";
								break;

								case 2:
								case 3:
									str = "认证失败";
								break;
							default:
								break;
							}
							tvWxStatus.setText(str);
					}
					else
					{
						tvWxStatus.setText("未认证");
					}
					
					// Uses the same code table as the row 3 listener: 0 none, 1 pending, 2 passed,
					// 3 rejected. An empty value shows the same label as 0.
					String identification_status = infoUnit.getIdentification_status();
					if (CommFunction.isNotEmpty(identification_status))
					{
						int nTemp = Integer.parseInt(identification_status);
						//int | 0:未审核|1:待审核|2:已审核|3:审核未通过
						switch (nTemp)
						{
							case 0:
								str = "未认证";
								break;
							case 1:
								str = "待认证，审核中";
								break;
							case 2:
								str = "认证通过";
								break;
							case 3:
								str = "认证未通过";
								break;
						default:
							break;
						}
						tvUserStatus.setText(str);							
					}					
					else
					{
						tvUserStatus.setText("未认证");
					}	
					
					// Code 0 and an empty value both show the on-duty label, and 1 shows off-duty.
					String work_status = infoUnit.getWork_status();
					if (CommFunction.isNotEmpty(work_status))
					{
						int nTemp = Integer.parseInt(work_status);
						//int | 上下班状态|0|0上班 1下班
						switch (nTemp)
						{
							case 0:
								str = "上班";
								break;
							case 1:
								str = "下班";
								break;
						default:
							break;
						}
						tvWorkStatus.setText(str);							
					}					
					else
					{
						tvWorkStatus.setText("上班");
					}	

					// The level arrives as a name rather than a number and is first turned into a
					// count of filled stars. For example, "ThreeStar" gives nTemp 3, so images 1
					// to 3 get star1 and images 4 and 5 get star2.
					String star_level = infoUnit.getStar_level();
					if (CommFunction.isNotEmpty(star_level))
					{
						// Stays 0 for any non-empty name outside OneStar to FiveStar, which leads
						// to the default branch below.
						int nTemp = 0;
						if("OneStar".equals(star_level)){
							nTemp = 1;
						}else if("TwoStar".equals(star_level)){
							nTemp = 2;
						}else if("ThreeStar".equals(star_level)){
							nTemp = 3;
						}else if("FourStar".equals(star_level)){
							nTemp = 4;
						}else if("FiveStar".equals(star_level)){
							nTemp = 5;
						}
						switch (nTemp)
						{
							case 1:
								imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								break;
							case 2:
								imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								break;
							case 3:
								imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								break;
							case 4:
								imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								break;

							case 5:
								imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
								break;

							// An unrecognised name leaves all five stars unfilled.
							default:
								imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
								break;
						}
												
					}					
					else
					{
						// An empty level shows three filled stars, the same picture as
						// "ThreeStar".
						imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
						imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
						imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
						imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
						imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					}	
					
					// Code 0 and an empty value both show the not-joined label, and 1 shows
					// joined.
					String promotion_status = infoUnit.getPromotion_status();
					if (CommFunction.isNotEmpty(promotion_status))
					{
						int nTemp = Integer.parseInt(promotion_status);
						//int | 0未加入推广 1已加入
						switch (nTemp)
						{
							case 0:
								str = "未加入";
								break;
							case 1:
								str = "已加入";
								break;
						default:
							break;
						}
						tvPromotionStatus.setText(str);							
					}					
					else
					{
						tvPromotionStatus.setText("未加入");
					}	

					// The partner count is shown as sent, with no unit appended, and is cleared
					// when empty.
					String count_partner = infoUnit.getCount_partner();
					if (CommFunction.isNotEmpty(count_partner))
					{
						tvPartnerNumber.setText(count_partner);						
					}					
					else
					{
						tvPartnerNumber.setText("");
					}	
					    			
	    		}		
	    		
	    		
	    	}; 
		};
		
      // Both calls write into views bound above, so they must stay after the findViewById block.
      // They only read local storage and start no request of their own.
      setIcon();
      InitUserInfo();
      return rootView;	
	}
	
	/**
	 * Reads mainTab only for logging and changes no state. The real use of that value is in the
	 * handler's error branch.
	 */
	public void onResume()
	{
		SharedPreferences infoMainTab =getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		int nTab = infoMainTab.getInt("mainTab", 2);
		if(CommonUtil.bLogError) Log.e(TAG,"onResume--nTab="+Integer.toString(nTab));
		super.onResume();
	}
	
	
	
	/**
	 * 设置头像
	 */
	protected void setIcon()
	{
		// 从SD卡获取图片
		String imageFilePathPhoto = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ mContext.getPackageName()
				+ "/files/"
				+ IMAGE_FILE_NAME;
		// The avatar path is the external storage root plus Android/data/<package>/files/ and
		// IMAGE_FILE_NAME. A local copy there takes precedence over the stored URL.
		File imageFile = new File(imageFilePathPhoto);
		// If have photo
		if (imageFile.exists())
		{
			// Decoded at full size with no sampling, then set as the container's background.
			Bitmap bm = BitmapFactory.decodeFile(imageFilePathPhoto);
			Drawable drawable = new BitmapDrawable(bm);
			img_home.setBackgroundDrawable(drawable);
		} else
		{
			// Falls back to the "icon" preference, which getUserInfo rewrites after every
			// successful fetch. That value is appended to CommonUtil.g_download_icon_url.
			String url = getActivity().getSharedPreferences("user_info",
					Context.MODE_PRIVATE).getString("icon", "");
			if (CommonUtil.bLog) Log.i(TAG, url);
			// With no stored icon, the default user drawable is shown and no download starts.
			if (CommFunction.isEmpty(url))
			{
				if (CommonUtil.bLog) Log.i(TAG, "url为空");
				img_home
						.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_user));
			}
			else
			{				
				DownImage downImage = new DownImage(CommonUtil.g_download_icon_url+url);
				// 开始加载
				downImage.loadImage(new DownImage.ImageCallBack()
				{
					public void getDrawable(Drawable drawable)
					{
						if (drawable == null)
						{
							img_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_user));
						}		
						else
						{
							img_home.setBackgroundDrawable(drawable);
						}
					}
				});
								
			}
		}
	}

	/**
	 * Paints the same views as the handler's success branch, but from the "user_info" preferences,
	 * so the page shows the last known values before any fetch completes. With a missing key it
	 * shows zero counts, "0元", the code-0 status labels and one star.
	 */
	protected void InitUserInfo()
	{
		SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String strName = userInfo.getString("name", "");
		if (CommFunction.isNotEmpty(strName))
		{
			tvName.setText(strName);
		}
		else
		{
			tvName.setText("");
		}	
		String strInfo = "";
		// Because the default is "0", the empty branch is reached only when an empty string was
		// stored under the key.
		String strCount_capture = userInfo.getString("count_capture", "0");
		if (CommFunction.isNotEmpty(strCount_capture))
		{
			strInfo+="抢单数："+strCount_capture+"个,  ";
		}					
		else
		{
			strInfo+="抢单数："+"0个,  ";
		}		
		String strCount_praise = userInfo.getString("count_praise", "0");
		if (CommFunction.isNotEmpty(strCount_praise))
		{
			strInfo+="好评数："+strCount_praise+"个";
		}					
		else
		{
			strInfo+="好评数："+"0个";
		}	
		tvInfo.setText(strInfo);
		// Missing or empty balance shows "0元" here, while the handler clears the field for the
		// same case.
		String strBalance = userInfo.getString("balance", "");
		if (CommFunction.isNotEmpty(strBalance))
		{
			tvBalance.setText(strBalance+"元");
		}					
		else
		{
			tvBalance.setText("0元");
		}	
		
		String str = "";
		// The status blocks parse the stored strings with parseInt, so a stored non-numeric value
		// throws NumberFormatException out of onCreateView.
		String weixin_status = userInfo.getString("weixin_status", "0");
		if (CommFunction.isNotEmpty(weixin_status))
		{
			int nTemp = Integer.parseInt(weixin_status);
				switch (nTemp)
				{
					case 0:
						str = "未认证";
					break;

					case 1:
						str = "已认证";
					break;

					case 2:
					case 3:
						str = "认证失败";
					break;
				default:
					break;
				}
				tvWxStatus.setText(str);
		}
		else
		{
			tvWxStatus.setText("未认证");
		}
		
		String identification_status = userInfo.getString("identification_status", "0");
		if (CommFunction.isNotEmpty(identification_status))
		{
			int nTemp = Integer.parseInt(identification_status);
			//int | 0:未审核|1:待审核|2:已审核|3:审核未通过
			switch (nTemp)
			{
				case 0:
					str = "未认证";
					break;
				case 1:
					str = "待认证，审核中";
					break;
				case 2:
					str = "认证通过";
					break;
				case 3:
					str = "认证未通过";
					break;
			default:
				break;
			}
			tvUserStatus.setText(str);							
		}					
		else
		{
			tvUserStatus.setText("未认证");
		}	
	
		String work_status = userInfo.getString("work_status", "0");
		if (CommFunction.isNotEmpty(work_status))
		{
			int nTemp = Integer.parseInt(work_status);
			//int | 上下班状态|0|0上班 1下班
			switch (nTemp)
			{
				case 0:
					str = "上班";
					break;
				case 1:
					str = "下班";
					break;
			default:
				break;
			}
			tvWorkStatus.setText(str);							
		}					
		else
		{
			tvWorkStatus.setText("上班");
		}	

		// The default "OneStar" gives one filled star when the key is absent. A stored name
		// outside the five known ones gives none, and a stored empty string gives three.
		String star_level = userInfo.getString("star_level", "OneStar");
		if (CommFunction.isNotEmpty(star_level))
		{
			int nTemp = 0;
			if("OneStar".equals(star_level)){
				nTemp = 1;
			}else if("TwoStar".equals(star_level)){
				nTemp = 2;
			}else if("ThreeStar".equals(star_level)){
				nTemp = 3;
			}else if("FourStar".equals(star_level)){
				nTemp = 4;
			}else if("FiveStar".equals(star_level)){
				nTemp = 5;
			}
			switch (nTemp)
			{
				case 1:
					imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					break;
				case 2:
					imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					break;
				case 3:
					imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					break;
				case 4:
					imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					break;

				case 5:
					imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
					break;

				default:
					imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
					break;
			}
									
		}					
		else
		{
			imgItemStarLevel1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
			imgItemStarLevel2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
			imgItemStarLevel3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star1));
			imgItemStarLevel4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
			imgItemStarLevel5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.star2));
		}	
			// Missing key reads as "0", which shows the not-joined label.
			String promotion_status = userInfo.getString("promotion_status", "0");
			if (CommFunction.isNotEmpty(promotion_status))
			{
				int nTemp = Integer.parseInt(promotion_status);
				//int | 0未加入推广 1已加入
				switch (nTemp)
				{
					case 0:
						str = "未加入";
						break;
					case 1:
						str = "已加入";
						break;
				default:
					break;
				}
				tvPromotionStatus.setText(str);							
			}					
			else
			{
				tvPromotionStatus.setText("未加入");
			}	

			// Missing key reads as "0", which is shown as-is; a stored empty string clears the
			// field.
			String count_partner = userInfo.getString("count_partner", "0");
			if (CommFunction.isNotEmpty(count_partner))
			{
				tvPartnerNumber.setText(count_partner);						
			}					
			else
			{
				tvPartnerNumber.setText("");
			}	
	}
	
	/**
	 * Runs the whole request on a new thread and reports only through mHandler, so onCreateView
	 * must have set mHandler and mContext first. Each run posts at most one message. A response
	 * that lacks IsOK, or that has IsOK true but no Value, posts none and leaves the views as they
	 * are.
	 */
	protected void getUserInfo()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Clears the shared message so that text from an earlier run never leaks into this
				// one.
				g_strRetMsg = "";
				// Kept from the last attach when the fragment has been detached since.
				if (getActivity() != null) {
					mContext = getActivity();
				}
				// The connectivity check runs only when CommonUtil.bCheckNetwork is set. When
				// offline, it posts text_tv_error_0 as ERROR_NETWORK_FINISH and stops before
				// reading the ticket.
				if (CommonUtil.bCheckNetwork)
				{
					Boolean con = UniComm.isConnected(mContext);
					if (!con)
					{
						g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	    		String ticket = userInfo.getString("ticket", "");	
	    		// Without a stored ticket, no request is made. text_tv_error_5 is posted with the
	    		// same what code used for a network failure.
	    		if(CommFunction.isEmpty(ticket) )
	    		{
					g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
				}
				else
				{
					// The ticket is the only parameter sent. From sendDataToServerUsePost, 0 means
					// a body is available in mHttpResponse, 3 gets its own message, and any other
					// value is a generic failure.
					String mod = "User/GetUserInfo";
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", ticket));
					UniComm uniComm = new UniComm();
					int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0)
					{
						String strRet = uniComm.mHttpResponse;
						if (CommonUtil.bLog) Log.i(TAG, strRet);
						try
						{
							JSONObject jsonObject = new JSONObject(strRet);
							// IsOK decides the branch. ErrorMessage is used only when IsOK is
							// false, and Value only when it is true.
							if (!jsonObject.isNull("IsOK"))
							{
								if (jsonObject.getBoolean("IsOK"))
								{				
									g_strRetMsg = "查询成功";
									if (!jsonObject.isNull("Value"))
									{
										String strValue = jsonObject.getString("Value");
										Gson gson = new Gson();
										// The anonymous TypeToken subclass carries UserInfoUnit's
										// type to Gson, which parses the JSON text that Value
										// holds.
										Type type = new TypeToken<UserInfoUnit>(){}.getType();
										UserInfoUnit unit = gson.fromJson(strValue, type);		
										// Only icon and balance are written back to preferences,
										// each with its own synchronous commit on this worker
										// thread, so the next setIcon and InitUserInfo see them.
										userInfo.edit().putString("icon", unit.getIcon()).commit();
										userInfo.edit().putString("balance", unit.getBalance()).commit();
										// The unit travels as msg.obj, and the handler casts it
										// back for USER_GET_INFO_FINISH.
										Message msg = mHandler.obtainMessage(CommonUtil.USER_GET_INFO_FINISH, unit);
										mHandler.sendMessage(msg);	
									}							
								}
								else
								{
									// Setting nRet to 1 routes this case to the shared failure
									// post below. The server's ErrorMessage replaces the generic
									// text when present.
									nRet = 1;
									g_strRetMsg = "查询失败";
									if (!jsonObject.isNull("ErrorMessage"))
									{
										String strError = jsonObject.getString("ErrorMessage");
										if (CommonUtil.bLog) Log.i(TAG, strError);
										g_strRetMsg = strError;
									}							
								}
							}
						}
						catch (JSONException e)
						{
							// Malformed JSON, or a field of the wrong type, is also reported
							// through the failure post below, using text_tv_error_3.
							nRet = 1;
							e.printStackTrace();
							// 数据异常
							g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
						}
					} else if (nRet == 3)
					{
						// Code 3 only sets the message; the nRet != 0 check below posts it.
						g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
					} else
					{
						// Any other code posts a fixed network message at once and returns, so the
						// check below is skipped for it.
						if (CommonUtil.bLogError)
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
					// Single exit for code 3, an IsOK of false and JSON failures, each posted as
					// ERROR_OTHERS_FINISH with the text left in g_strRetMsg.
					if (nRet != 0)
					{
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
	 * BaseFragment hook. It starts the same server refresh as btnSave, and the result arrives
	 * through mHandler.
	 */
	@Override
	protected void lazyLoad()
	{
		if(CommonUtil.bLogError) Log.e(TAG, "-->lazyLoad");
		
		
		getUserInfo();	
		
	}

}
