/*
 * Shows a share image and sends a web-page link card to WeChat, either to a single chat or to the
 * timeline. onCreate picks the image source in a fixed order: a local file under the app's
 * external files path, then a remote image named in the user_info preferences, then a bundled
 * drawable. The two buttons that get click listeners both lead into wechatShare, which reads the
 * link from the same preferences and builds the request. savePhoto writes what the image view
 * currently shows to that same local path, which is the file onCreate checks first.
 */
package com.peldevel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareNewActivity extends CommActionBarActivity {
	protected static final String TAG = "zhuang__ShareNewActivity";
	private Context mContext;
	private Button btnWxFriends;
	private Button btnWxFriendsCircle;
	private Button btnQqFriends;
	private ImageView imgPhoto; 
	/**
	 * The file name is appended to the app's external files directory, and both the read in
	 * onCreate and the write in savePhoto use the resulting path.
	 */
	private static final String IMAGE_FILE_NAME = "code.jpg";
	private String imageFilePathPhoto;
	private Handler mHandler = null;
	private static String g_strRetMsg = "";	
	/**
	 * The API object is created when the activity is constructed, and wechatShare registers the
	 * app id on it again before every send.
	 */
	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_new);
		
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		
		btnWxFriends = (Button)findViewById(R.id.btnWxFriends);
		btnWxFriendsCircle = (Button)findViewById(R.id.btnWxFriendsCircle);
		btnQqFriends = (Button)findViewById(R.id.btnQqFriends);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		
		// For example, this gives <external root>/Android/data/<package name>/files/code.jpg, and
		// savePhoto writes back to the same string.
		imageFilePathPhoto = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Android/data/"
				+ mContext.getPackageName() + "/files/" + IMAGE_FILE_NAME;
		File file = new File(imageFilePathPhoto); 
    	if(file.exists()) { 
    		Bitmap bm = BitmapFactory.decodeFile(imageFilePathPhoto);
    		imgPhoto.setImageBitmap(bm); 
    	}
    	else {
    		// referrer_qrcode holds a name that is appended to CommonUtil.g_download_code_url; an
    		// empty value means no remote image exists, so the bundled icon is shown.
    		String temp = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE).getString("referrer_qrcode", "");    		
    		if(CommFunction.isEmpty(temp)) {
    			imgPhoto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_share));        			
    		}
    		else {
    			ImageLoader imageLoader = new ImageLoader(mContext.getApplicationContext());
    			imageLoader.DisplayImage(CommonUtil.g_download_code_url + temp, imgPhoto);        			
    		}	    		     		
    	}		
		
		btnWxFriends.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				// count_sms is set to 1 only when sharing to a chat, not when sharing to the
				// timeline.
				userInfo.edit().putInt("count_sms", 1).commit();				
				
				// Flag 0 selects the chat session scene in wechatShare.
				wechatShare(0);
			}
		});
		
		btnWxFriendsCircle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Any flag other than 0 selects the timeline scene.
				wechatShare(1);				
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		// referrer_url falls back to a fixed registration page when it is missing or empty.
		String url = getSharedPreferences("user_info",Context.MODE_PRIVATE).getString("referrer_url", "");
		if(CommFunction.isEmpty(url)) {
			url = "http://www.share.example/xgkp/PCWeb/Login/QRRegist";
		}		
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "小哥快跑";
		msg.description = "时间自由，财务自由！\n小哥快跑，赚钱神器！\n";
		try {
			// If decoding or scaling fails, the exception is printed and the message is still
			// sent, just without a thumbnail.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			// The logo is scaled to a 150x150 thumbnail, and the full-size bitmap is then
			// recycled.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.setThumbImage(thumbBmp);		
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = (flag == 0) ?
		SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.sendReq(req);
	}
	

	/**
	 * Copies the image view's drawing cache into a new bitmap and writes it as a PNG to
	 * imageFilePathPhoto; if the output file cannot be opened, it returns without writing
	 * anything.
	 */
	protected void savePhoto()
	{
		imgPhoto.setDrawingCacheEnabled(true);
		//获得内置缓存中的Bitmap
		Bitmap obmp = Bitmap.createBitmap(imgPhoto.getDrawingCache());
		imgPhoto.setDrawingCacheEnabled(false);
		if(obmp!=null) {
			FileOutputStream m_fileOutPutStream = null;
			String filepath  = imageFilePathPhoto;
			try {
				m_fileOutPutStream = new FileOutputStream(filepath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Opening fails when the directory is missing or not writable, and the
			// FileNotFoundException is only printed.
			if (m_fileOutPutStream == null) {
				return;
			}
			obmp.compress(Bitmap.CompressFormat.PNG, 100, m_fileOutPutStream);
			//刷新，使内容立即生效 
			try {
				m_fileOutPutStream.flush();			
				m_fileOutPutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}		
	}
}
