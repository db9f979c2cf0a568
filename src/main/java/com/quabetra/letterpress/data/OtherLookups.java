/*
 * Holds the list of label and URL pairs built from a JSON array and passes it between Android
 * components as a Parcelable.
 */
package com.quabetra.letterpress.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherLookups implements Parcelable {
	
	public ArrayList<OtherLookup> lookups = new ArrayList<OtherLookup>();
	
	public OtherLookups(JSONArray jsonArray) throws JSONException {
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject obj = jsonArray.getJSONObject(i);
			lookups.add(new OtherLookup(obj));
		}        
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The count goes first, so the protected constructor knows how many label and URL pairs to
		// read back, in the same order.
		dest.writeInt(this.lookups.size());
		for (OtherLookup lookup: this.lookups) {
			lookup.writeToParcel(dest, flags);
		}
	}

	protected OtherLookups(Parcel in) {
		int count = in.readInt();
		for (int j = 0; j < count; j++) {
			this.lookups.add(new OtherLookup(in));
		}
	}

    /**
     * Lets Android rebuild the list from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<OtherLookups> CREATOR = new Parcelable.Creator<OtherLookups>() {
        @Override
        public OtherLookups createFromParcel(Parcel in) {
            return new OtherLookups(in);
        }

        @Override
        public OtherLookups[] newArray(int size) {
            return new OtherLookups[size];
        }
    };
	


}
