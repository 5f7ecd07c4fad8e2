/*
 * Exposes the SMS app key and secret, read from string resources through the application context.
 */
package com.alnora.yndl;

public class SMSData {

	public static String getSMSAppKey(){
		return MyApp.getInstance().getApplicationContext().getString(R.string.smskey);
	}
	public static String getSMSAppSecrect(){
		return MyApp.getInstance().getApplicationContext().getString(R.string.smskey_secret);
	}
	
}
