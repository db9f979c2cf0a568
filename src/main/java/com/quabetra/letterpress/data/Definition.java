/*
 * Holds one dictionary entry for a word: its lexical category, three flags, and lists of etymology
 * and definition strings. It is filled either from a JSON object or back from a Parcel, so
 * writeToParcel and the Parcel constructor must keep the same field order. joinEtymologies turns
 * the etymology list into one display string.
 */
package com.quabetra.letterpress.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No CREATOR is declared; DefinitionInfo rebuilds each entry by calling the Parcel constructor
 * directly, and this annotation silences the lint check for that.
 */
@SuppressLint("ParcelCreator")
public class Definition implements Parcelable {
	public String lexicalCategory;    
	public ArrayList<String> etymologies = new ArrayList<String>();
	public ArrayList<String> definitions = new ArrayList<String>();
	public boolean isProper, isAbbreviation, isBad;

	public Definition(JSONObject obj) throws JSONException {
		lexicalCategory = obj.getString("lexicalCategory");
		isProper = obj.getBoolean("isProper");
		isAbbreviation = obj.getBoolean("isAbbreviation");
		isBad = obj.getBoolean("isBad");

		// The local arrays shadow the fields of the same name, so the fields are reached through
		// this.
		JSONArray etymologies = obj.getJSONArray("etymologies");
		for(int i = 0; i < etymologies.length(); i++){
			this.etymologies.add(etymologies.getString(i));
		}

		JSONArray definitions = obj.getJSONArray("definitions");
		for(int i = 0; i < definitions.length(); i++){
			this.definitions.add(definitions.getString(i));
		}

	}


	/**
	 * Joins the non-empty etymologies with ", " between them, so ["Latin", "", "Greek"] gives
	 * "Latin, Greek" and an all-empty list gives "".
	 */
	public String joinEtymologies() {
		StringBuilder sb = new StringBuilder();
		for (String etymology: etymologies) {
			if (etymology.length() == 0) 
				continue;

			if (sb.length() > 0) {
				sb.append(", ");
			}

			sb.append(etymology);
		}
		return sb.toString();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(lexicalCategory);

		// Booleans go into the parcel as 1 or 0; the reader treats only 1 as true.
		dest.writeInt(this.isProper? 1: 0);
		dest.writeInt(this.isAbbreviation? 1: 0);
		dest.writeInt(this.isBad? 1: 0);

		dest.writeInt(this.etymologies.size());
		for (String s: this.etymologies) {
			dest.writeString(s);
		}

		dest.writeInt(this.definitions.size());
		for (String s: this.definitions) {
			dest.writeString(s);
		}

	}

	public Definition(Parcel in) {


		this.lexicalCategory = in.readString();

		int i = in.readInt(); // isProper
		this.isProper = (i == 1);
		i = in.readInt(); // isAbbreviation
		this.isAbbreviation = (i == 1);
		i = in.readInt(); // isBad
		this.isBad = (i == 1);

		i = in.readInt();
		for (int j = 0; j < i; j++) {
			this.etymologies.add(in.readString());
		}

		i = in.readInt();
		for (int j = 0; j < i; j++) {
			this.definitions.add(in.readString());
		}
	}

}
