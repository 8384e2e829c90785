/*
 * Keeps the campaign list's state for the process: one lazily created instance writes the list's
 * flags and page count to a private "adpopcorn" SharedPreferences file and holds each page's
 * campaigns in a map keyed by page index. The map lives only in memory, while the preference
 * values outlive the process.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;

/**
 * One per process: the campaign list's flags are kept in the app's SharedPreferences, and each
 * page's campaigns in memory.
 */
public class PreferenceStore {
	private static PreferenceStore instance;

	private final SharedPreferences preferences;
	private final HashMap<Integer, List> campaigns = new HashMap<Integer, List>();

	private PreferenceStore(Context context) {
		preferences = context.getSharedPreferences("adpopcorn", Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's application context is kept, and contexts passed on later calls are
	 * ignored; synchronized so two threads cannot both create an instance.
	 */
	public static synchronized PreferenceStore getInstance(Context context) {
		if (instance == null)
			instance = new PreferenceStore(context.getApplicationContext());
		return instance;
	}

	public void setCouponEnabled(boolean couponEnabled) {
		preferences.edit().putBoolean("IsCouponEnable", couponEnabled).apply();
	}

	public void setTotalPageIndex(int totalPageIndex) {
		preferences.edit().putInt("TotalPageIdx", totalPageIndex).apply();
	}

	public int getTotalPageIndex() {
		// 0 until setTotalPageIndex has stored a value.
		return preferences.getInt("TotalPageIdx", 0);
	}

	public void setHasNewPromotingOffer(boolean hasNewPromotingOffer) {
		preferences.edit().putBoolean("HasNewPromotingOffer", hasNewPromotingOffer).apply();
	}

	public void setFilteredKey(String filteredKey) {
		preferences.edit().putString("FilteredKey", filteredKey).apply();
	}

	public synchronized void setCampaigns(List campaignList, int pageIndex) {
		campaigns.put(pageIndex, campaignList);
	}

	public synchronized List getCampaigns(int pageIndex) {
		// null for a page index that was never stored; a second setCampaigns for the same index
		// replaces the first list.
		return campaigns.get(pageIndex);
	}
}
