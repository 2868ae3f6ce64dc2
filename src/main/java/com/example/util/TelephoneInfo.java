/*
 * Reads the SIM subscriber ID (IMSI) through the TelephonyManager system service taken from the
 * given Context.
 */
package com.example.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneInfo
{
	private TelephonyManager telephonyManager;
	
	public TelephoneInfo(Context context)
	{
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getIMSI()
	{
		return telephonyManager.getSubscriberId();
	}
}
