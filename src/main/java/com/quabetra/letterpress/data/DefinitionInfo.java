/*
 * Collects the dictionary entries returned for a word, one Definition per element of a JSON array,
 * and carries them between Android components as a Parcelable. Each entry's own parcel layout is
 * nested after a leading count, so writeToParcel and the protected constructor must stay in step
 * with Definition. The helper methods summarise the entries for display and for checks over the
 * whole list.
 */
package com.quabetra.letterpress.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinitionInfo implements Parcelable {
	public ArrayList<Definition> definitions = new ArrayList<Definition>();

	public DefinitionInfo(JSONArray jsonArray) throws JSONException {
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject obj = jsonArray.getJSONObject(i);
			definitions.add(new Definition(obj));
		}        
	}

	/**
	 * Joins each entry's joinEtymologies result with ", ", skipping entries whose result is empty.
	 */
	public String joinDefinitions() {
		StringBuilder sb = new StringBuilder();
		for (Definition def: definitions) {
			String etymologies = def.joinEtymologies();

			if (etymologies.length() == 0) 
				continue;

			if (sb.length() > 0) {
				sb.append(", ");
			}

			sb.append(etymologies);
		}
		return sb.toString();
	}


	/**
	 * An empty list gives false, so isAllBad and isAllProper return true only when there is at
	 * least one entry and every entry has the flag set.
	 */
	public boolean isAllBad() {
		if (this.definitions.size() == 0) return false;
		for (Definition definition: this.definitions) {
			if (!definition.isBad) return false;
		}
		return true;
	}

	public boolean isAllProper() {
		if (this.definitions.size() == 0) return false;
		for (Definition definition: this.definitions) {
			if (!definition.isProper) return false;
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(this.definitions.size());
		for (Definition def: this.definitions) {
			def.writeToParcel(dest, flags);
		}
	}

	protected DefinitionInfo(Parcel in) {
		int count = in.readInt();
		for (int j = 0; j < count; j++) {
			this.definitions.add(new Definition(in));
		}
	}

	public static final Parcelable.Creator<DefinitionInfo> CREATOR = new Parcelable.Creator<DefinitionInfo>() {
        @Override
        public DefinitionInfo createFromParcel(Parcel in) {
            return new DefinitionInfo(in);
        }

        @Override
        public DefinitionInfo[] newArray(int size) {
            return new DefinitionInfo[size];
        }
    };

}
