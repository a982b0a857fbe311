/*
 * Shows a full-screen alert for a pushed delivery order: it wakes and unlocks the device, plays a
 * ring, loads the order and lets the courier grab it before a countdown ends. onCreate and
 * onNewIntent take the order id from the intent and call showReminder. showReminder rebinds the
 * views and mHandler, shows a waiting dialog, starts two status lookups and loads the order on a
 * worker thread. Worker threads report only by posting to mHandler, which fills the views and sets
 * up the button. The button then runs either MyCount, the grab countdown, or MyCloseCount, a
 * five-second auto close. A successful grab request opens OrderDetailsActivity.
 */
package com.peldevel.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.GetDataStatus;
import com.common.manage.GetOrderStatus;
import com.common.manage.ImageLoader;
import com.common.manage.UniComm;
import com.common.unit.OrderToAddressUnit;
import com.common.unit.OrderUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单提醒页面
 */
public class HomeCaptureActivity extends Activity {
	protected static final String TAG = "dev__OrderDetailsActivity";	
	/**
	 * Static reference set to this activity in onCreate; worker threads and the handler use it for
	 * strings, preferences, toasts and intents.
	 */
	public static Context mContext;
	private ActionBar mActionBar; 
	
	/**
	 * All view fields are assigned in initLayout, which runs again on every showReminder call.
	 */
	private ImageView ItemImage,imgItemAddressEnd1,imgItemAddressEnd2,imgItemAddressEnd3;
	private LinearLayout layout_1,layout_2,layout_31,layout_32,layout_33,layout_4,layout_5,layout_6,layout_7;
	private TextView tvItemName,tvItemLevel,tvItemNumberDiscredit,tvItemAddressStart,tvItemAddressEnd1,tvItemAddressEnd2,tvItemAddressEnd3,
	                 tvItemCod,tvItemFreight,tvItemTips,tvItemShipperDistance;
	private View view_31,view_32,view_33,view_6,view_7;
	private Button btnItemOrder,btnItemClose;
	/**
	 * Five-second close timer created by setAutoClose; showReminder and the close button cancel
	 * it.
	 */
	private MyCloseCount myCloseCount;
	
	/**
	 * Created in initLayout on the main thread; every worker thread and status path reports
	 * through it, so initLayout must run before checkStatus or getOrderInfo.
	 */
	private Handler mHandler = null; 
	/**
	 * Both flags start true and are changed only by the checkStatus callbacks; the handler reads
	 * whatever values they hold when the order data arrives.
	 */
	public boolean bIsIdentification = true; //是否已经认证
	public boolean bIsCaptureOrder = true; //是否能抢单
	/**
	 * Set when ORDER_GET_ROW_FINISH arrives; the grab click listener reads its id at click time.
	 */
	private OrderUnit unit=null;	//抢单数据类
	/**
	 * Waiting dialog from loadProgressBar; the first handler message of any kind dismisses it and
	 * clears this field.
	 */
	Dialog mDialog = null;
	/**
	 * Sent as the "version" parameter of the grab request; onCreate replaces the default with the
	 * installed version code.
	 */
	public  String strVersion = "1";
	/**
	 * Static message text shared by the worker threads; the capture-success toast reads it here,
	 * because that message carries no obj.
	 */
	private static String g_strRetMsg = "";
	/**
	 * Order id from the intent; setCapture overwrites it with the grabbed id, and it is passed on
	 * to OrderDetailsActivity.
	 */
	private String nId = "";  
	/**
	 * Replaced on every showReminder call; the player created here is released by the first call.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer(); //播放对象
	/**
	 * Disabled in onCreate and re-enabled in onDestroy, so the lock screen stays off for the
	 * activity's lifetime.
	 */
	private KeyguardLock kl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the window show over the lock screen, turn the screen on and keep it on
		// while the activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 解锁屏保
    	KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    	kl = km.newKeyguardLock("");
    	// This also disables the keyguard through KeyguardManager, on top of the window flags,
    	// until onDestroy enables it again.
    	kl.disableKeyguard();
		setContentView(R.layout.activity_home_capture);
		
		//点亮屏幕（解锁）
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    // The wake lock is acquired and released at once; ACQUIRE_CAUSES_WAKEUP turns the screen
	    // on at acquire, and FLAG_KEEP_SCREEN_ON then keeps it on.
	    if (!pm.isScreenOn())
	    {
	        WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "bright");

	        wl.acquire(); //点亮屏幕

	        wl.release(); //任务结束后释放
	    }
	    
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
	
		// Example: a version code of 12 becomes "12", which setCapture sends to the server.
		int verCode = UniComm.getVerCode(mContext);
		strVersion = Integer.toString(verCode);
		if(CommonUtil.bLog){
			Log.i(TAG, "version="+Integer.toString(verCode));
		}
		
		Intent intent = getIntent();
		// Callers must start this activity with an "id" extra. With no extras at all, getExtras()
		// returns null and this line throws.
		nId = intent.getExtras().getString("id");

		// showReminder() does a full reset: it cancels timers, binds views and the handler,
		// rings, shows the dialog, checks status and loads the order.
		showReminder(nId);	
	}

	/**
	 * Binds every view, wires the close button, hides the optional rows and creates a new Handler;
	 * showReminder calls it before any request so results land on the fresh views.
	 */
	private void initLayout()
	{
		ItemImage = (ImageView) findViewById(R.id.ItemImage);
		imgItemAddressEnd1 = (ImageView) findViewById(R.id.imgItemAddressEnd1);
		imgItemAddressEnd2 = (ImageView) findViewById(R.id.imgItemAddressEnd2);		
		imgItemAddressEnd3 = (ImageView) findViewById(R.id.imgItemAddressEnd3);		
		layout_31 = (LinearLayout) findViewById(R.id.layout_31);
		layout_32 = (LinearLayout) findViewById(R.id.layout_32);
		layout_33 = (LinearLayout) findViewById(R.id.layout_33);
		
		view_31 = (View) findViewById(R.id.view_31);
		view_32 = (View) findViewById(R.id.view_32);
		view_33 = (View) findViewById(R.id.view_33);
		
		layout_6 = (LinearLayout) findViewById(R.id.layout_6);
		view_6 = (View) findViewById(R.id.view_6);
		layout_7 = (LinearLayout) findViewById(R.id.layout_7);
		view_7 = (View) findViewById(R.id.view_7);
		
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);		
		layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);	
		tvItemName = (TextView) findViewById(R.id.tvItemName);
		tvItemLevel = (TextView) findViewById(R.id.tvItemLevel);		
		tvItemNumberDiscredit = (TextView) findViewById(R.id.tvItemNumberDiscredit);
		tvItemAddressStart = (TextView) findViewById(R.id.tvItemAddressStart);
		tvItemAddressEnd1 = (TextView) findViewById(R.id.tvItemAddressEnd1);
		tvItemAddressEnd2 = (TextView) findViewById(R.id.tvItemAddressEnd2);
		tvItemAddressEnd3 = (TextView) findViewById(R.id.tvItemAddressEnd3);
		tvItemCod = (TextView) findViewById(R.id.tvItemCod);
		tvItemFreight = (TextView) findViewById(R.id.tvItemFreight);
		tvItemTips = (TextView) findViewById(R.id.tvItemTips);
		tvItemShipperDistance = (TextView) findViewById(R.id.tvItemShipperDistance);
		btnItemOrder = (Button) findViewById(R.id.btnItemOrder);
		btnItemClose = (Button) findViewById(R.id.btnItemClose);   
		// The close button cancels both timers and stops the ring before finishing, so no
		// countdown rewrites the button or closes a later screen.
		btnItemClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mc!=null){
					mc.cancel();
				}
				if(myCloseCount!=null){
					myCloseCount.cancel();
				}
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
				
				finish();
			}
		});
		
		//隐藏第二、三地址及代收货款
		layout_32.setVisibility(View.GONE);
		layout_33.setVisibility(View.GONE);
		layout_4.setVisibility(View.GONE);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Every result, success or error, first closes the waiting dialog.
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
					mDialog = null;
				}
				// Errors carry their text in msg.obj. They are shown as a toast, and the page then
				// closes itself after five seconds.
				if ((msg.what == CommonUtil.ERROR_NETWORK_FINISH) || (msg.what == CommonUtil.ERROR_OTHERS_FINISH)) {
					String strRet = (String)msg.obj;
					if(CommonUtil.bLog){Log.i(TAG, strRet);}

					Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
					setAutoClose();
				}else if (msg.what == CommonUtil.ORDER_GET_ROW_FINISH) {
					unit = (OrderUnit)msg.obj;
					//发货人信息
					tvItemName.setText(unit.getUser_shipper_name());
					tvItemLevel.setText(unit.getUser_shipper_level());	
					
					// The no-show rate is count_renege / count_capture × 100, rounded half up to
					// two places. For example, 1 of 3 gives 33.333… and is shown as "33.33%". The
					// guard avoids dividing by zero, because an Infinity or NaN string would make
					// the BigDecimal constructor throw.
					if(unit.getCount_capture()>0){
						Double d =  (double)unit.getCount_renege()/unit.getCount_capture() *100;
						BigDecimal bd= new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP);
						tvItemNumberDiscredit.setText("爽约率:"+bd+"%");
					}else tvItemNumberDiscredit.setText("爽约率:"+"0%");
					
					//发货地
					tvItemAddressStart.setText(""+unit.getFrom_address());
		            //收货地
					ArrayList<OrderToAddressUnit> listToAddress = unit.getTo_address_info();
					// The number of destinations picks the layout. Rows are shown up to that
					// count, the last one gets icon_end and earlier ones get numbered icons. A
					// count of 0 or more than 3 falls to default and leaves the rows as initLayout
					// set them.
					int nCount = listToAddress.size();	
					switch (nCount) {
					case 1:
						layout_32.setVisibility(View.GONE);
						view_32.setVisibility(View.GONE);
						layout_33.setVisibility(View.GONE);
						view_33.setVisibility(View.GONE);
						
						imgItemAddressEnd1.setImageDrawable(getResources().getDrawable(R.drawable.icon_end));
						tvItemAddressEnd1.setText(unit.getTo_address_info().get(0).getTo_address());
						break;
					case 2:
						layout_32.setVisibility(View.VISIBLE);
						view_32.setVisibility(View.VISIBLE);
						layout_33.setVisibility(View.GONE);
						view_33.setVisibility(View.GONE);
						
						imgItemAddressEnd1.setImageDrawable(getResources().getDrawable(R.drawable.icon_end_31));
						tvItemAddressEnd1.setText(unit.getTo_address_info().get(0).getTo_address());
						
						imgItemAddressEnd2.setImageDrawable(getResources().getDrawable(R.drawable.icon_end));
						tvItemAddressEnd2.setText(unit.getTo_address_info().get(1).getTo_address());
						break;
					case 3:
						layout_32.setVisibility(View.VISIBLE);
						view_32.setVisibility(View.VISIBLE);
						layout_33.setVisibility(View.VISIBLE);
						view_33.setVisibility(View.VISIBLE);
						
						imgItemAddressEnd1.setImageDrawable(getResources().getDrawable(R.drawable.icon_end_31));
						tvItemAddressEnd1.setText(unit.getTo_address_info().get(0).getTo_address());
						
						imgItemAddressEnd2.setImageDrawable(getResources().getDrawable(R.drawable.icon_end_32));
						tvItemAddressEnd2.setText(unit.getTo_address_info().get(1).getTo_address());
						
						imgItemAddressEnd3.setImageDrawable(getResources().getDrawable(R.drawable.icon_end));
						tvItemAddressEnd3.setText(unit.getTo_address_info().get(2).getTo_address());
						break;

					default:
						break;
					}
					//代收货款
					if(unit.getCod()==0){
						layout_4.setVisibility(View.GONE);
					}else {
						layout_4.setVisibility(View.VISIBLE);
						tvItemCod.setText("代收货款："+unit.getCod()+"元");
					}
					tvItemFreight.setText("运费："+unit.getCarriage()+"元");
					//发货人打赏
					if("0".equals(unit.getTips())){
						layout_6.setVisibility(View.GONE);
						view_6.setVisibility(View.GONE);
					}else{
						layout_6.setVisibility(View.VISIBLE);
						view_6.setVisibility(View.VISIBLE);
						tvItemTips.setText("发货人打赏："+unit.getTips()+"元");
					}
					//抢单状态
					btnItemOrder.setVisibility(View.VISIBLE);
					// The checks run in order: no verification first, then an unfinished order,
					// then the order status. The first two disable the button, start the auto
					// close and show the distance row only for a paid, waiting order with a
					// distance.
					if(bIsIdentification==false){
						btnItemOrder.setClickable(false);	
						btnItemOrder.setText("亲，您还未认证" +
								"\n无法抢单");
						setAutoClose();
						btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));
						
						String status = unit.getOrder_status_desc();
						if("已支付_待接单".equals(status)){
							if(CommFunction.isNotEmpty(unit.getShippertodeliver())){
								layout_7.setVisibility(View.VISIBLE);
								view_7.setVisibility(View.VISIBLE);
								tvItemShipperDistance.setText("到收货人的距离："+unit.getShippertodeliver());
							}else{
								layout_7.setVisibility(View.GONE);
								view_7.setVisibility(View.GONE);
							}
						}
						else {
							layout_7.setVisibility(View.GONE);
							view_7.setVisibility(View.GONE);
						}
						
					}
					else if(bIsCaptureOrder==false){
						btnItemOrder.setClickable(false);	
						btnItemOrder.setText("亲，您还有未完成的订单" +
								"\n无法抢单");
						setAutoClose();
						btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));
						
						String status = unit.getOrder_status_desc();
						if("已支付_待接单".equals(status)){
							if(CommFunction.isNotEmpty(unit.getShippertodeliver())){
								layout_7.setVisibility(View.VISIBLE);
								view_7.setVisibility(View.VISIBLE);
								tvItemShipperDistance.setText("到收货人的距离："+unit.getShippertodeliver());
							}else{
								layout_7.setVisibility(View.GONE);
								view_7.setVisibility(View.GONE);
							}
						}
						else {
							layout_7.setVisibility(View.GONE);
							view_7.setVisibility(View.GONE);
						}
					}
					else{
						// Only the status "已支付_待接单" can be grabbed. Any other status shows the
						// already-taken label and starts no auto close, so the page stays until
						// the user closes it.
						String status = unit.getOrder_status_desc();
						if("已支付_待接单".equals(status))
						{
							btnItemOrder.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
							//获取时间gap_time（S）
							long gap_time = unit.getGap();
							//时间已过期								
							if(gap_time<0){
								btnItemOrder.setText("已超时");
								btnItemOrder.setClickable(false);	
								setAutoClose();
								btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));
								layout_7.setVisibility(View.GONE);
								view_7.setVisibility(View.GONE);
							}
							//超出接单时限
							else if(gap_time > CommonUtil.mTimeGap){
								btnItemOrder.setText("已超时");
								btnItemOrder.setClickable(false);	
								setAutoClose();
								btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));
								layout_7.setVisibility(View.GONE);
								view_7.setVisibility(View.GONE);
							}
							else{
								if(CommFunction.isNotEmpty(unit.getShippertodeliver())){
									layout_7.setVisibility(View.VISIBLE);
									view_7.setVisibility(View.VISIBLE);
									tvItemShipperDistance.setText("到发货人的距离："+unit.getShippertodeliver());
								}else{
									layout_7.setVisibility(View.GONE);
									view_7.setVisibility(View.GONE);
								}
								
								// For example, a gap of 30 starts a 30000 ms timer ticking every
								// 1000 ms, and the label counts down in whole seconds. mc is
								// assigned before the listener below, which cancels it on a tap.
								mc = new MyCount(gap_time * 1000,1000 ,btnItemOrder);
								mc.start();
								
								// On a tap, the ring stops, the countdown is cancelled and the
								// request is sent. The button is then disabled so the same order
								// cannot be grabbed twice while the request is running.
								btnItemOrder.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mMediaPlayer != null) {
											mMediaPlayer.stop();
										}
										mc.cancel();//cancel 此count
										
										setCapture(unit.getId());//请求抢单
										btnItemOrder.setText("抢单请求发送成功");
										btnItemOrder.setClickable(false);	
										btnItemOrder.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
									}
								});
							}
						}
						else {
							
							layout_7.setVisibility(View.GONE);
							view_7.setVisibility(View.GONE);
							
							btnItemOrder.setClickable(false);
							btnItemOrder.setText("亲，您下手慢了" +
									"\n订单已被抢");
							btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));
						}
					}
					
					//发货人头像
					String url=unit.getUser_shipper_icon();
					if(CommFunction.isEmpty(url)){
						ItemImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_send));
					}
					else{
						// A URL with "http" anywhere in it is used as is. Otherwise it is treated
						// as a relative path: for example, "a/b.png" becomes g_download_icon_url
						// followed by "a/b.png".
						int nPos = url.indexOf("http");
						if(nPos == -1){
							url = CommonUtil.g_download_icon_url + url;
						}
						ImageLoader imageLoader = new ImageLoader(mContext.getApplicationContext());				
				        imageLoader.DisplayImage(url,ItemImage); //加载图片
					}
					
				}else if (msg.what == CommonUtil.ORDER_SET_CAPTURE_FINISH) {
					// The toast shows the text setCapture stored, such as "抢单成功". The details page
					// opens with nId, which setCapture has just set to the grabbed id. The slide
					// animation is applied after finish().
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT).show();
					//抢单成功后，进入订单详情
					Intent intent = new Intent(mContext, OrderDetailsActivity.class);
					intent.putExtra("id", nId);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		};
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true only allows the menu to show.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // This stores the new intent so later getIntent() calls see it, shows the order that it
        // names, and wakes the screen.
        setIntent(intent);
        nId = intent.getExtras().getString("id");
        showReminder(nId);
    	//点亮屏幕（解锁）
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The window flags and keyguard lock set in onCreate still apply to this same instance;
        // only the screen wake is repeated here.
        if (!pm.isScreenOn())
        {
            WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "bright");

            wl.acquire(); //点亮屏幕

            wl.release(); //任务结束后释放
        }
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the keyguard disable from onCreate and releases the player created by the last
		// showReminder.
		kl.reenableKeyguard();
		mMediaPlayer.release();
		super.onDestroy();
	}

	public void showReminder(String orderid)
	{
		// Runs both on first creation and for each new intent. Cancelling the old timers first
		// stops an earlier countdown from closing the page or relabeling the button for the new
		// order.
		if(mc!=null){
			mc.cancel();
		}
		if(myCloseCount!=null){
			myCloseCount.cancel();
		}
		
		initLayout();		
		//播放声音
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		// Each call stops and releases the current player and replaces it, so a repeated
		// showReminder() does not play two rings at once.
		mMediaPlayer = MediaPlayer.create(HomeCaptureActivity.this, R.raw.xg_ring);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.start();
		
		// The dialog is shown before either request starts and stays up until the first message
		// reaches mHandler.
		loadProgressBar();
		
		///判断状态
		checkStatus();

		getOrderInfo(orderid);
	}
	
	/**
	 * 检测状态=认证状态/抢单状态
	 */
	protected void checkStatus() {		
		Boolean con = UniComm.isConnected(mContext);
		if(con == false){
			//connection=false
			g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
			Message msg = new Message();
			msg.what = CommonUtil.ERROR_NETWORK_FINISH;
			msg.obj = g_strRetMsg; //状态
			mHandler.sendMessage(msg);				
		}else{
			SharedPreferences pref = getSharedPreferences("user_info", Activity.MODE_PRIVATE);		
			// The session ticket is read from the "user_info" preferences, the same store
			// getOrderInfo and setCapture read.
			String ticket = pref.getString("ticket", ""); //会话
	        
			//读取用户的状态
	        GetDataStatus getStatus = new GetDataStatus(ticket, "0", "0");
	        getStatus.loadStatus(new GetDataStatus.StatusCallBack() {	        	
	            @Override
	            public void getStatus(int nStatus) {

	            	if(CommonUtil.bLog){Log.i(TAG, "nStatus="+Integer.toString(nStatus));}
					// state={0:未认证/1:认证,待处理/2:认证,通过/3:认证,未通过,请重新认证}
					switch (nStatus) {
					case 0:
					case 1:
					case 3:
						bIsIdentification = false;
						break;
					case 2:
						bIsIdentification = true;
						break;

					default:
						break;
					}
	            }
	        });	
	        
	        GetOrderStatus getOrderStatus = new GetOrderStatus(ticket);
	        getOrderStatus.loadStatus(new GetOrderStatus.OrderStatusCallBack() {
	        	@Override
	            public void getStatus(boolean bIsCaptureOrder) {
	        		if(CommonUtil.bLog){				
	        			if(bIsCaptureOrder)
	        			{
	        				Log.i(TAG, "bIsCaptureOrder=true,可以抢单");
	        			}else
	        			{
	        				Log.i(TAG, "bIsCaptureOrder=false,无法抢单");
	        			}	        			
	        		}	        		
					// The outer field is named explicitly because the callback parameter has the
					// same name and hides it.
					HomeCaptureActivity.this.bIsCaptureOrder =bIsCaptureOrder;	
	        	}
	        });
		}	
	}
	
	private void loadProgressBar() {
		if (mContext != null) {
			// Kept in mDialog so the handler can dismiss it when the first result arrives.
			mDialog = new Dialog(mContext, R.style.PauseDialog);
			mDialog.setContentView(R.layout.layout_dialog_waiting);
			mDialog.show(); 
		}
	}
	
    /**
     * On a worker thread, posts Order/GetOrderRow with ticket, type "0" and the order id, then
     * reads the JSON fields IsOK, Value and ErrorMessage. A valid Value is mapped by Gson to an
     * OrderUnit and posted as ORDER_GET_ROW_FINISH; every other outcome posts an error text.
     */
    protected void getOrderInfo(final String orderid) {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				g_strRetMsg = "";
				
				// The connectivity pre-check runs only when CommonUtil.bCheckNetwork is set.
				if(CommonUtil.bCheckNetwork){
					//网络连接失败
					Boolean con = UniComm.isConnected(mContext);
					if(con == false){
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg; //状态
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				SharedPreferences pref = getSharedPreferences("user_info", Activity.MODE_PRIVATE);		
				String ticket = pref.getString("ticket", ""); //会话
				
				// A missing ticket is reported under the network error code with error_5 and no
				// request is sent.
				if(CommFunction.isEmpty(ticket)){
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg; //状态
					mHandler.sendMessage(msg);
				}
				else{
		            // From here on, nRet 0 means success, -2 means a transport code of 3, and -5
		            // means a bad or negative reply.
		            int nRet = -3;
		        
		            String mod = "Order/GetOrderRow";
		            
		            List<NameValuePair> paramsList=new ArrayList<NameValuePair>(); 
		            paramsList.add(new BasicNameValuePair("ticket", ticket));
		            paramsList.add(new BasicNameValuePair("type", "0"));
		            paramsList.add(new BasicNameValuePair("id", orderid));
		            UniComm uniComm = new UniComm();
		            nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
		            
		            if (nRet == 0) {               
		                String strRet = uniComm.mHttpResponse;
		                if(CommonUtil.bLog){Log.i(TAG, strRet);}
		                try {
		                	JSONObject jsonObject=new JSONObject(strRet);
							if(!jsonObject.isNull("IsOK"))
							{
								Boolean bIsOK = jsonObject.getBoolean("IsOK");
								if(bIsOK)
								{
									g_strRetMsg = "设置成功";
									if(!jsonObject.isNull("Value")){
										// Android's getString turns a nested JSON object into its
										// text, which Gson then maps to OrderUnit.
										String strValue = jsonObject.getString("Value");
										Gson gson = new Gson ();
										Type type = new TypeToken<OrderUnit>(){}.getType();										
										OrderUnit unit = gson.fromJson(strValue, type);
										
										Message msg = mHandler.obtainMessage(CommonUtil.ORDER_GET_ROW_FINISH, unit);
										mHandler.sendMessage(msg);
									}
									else
									{
										nRet = -5;
										g_strRetMsg = getString(R.string.text_tv_error_3);
									}
								}
								else
								{
									nRet = -5;
									g_strRetMsg = "设置失败";
									if(!jsonObject.isNull("ErrorMessage")){
										String strError = jsonObject.getString("ErrorMessage");
										if(CommonUtil.bLog){Log.i(TAG, strError);}
										g_strRetMsg = strError;
									}
								}
							}
							else
							{
								nRet = -5;
								g_strRetMsg = getString(R.string.text_tv_error_3);
							}
						} catch (JSONException e) {
							nRet = -5;
							e.printStackTrace();
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}	
		            }else{
		            	// Transport code 3 becomes -2 with error_1 and is posted below. Any other
		            	// non-zero code posts the generic weak-network text at once and returns.
		            	if(nRet == 3){
		            		nRet = -2;
		            		g_strRetMsg = getString(R.string.text_tv_error_1);
		            	}else{
	            			//ANDROID LOG
		        			if(CommonUtil.bLogError){Log.e(TAG+"错误：nRet=", Integer.toString(nRet));}
		        			g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
	            			Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg; //状态
							mHandler.sendMessage(msg);
		            		return;	            	
		            	}      	
		            }		            
		            // Success has already posted 201, so only failures are reported here. A reply
		            // without IsOK, or IsOK true without Value, is a failure with error_3.
		            if(nRet!=0){
            			Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg; //状态
						mHandler.sendMessage(msg);
            		}	
				}
			}
			
		}).start();
	}
    
    /**
     * 首页抢单
     */
    protected void setCapture(final String id) {		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				g_strRetMsg = "";	
				
				if(CommonUtil.bCheckNetwork){
					//网络连接失败
					Boolean con = UniComm.isConnected(mContext);
					if(con == false){
						g_strRetMsg = "网络连接失败!";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg; //状态
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				// Reads the same "user_info" ticket, here through mContext.
				SharedPreferences pref = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);		
				String ticket = pref.getString("ticket", ""); //会话
				
				if(CommFunction.isEmpty(ticket)){
					g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg; //状态
					mHandler.sendMessage(msg);
				}
				else{
		            int nRet = -3;
		        
		            String mod = "Order/SetCapture";
		            
		            List<NameValuePair> paramsList=new ArrayList<NameValuePair>(); 
		            paramsList.add(new BasicNameValuePair("ticket", ticket));
		            paramsList.add(new BasicNameValuePair("id", id));
		            paramsList.add(new BasicNameValuePair("version", strVersion));

					if(CommonUtil.bLog){Log.i(TAG+"id=", id);}
		            
		            UniComm uniComm = new UniComm();
		            nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
		            
		            if (nRet == 0) {               
		                String strRet = uniComm.mHttpResponse;
		                if(CommonUtil.bLog){Log.i(TAG, strRet);}

		                try {
		                	JSONObject jsonObject=new JSONObject(strRet);
							if(!jsonObject.isNull("IsOK"))
							{
								Boolean bIsOK = jsonObject.getBoolean("IsOK");
								if(bIsOK)
								{
									g_strRetMsg = "设置成功";
									if(!jsonObject.isNull("Value")){
										Boolean bValue = jsonObject.getBoolean("Value");
										// A Value of true stores the grabbed id in nId for the
										// details page; false counts as a failed grab.
										if(bValue)
										{
											g_strRetMsg = "抢单成功";
											nId = id;
										}else{
											nRet = -5;
											g_strRetMsg = "抢单失败";
										}
									}
								}
								else
								{
									nRet = -5;
									g_strRetMsg = "设置失败";
									if(!jsonObject.isNull("ErrorMessage")){
										String strError = jsonObject.getString("ErrorMessage");
										if(CommonUtil.bLog){Log.i(TAG, strError);}
										g_strRetMsg = strError;
									}
								}
							}	
						} catch (JSONException e) {
							nRet = -5;
							e.printStackTrace();
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}	
		            }else{
		            	// Uses the same code mapping as getOrderInfo but with a literal
		            	// network-failure text.
		            	if(nRet == 3){
		            		nRet = -2;
		            		g_strRetMsg = "网络连接失败!";
		            	}else
		            	{ 
		            		//ANDROID LOG
		        			if(CommonUtil.bLogError){Log.e(TAG+"错误：nRet=", Integer.toString(nRet));}
		        			g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
		            		Message msg = new Message();
							msg.what = CommonUtil.ERROR_OTHERS_FINISH;
							msg.obj = g_strRetMsg; //状态
							mHandler.sendMessage(msg);
		            		return;
		            	}             	
		            }		           
		            // The success message carries no obj; the handler reads g_strRetMsg instead.
		            if((nRet==0)){
		            	Message msg = new Message();
						msg.what = CommonUtil.ORDER_SET_CAPTURE_FINISH;
						mHandler.sendMessage(msg);
						
            		}else{
            			Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg; //状态
						mHandler.sendMessage(msg);
            		}	
				}
			}			
		}).start();
	}
    
    
	/**
	 * The grab countdown. setAutoClose, showReminder, the close button and the grab click all
	 * cancel it.
	 */
	protected MyCount mc;
	/**
	 * Stops the grab countdown, then counts down 5000 ms in 1000 ms steps on the grab button. The
	 * label runs through whole seconds until onFinish closes the activity.
	 */
	private void setAutoClose() {
		if(mc!=null){
			mc.cancel();//cancel 此count
		}
		myCloseCount = new MyCloseCount(5000,1000 ,btnItemOrder);
		myCloseCount.start();
	}
	class MyCloseCount extends CountDownTimer 
	{
		int nIndex = -1;
		Button btnCount;       
	    public MyCloseCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	    
	    /**
	     * Replacing the click listener also makes a disabled button clickable again. A tap during
	     * the countdown then closes the page at once, instead of grabbing.
	     */
	    public MyCloseCount(long millisInFuture, long countDownInterval,Button btn) {
	        super(millisInFuture, countDownInterval);
	        btnCount = btn;
	        btnCount.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	    }
	    
	    public MyCloseCount(long millisInFuture, long countDownInterval,Button btn,int index) {
	        super(millisInFuture, countDownInterval);
	        btnCount = btn;
	        nIndex = index;
	    }

	    @Override  
	    public void onTick(long millisUntilFinished) {  
	    	// Integer division shows whole seconds left; for example, 3400 ms shows "3秒关闭".
	    	btnCount.setText(millisUntilFinished / 1000 + "秒关闭");
	    }  
	    @Override  
	    public void onFinish() { 	    	
	    	btnCount.setText("关闭");   
	    	// The activity closes when the countdown ends, unless a tap has already closed it.
	    	finish();
	    }  
	}
	
	/**
     * 计时时间类
     */
	@SuppressWarnings("unused")
	class MyCount extends CountDownTimer {
		/**
		 * Stays -1 for the three-argument constructor used in this activity.
		 */
		int nIndex = -1;
		Button btnCount;
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        public MyCount(long millisInFuture, long countDownInterval,Button btn) {
            super(millisInFuture, countDownInterval);
            btnCount = btn;
        }
        
        public MyCount(long millisInFuture, long countDownInterval,Button btn,int index) {
            super(millisInFuture, countDownInterval);
            btnCount = btn;
            nIndex = index;
        }

        @Override  
        public void onTick(long millisUntilFinished) {
        	// For example, 12800 ms left shows "12秒抢单".
        	btnCount.setText(millisUntilFinished / 1000 + "秒抢单");
        }  
        @Override  
        public void onFinish() { 
        	//改变状态
        	btnCount.setText("已超时");
        	//设置不可点击
        	btnCount.setClickable(false);
        	
        	// This activity's handler has no branch for this code, so the message only dismisses
        	// the waiting dialog if one is showing.
        	Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_DELETE_DATA_FINISH, nIndex);
			mHandler.sendMessage(_Msg);

			// After a timeout the page closes itself five seconds later; setAutoClose's cancel on
			// this finished timer has no further effect.
			setAutoClose();
        }  
    }
	
}
