/*
 * Keeps named statistics as strings in a map; a key never set reads as "0".
 */
package com.quabetra.letterpress.data;

import com.quabetra.letterpress.Utils;

import java.util.HashMap;

public class StatsObject {

	private HashMap stats;


	public StatsObject() {
		stats = new HashMap();
	}


	public String getStat(String key) {
		if (stats.containsKey(key)) {
			return (String) stats.get(key);
		}
		else {
			return "0";
		}
	}


	/**
	 * Keys take the form word plus number, so getWord(3) reads "word3".
	 */
	public String getWord(int num) {
		return getStat("word" + num);
	}


	public int getWordCount() {
		return Utils.parseInt(getStat("wordcount"));
	}


	public void setInt(String key, int value) {
		stats.put(key, Integer.toString(value));
	}


	public void setString(String key, String value) {
		stats.put(key, value);
	}

}
