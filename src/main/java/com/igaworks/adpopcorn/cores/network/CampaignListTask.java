/*
 * Finishes a campaign-list request for CampaignListClient: clears its loading flag, parses and
 * stores the response under the client's page index, and reports a result code to the client's
 * callback when one is set.
 */
package com.igaworks.adpopcorn.cores.network;

import org.json.JSONException;

import com.igaworks.adpopcorn.cores.PreferenceStore;
import com.igaworks.adpopcorn.cores.campaign.CampaignParser;

class CampaignListTask implements Runnable {
	private final CampaignListClient owner;
	private final String response;
	
	CampaignListTask(CampaignListClient owner, String response) {
		super();
		this.owner = owner;
		this.response = response;
	}


	@Override
	public void run() {
		owner.loadingState.setLoading(false);
		
		if(response != null){
			owner.logger.log("IGAW_QA", "APGetCampaignListThread: httpResponseString : "+response, 2);
			
			try {
				// A null list from the parser, such as for a false Result, is still stored and
				// reported as code 0.
				PreferenceStore.getInstance(owner.context).setCampaigns(CampaignParser.parseCampaigns(owner.context, response), owner.pageIndex);
				if(owner.callback != null)
					owner.callback.onCallback(0);
			} catch (JSONException e) {
				e.printStackTrace();
				if(!owner.networkAvailable){
					if(owner.callback != null)
						owner.callback.onCallback(1);
				}else{
					if(owner.callback != null)
						owner.callback.onCallback(3);
				}

				
			}
		}else{
			// Without a response the code is 1 when the network is marked unavailable, else 2 if
			// timed out, else 3; a JSON error above picks 1 or 3 by the same network test.
			if(!owner.networkAvailable){
				if(owner.callback != null)
					owner.callback.onCallback(1);	
			}else{
				if(owner.timedOut){
					if(owner.callback != null)
						owner.callback.onCallback(2);
				}else{
					if(owner.callback != null)
						owner.callback.onCallback(3);					
				}
			}

		}
		

		
	}
}
