package com.quabetra.letterpress.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlayedWord implements Parcelable {
	public int score;
	public String word = "";

	public PlayedWord() {
	}

	/**
	 * Passes bitmask to Game.addTilesFromBitmask and returns each resulting tile's
	 * score, in the order the tiles were added.
	 */
	public static int[] collectTileIds(int bitmask, Game game) {
		ArrayList<Tile> playedTiles = new ArrayList<Tile>();
		game.addTilesFromBitmask(bitmask, playedTiles);
		int[] ids = new int[playedTiles.size()];
		int index = 0;
		for (Tile tile: playedTiles) {
			ids[index++] = tile.score;
		}
		return ids;
	}

	public int[] getPlayedTileIds(Game game) {
		return collectTileIds(this.score, game);
	}

	public int[] getTileIds(Game game) {
		return getPlayedTileIds(game);
	}

	/**
	 * The letter ids of a saved tile bitmask, e.g. the selection kept by Game.getSelectionState.
	 */
	public static int[] decodeTileIds(int bitmask, Game game) {
		return collectTileIds(bitmask, game);
	}

	/**
	 * score holds the bitmask of the word's tiles.
	 */
	public int getTileMask() {
		return score;
	}

	public void setTileMask(int tileMask) {
		score = tileMask;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// word is written before score; the Parcel constructor reads them in the same order.
		dest.writeString(word);
		dest.writeInt(score);
	}

	protected PlayedWord(Parcel in) {
		word = in.readString();
		score = in.readInt();
	}

	public static final Creator<PlayedWord> CREATOR = new Creator<PlayedWord>() {
		@Override
		public PlayedWord createFromParcel(Parcel in) {
			return new PlayedWord(in);
		}

		@Override
		public PlayedWord[] newArray(int size) {
			return new PlayedWord[size];
		}
	};
}
