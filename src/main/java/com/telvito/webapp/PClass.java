/*
 * Static helpers that log errors, resize views, fetch a web page as text, read and write UTF-8
 * text files and unpack zip archives. The stream helpers are shared: ReadStream and WriteStream
 * always close the stream they are handed, and Copy moves bytes in 4 KB chunks until read reports
 * the end. Failures never escape the public methods; they come back as "" or false, or are only
 * logged.
 */
package com.telvito.webapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zrd.common.ZrdCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PClass {
	public static void SendErr(Context ct, String where, String msg)
	{
		ZrdCommon.ZrdLog.Log("Err[" + where + "]:", msg);
	}

	public static void SetViewHeight(View view, int px)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = px;
		view.setLayoutParams(lp);
	}

	// 网页的内容,失败时返回""
	public static String GetStringFromHttp(String url)
	{
		// Any failure, such as a bad URL, a timeout after 10 s or an error status that makes
		// getInputStream throw, lands in the catch and yields "", the same value an empty body
		// gives.
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try
			{
				return ReadStream(conn.getInputStream());
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (Exception e)
		{
			ZrdCommon.ZrdLog.Log("GetStringFromHttp err=", e.toString());
			return "";
		}
	}

	static String ReadStream(InputStream in) throws IOException
	{
		try
		{
			// The whole stream is buffered before decoding, so a multi-byte UTF-8 character split
			// across two reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Copy(in, out);
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	private static void Copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
	}

	/**
	 * Reads from the app's private files; a missing file gives "" without logging.
	 */
	public static String ReadTextFile(Context ct, String name)
	{
		try
		{
			return ReadStream(ct.openFileInput(name));
		}
		catch (IOException e)
		{
			return "";
		}
	}

	public static boolean WriteTextFile(Context ct, String name, String text)
	{
		try
		{
			WriteStream(ct.openFileOutput(name, Context.MODE_PRIVATE), text);
			return true;
		}
		catch (IOException e)
		{
			ZrdCommon.ZrdLog.Log("WriteTextFile err=", e.getMessage());
			return false;
		}
	}

	static void WriteStream(OutputStream out, String text) throws IOException
	{
		try
		{
			out.write(text.getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}

	public static void FileUnzip(String zip, String dir)
	{
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
		{
			// Copy stops at the end of the current entry because ZipInputStream reports end of
			// stream there, and getNextEntry then moves on. An error stops the rest of the archive
			// and leaves the files already written.
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
			{
				File f = new File(dir, e.getName());
				if (e.isDirectory())
				{
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(f))
				{
					Copy(in, out);
				}
			}
		}
		catch (IOException e)
		{
			ZrdCommon.ZrdLog.Log("FileUnzip err=", e.getMessage());
		}
	}
}
