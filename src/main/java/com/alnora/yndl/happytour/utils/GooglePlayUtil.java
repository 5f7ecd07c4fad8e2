/*
 * Helpers here open Play Store pages, check build and device conditions, and resolve in-app
 * purchase SKUs into a days-left value. The Open methods pick a market: URI when the Play Store
 * app is installed and a web URL otherwise, then start a view activity. getGoogleSkuList derives
 * SKU names from the productgroup string resource or from the package name. getDaysLeft(Context,
 * Inventory) walks that list, uses isPurchased to find the first owned SKU, and returns a
 * sentinel: 99999 when owned without a product group, 0 when owned with one, and -99999 when none
 * is owned. Purchase checks are logged to googlepayment.txt through MyApp.saveLog.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.yeecailib.googlepayment.util.Inventory;
import com.yeecailib.googlepayment.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayUtil {

	public static void OpenGoogleApp(Context ctx,String pkgName)
	{
		// strUrl contains the market link of the application pkgName
		String strUrl="";
		try {
			// When the Play Store package is missing, getPackageInfo throws NameNotFoundException,
			// and the catch falls back to the web URL.
			ctx.getPackageManager().getPackageInfo(
					"com.android.vending", 0);
			strUrl = "market://details?id=" + pkgName;
		} catch (Exception e) {
			strUrl = "https://play.google.com/store/apps/details?id="
					+ pkgName;
		}
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(strUrl));
		// NEW_TASK lets the activity start from a non-Activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		ctx.startActivity(intent);		
		
	}
	
	public static void OpenGoogleAcct(Context ctx,String pubName) {

		// strUrl contains the market link of the publisher
		String strUrl="";
		try {
			ctx.getPackageManager().getPackageInfo(
					"com.android.vending", 0);
			strUrl = "market://search?q=pub:" + pubName;
		} catch (Exception e) {

			strUrl = "http://play.google.com/store/search?q=pub:" + pubName;

		}
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(strUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		ctx.startActivity(intent);
		
	}
	
	public static String getGoogleAcctURL(Context ctx,String pubName) {
		String strUrl="";
		// Always returns the web search form, never the market: URI.
		strUrl = "http://play.google.com/store/search?q=pub:" + pubName;
		return strUrl;
	}
	
	public static String getGoogleApkURL(Context ctx,String pkgName) {
		String strUrl="";
		strUrl = "https://play.google.com/store/apps/details?id=" + pkgName;
		return strUrl;
	}
	
    public static boolean isGoogleVersion(Context ctx)
    {
	  // The comparison ignores case, so "google" or "Google" both return true.
	  String strUmengCode=ctx.getResources().getString(R.string.umengstorename);
	  Log.v("mingming", " strUmengCode=/"+strUmengCode+"/");
	  if(strUmengCode.toUpperCase().equals("GOOGLE"))
	  {
		  Log.v("mingming", " IT IS GOOGLE ");
		  return true;
	  }else
	  {
		  Log.v("mingming", " IT IS NOT GOOGLE ");
		  return false;
	  }
    }
    
	public static boolean isGooglePlayServicesAvailable(Context ctx) {
		// Only ConnectionResult.SUCCESS returns true; any other status, such as missing or
		// outdated services, returns false.
		if(GooglePlayServicesUtil.
				isGooglePlayServicesAvailable(ctx)==ConnectionResult.SUCCESS){
			Log.e("checkIsChina", " with google service and continue");
			return true;
		}else{
			Log.e("checkIsChina", "no google service and return in china");
			return false;
		}
	}
    
    
    
    public static String getSingleSku()
    {
    	// Passing null makes getGoogleSkuList use the application context; with a product group,
    	// the first entry is the "31" SKU.
    	List<String> skuList=getGoogleSkuList(null);
    	if(skuList.size()>0)
    	{
    		return skuList.get(0);
    	}else
    	{
    		return "";
    	}
    }
    
    public static List<String> getGoogleSkuList(Context ctx)
    {
    	String strSkuName="";
    	if(ctx==null)
    	{
    		// Falls back to MyApp's application context, so MyApp must already have an instance.
    		ctx=MyApp.getInstance().getApplicationContext();
    	}
    	
    	List<String> lResult=new ArrayList<String>();
		String strProductGroup=ctx.getResources().getString(R.string.productgroup);
		if (strProductGroup == null
				|| strProductGroup.trim().equals("")) {
			// Without a product group there is a single SKU, the package name, with "2" appended
			// for com.tour.gg (compared case-insensitively) or "4" for names ending in awt.lvyou.
			strSkuName = MyApp.getInstance().getPackageName();
			if(strSkuName.toLowerCase().equals("com.tour.gg"))
			{
				strSkuName=strSkuName+"2";
			}else
			{
				if(strSkuName.toLowerCase().endsWith("awt.lvyou"))
				{
					strSkuName=strSkuName+"4";
				}
			}
			lResult.add(strSkuName);
		} else {
			// For example, group "tour" yields tour31, tour183 and tour365 in that order, which is
			// the order getDaysLeft checks them.
			strSkuName = strProductGroup + "31";
			lResult.add(strSkuName);
			
			strSkuName = strProductGroup + "183";
			lResult.add(strSkuName);
			
			strSkuName = strProductGroup + "365";
			lResult.add(strSkuName);
			
		} 	
    	return lResult;
    }
    
    private static boolean isPurchased(Inventory inv,String strSkuName)
    {
		boolean isPaid = false;
		// A SKU counts as purchased whenever the inventory holds any Purchase for it.
		Purchase p = inv.getPurchase(strSkuName);
		if (p != null) {
			isPaid = true;
		} else {
			isPaid = false;
		}
		MyApp.saveLog(strSkuName+" User is "
				+ (isPaid ? "purchased" : "NOT purchased"),"googlepayment.txt");
		return isPaid;    	
    }
    
    public static int getDaysLeft(Context ctx,Inventory inv,String strSkuName)
    {
		Purchase p = inv.getPurchase(strSkuName);
		if(p==null)
		{
			// -99999 marks a SKU that is not owned.
			return -99999;
		}
		int iDays = 0;
		p.getPurchaseTime();
		// Unlike the other overloads, ctx must not be null here.
		String strProductGroup=ctx.getResources().getString(R.string.productgroup);
		if (strProductGroup == null
				|| strProductGroup.trim().equals("")) {
			iDays = 99999;
		} else {
			iDays=0;
		} 	
    	return iDays;
    }
    
    /**
     * Gives the same result as the Inventory overload but starts from a Purchase, and it accepts a
     * null ctx.
     */
    public static int getDaysLeft(Context ctx,Purchase p)
    {
		if(p==null)
		{
			return -99999;
		}
		
    	if(ctx==null)
    	{
    		ctx=MyApp.getInstance().getApplicationContext();
    	}
    	
		int iDays = 0;
		p.getPurchaseTime();
		String strProductGroup=ctx.getResources().getString(R.string.productgroup);
		if (strProductGroup == null
				|| strProductGroup.trim().equals("")) {
			iDays = 99999;
		} else {
			iDays=0;
		} 	
		
    	return iDays;
    }
    
    public static int getDaysLeft(Context ctx,Inventory inv)
    {
    	// Stays -99999 when the list is empty or no SKU is owned.
    	int iDays=-99999;
    	
    	if(ctx==null)
    	{
    		ctx=MyApp.getInstance().getApplicationContext();
    	}
    	
    	List<String> skuList=getGoogleSkuList(ctx);
    	
		MyApp.saveLog("skuList.size() = " + skuList.size(),"googlepayment.txt");
		for(int i=0;i<skuList.size();i++)
		{
			String strSkuName=skuList.get(i);
			MyApp.saveLog("strSkuName = " + strSkuName,"googlepayment.txt");
			// The loop stops at the first owned SKU, so entries earlier in the list take
			// precedence.
			if (isPurchased(inv,strSkuName)) {
				iDays=getDaysLeft(ctx,inv,strSkuName);
				break;
			} else {
				iDays=-99999;
			}
		}
		
    	return iDays;
    }
    
    /**
     * Logs the list size, then each entry prefixed with its index and strPrintMsg, to
     * googlepayment.txt.
     */
    public static void printArrayList(ArrayList<String> lArrayList,String strPrintMsg)
    {
    	MyApp.saveLog(strPrintMsg+" arrayList.size() = " + lArrayList.size(),"googlepayment.txt");
		for (int i = 0; i < lArrayList.size(); i++) {
			String strItemInfo = lArrayList.get(i);
			MyApp.saveLog(i+" "+strPrintMsg+" "+strItemInfo,"googlepayment.txt");
		}	    	
    }
	
}
