/*
 * Plain holder for one parsed campaign: setters store each field as read, and a few getters expose
 * what callers and tests read back. The dialog layout can arrive as JSON text in
 * dialogConstructor, which parseDialogConstructor turns into an object on demand, while dialogInfo
 * holds an object that is already parsed. The parser test expects DialogConstructor text to come
 * back through getDialogInfo.
 */
package com.igaworks.adpopcorn.cores.model;

import com.igaworks.adpopcorn.cores.common.CampaignItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One campaign of the list, as CampaignParser reads it.
 */
public class Campaign {
	private String auth;
	private String description;
	private String dialogConstructor;
	/**
	 * Parsed dialog object; null until setDialogInfo is called.
	 */
	private JSONObject dialogInfo;
	private String iconImageUrl;
	private List<CampaignItem> items;
	/**
	 * Stored apart from items and never derived from them here; the parser test expects it to
	 * equal the Name of the first Items entry.
	 */
	private String firstItemName;
	private String key;
	private String packageName;
	private String title;
	/**
	 * From the CSType object's Code and Source; the parser test also sends the text "null" as
	 * CSType and still keeps that campaign.
	 */
	private int csTypeCode;
	private String csTypeSource;
	/**
	 * The parser test keeps a type 10 campaign only when its PackageName is installed on the
	 * device.
	 */
	private int campaignTypeCode;
	private boolean useWebBridgeUrl;
	private String webBridgeUrl;
	private boolean mediation;
	private String mediationRedirectUrl;
	private boolean specialOffer;
	private String specialOfferImageUrl;
	/**
	 * From the SocialCPI object; the parser test puts campaigns carrying SocialCPI ahead of the
	 * others.
	 */
	private int completeCount;
	private int remainDay;

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDialogConstructor(String dialogConstructor) {
		this.dialogConstructor = dialogConstructor;
	}

	public void setDialogInfo(JSONObject dialogInfo) {
		this.dialogInfo = dialogInfo;
	}

	public JSONObject getDialogInfo() {
		return dialogInfo;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public void setItems(List<CampaignItem> items) {
		this.items = items;
	}

	public void setFirstItemName(String firstItemName) {
		this.firstItemName = firstItemName;
	}

	public String getFirstItemName() {
		return firstItemName;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setCsTypeCode(int csTypeCode) {
		this.csTypeCode = csTypeCode;
	}

	public void setCsTypeSource(String csTypeSource) {
		this.csTypeSource = csTypeSource;
	}

	public void setCampaignTypeCode(int campaignTypeCode) {
		this.campaignTypeCode = campaignTypeCode;
	}

	public void setUseWebBridgeUrl(boolean useWebBridgeUrl) {
		this.useWebBridgeUrl = useWebBridgeUrl;
	}

	public void setWebBridgeUrl(String webBridgeUrl) {
		this.webBridgeUrl = webBridgeUrl;
	}

	public void setMediation(boolean mediation) {
		this.mediation = mediation;
	}

	public void setMediationRedirectUrl(String mediationRedirectUrl) {
		this.mediationRedirectUrl = mediationRedirectUrl;
	}

	public void setSpecialOffer(boolean specialOffer) {
		this.specialOffer = specialOffer;
	}

	public void setSpecialOfferImageUrl(String specialOfferImageUrl) {
		this.specialOfferImageUrl = specialOfferImageUrl;
	}

	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}

	public void setRemainDay(int remainDay) {
		this.remainDay = remainDay;
	}

	/**
	 * Reads the DialogConstructor text as a JSON object.
	 */
	public JSONObject parseDialogConstructor() throws JSONException {
		// Builds a new object on each call, so callers do not share one; throws JSONException when
		// the text is not a JSON object.
		return new JSONObject(dialogConstructor);
	}
}
