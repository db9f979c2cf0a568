/*
 * Holds one label and URL pair read from JSON; writeToParcel and the Parcel constructor use the
 * same order, label then url, and OtherLookups calls both.
 */
package com.quabetra.letterpress.data;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLookup {
	public String label;
	public String url;

	public OtherLookup(JSONObject obj) throws JSONException {
		label = obj.getString("label");
		url = obj.getString("url");
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.label);
		dest.writeString(this.url);
	}

	public OtherLookup(Parcel in) {
		label = in.readString();
		url = in.readString();
	}

}
