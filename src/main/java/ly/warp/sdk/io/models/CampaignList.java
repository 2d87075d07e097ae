/*
 * Parses the campaigns in a server response into a list and offers category filtering, unread
 * counting and UUID lookup over them. Both filter methods build new lists and leave this one
 * untouched.
 */
package ly.warp.sdk.io.models;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignList extends ArrayList<Campaign>{

	private static final String JSON_KEY_CONTEXT = "context";
	private static final String JSON_KEY_MAPP_OFFERS = "MAPP_OFFER";
	private static final long serialVersionUID = -188843583823948267L;
	
	/**
	 * Used by the filters to start from an empty list.
	 */
	private CampaignList() { }
	
	public CampaignList(JSONObject campaignListJSONObject){
		// Expects {"context":{"MAPP_OFFER":[...]}}; a missing context or offer array leaves the
		// list empty.
		JSONObject object = campaignListJSONObject.optJSONObject(JSON_KEY_CONTEXT);
		if (object != null ) {
			JSONArray jArray = object.optJSONArray(JSON_KEY_MAPP_OFFERS);
			if(jArray != null){
				final int lim = jArray.length();
				for (int i = 0; i < lim; i++) {
					add(new Campaign(jArray.optJSONObject(i)));
				}
			}
		}
	}
	
	public CampaignList(String stringJSON) throws JSONException{
		this(new JSONObject(stringJSON));
	}
	
	/**
	 * Keeps list order; a campaign is added once per matching argument, so passing "a" and "A"
	 * adds a campaign in category "a" twice.
	 */
	public CampaignList getCamapignsInCategories(String... categories){
		CampaignList list = new CampaignList();
		for(int i = 0, lim = size(); i < lim; i++){
			Campaign c = get(i);
			for(String category : categories){
				if(c.belongsInCategory(category)){
					list.add(c);
				}
			}
		}
		return list;
	}
	
	public CampaignList filterOutCampaignsInCategories(String... categories){
		CampaignList list = new CampaignList();
		for(int i = 0, lim = size(); i < lim; i++){
			Campaign c = get(i);
			boolean include = true;
			for(String category : categories){
				if(c.belongsInCategory(category)){
					include = false;
				}
			}
			if(include){
				list.add(c);
			}
		}
		return list;	
	}
	
	/**
	 * Any nonzero opened value counts as read.
	 */
	public int getUnreadCampaignsCount(){
		int count = 0;
		for(int i = 0; i < size(); i ++){
			if(get(i).getOpened() == 0) count ++;
		}
		return count;
	}
	
	public boolean containsUuid(final String campaignUuid){
		// A null or empty UUID never matches.
		if(!TextUtils.isEmpty(campaignUuid)){
			for(int i = 0; i < size(); i++){
				if(campaignUuid.equals(get(i).getSessionUUID()))
					return true;
			}
		}
		return false;
	}
	
}
