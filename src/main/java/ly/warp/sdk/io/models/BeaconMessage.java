/*
 * Captures a detected beacon's identifiers and distance and serializes them into a beacon action
 * JSON payload. It also derives a signature from the identifiers alone, so repeated sightings of
 * the same beacon share it.
 */
package ly.warp.sdk.io.models;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconMessage {

	private final String KEY_UUID = "uuid";
	private final String KEY_MAJOR = "major";
	private final String KEY_MINOR = "minor";
	private final String KEY_DISTANCE = "distance";
	private final String KEY_ACTION = "action";
	private final String KEY_DATA = "data";

	private final String ACTION_BEACON = "beacon";
	
	private String uuid, major, minor;
	private double distance;
	
	/**
	 * A null beacon leaves the ids null and distance 0.
	 */
	public BeaconMessage(Beacon beacon) {
		
		if (beacon != null) {
			uuid = beacon.getId1().toUuidString();
			major = beacon.getId2().toString();
			minor = beacon.getId3().toString();
			
			distance = beacon.getDistance();
		}
	}

	/**
	 * Produces {"action":"beacon","data":[{uuid, major, minor, distance}]}; putOpt skips null ids,
	 * and a JSONException while filling the inner object returns json with neither key.
	 */
	public JSONObject toJson() {

		JSONObject json = new JSONObject();
		try {
			JSONObject beaconMessageJson = new JSONObject();
			beaconMessageJson.putOpt(KEY_UUID, uuid);
			beaconMessageJson.putOpt(KEY_MAJOR, major);
			beaconMessageJson.putOpt(KEY_MINOR, minor);
			beaconMessageJson.putOpt(KEY_DISTANCE, distance);
			
			JSONArray dataJsonArray = new JSONArray();
			dataJsonArray.put(beaconMessageJson);
			json.putOpt(KEY_DATA, dataJsonArray);
			json.putOpt(KEY_ACTION, ACTION_BEACON);

		} catch (JSONException e) {
			if(WarpConstants.DEBUG) e.printStackTrace(); //Don't throw exception here
		}
		return json;
	}

	public String getSignature() {
		
		// Distance is left out so the signature depends only on the ids; null ids concatenate as
		// the text "null" rather than throwing.
		String signature = uuid + major + minor;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(signature.getBytes("UTF-8"));

			signature = Base64.encodeToString(digest, Base64.NO_WRAP);

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If hashing fails, the plain concatenated ids are returned.
		return signature;
	}
}
