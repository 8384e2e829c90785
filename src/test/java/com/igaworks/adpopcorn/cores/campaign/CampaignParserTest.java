/*
 * Checks CampaignParser.parseCampaigns under Robolectric with hand-written JSON. It covers what a
 * page fills in and its side effects on the page count, the signature file and the test flag, how
 * a failed page shows, and which campaigns are kept and in what order. The parse helper wraps
 * campaign objects in a successful page, so each test lists only its campaigns.
 */
package com.igaworks.adpopcorn.cores.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adpopcorn.cores.AdpopcornConfig;
import com.igaworks.adpopcorn.cores.PreferenceStore;
import com.igaworks.adpopcorn.cores.model.Campaign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampaignParserTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private List parse(String campaigns) throws JSONException {
		return CampaignParser.parseCampaigns(context, "{\"Result\":true,\"Campaigns\":[" + campaigns + "]}");
	}

	private static List<String> keys(List campaigns) {
		List<String> keys = new ArrayList<String>();
		for (Object campaign : campaigns)
			keys.add(((Campaign) campaign).getKey());
		return keys;
	}

	@Test
	public void aPageIsParsed() throws JSONException {
		SharedPreferences signature = context.getSharedPreferences("igaw_signature", Context.MODE_PRIVATE);
		// A stored value that ResetSgn:true must clear; commit writes it at once, before the parse
		// runs.
		signature.edit().putString("sgn", "old").commit();
		List campaigns = CampaignParser.parseCampaigns(context, "{\"Result\":true,\"ResetSgn\":true,\"TotalPageIdx\":3,"
			+ "\"Campaigns\":[{\"Key\":\"k1\",\"Title\":\"Play\",\"DialogConstructor\":\"{\\\"Title\\\":\\\"Hi\\\"}\","
			+ "\"CSType\":{\"Code\":2,\"Source\":\"s\"},\"Items\":[{\"Name\":\"Gem\",\"ItemKey\":\"g\",\"Quantity\":\"5\"}]}]}");
		Campaign campaign = (Campaign) campaigns.get(0);
		assertEquals("Play", campaign.getTitle());
		assertEquals("Gem", campaign.getFirstItemName());
		assertEquals("Hi", campaign.getDialogInfo().getString("Title"));
		// TotalPageIdx 3 is read back through the process-wide store, showing the parser wrote it
		// there.
		assertEquals(3, PreferenceStore.getInstance(context).getTotalPageIndex());
		assertTrue(signature.getAll().isEmpty());
	}

	@Test
	public void aFalseResultGivesNothingButIsTestStillApplies() throws JSONException {
		AdpopcornConfig.isTestMode = false;
		// A false Result returns null even though campaigns are present, yet IsTest is still
		// copied into the config.
		assertNull(CampaignParser.parseCampaigns(context, "{\"Result\":false,\"IsTest\":true,\"Campaigns\":[{\"Key\":\"k1\"}]}"));
		assertTrue(AdpopcornConfig.isTestMode);
	}

	@Test
	public void aMissingCampaignsKeyIsRethrown() {
		// With no Campaigns array, the JSONException reaches the caller rather than yielding null.
		assertThrows(JSONException.class, () -> CampaignParser.parseCampaigns(context, "{\"Result\":true}"));
	}

	@Test
	public void packageCampaignsNeedTheirPackageAndSocialOnesGoFirst() throws JSONException {
		// The two SocialCPI campaigns come first, in reverse of their input order, and the rest
		// follow in input order. The type 10 campaign whose package is absent is dropped, and the
		// one whose CSType is the text "null" is kept.
		assertEquals(Arrays.asList("social2", "social1", "plain", "installed"), keys(parse(
			"{\"Key\":\"plain\"},"
			+ "{\"Key\":\"social1\",\"SocialCPI\":{\"CompleteCount\":1}},"
			+ "{\"Key\":\"social2\",\"SocialCPI\":{\"RemainDay\":2},\"CSType\":\"null\"},"
			+ "{\"Key\":\"installed\",\"CampaignTypeCode\":10,\"PackageName\":\"jp.renlalia.princess\"},"
			+ "{\"Key\":\"missing\",\"CampaignTypeCode\":10,\"PackageName\":\"com.example.absent\"}")));
	}

	@Test
	public void anEmptyItemsArrayKeepsTheCampaign() throws JSONException {
		// An empty Items array leaves no first item, yet the campaign is still returned.
		assertEquals(Arrays.asList("noItems"), keys(parse("{\"Key\":\"noItems\",\"Items\":[]}")));
	}

	@Test
	public void aCampaignDoesNotTakeThePreviousOnesPackageType() throws JSONException {
		// Only next remains, because the dropped type 10 campaign's type does not carry over to
		// the campaign after it, which has no CampaignTypeCode.
		assertEquals(Arrays.asList("next"), keys(parse(
			"{\"Key\":\"missing\",\"CampaignTypeCode\":10,\"PackageName\":\"com.example.absent\"},{\"Key\":\"next\"}")));
	}
}
