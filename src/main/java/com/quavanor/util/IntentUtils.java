/*
 * Static helpers that start the app's screens, passing the values each screen reads as Intent
 * extras.
 */
package com.quavanor.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.Developerinfo_Activity;
import com.quavanor.assistant.GoodReceiptActivity;
import com.quavanor.assistant.UserProtocolActivity;
import com.quavanor.assistant.VotingOpportunitiesActivity;

public class IntentUtils {
	
	public static void getUserProtocol(Context context,int type){
		Intent intent = new Intent(context,UserProtocolActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * A developer's page: Developerinfo_Activity shows DeveloperinfoFrament for the "uid" extra.
	 */
	public static void getDeveloperinfo(Context context, String uid) {
		Intent intent = new Intent(context, Developerinfo_Activity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}
	
	/**
	 * The four extra keys must match what App_info_Activity reads; a renamed key leaves the
	 * activity with its default for that extra.
	 */
	public static void getApp_info(Context context,String type,int genre,String appid,boolean xiazai){
		Intent intent = new Intent(context,App_info_Activity.class);
		intent.putExtra("type", type);
		intent.putExtra("genre", genre);
		intent.putExtra("appid", appid);
		intent.putExtra("xiazai", xiazai);
		context.startActivity(intent);
	}
	
	//打开投票机会页面
	public static void getVotingOpportunities(Context context){
		Intent intent = new Intent(context,VotingOpportunitiesActivity.class);
		// FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除目标页面之上的所有activity
		context.startActivity(intent);
	}
	
	//获取好评页面
	public static void getGoodReceip(Fragment f, int type){
		Intent intent = new Intent(f.getActivity(),GoodReceiptActivity.class);
		intent.putExtra("type",type);
		// Started through the fragment with request code 1, so the result comes back to that
		// fragment's onActivityResult with requestCode 1.
		f.startActivityForResult(intent, 1);
	}

}
