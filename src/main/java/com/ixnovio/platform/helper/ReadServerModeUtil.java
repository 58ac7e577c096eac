/*
 * Reads kick9.txt at the root of external storage, a small JSON file, and turns its fields into
 * runtime settings. readServerModeFromSdcard maps server_mode to one of three mode names, and
 * readDebugFromSdcard switches the log levels of KLog and KALog. Both go through readFileSdcard,
 * which returns trimmed, lower-cased text, so keys and values match regardless of case.
 */
package com.ixnovio.platform.helper;

import android.os.Environment;
import android.text.TextUtils;

import com.ixnovio.advertise.helper.KALog;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadServerModeUtil {
	private static String TAG = "ReadServrModeUtil";
	//sdcard 路径
	public static final String INTERNAL_SD_PATH = Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * 读取服务器版本
	 */
	public static String readServerModeFromSdcard(){
		//建立文件名
		String fileName = INTERNAL_SD_PATH + File.separator + "kick9.txt";
		// A missing or unreadable file comes back as an empty string, so the method returns "".
		String result = readFileSdcard(fileName);
		if(result !=null && !TextUtils.isEmpty(result)){
			String modeString = "";
			try {
				modeString = new JSONObject(result).optString("server_mode");
			} catch (JSONException e) {
				e.printStackTrace();
				KLog.e(TAG, "readServerModeFromSdcard error:");
			}
			String serverMode="";
			// Matching uses contains and is tried in this order, so a value like
			// "sandbox-production" yields sandbox. A missing key, a value matching none of the
			// three, or malformed JSON gives "".
			if(modeString.contains("sandbox")){
				serverMode="sandbox";
			}else if(modeString.contains("production"))
			{
				serverMode="production";
			}else if (modeString.contains("preview")) {
				serverMode="preview";
			}
			return serverMode;
		}
		return "";
	}
	/*
	 * 读取是否开启调试模式
	 */
	public static void readDebugFromSdcard(){
		//建立文件名
		String fileName = INTERNAL_SD_PATH + File.separator + "kick9.txt";
				String result = readFileSdcard(fileName);
				if(result !=null && !TextUtils.isEmpty(result)){
					String debugString = "";
					try {
						debugString = new JSONObject(result).optString("debug");
					} catch (JSONException e) {
						e.printStackTrace();
						KLog.e(TAG, "readDebugFromSdcard error:");
					}          
					// A failed parse or a missing debug key leaves debugString empty, which takes
					// the else branch and turns all three flags off on both loggers.
					if(debugString.contains("true")){
						KLog.setDEBUG(true); // 打开调试开关
						KLog.setINFO(true);
						KLog.setVERBOSE(true);
						KALog.setDEBUG(true); // 打开调试开关
						KALog.setINFO(true);
						KALog.setVERBOSE(true);
					}else {
						KLog.setDEBUG(false); // 关闭调试开关
						KLog.setINFO(false);
						KLog.setVERBOSE(false);
						KALog.setDEBUG(false); // 关闭调试开关
						KALog.setINFO(false);
						KALog.setVERBOSE(false);
					}
				}
	}
	
	/**
	 * 读取kick9.txt里面的数据
	 */
	private static String readFileSdcard(String fileName){
		String res="";
		try{
			File kick9TXT = new File(fileName);
			if(!kick9TXT.exists()){
				return "";
			}
			FileInputStream fin = new FileInputStream(kick9TXT);
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Lower-casing the whole text before parsing is what lets a key written as Server_Mode
		// still match.
		return res.trim().toLowerCase();
	}
}
