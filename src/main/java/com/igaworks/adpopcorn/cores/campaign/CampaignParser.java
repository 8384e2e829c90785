/*
 * Turns the campaign-list JSON from the server into a list of Campaign objects. parseCampaigns
 * reads the top-level object and copies the test-mode, coupon, page-count, promotion and
 * filtered-key flags into AdpopcornConfig and PreferenceStore. It then builds one Campaign per
 * Campaigns entry, including its nested Items, CSType and SocialCPI parts. Type-10 entries are
 * kept only when isInstalled finds their package, and SocialCPI entries are moved to the front. A
 * missing or false Result, an empty Campaigns array or a non-JSON exception yields null, while
 * JSON errors are logged and rethrown.
 */
package com.igaworks.adpopcorn.cores.campaign;

import android.content.Context;

import com.igaworks.adpopcorn.cores.AdpopcornConfig;
import com.igaworks.adpopcorn.cores.PreferenceStore;
import com.igaworks.adpopcorn.cores.common.CampaignItem;
import com.igaworks.adpopcorn.cores.common.Logger;
import com.igaworks.adpopcorn.cores.model.Campaign;
import com.igaworks.dao.IgawSignatureManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignParser {
	/**
	 * Shared by all calls; used only to log the bracketed input before a JSONException is
	 * rethrown.
	 */
	private static Logger logger = new Logger();

	private static final String AS_JSON_KEY_RES = "Result";
	private static final String AS_JSON_KEY_IS_TEST = "IsTest";
	private static final String AS_JSON_KEY_CAMPAIGNS = "Campaigns";
	private static final String AS_JSON_KEY_IS_COUPON_ENABLE = "IsCouponEnable";
	private static final String AS_JSON_KEY_TOTAL_PAGE_IDX = "TotalPageIdx";
	private static final String AS_JSON_KEY_HAS_NEW_PROMOTING= "HasNewPromotingOffer";
	private static final String AS_JSON_KEY_FILTERED_KEY = "FilteredKey";
	private static final String AS_JSON_KEY_RESET_SGN = "ResetSgn";
	
	private static final String AS_JSON_KEY_AUTH = "Auth";
	private static final String AS_JSON_KEY_DESC = "Desc";
	private static final String AS_JSON_KEY_DIALOG_CONTSRUCT = "DialogConstructor";
	private static final String AS_JSON_KEY_ICON_URL = "IconImgURL";
	
	private static final String AS_JSON_KEY_ITEMS = "Items";
	private static final String AS_JSON_KEY_IMAGEURL = "ImageURL";
	private static final String AS_JSON_KEY_ITEMS_NAME = "Name";
	private static final String AS_JSON_KEY_ITEMS_ITEMKEY = "ItemKey";
	private static final String AS_JSON_KEY_ITEMS_QUANTITY = "Quantity";
	
	private static final String AS_JSON_KEY_KEY = "Key";
	private static final String AS_JSON_KEY_PACKAGENAME = "PackageName";
	private static final String AS_JSON_KEY_TITLE = "Title";
	
	private static final String AS_JSON_KEY_CS_TYPE = "CSType";
	private static final String AS_JSON_KEY_CODE = "Code";
	private static final String AS_JSON_KEY_SOURCE = "Source";
	
	private static final String AS_JSON_KEY_IS_MEDIATION= "IsMediation";
	private static final String AS_JSON_KEY_MEDIATION_REDIRECT_URL = "MediationRedirectURL";
	
	private static final String AS_JSON_KEY_CPI_TYPE = "CampaignTypeCode";
	
	private static final String AS_JSON_KEY_USE_WEB_BRIDGE_URL = "UseWebBridgeURL";
	private static final String AS_JSON_KEY_WEB_BRIDGE_URL = "WebBridgeURL";
	
	private static final String AS_JSON_KEY_IS_SPECIAL_OFFER = "IsSpecialOffer";
	private static final String AS_JSON_KEY_SPECIAL_OFFER_IMG_URL = "SpecialOfferImgURL";
	
	private static final String AS_JSON_KEY_SOCIAL_CPI = "SocialCPI";
	
	private static final String AS_JSON_KEY_SOCIAL_COMPLETE_COUNT = "CompleteCount";
	private static final String AS_JSON_KEY_SOCIAL_REMAIN_DAY = "RemainDay";
	
	/**
	 * Campaign type code for which a campaign is kept only if its package is installed on this
	 * device; every other code is kept without that check.
	 */
	private static final int PACKAGE_ENUM = 10;

	
	/**
	 * The Context is needed for PreferenceStore writes, the signature reset and the package
	 * lookup. JSONException is rethrown, for example when Result is true but Campaigns is missing.
	 * The returned list can be empty, not null, when every entry is type 10 with an uninstalled
	 * package.
	 */
	public static List parseCampaigns(Context context, String jsonString) throws JSONException{
		boolean result = false;		
		ArrayList campaigns = null;
		try {
			// Wrapping the body in brackets lets it be read as a one-element JSONArray; an empty
			// body becomes "[]" and is turned away before any parsing.
			jsonString = "[" + jsonString + "]";
			
			if(jsonString.equalsIgnoreCase("[]"))
				return null;
			
			JSONArray j = new JSONArray(jsonString);
			
			JSONObject jS = j.getJSONObject(0);
			
			// Read before the Result check, so test mode is updated even when the server reports
			// failure.
			if(jS.has(AS_JSON_KEY_IS_TEST))
				AdpopcornConfig.isTestMode = jS.getBoolean(AS_JSON_KEY_IS_TEST);
			
			// Without a Result key, result stays false and the method returns null.
			if(jS.has(AS_JSON_KEY_RES))
				result = jS.getBoolean(AS_JSON_KEY_RES);
			
			
			if(result){
				
				// These settings are written only for a successful response, and each only when
				// its key is present, so an absent key leaves that setting in PreferenceStore
				// untouched.
				if(jS.has(AS_JSON_KEY_IS_COUPON_ENABLE)){
					boolean isCouponEnable = jS.getBoolean(AS_JSON_KEY_IS_COUPON_ENABLE);
					PreferenceStore.getInstance(context).setCouponEnabled(isCouponEnable);
				}
				
				if(jS.has(AS_JSON_KEY_TOTAL_PAGE_IDX)){
					PreferenceStore.getInstance(context).setTotalPageIndex(jS.getInt(AS_JSON_KEY_TOTAL_PAGE_IDX));
				}
				
				if(jS.has(AS_JSON_KEY_HAS_NEW_PROMOTING)){
					PreferenceStore.getInstance(context).setHasNewPromotingOffer(jS.getBoolean(AS_JSON_KEY_HAS_NEW_PROMOTING));
				}
				
				if(jS.has(AS_JSON_KEY_FILTERED_KEY)){
					PreferenceStore.getInstance(context).setFilteredKey(jS.getString(AS_JSON_KEY_FILTERED_KEY));
				}
				
				// The signature is reset only when ResetSgn is present and true.
				if(jS.has(AS_JSON_KEY_RESET_SGN)){
					if(jS.getBoolean(AS_JSON_KEY_RESET_SGN)){
						IgawSignatureManager.resetSgn(context);
					}
				}
				
				// Throws JSONException if Campaigns is missing or not an array, which reaches the
				// outer catch and is rethrown.
				JSONArray jsa = jS.getJSONArray(AS_JSON_KEY_CAMPAIGNS);
	
				 // An empty Campaigns array returns null rather than an empty list.
				 if (jsa.length() > 0) {
					 JSONArray jArray = new JSONArray(jS.getString(AS_JSON_KEY_CAMPAIGNS));

					 if (jArray != null) {
						 campaigns = new ArrayList(jArray.length());
						 
						 for (int i = 0; i < jArray.length(); i++) {
							 // Declared per campaign, so one without these keys is not taken for
							 // the previous campaign's type and package.
							 String packageName = "";
							 int cpiType = 0;
							 Campaign item = new Campaign();
							 JSONObject object = jArray.getJSONObject(i);
							 
							 if(object.has(AS_JSON_KEY_AUTH)){
								 item.setAuth(object.getString(AS_JSON_KEY_AUTH));
							 }							
							 
							 if(object.has(AS_JSON_KEY_DESC)){
								 item.setDescription(object.getString(AS_JSON_KEY_DESC));
							 }
							 
							 // A DialogConstructor whose string is exactly "null" is ignored;
							 // otherwise the raw string is stored before parseDialogConstructor is
							 // called on the campaign, and its result becomes the dialog info.
							 if(object.has(AS_JSON_KEY_DIALOG_CONTSRUCT) && !object.getString(AS_JSON_KEY_DIALOG_CONTSRUCT).equals("null")){
								 item.setDialogConstructor(object.getString(AS_JSON_KEY_DIALOG_CONTSRUCT));
								 item.setDialogInfo(item.parseDialogConstructor());
							 }
							 
							 if(object.has(AS_JSON_KEY_ICON_URL)){
								 item.setIconImageUrl(object.getString(AS_JSON_KEY_ICON_URL));
							 }
							 
							 // Each Items entry becomes a CampaignItem holding only the keys
							 // present; a present but empty Items array still gives the campaign
							 // an empty list.
							 if(object.has(AS_JSON_KEY_ITEMS)){
								 JSONArray itemArray = object.getJSONArray(AS_JSON_KEY_ITEMS);
								 ArrayList<CampaignItem> items = new ArrayList<CampaignItem>(itemArray.length());
								 if(itemArray.length() > 0){
									for(int itemIndex = 0; itemIndex<itemArray.length();itemIndex++){
										CampaignItem ci = new CampaignItem();
										JSONObject jItem = itemArray.getJSONObject(itemIndex);
										if(jItem.has(AS_JSON_KEY_IMAGEURL))
											ci.setImageUrl(jItem.getString(AS_JSON_KEY_IMAGEURL));
										
										if(jItem.has(AS_JSON_KEY_ITEMS_NAME))
											ci.setName(jItem.getString(AS_JSON_KEY_ITEMS_NAME));
										
										if(jItem.has(AS_JSON_KEY_ITEMS_ITEMKEY))
											ci.setItemKey(jItem.getString(AS_JSON_KEY_ITEMS_ITEMKEY));							

										if(jItem.has(AS_JSON_KEY_ITEMS_QUANTITY)){
											ci.setQuantity(jItem.getString(AS_JSON_KEY_ITEMS_QUANTITY));
										}

										items.add(ci);
										
									}
									// Read only when there is an item, so an empty Items array
									// keeps the campaign.
									JSONObject firstItem = itemArray.getJSONObject(0);
									// getString throws JSONException when the first item has no
									// Name, which ends the parse of the whole response, not just
									// this campaign.
									item.setFirstItemName(firstItem.getString(AS_JSON_KEY_ITEMS_NAME));
								}
								 item.setItems(items);
							 }
							 
							 if(object.has(AS_JSON_KEY_KEY)){
								 item.setKey(object.getString(AS_JSON_KEY_KEY));
							 }
							 
							 if(object.has(AS_JSON_KEY_PACKAGENAME)){
								 packageName = object.getString(AS_JSON_KEY_PACKAGENAME);
								 item.setPackageName(packageName);
							 }

							 if(object.has(AS_JSON_KEY_TITLE)){
								 item.setTitle(object.getString(AS_JSON_KEY_TITLE));
							 }
							 
							 // contains, not equals: a CSType string with the text null anywhere,
							 // such as {"Code":1,"Source":"null"}, is skipped as a whole;
							 // otherwise it is reparsed as its own object.
							 if(object.has(AS_JSON_KEY_CS_TYPE) && !object.getString(AS_JSON_KEY_CS_TYPE).contains("null")){
								 JSONObject csType = new JSONObject(object.getString(AS_JSON_KEY_CS_TYPE));
								 
								 if(csType.has(AS_JSON_KEY_CODE)){
									 item.setCsTypeCode(csType.getInt(AS_JSON_KEY_CODE));
								 }
								 
								 if(csType.has(AS_JSON_KEY_SOURCE)){
									 item.setCsTypeSource(csType.getString(AS_JSON_KEY_SOURCE));
								 }
								 
							 }
							 
							 // cpiType stays 0 when the key is missing, so such a campaign takes
							 // the non-package branch below.
							 if(object.has(AS_JSON_KEY_CPI_TYPE)){
								 cpiType = object.getInt(AS_JSON_KEY_CPI_TYPE);
								 item.setCampaignTypeCode(cpiType);
							 }
							 
							 //WebBridge 정보 Parsing
							 if(object.has(AS_JSON_KEY_USE_WEB_BRIDGE_URL)){
								 item.setUseWebBridgeUrl(object.getBoolean(AS_JSON_KEY_USE_WEB_BRIDGE_URL));
							 }
							 
							 if(object.has(AS_JSON_KEY_WEB_BRIDGE_URL)){
								 item.setWebBridgeUrl(object.getString(AS_JSON_KEY_WEB_BRIDGE_URL));
							 }
							 
							 if(object.has(AS_JSON_KEY_IS_MEDIATION)){
								 item.setMediation(object.getBoolean(AS_JSON_KEY_IS_MEDIATION));
							 }
							 
							 if(object.has(AS_JSON_KEY_MEDIATION_REDIRECT_URL)){
								item.setMediationRedirectUrl(object.getString(AS_JSON_KEY_MEDIATION_REDIRECT_URL)); 
							 }
							 
							 if(object.has(AS_JSON_KEY_IS_SPECIAL_OFFER)){
								 item.setSpecialOffer(object.getBoolean(AS_JSON_KEY_IS_SPECIAL_OFFER));
							 }
							 
							 if(object.has(AS_JSON_KEY_SPECIAL_OFFER_IMG_URL)){
								 item.setSpecialOfferImageUrl(object.getString(AS_JSON_KEY_SPECIAL_OFFER_IMG_URL));
							 }
							 
							 boolean isSocialCPI = false;
							 // Same contains rule as CSType. isSocialCPI is set before the nested
							 // keys are read, so a SocialCPI object without CompleteCount or
							 // RemainDay still moves the campaign to the front.
							 if(object.has(AS_JSON_KEY_SOCIAL_CPI) && !object.getString(AS_JSON_KEY_SOCIAL_CPI).contains("null")){

								 isSocialCPI = true;
								 
								 JSONObject socialCPI = new JSONObject(object.getString(AS_JSON_KEY_SOCIAL_CPI));
								 if(socialCPI.has(AS_JSON_KEY_SOCIAL_COMPLETE_COUNT)){
									 item.setCompleteCount(socialCPI.getInt(AS_JSON_KEY_SOCIAL_COMPLETE_COUNT));
								 }
								 
								 if(socialCPI.has(AS_JSON_KEY_SOCIAL_REMAIN_DAY)){
									 item.setRemainDay(socialCPI.getInt(AS_JSON_KEY_SOCIAL_REMAIN_DAY));
								 }
								 
							 }
							 
							// Type 10 is appended only if installed; social campaigns are inserted
							// at index 0, so later ones come first. Example: A plain, B social, C
							// social gives [B, A] then [C, B, A].
							if(cpiType == PACKAGE_ENUM){
								 if(isInstalled(context, packageName)){
									 campaigns.add(item);
								 }
							 }else{
								 if(isSocialCPI)
									 campaigns.add(0, item);
								 else
									 campaigns.add(item);
							 }
							 
							
						 }
						 return campaigns;	 
					 }else{
						 return null;
					 }
				 }else{
					 return null;
				 }
				
			}else{
				return null;
			}


		}catch(JSONException je) {
			// The bracketed input is logged so the rethrown failure can be matched to the body
			// that caused it.
			if(jsonString != null)
				logger.log ("[ADPOPCORN]", "jsonString = " + jsonString, 0);		
			throw je;
		} catch (Exception e) {
			// Any exception other than JSONException is swallowed and reported as null.
			return null;
		}
	}
	
	
	/**
	 * getApplicationInfo throws when no package of that name is installed; any exception, not only
	 * that one, counts as not installed.
	 */
	private static boolean isInstalled(Context context, String packageName){
		 boolean installed = false;
		 try {
			 context.getPackageManager().getApplicationInfo(packageName, 0);
			 installed = true;
		 } catch (Exception e) {
		 }
		return installed;
	}

}
