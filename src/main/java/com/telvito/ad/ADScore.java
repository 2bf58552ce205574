/*
 * Awards points when an app is installed shortly after the offer wall was shown. ShowScore stamps
 * the wall-open time into the shared static jsonData and saves it to a file on external storage.
 * onReceive receives package broadcasts and hands each newly added package to JudgeApp. JudgeApp
 * checks the package's first-install time against that stamp and against a list of packages
 * already credited, then calls AddScore. InitInstall must run before JudgeApp or ShowScore can use
 * jsonData and fLog; Init runs it, starts the SDK and sets hasInit, which ShowScore requires.
 */
package com.telvito.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.telvito.webapp.CrashApplication;
import com.telvito.webapp.PClass;
import com.telvito.webapp.YSHtml;
import com.telvito.webapp.YSPoints;
import com.telvito.webapp.YSTest;
import com.weibo.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ADScore {  
	  static int    m_score = 0; //积分点数
	  static int    scoreState = 0;    
	  static boolean hasInit = false;
	  
	  static File fLog = null;
	  static String LogFileName=null;
	  /**
	   * Holds "LA", the credited package names each wrapped in '#', and keyShowWallTm, the
	   * wall-open time in ms, where 0 means no wall is pending; it is always written to fLog as a
	   * whole.
	   */
	  static JSONObject  jsonData = null;
	  static Context ctReceiver = null;
	  static String keyShowWallTm=""; 
	  
  //接收到广播后
 public static void onReceive(Context context,Intent intent) { 
	    // Broadcasts can arrive before Init, so initialisation is done lazily here to make sure
	    // jsonData and fLog exist before JudgeApp runs.
	    if ( ctReceiver==null ) {
	    	Log.d("ZRD", "ct is null###########");
	    	InitInstall(context);
	    }
	    // getDataString gives "package:name", so "package:com.x" becomes "com.x".
	    String packageName =intent.getDataString().replace("package:","");
	  	  Log.d("ZRD", intent.getAction().replace("android.intent.action.","")+" - " + packageName );
	        // Replacing a package sends PACKAGE_REMOVED and then PACKAGE_ADDED for the same name,
	        // so a match with removeApk marks an update, and an update earns nothing.
	        if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {           
	              //如果这是一个更新
	              if( packageName.equals(removeApk) ) {
						  Log.d("ZRD","91:PACKAGE_ADDED Is Update:"+packageName);
	              } else {
						  Log.d("ZRD","PACKAGE_ADDED :"+packageName);
						  JudgeApp(context,packageName, (new Date()).getTime() );
	              }		 		             		          
	        } 
	        if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
	            Log.d("ZRD","PACKAGE_REMOVED :"+packageName);
	            // Remembered so that a following PACKAGE_ADDED for this package is treated as an
	            // update.
	            removeApk = packageName;  
	        }  
	        YSTest.onReceive(context);   
 }  
 
 public static void  SaveShowWallTm(){
 	 Date curDate =  new Date();      //获取当前时间
 	 try {
		 	// Overwrites any earlier stamp with the current time. jsonData stays null until
		 	// InitInstall has run.
		 	jsonData.put(keyShowWallTm, curDate.getTime() ) ;
			Wall_WriteLog();
 	 } catch (JSONException e) {
		 e.printStackTrace();
	 } 	
 }
 
  static String removeApk="" ;  	
  public static void  InitInstall(Context context) {
	  	  if (  ctReceiver==null ) { // 防止被初始化两次
	  	  	ctReceiver = CrashApplication.getInstance().getApplicationContext();
	  	  	Log.d("ZRD","115:ctReceiver is null");
	  	  }
	  	  else Log.d("ZRD","118:ctReceiver is not null");
	  	  // The key contains this app's package name, so apps writing the same file each keep
	  	  // their own wall time.
	  	  keyShowWallTm = "SWT_"+ctReceiver.getPackageName();
			  Wall_InitLog(ctReceiver);
			  Wall_ReadLog();
			  // If no file could be read, this starts with an empty credit list and no pending
			  // wall, and creates the file.
			  if(jsonData == null ){
			  	jsonData = new JSONObject();
			  	try{
						jsonData.put("LA", "" ) ;
						jsonData.put(keyShowWallTm, 0) ;
						Wall_WriteLog();
			  	} catch (JSONException e) {
			  		 e.printStackTrace();
			  	}
			  }
		 	try{
			// The stored values are read back only to be logged.
			String strLA = jsonData.getString("LA") ;
			strLA = strLA.replace("package:","" ) ;
			long tmShowWall = jsonData.getLong( keyShowWallTm ) ;
 			Log.i("ZRD","156:LA="+strLA+";tmShowWall="+tmShowWall );			
			} catch (JSONException e) {
		 	  e.printStackTrace();
		 	} 			 
 
			Log.d("ZRD","########***57"); 
	}
		 
	/**
	 * Builds the File path only; the file itself is created by the first Wall_WriteLog.
	 */
	public static void Wall_InitLog(Context context ){
 		//初始化
 		 String strPath = Environment.getExternalStorageDirectory().getPath() + "/sys.ant.ys";
		 Log.d("ZRD","########***76.5:"+strPath);
		 File dir = new File(strPath);
		 if ( !dir.exists() ) { // 判断文件是否存在
			 // The result of mkdir is not checked; if the directory is missing, Wall_WriteLog's
			 // IOException is caught and logged.
			 dir.mkdir(); // make a directory.
		 if ( !dir.exists()) {
			 Log.d("ZRD","########***77.1");
		 }
		 }
		 strPath = strPath+"/syscfg.dat";
		 fLog = new File( strPath );
		 Log.d("ZRD","########***80:"+strPath);
	}
	
	public  static void Wall_ReadLog() {
		// The file is loaded only once, so after that the in-memory state wins over the file.
		if( jsonData== null ) {	 		 
	 		try {
				Log.i("ZRD", "131");
			 	try (FileInputStream fin = new FileInputStream( fLog )) {
			 		byte [] buffer = new byte[fin.available()];
			 		fin.read(buffer);
			 		String temp = EncodingUtils.getString(buffer, "UTF-8"); 
			 		jsonData =  new JSONObject(temp);
			 	}
			} catch ( Exception  e) {
				Log.i("ZRD", "140" );
					return ;
			}
		}	
	}
	
	public static void Wall_WriteLog() {
		String strJson = "";
		// With null jsonData an empty file is written, which the next read fails to parse.
		if ( jsonData != null ) {
			strJson = jsonData.toString();
			Log.i("jsonData=", strJson );		
		}
		
		// 写入文件
    try (FileOutputStream fos = new FileOutputStream(fLog)) {
     	fos.write(strJson.getBytes());       
     } catch (IOException e2) {
     	Log.i("WroteLog err=", e2.getMessage() );
    }
	}	
	
public static void JudgeApp ( Context context,String packageName,long curTime ) {
 try {	 
 		if( jsonData == null ) {Log.e("ZRD","215:jsonData is null"); return ;}
	 	if ( context == null  ) { Log.e("ZRD","219:context is null"); return ;}
	 	PackageInfo pi = YSHtml.Pkg_Info( packageName );
		if (pi != null ) {
			String strLabel = YSHtml.Pkg_Label(pi);
			String strLA = jsonData.getString("LA") ;
			long tmShowWall = jsonData.getLong(keyShowWallTm) ;
 			Log.i("ZRD","156:LA="+strLA+";tmShowWall="+tmShowWall );
 			// A value of 0 means the wall has not been shown since the last reset, so no install
 			// earns points.
 			if ( tmShowWall==0 ) return ;
 			
			String appTtl = context.getString(R.string.app_name); 
			long installTime = pi.firstInstallTime;
			// A firstInstallTime under 100 is treated as unset, and the current time is used
			// instead.
			if ( installTime<100 ) installTime= (new Date()).getTime() ;									
			long interval  = installTime-tmShowWall;
			// Both bounds are exclusive. Example: wall at 1,000,000 and install at 1,030,000 gives
			// 30,000, which is credited; an install at 1,003,000 gives 3,000, which is rejected.
			if ( interval>5000 && interval<600000  ) {// 安装时间在墙打开后 10 分钟以内，才认为是在安装积分
				Log.i("ZRD","is valid time" ); 
				// The '#' delimiters stop "com.a" from matching inside "#com.ab#".
				if ( strLA.indexOf("#"+packageName+"#")>=0 )  {// 是否包括
				 Log.i("ZRD","is old app" );
				 Toast.makeText(context,appTtl+":["+strLabel+"]曾经安装过，积过失败！", Toast.LENGTH_LONG).show();
				 YSHtml.Notify(appTtl+"-通知", appTtl ,"["+strLabel+"]曾经安装过，积分失败！", "AddPointsFail" );		 				 
				 return ;
				}
				// Added before AddScore so the same package is never credited twice; it is saved
				// by the Wall_WriteLog below.
				strLA=strLA+"#"+packageName+"#";
				jsonData.put("LA", strLA );
				AddScore(context,packageName) ;
				 YSHtml.Notify(appTtl+"-积分成功",appTtl, "["+strLabel+"]成功积分，点击查看！", "AddPoints" );		
				 Toast.makeText(context,appTtl+":["+strLabel+"]完成安装，积分成功！", Toast.LENGTH_LONG).show();	 
			} else {
				Log.i("ZRD","is invalid time:"+Long.toString(installTime)+"-"+Long.toString(tmShowWall) ); 
				// An install outside the window clears the stamp, so the wall must be shown again
				// before another install can be credited.
				jsonData.put(keyShowWallTm,0);
			}
			Wall_WriteLog();   //写入日志
		}
 } catch (JSONException e) {
	 e.printStackTrace();
 }
}	 
				  
 // 初始化接口
 public static void  Init( Context context ) { 
	try {
		Log.i("ZRD", "301:ADScore.Init---------------");
		InitInstall(context) ;    
	 	AppUnionSDK.getInstance(context).initSdk(); // 初始化
	 	// Only reached when both InitInstall and initSdk succeed.
	 	hasInit = true;
	} catch (Exception e) {
		Log.d("ZRD","########80");
	}
 }
 
 public static void HideFloatView(Context context){  
 }
 
 // 销毁
 public static void Destroy( Context context ) {
    Log.i("ZRD", "287：Destroy" );
	AppUnionSDK.getInstance( context).quitSdk(); //退出 
 }
 // 显示积分墙             
 public static void ShowScore(Context context) {
 	// When YSTest.onShowScore returns true, the wall is not shown and no time is stamped.
 	if (YSTest.onShowScore()) return ;
 	if ( !hasInit )  return ;
 	try {
 		Log.i("ZRD", "ShowScore 318"  );
 		YSTest.SetWebContext(context);
 		Log.i("ZRD", "ShowScore 320"  );
 		// Stamped before the wall opens so every install from it is measured from this moment.
 		SaveShowWallTm() ;
	 	AppUnionSDK.getInstance(context).showAppList(); // 显示积分墙	    	
 	} catch (Exception e){
 			Log.i("ZRD", "ShowScore Fail=" +e.getMessage() );
 	      Toast.makeText(context, "推荐墙显示失败，请稍后再试！", Toast.LENGTH_LONG).show();
 	      PClass.SendErr( context, "ADScore.java.88", "推荐墙显示失败，请稍后再试！");
 	}
 }
 
 //---------------积分观察接口---------------     
     public static void AddScore(Context context,String packageName) {         	
     	// Binds to the calling thread's Looper, so this must run on a thread that has one, such as
     	// the receiver's main thread.
     	Handler handler = new Handler();
     	String strScore = YSHtml.m_scorePerInstall;
     	// "0" means no per-install score is held in memory, so it is read from a file in the same
     	// directory.
     	if ( "0".equals(strScore) )  strScore = YSHtml.TextFile_Read("sys.ant.ys",YSHtml.File_ScorePerInstall  );	   	    
 		  YSPoints.Add(context, handler,  strScore  ,"bt",packageName);   
     }
      
  public static void UpdateScore(Context context) {   	    	
   	  
  } 	
  
  
  //---------------插屏接口   
  // 1:展示广告
  public static int ShowInterstitial(Context context) {      
      AppUnionSDK.getInstance( context).showInterstitialAd( context ); //显示插屏
          return 1;
  } 

  //检查是否加载成功
   public static int GoogleCheck(Context context) {
       return 1;
   }  
  //---------------end 插屏接口   
}
