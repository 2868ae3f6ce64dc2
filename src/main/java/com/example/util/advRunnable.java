/*
 * Runnable that downloads each advertisement image whose file is not yet present, then saves the
 * file names for the given URLs under the "advlist" preference key. A null or empty list removes
 * that key instead. The downloads and the commit run synchronously on whichever thread runs it.
 */
package com.example.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class advRunnable implements Runnable {
	private  SharedPreferences advSp;
	private List<String> url_list = new ArrayList<String>();

	public advRunnable(SharedPreferences advSP ,List<String> url_list) {
		this.url_list=url_list;
		this.advSp = advSP;
	}
 
	@Override
	public void run() {
		Set<String> names = new HashSet<String>();

		SharedPreferences.Editor advEditor = advSp.edit();
		if (url_list != null && url_list.size() > 0) {
			for (int i = 0; i < url_list.size(); i++) {
				String durl = url_list.get(i);
				if (!UtilStatic.isExitAdvertisementFile(UtilStatic
						.getNameFromUrl(durl))) {
					// 下载
					UtilStatic.downloadNetWorkImageByUrl(durl);
				}
				names.add(UtilStatic
						.getNameFromUrl(durl));
			}
			// Replaces the whole stored set, so names from URLs no longer in the list drop out.
			// The HashSet keeps one entry for URLs that give the same name.
			advEditor.putStringSet("advlist", names);
			advEditor.commit();
		} else {
			advEditor.remove("advlist");
			advEditor.commit();
		}
	}

}
