/*
 * Stores app settings in three SharedPreferences files: "collect" holds one flag, "push" holds
 * four notification switches, and "packageinfo" maps each appid to a time string. Every setter
 * opens its file, edits one entry and commits synchronously. Every boolean getter defaults to
 * false when its key was never written, and getPager turns "packageinfo" back into Pagerinfo
 * objects.
 */
package com.quavanor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavanor.bean.Pagerinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedUtils {

	public static boolean getCollect(Context context){
		SharedPreferences sp = context.getSharedPreferences("collect",Context.MODE_PRIVATE);
		return sp.getBoolean("collect",false);
	}
	
	/**
	 * Only ever writes true; nothing in this class sets the flag back to false.
	 */
	public static void setCollect(Context context){
		SharedPreferences sp = context.getSharedPreferences("collect",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("collect",true);
		edit.commit();
	}
	
	/**
	 * This getter and its setter both use the key "xitongxiaoxi", not the method name.
	 */
	public static boolean getxitongtuisong(Context context){
		SharedPreferences sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		return sp.getBoolean("xitongxiaoxi",false);
	}
	
	public static boolean getduihuan(Context context){
		SharedPreferences sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		return sp.getBoolean("duihuan",false);
	}
	
	public static boolean getchengguo(Context context){
		SharedPreferences sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		return sp.getBoolean("chengguo",false);
	}
	
	public static boolean getkefu(Context context){
		SharedPreferences sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		return sp.getBoolean("kefu",false);
	}
	
	public static void setxitongtuisong(Context context,boolean b){
		SharedPreferences sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("xitongxiaoxi",b);
		edit.commit();
	}
	
	public static void setduihuan(Context context,boolean b){
		SharedPreferences sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("duihuan",b);
		edit.commit();
	}
	
	public static void setchengguo(Context context,boolean b){
		SharedPreferences sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("chengguo",b);
		edit.commit();
	}
	
	public static void setkefu(Context context,boolean b){
		SharedPreferences sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("kefu",b);
		edit.commit();
	}
	
	/**
	 * Keyed by appid, so saving a Pagerinfo whose appid is already present replaces its stored
	 * time.
	 */
	public static void setPager(Context context,Pagerinfo pagerinfo){
		SharedPreferences sp = context.getSharedPreferences("packageinfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(pagerinfo.getAppid(), pagerinfo.getTime());
		edit.commit();
	}
	
	/**
	 * Removes the entry whose key equals packagename. setPager writes appid keys, so the argument
	 * must be an appid to match.
	 */
	public static void removePager(Context context,String packagename){
		SharedPreferences sp = context.getSharedPreferences("packageinfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.remove(packagename);
		edit.commit();
	}
	
	/**
	 * Clears every saved entry in the "packageinfo" file.
	 */
	public static void removePager(Context context){
		SharedPreferences sp = context.getSharedPreferences("packageinfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}
	
	/**
	 * Builds one Pagerinfo per key with a non-empty time, e.g. {"a":"12","b":""} yields only
	 * ("a","12"), and an empty file gives an empty list. List order follows getAll's key set,
	 * which has no guaranteed order.
	 */
	public static List<Pagerinfo> getPager(Context context){
		SharedPreferences sp = context.getSharedPreferences("packageinfo",Context.MODE_PRIVATE);
		List<Pagerinfo> list = new ArrayList<Pagerinfo>();
		if(sp != null){
			Map<String,?> map = sp.getAll();
			if(map != null){
				Set<String> set = map.keySet();
				if(set != null && set.size() > 0){
					for(String appid:set){
						String time = sp.getString(appid, null);
						if(time != null && !"".equals(time)){
							list.add(new Pagerinfo(appid,time));
						}
					}
					
					return list;
				}
			}
		}
		
		
		return list;
	}
}
