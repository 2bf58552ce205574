/*
 * Shows a Baidu image-only banner at the bottom of the web view activity. AdvertInit runs only
 * when YSHtml.GetBanner allows banners; it fills the ad layout with a placeholder image, builds
 * the banner through BT_InitAdvertBanner and schedules one re-show a minute later. The banner
 * views and the SDK init flag are static and shared, so repeated calls start the SDK once and
 * rebuild a banner only when it is missing or hidden. SetAdvertLayoutHeight sizes the ad slot on
 * its own.
 */
package com.telvito.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.baidu.ops.appunion.sdk.banner.BaiduBanner;
import com.baidu.ops.appunion.sdk.banner.BannerType;
import com.lo.chengyugame.R;
import com.telvito.webapp.Activity_WebView;
import com.telvito.webapp.PClass;
import com.telvito.webapp.YSHtml;
import com.zrd.common.ZrdCommon;

// 显示Ｂａｎｎｅｒ广告
public class Advert {
	
  static BaiduBanner mBaiduBanner_Image =null; //定义广告变量
  static BaiduBanner mBaiduBanner_Image_Text =null; //定义广告变量
	static Context  m_ct  = null;
  private static boolean mBaiduBanner_Init= false;
  // 定时打开
  private static Handler m_timerHandler = new Handler();       
  private static Runnable timerRunnable = new Runnable() {
       public void run() {
					BT_ShowAdvertBanner();
					ZrdCommon.ZrdLog.Log("Runnable-BT_ShowAdvertBanner");
       }
	};

	// 初始化
	public static void  AdvertInit(Context ct,int id_layoutAdvert) {
		m_ct = ct;
		if ( YSHtml.GetBanner()  ) {
			SetBannerDefaultImage(ct,id_layoutAdvert);
			BT_InitAdvertBanner();
			// The runnable does not post itself again, so this is a single re-show.
			m_timerHandler.postDelayed(timerRunnable, 60000);//１分钟后再次显示广告
		}
	}  

	//设置baidu banner 高度
	public static void SetAdvertLayoutHeight( Context ct,int id_layoutAdvert) {
		// ct must be an Activity, or this cast throws.
		Activity tmpAC =	(Activity)ct;	 
		RelativeLayout adLayout=(RelativeLayout)tmpAC.findViewById(id_layoutAdvert);
		String id  = tmpAC.getString(R.string.AppID);
		// Takes the last two characters of AppID, so "xxx04" gives "04", which means no ad slot.
		// An AppID shorter than two characters throws here.
		String lastStr = id.substring( (id.length()-2));
		if( lastStr.equals("04")  )  {
			// 没有广告位置
		  PClass.SetViewHeight( adLayout, 0 );
		} else if ( !YSHtml.GetBanner() ) {
			PClass.SetViewHeight( adLayout, 0 );
		} else {	
			Display disp=tmpAC.getWindowManager().getDefaultDisplay();    
		  int ht = disp.getHeight();
		  // Screens less than 1000 high get a slot of 75 instead of 100.
		  if ( ht<1000 )  PClass.SetViewHeight(adLayout, 75 );
		  else PClass.SetViewHeight(adLayout, 100 );
		} 	
	}  

	//启动时默认显示一个图片,将来会被覆盖
	 private static void SetBannerDefaultImage(Context ct,int id_layoutAdvert) {
		 Activity tmpAC =	(Activity)ct;	 
   	 RelativeLayout layout = (RelativeLayout) tmpAC.findViewById(id_layoutAdvert);
   	  ImageView imageView = new ImageView(ct);
       imageView.setImageResource(com.weibo.android.R.drawable.image_background);
       imageView.setScaleType(ImageView.ScaleType.FIT_XY);
       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
       // A fixed id of 1 is given to the placeholder view.
       imageView.setId(1);
       imageView.setLayoutParams(layoutParams);	       	
       layout.addView(imageView);	 	
	 } 
  
  // 显示 Banner 广告
  private static void BT_ShowAdvertBanner() {
  	ZrdCommon.ZrdLog.Log("AdvertInit: 134");
 	// Only un-hides a banner that already exists; before init, this does nothing.
 	if ( mBaiduBanner_Init && mBaiduBanner_Image != null   ) {
 		if( mBaiduBanner_Image.getVisibility()==View.GONE )    {
 			ZrdCommon.ZrdLog.Log("AdvertInit: 140");
 			mBaiduBanner_Image.setVisibility(View.VISIBLE);
 		}
 	}
  }

  //隐藏 Banner 广告
   private static void BT_HideAdvertBanner() {
 	if (  mBaiduBanner_Init && mBaiduBanner_Image != null   )  {
 		if ( mBaiduBanner_Image.getVisibility() != View.GONE )  mBaiduBanner_Image.setVisibility(View.GONE);
 	}
  }

	// 初始化百度 Banner 广告
	private static void BT_InitAdvertBanner() {
		// This context must be an Activity_WebView, because it is cast to one below to add the
		// banner.
		Context tmpAC = Activity_WebView.GetWebViewContext();
	  // The flag makes the SDK start only once, however many times the banner is rebuilt.
	  if ( mBaiduBanner_Init==false ) {
	  	mBaiduBanner_Init	=true;
	  	AppUnionSDK.getInstance( tmpAC ).initSdk();
	  } 
	  
	  ZrdCommon.ZrdLog.Log("AdvertInit: 126");// Banner 不存在或已隐藏时才重新创建
		// A banner that is already showing is kept as is.
		if(mBaiduBanner_Image != null && mBaiduBanner_Image.getVisibility() != View.GONE)
			return;
		if  (mBaiduBanner_Image == null )    ZrdCommon.ZrdLog.Log("AdvertInit: 130");
		else if (mBaiduBanner_Image.getVisibility() == View.GONE)   ZrdCommon.ZrdLog.Log("AdvertInit: 134"); 
		else ZrdCommon.ZrdLog.Log("AdvertInit: 136");  		              
    // The image-and-text banner is hidden so that only the image banner shows.
    if (mBaiduBanner_Image_Text != null)
        mBaiduBanner_Image_Text.setVisibility(View.GONE); 
      
      FrameLayout.LayoutParams adParamsImgAndText = null;

      ZrdCommon.ZrdLog.Log("AdvertInit: 177");
      adParamsImgAndText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);  
      adParamsImgAndText.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;  //位置底部

      // The new banner replaces the stored reference and is added as extra content at the bottom
      // centre.
      mBaiduBanner_Image = new BaiduBanner(tmpAC);  //baidu调用SDK 初始化Banner
      mBaiduBanner_Image.setBannerType(BannerType.IMAGE_ONLY);
      ((Activity_WebView)tmpAC).addContentView(mBaiduBanner_Image, adParamsImgAndText);         
      BT_ShowAdvertBanner();           
 } 

}
