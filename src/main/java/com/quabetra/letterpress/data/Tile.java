/*
 * Holds one board tile: its letter, owner (127 while unclaimed) and flags. setOwner keeps the
 * previous owner so restoreOwner can undo one change; 9 means nothing saved.
 */
package com.quabetra.letterpress.data;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Tile {
	public String letter;
	public int owner = 127;
	public boolean protectedTile;
	public int score;
	public boolean selected;
	public int index;

	int savedOwner = 9;


	public void clearSavedOwner() {
		savedOwner = 9;
	}


	public int getOwner() {
		return owner;
	}


	public boolean isProtectedTile() {
		return protectedTile;
	}


	public boolean isSelected() {
		return selected;
	}


	/**
	 * The owner under the name the board uses: 127 while unclaimed.
	 */
	public int getState() {
		return owner;
	}


	/**
	 * Reverts only when an owner was saved, then clears it, so a repeated call does nothing.
	 */
	public void restoreOwner() {
		if (savedOwner != 9) {
			owner = savedOwner;
		}
		savedOwner = 9;
	}


	/**
	 * A second call before restoreOwner overwrites the saved owner.
	 */
	public void setOwner(int newOwner) {
		savedOwner = owner;
		owner = newOwner;
	}


	public Tile(String letter) {
		this.letter = letter;
	}


	public String toJson() {
		return "{\"t\":\"" + letter + "\",\"o\":" + owner + "}";
	}


	public Tile(JSONObject data, int tileIndex) throws JSONException {
		letter = data.getString("t").toUpperCase(Locale.ENGLISH);
		owner = data.getInt("o");
		index = tileIndex;
	}
}
