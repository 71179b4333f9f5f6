/*
 * Checks and requests Android runtime permissions by reaching ContextCompat and ActivityCompat
 * through reflection. It tries the support-library class names first and the androidx names
 * second, so either library on the classpath works. Each request path collects the permissions not
 * yet granted and asks for them in one call with request code 1, so the answers arrive in the
 * activity's permission result callback under that code. The single-permission methods accept only
 * short names that transformPermission maps, while the batch method takes full names as given.
 * Every method except requestPermissions(Context) returns early below API 23.
 */
package com.platform.unitils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import newsdk.base.BTLog;

public class BTPermissions {
	/**
	 * Prefix joined to short names such as CAMERA to form full permission names.
	 */
	static String pre_permission = "android.permission.";
	/**
	 * 申请所有需要的权限
	 * @param context
	 */
	public static void requestPermissions(Context context) {
		// Short names of the sensitive permissions considered for the startup request. Only those
		// also declared in the manifest are requested.
		String [] sensorPermissions = {"READ_CALENDAR","WRITE_CALENDAR","CAMERA","READ_CONTACTS",
				"WRITE_CONTACTS","GET_ACCOUNTS","ACCESS_FINE_LOCATION",
				"ACCESS_COARSE_LOCATION","READ_PHONE_STATE",
				"CALL_PHONE","READ_CALL_LOG","WRITE_CALL_LOG",
				"ADD_VOICEMAIL","USE_SIP","PROCESS_OUTGOING_CALLS",
				"BODY_SENSORS","SEND_SMS","RECEIVE_SMS","RECEIVE_WAP_PUSH","RECEIVE_MMS",
				"READ_EXTERNAL_STORAGE","WRITE_EXTERNAL_STORAGE"};


		try {
			//筛选出清单中已声明的敏感权限
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// requestedPermissions lists this package's manifest uses-permission entries as full
			// names.
			String []registeredPermissions = info.requestedPermissions;
			Collection<String> registeredCollection = new ArrayList<>(Arrays.asList(registeredPermissions));
			ArrayList<String> sensorPermissionList = new ArrayList<>();

			for(int i =0;i<sensorPermissions.length;i++){
				sensorPermissionList.add(pre_permission+sensorPermissions[i]);
			}

			BTLog.d("sensorPermissions", sensorPermissionList.toString());
			// retainAll keeps only the manifest entries that appear in the sensitive list, so a
			// permission on the list but not declared in the manifest is never requested.
			registeredCollection.retainAll(sensorPermissionList);
			BTLog.d("sensorPermissions:", registeredCollection.toString());

			//权限的集合
			List<String>permissionList= new ArrayList<String>(registeredCollection);
			List<String> requestPermissionList = new ArrayList<String>();

			// Both compat classes and their methods are resolved before the loop. If neither
			// library is present, the ClassNotFoundException is caught and nothing is requested.
			Class<?> ContextCompat = compatClass("android.support.v4.content.ContextCompat", "androidx.core.content.ContextCompat");
			Method checkSelfPermission = ContextCompat.getMethod("checkSelfPermission", Context.class, String.class);
			Class<?> ActivityCompat = compatClass("android.support.v4.app.ActivityCompat", "androidx.core.app.ActivityCompat");
			Method requestPermissions = ActivityCompat.getMethod("requestPermissions", Activity.class, String[].class, int.class);

			//遍历权限的集合
			for (String i :permissionList ){
				// Method.invoke ignores the class object passed as receiver, because
				// checkSelfPermission is static. The boxed int result is turned back into an int
				// through toString and parseInt, then compared with PERMISSION_GRANTED.
				if(Integer.parseInt(checkSelfPermission.invoke(ContextCompat,context, i).toString()) != PackageManager.PERMISSION_GRANTED){
					requestPermissionList.add(i);
				}
			}

			//有未申请的权限
			if(!requestPermissionList.isEmpty()) {
				String[] permissions = requestPermissionList.toArray(new String[requestPermissionList.size()]);
				// context is passed for an Activity parameter, so it must be an Activity. The
				// request is asynchronous, and this method returns before the user answers.
				requestPermissions.invoke(ActivityCompat,context, permissions,1);

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
     * 权限校验
	 *
	 * @param context
	 * @param permission
	 */
	public static String checkPermissions(Context context,String permission) {
		// Returns "0" when granted or below API 23, and "1" when not granted or when
		// transformPermission does not map the name. It returns "2" when the check itself fails.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			return "0";//低版本不需要权限申请
		}else{
			String temP_permisssion = transformPermission(permission);
			if(TextUtils.isEmpty(temP_permisssion)){
				return "1";//不存在此权限返回 "1"是未授权
			}
			try {
				Class<?> ContextCompat = compatClass("android.support.v4.content.ContextCompat", "androidx.core.content.ContextCompat");
				Method checkSelfPermission = ContextCompat.getMethod("checkSelfPermission", Context.class, String.class);
				int checkResult = Integer.parseInt(checkSelfPermission.invoke(ContextCompat,context, temP_permisssion).toString());
				if(checkResult != PackageManager.PERMISSION_GRANTED){
					return "1";//"1"是未授权
				}
			} catch (Exception e) {
				// Any failure, including missing support and androidx libraries, returns "2".
				e.printStackTrace();
				return  "2";//不存在此类返回 "2"
			}
			return "0";//已经授权
		}
	}

	/**
	 * 申请权限
	 *
	 * @param context
	 * @param permission
     */
	public static void requestPermissions(Context context,String permission) {
		// Requests one permission, given by short name, only when it is not yet granted. Unmapped
		// names and API levels below 23 do nothing.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			return;//低版本不需要权限申请
		}else{
			String temP_permisssion_str =transformPermission(permission);
			if(TextUtils.isEmpty(temP_permisssion_str)){
				return;
			}
			try {
				List<String> requestPermissionList = new ArrayList<String>();

				Class<?> ContextCompat = compatClass("android.support.v4.content.ContextCompat", "androidx.core.content.ContextCompat");
				Method checkSelfPermission = ContextCompat.getMethod("checkSelfPermission", Context.class, String.class);
				if(Integer.parseInt(checkSelfPermission.invoke(ContextCompat,context, temP_permisssion_str).toString()) != PackageManager.PERMISSION_GRANTED){
				    requestPermissionList.add(temP_permisssion_str);
				}

                Class<?> ActivityCompat = compatClass("android.support.v4.app.ActivityCompat", "androidx.core.app.ActivityCompat");
                Method requestPermissions = ActivityCompat.getMethod("requestPermissions", Activity.class, String[].class, int.class);
                //有未申请的权限
                if(!requestPermissionList.isEmpty()) {
                    String[] permissions = requestPermissionList.toArray(new String[requestPermissionList.size()]);
                    requestPermissions.invoke(ActivityCompat,context, permissions,1);
                }
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 批量申请权限
	 *
	 * @param context
	 * @param permission
	 */
	public static void requestMorePermissions(Context context,String[] permission) {
		// Unlike the single-permission methods, these names reach the check unchanged, so they
		// must be full names such as android.permission.CAMERA.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			return;//低版本不需要权限申请
		}else{
			if(0 == permission.length){
				return;
			}
			try {
				List<String> permissionList = new ArrayList<String>();
				Class<?> ContextCompat;
				Class<?> ActivityCompat;
				// Both classes come from the same library: if either support class is missing,
				// both are loaded from androidx.
				try {  //增加androidX的兼容
					ContextCompat = Class.forName("android.support.v4.content.ContextCompat");
                    ActivityCompat = Class.forName("android.support.v4.app.ActivityCompat");
				} catch (ClassNotFoundException e) {
					ContextCompat = Class.forName("androidx.core.content.ContextCompat");
					ActivityCompat = Class.forName("androidx.core.app.ActivityCompat");
				}

				Method checkSelfPermission = ContextCompat.getMethod("checkSelfPermission", Context.class, String.class);

                // Only permissions not yet granted are collected, in the caller's order.
                for (String permis : permission) {
                    if(Integer.parseInt(checkSelfPermission.invoke(ContextCompat,context, permis).toString()) != PackageManager.PERMISSION_GRANTED){
                        permissionList.add(permis);
                    }
                }

                Method requestPermissions = ActivityCompat.getMethod("requestPermissions", Activity.class, String[].class, int.class);
                //有未申请的权限
                if(!permissionList.isEmpty()) {
                    String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                    requestPermissions.invoke(ActivityCompat,context, permissions,1);
                }
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 转化权限
	 * @param permission
	 * @return
     */
	public static String transformPermission(String permission) {
		// Only RECORD_AUDIO, WRITE_EXTERNAL_STORAGE and CAMERA are recognized, matched
		// case-sensitively. Any other name gives an empty string, which the callers above treat as
		// unsupported.
		if(permission.equals("RECORD_AUDIO")){
			return pre_permission+"RECORD_AUDIO";
		}else if(permission.equals("WRITE_EXTERNAL_STORAGE")){
            return pre_permission+"WRITE_EXTERNAL_STORAGE";
        }else if(permission.equals("CAMERA")){
            return pre_permission+"CAMERA";
        }
		return  "";
	}

	/**
	 * The support-library class, or its androidx name when the support library is missing.
	 */
	private static Class<?> compatClass(String support, String androidx) throws ClassNotFoundException {
		try {
			return Class.forName(support);
		} catch (ClassNotFoundException e) {
			return Class.forName(androidx);
		}
	}
}
