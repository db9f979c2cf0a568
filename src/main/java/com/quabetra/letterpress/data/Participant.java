/*
 * Extends Player with one player's state within a single match, read from a server JSON object.
 * Every key read in the constructor is required, while gamesPlayed, gamesWon and desc are not read
 * and keep their defaults of 0 and "".
 */
package com.quabetra.letterpress.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Participant extends Player {

	public int playerIndex;
	public int chatsUnread;
	public String playerStatus, lastTurnStatus, matchOutcome, turnDate, timeoutDate;
	public boolean deletedFromPlayerList, muteChat, abandonedMatch, sawGameEnd, bannedChat;

	public Participant(){}

	// Names the game screen and the list use for the fields above.
	public boolean getAllowsBadWords() {
		return useBadWords;
	}

	/**
	 * getUnreadMessages and getUnreadChatCount both return chatsUnread.
	 */
	public int getUnreadMessages() {
		return chatsUnread;
	}

	public int getUnreadChatCount() {
		return chatsUnread;
	}

	public boolean getChatMuted() {
		return muteChat;
	}

	/**
	 * Any missing or mistyped key throws JSONException, so a partial object yields no Participant.
	 */
	public Participant(JSONObject obj) throws JSONException{
		userId = obj.getString("userId");
		userName = obj.getString("userName");
		playerIndex = obj.getInt("playerIndex");
		playerStatus = obj.getString("playerStatus");
		lastTurnStatus = obj.getString("lastTurnStatus");
		matchOutcome = obj.getString("matchOutcome");
		turnDate = obj.getString("turnDate");
		timeoutDate = obj.getString("timeoutDate");
		avatarURL = obj.getString("avatarURL");
		isFavorite = obj.getBoolean("isFavorite");
        useBadWords = obj.getBoolean("useBadWords");
        blockChat = obj.getBoolean("blockChat");
		deletedFromPlayerList = obj.getBoolean("deletedFromPlayerList");
		online = obj.getBoolean("online");
		chatsUnread = obj.getInt("chatsUnread");
		muteChat = obj.getBoolean("muteChat");
		abandonedMatch = obj.getBoolean("abandonedMatch");
		isBot = obj.getBoolean("isBot");
		sawGameEnd = obj.getBoolean("sawGameEnd");
		bannedChat = obj.getBoolean("bannedChat");
	}
}
