/*
 * Gathers helpers for the web app: a channel-specific unzip of a test archive, starting another
 * package or the store page, installing an APK, logging installed packages, running services and
 * processes, and ending the process. It also tracks the web context through the marker file
 * sysrun.dat on external storage: SetWebContext writes the context's string, ClearWebContext
 * writes "null", and CheckWebContext exits the process when the previous value was not "null".
 * LogContent caches the last written value so an identical write skips the file. onWebViewStop and
 * onShowScore always return false and onReceive does nothing.
 */
package com.telvito.webapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.lo.chengyugame.R;
import com.zrd.common.ZrdCommon;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class YSTest {
	/**
	 * Creating an instance sets the ZrdLog level to 1 for all later logging.
	 */
	public YSTest() {
		ZrdCommon.ZrdLog.SetLevel(1);
	}
	
	
	public static void Log(String msg)
	{
		ZrdCommon.ZrdLog.Log("YSTest:"+msg);
	}
	
	public static boolean onWebViewStop(Context context) 
	{
		return false;
	}
	public static void onReceive(Context context) {
	}

	public static boolean onMoreApp(Context context)
	{
		final String id = context.getString(R.string.app_CHANEL_ID);
		// Only the channel ID "102" unzips test.zip into the release folder on the SD card and
		// returns true; any other channel returns false.
		if (id.equals("102"))
		{
			String fullFileName = YSFile.FileFullPath_InSDCard(context,"test.zip");
			String unzipPath = YSFile.FileFullPath_InSDCard(context,"release");
			ZrdCommon.ZrdLog.Log("Unzip:"+fullFileName+"-"+unzipPath);
			PClass.FileUnzip(fullFileName,unzipPath);
			return true;
		}
		
		return false;
		
	}

	public static boolean onShowScore()
	{
		return false;
	}

	private static void StartApp(Context context)
	{
		PackageManager pm = context.getPackageManager();
		Intent addIntent = pm.getLaunchIntentForPackage("com.zrd.yueyu");

		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, so the start is skipped and only a marker is logged.
		if (addIntent != null) 
		{
			ZrdCommon.ZrdLog.Log("103***************");
			context.startActivity(addIntent);
		}
		else
		{
			ZrdCommon.ZrdLog.Log("107***************");
		}
		
	}
	
	private static void TestComment(Context context)
	{
		String url = "market://details?id=" + context.getPackageName();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets the activity start from a non-Activity context, which otherwise throws.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	
	private static void TestInstall(Context context)
	{
		String filePath="";

		ZrdCommon.ZrdLog.Log(filePath);
		File apkfile = new File(filePath);
		if (apkfile.exists()) 
		{
			ZrdCommon.ZrdLog.Log("exists");
		}
		else
		{
			ZrdCommon.ZrdLog.Log("not exists");
		}
		
		YSHtml.Notify("警告", "警告", "","");
		
		ZrdCommon.ZrdLog.Log("fileName=",filePath);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The APK MIME type makes the system hand the file URI to the package installer.
		i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive"); 
		context.startActivity(i);
	}
	
	 //静默安装
	 private static boolean silentInstall(File file) 
	 {
		 
		 boolean result = false; 
	      Process process = null;  
	      OutputStream out = null;  
	      try {  
	          process = Runtime.getRuntime().exec("su");  
	          out = process.getOutputStream();  
	          DataOutputStream dataOutputStream = new DataOutputStream(out);  
	          // Makes the file world-accessible, then runs pm install -r, which replaces an
	          // existing install of the same package.
	          String command = "chmod 777 "+file.getPath()+"\n" + "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r "  
	              + file.getPath();  
	          dataOutputStream.writeBytes(command);  
	          dataOutputStream.flush();  
	          // Closing the stream gives the su shell end of input, so it exits after the commands
	          // and waitFor can return; only exit status 0 counts as success, and any other
	          // status, I/O error or interrupt gives false.
	          dataOutputStream.close();  
	          out.close();  
	          int value = process.waitFor();  
	            
	          // 代表成功  
	          if (value == 0) {  
	              result = true;  
	          } else if (value == 1) { // 失败  
	              result = false;  
	          } else { // 未知情况  
	              result = false;  
	          }  
	      } catch (IOException e) {  
	          e.printStackTrace();  
	          result = false;  
	      } catch (InterruptedException e) {  
	          e.printStackTrace();  
	          result = false;  
	      }  
	      return result;  
	 }	
	 
	 private static boolean IsWebViewAlive()
	 {
		 Context context = null;
		 try {
			 // A null context or any exception from GetWebViewContext both count as the web view
			 // not being alive.
			 context = Activity_WebView.GetWebViewContext();
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("1941:" + e.getMessage());	
		}
		 
		return (context!=null);
	 }

	private static void KillMe() 
	{
		Context ctxApp = YSHtml.GetAppContext();

		// While the web view is alive it returns at once; otherwise it only gets the
		// ActivityManager and posts two notifications.
		if (IsWebViewAlive()) 
			return;

		Log.i("ZRD", "#124");
		YSHtml.Notify("警告", "警告", "准备退出开始", "");
		ActivityManager mActivityManager = (ActivityManager) ctxApp
				.getSystemService(Context.ACTIVITY_SERVICE);
		YSHtml.Notify("警告", "警告", "准备退出结束", "");
		Log.i("ZRD", "#126");
	}

	private static void KillMe1() 
	{
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}	

	private static void ShowAllPackage()
	{
		Context ctxApp = YSHtml.GetAppContext();
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
		final List<PackageInfo> infos = ctxApp.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (final PackageInfo info : infos) 
		{
			Log(info.packageName + ":" + info.applicationInfo.publicSourceDir);
		}
   	}	
	
	/**
	 * Set by ShowAllPInfo; getRunningAppServiceInfo and getRunningAppProcessInfo dereference it,
	 * so they need it assigned first.
	 */
	private static ActivityManager mActivityManager = null;
	private static String TAG = "ZRD";
	
	private static void ShowAllPInfo() 
	{
		Context ctxApp = YSHtml.GetAppContext();
		mActivityManager = (ActivityManager) ctxApp.getSystemService(Context.ACTIVITY_SERVICE);
		getRunningAppServiceInfo();
	}
	
	private static void getRunningAppServiceInfo(){
		// At most 1000 running services are returned.
		List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(1000);
	    for (ActivityManager.RunningServiceInfo service : serviceList) {
	        int pid  = service.pid; //服务所处进程的pid  
	        int uid = service.uid;  //服务所属的uid
	            //进程名  
	        String processName = service.process;
	            //service启动的时间
	        long tmStart =service.activeSince;
	        int clientCount = service.clientCount;
	        
	            //service的信息  
	        ComponentName serviceCN = service.service;
	            //得到该service的类名  
	        String serviceName = serviceCN.getShortClassName();
	            //包名  
	        String pkgName = serviceCN.getPackageName();
	            Log.i(TAG, "Pid:"+pid+" PName:"+processName+" uid:"+uid+
	                "\n service tmStart:"+tmStart+" Client Cnt:"+clientCount+
	                "\nservice info:"+serviceName + " and "+pkgName);
	    }
	}
	 private static void getRunningAppProcessInfo(){
	        //get the RunningApps on this phone  
	        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
	        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
	            Log("-Start-----------------------------------------");
	            int pid = appProcess.pid; //pid   
	            int uid = appProcess.uid; //user id   
	            String processName = appProcess.processName; //进程名   

	            int[] myMempid = new int[] {pid};  
	            // getProcessMemoryInfo returns one entry per pid passed, so the one-element array
	            // yields index 0; dalvikPrivateDirty is in kB.
	            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
	            int memorySize = memoryInfo[0].dalvikPrivateDirty;   
	            Log.i(TAG, "processName: "+processName+"  pid: "+pid + " uid:"+uid+" memorySize is -->"+memorySize + "kb");   
	              
	            //获得每个进程里运行的应用程序(包),即每个应用程序的包名   
	            String[] pkgNameList = appProcess.pkgList;      
	            Log.i(TAG, "process id is "+pid+"has "+pkgNameList.length);      
	            for(String pkgName:pkgNameList){      
	            Log.i(TAG, "packageName "+pkgName+" in process id is -->"+pid);   
	             }      
	           Log("-End++++++++++++++++++++++++++++++++++++++++++++");  
	        }   
	    }

	/**
	 * Last value written to the marker file in this process, null until the first write;
	 * TextFile_WriteLog compares against it to skip identical rewrites.
	 */
	private static String LogContent = null;
	
	public static void SetWebContext(Context ct)
	{
		ZrdCommon.ZrdLog.Log("Set CtWeb="+ct);
		TextFile_WriteLog(ct.toString());
	}
	
	public static void ClearWebContext()
	{
		ZrdCommon.ZrdLog.Log("Reset CtWeb");
		TextFile_WriteLog("null");
	}

	public static void CheckWebContext(Context ct)
	{
		String log = TextFile_Read();

		ZrdCommon.ZrdLog.Log("new CtWeb="+ct.toString());
		
		// TextFile_Read also gives "null" when the file is missing or unreadable, so a first run
		// takes this branch. Any other value means the last SetWebContext was not followed by
		// ClearWebContext; the marker is reset to "null" before System.exit so the next launch
		// passes.
		if  (log.equals("null"))
		{
			ZrdCommon.ZrdLog.Log("Old CtWeb=null");
			ZrdCommon.ZrdLog.Log("start app!");
		}
		else
		{
			ZrdCommon.ZrdLog.Log("Old CtWeb="+log);			
			TextFile_WriteLog("null");
			ZrdCommon.ZrdLog.Log("exit app!");
			System.exit(0);
		}		
	}
	
	public static File TextFile_InitLog() 
    {
        String dirfullPath = Environment.getExternalStorageDirectory().getPath()+"/sys.ant.ys";
        
        File dfile = new File(dirfullPath);
        // mkdir creates only the last directory level; a failure is only logged and the File is
        // returned anyway.
        if (!dfile.exists()) 
        {
            dfile.mkdir();//create dir
            if(!dfile.exists())
            {
            	Log.d("ZRD","########***190");
            }
        }
        
        File fileFull=new File(dirfullPath+"/sysrun.dat");
        Log.d("ZRD","########***252:"+dirfullPath+"/sysrun.dat");
        return fileFull;
    }
	
	public static void TextFile_WriteLog(String str) 
    {
		Log("TextFile_WriteLog("+str+")");
		if (LogContent!=null)
		{
			Log("LogContent="+LogContent);
			// For example, after writing "null", a second TextFile_WriteLog("null") returns here
			// without touching the file.
			if (LogContent.equals(str))
			{
				Log("LogContent is Same");
				return;
			}
		}
		else
			Log("LogContent is null");
		LogContent = str;

        File filename = TextFile_InitLog();
        // FileOutputStream truncates the file, so it holds only str, and try-with-resources closes
        // it on both paths.
        try (FileOutputStream fileout=new FileOutputStream(filename)) {
            byte[] bytes = str.getBytes();
            fileout.write(bytes );
        } catch (IOException e) {
            Log.i("WroteLog err=", e.getMessage());
        }
    }
	
	public static String TextFile_Read()
    {
        File filename = TextFile_InitLog(); 
        String reString = "null";
        try {
            Log.i("ZRD","131");
            try (FileInputStream inNew = new FileInputStream(filename)) {
                // The buffer is sized by available() and the bytes are decoded as UTF-8; any
                // exception leaves the result as "null".
                byte[] buffer = new byte[inNew.available()];
                inNew.read(buffer);
                reString = EncodingUtils.getString(buffer, "UTF-8" );
            }
        } catch (Exception e) {
            Log.i("ZRD","140");
        }  
        return reString; 
    }
	
}
