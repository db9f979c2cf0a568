package com.quabetra.letterpress.data;

import com.quabetra.letterpress.QuabetraApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerData {

	public int language = 0;
	private int minVersion = 1;
	public ArrayList<Tile> tiles = new ArrayList<Tile>();
	ArrayList<Integer> usedTiles = new ArrayList<Integer>();
	ArrayList<String> usedWords = new ArrayList<String>();
	private ArrayList adjacency = new ArrayList();


	// used by clone()
	private ServerData() {
	}


	/**
	 * Builds the adjacency lookup table for the tiles.
	 * 
	 * Each tile has a number from 0-24, with the 25 tiles arranged in a 5x5 grid from left to right, top to bottom.
	 * Each entry lists the tiles directly above, below, left and right of that tile (no diagonals).
	 * 
	 * The tiles are numbered like this:
	 * 
	 *  0   1   2   3   4
	 *  5   6   7   8   9
	 * 10  11  12  13  14
	 * 15  16  17  18  19
	 * 20  21  22  23  24
	 */
	private void buildAdjacency() {
		// Entries must stay in tile order, because adjacency.get(n) is read as the neighbour list
		// of tile n.
		adjacency.add(new Integer[] {1,5});
		adjacency.add(new Integer[] {0,2,6});
		adjacency.add(new Integer[] {1,3,7});
		adjacency.add(new Integer[] {2,4,8});
		adjacency.add(new Integer[] {3,9});
		
		// Tiles on an edge have three neighbours and corner tiles two, e.g. tile 5 touches 0, 6
		// and 10.
		adjacency.add(new Integer[] {0,6,10});
		adjacency.add(new Integer[] {1,5,7,11});
		adjacency.add(new Integer[] {2,6,8,12});
		adjacency.add(new Integer[] {3,7,9,13});
		adjacency.add(new Integer[] {4,8,14});

		adjacency.add(new Integer[] {5,11,15});
		adjacency.add(new Integer[] {6,10,12,16});
		adjacency.add(new Integer[] {7,11,13,17});
		adjacency.add(new Integer[] {8,12,14,18});
		adjacency.add(new Integer[] {9,13,19});

		adjacency.add(new Integer[] {10,16,20});
		adjacency.add(new Integer[] {11,15,17,21});
		adjacency.add(new Integer[] {12,16,18,22});
		adjacency.add(new Integer[] {13,17,19,23});
		adjacency.add(new Integer[] {14,18,24});

		adjacency.add(new Integer[] {15,21});
		adjacency.add(new Integer[] {16,20,22});
		adjacency.add(new Integer[] {17,21,23});
		adjacency.add(new Integer[] {18,22,24});
		adjacency.add(new Integer[] {19,23});
	}
	
	
	/**
	 * Checks whether every tile adjacent to the given tile belongs to the given owner.
	 */
	private boolean isGroupOwnedBy(int currentTile, int owner) {
		// This checks only the neighbours; the caller checks the tile's own owner.
		Integer[] adjacentTiles = (Integer[]) adjacency.get(currentTile);
		for (int adjacent : adjacentTiles) {
			// Neighbour indices go up to 24, so tiles needs at least 25 entries; the size checks
			// only report and do not stop this.
			if (tiles.get(adjacent).owner != owner) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Marks a tile as protected when it has an owner and all of its adjacent tiles share that owner.
	 */
	private void updateProtectedStatus() {
		// build the adjacency lookup table
		buildAdjacency();
		
		// make sure we have the proper number of adjacent tiles
		if (adjacency.size() != 25) {
			// This only reports; buildAdjacency appends each time it runs, so it must run once per
			// instance or the list grows past 25.
			HashMap<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("updateProtectedStatus", "adjacentTiles.size() != 25");
			QuabetraApp.sendAnalyticsEvent("serverDataException", errorMap);
		}
		
		// iterate over all tiles
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = tiles.get(i);
			// Owner 127 is Tile's initial value, and a tile with it is never protected.
			tile.protectedTile = tile.owner != 127 && isGroupOwnedBy(i, tile.owner);
		}
		
	}
	

	@Override
	public ServerData clone() {
		// addAll copies references, so the copy shares the same Tile objects and owner changes
		// show in both. language and minVersion keep their defaults, and protected status is not
		// recomputed.
		ServerData sd = new ServerData();
		sd.usedWords.addAll(usedWords);
		sd.usedTiles.addAll(usedTiles);
		sd.tiles.addAll(tiles);
		return sd;
	}


	public String getLetters() {
		StringBuilder sb = new StringBuilder();
		// One letter per tile in index order, so 25 single-letter tiles give a 25-character
		// string.
		for (Tile tile : tiles) {
			sb.append(tile.letter);
		}
		return sb.toString();
	}


	/**
	 * Checks for a previously used word that has the searched for word as the prefix.
	 */
	String findUsedWord(String wordPrefix) {
		// Only lowercase stored words can match. An empty prefix matches the first used word, and
		// null means no match.
		wordPrefix = wordPrefix.toLowerCase(Locale.ENGLISH);
		for (String currentUsedWord : usedWords) {
			if (currentUsedWord.startsWith(wordPrefix)) {
				return currentUsedWord.toUpperCase(Locale.ENGLISH);
			}
		}
		return null;
	}
	
	
	/**
	 * The used word that starts with the given word, in upper case, or null when none does.
	 */
	public String getWordPlayed(String word) {
		return findUsedWord(word);
	}


	/**
	 * Convenience method for when we don't need the return string.
	 */
	boolean hasUsedWordPrefix(String wordPrefix) {
		return findUsedWord(wordPrefix) != null;
	}


	/**
	 * Key names match those read by the JSON constructor.
	 */
	public String toJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"language\":");
		sb.append(language);
		sb.append(",\"minVersion\":");
		sb.append(minVersion);
		sb.append(",\"usedWords\":[");
		{
			boolean isFirst = true;
			for (String word : usedWords) {
				if (!isFirst) {
					sb.append(",");
				}
				sb.append("\"");
				sb.append(word);
				sb.append("\"");
				isFirst = false;
			}
		}
		sb.append("],\"tiles\":[");
		{
			boolean isFirst = true;
			for (Tile t : tiles) {
				if (!isFirst) {
					sb.append(",");
				}
				sb.append(t.toJson());
				isFirst = false;
			}
		}
		sb.append("],\"usedTiles\":[");
		{
			boolean isFirst = true;
			for (Integer usedTileIndex : usedTiles) {
				if (!isFirst) {
					sb.append(",");
				}
				sb.append(usedTileIndex);
				isFirst = false;
			}
		}
		sb.append("]}");
		return sb.toString();
	}


	public String toJSONString() {
		return toJson();
	}


	/**
	 * Lists are replaced, not merged. Only owner and protectedTile are copied; letters stay. from
	 * must have at least as many tiles as this.
	 */
	void copyStateFrom(ServerData from) {
		usedWords.clear();
		usedWords.addAll(from.usedWords);
		usedTiles.clear();
		usedTiles.addAll(from.usedTiles);
		for (int i = 0; i < tiles.size(); i++) {
			Tile tThis = tiles.get(i);
			Tile tFrom = from.tiles.get(i);
			tThis.owner = tFrom.owner;
			tThis.protectedTile = tFrom.protectedTile;
		}
	}


	/**
	 * Each int becomes one character, e.g. 65 gives "A". Protected status is not computed here.
	 */
	public ServerData(int[] startingTileValues) {
		for (int value : startingTileValues) {
			Tile t = new Tile(String.valueOf((char) value));
			tiles.add(t);
		}
	}


	public ServerData(JSONObject jsonData) throws JSONException {
		// language and minVersion are optional, while a missing usedTiles, usedWords or tiles
		// array throws JSONException.
		if (jsonData.has("language")) {
			language = jsonData.getInt("language");
		}
		if (jsonData.has("minVersion")) {
			minVersion = jsonData.getInt("minVersion");
		}
		JSONArray usedTilesIndices = jsonData.getJSONArray("usedTiles");
		for (int i = 0; i < usedTilesIndices.length(); i++) {
			int usedIndex = usedTilesIndices.getInt(i);
			usedTiles.add(usedIndex);
		}
		JSONArray usedWordsList = jsonData.getJSONArray("usedWords");
		for (int i = 0; i < usedWordsList.length(); i++) {
			String usedWord = usedWordsList.getString(i);
			usedWords.add(usedWord);
		}
		JSONArray rawTilesArray = jsonData.getJSONArray("tiles");
		for (int i = 0; i < rawTilesArray.length(); i++) {
			JSONObject jsonObject = rawTilesArray.getJSONObject(i);
			Tile t = new Tile(jsonObject, i);
			tiles.add(t);
		}
		
		// A wrong count is only reported, and construction goes on.
		if (tiles.size() != 25) {
			HashMap<String, String> errorMap = new HashMap<String, String>();
			errorMap.put("ServerData", "tiles.size() != 25");
			QuabetraApp.sendAnalyticsEvent("serverDataException", errorMap);
		}
		
		// mark all protected tiles
		updateProtectedStatus();
	}

}
