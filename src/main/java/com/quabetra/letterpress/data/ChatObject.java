/*
 * Holds one chat message read from a server JSON object; the constructor requires every key and
 * throws JSONException if any is missing or of the wrong type.
 */
package com.quabetra.letterpress.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatObject {

	public String userId, userName, matchId, chatText, dateSent;
	public int chatId;
	public boolean hasRead;
	 
	public ChatObject(JSONObject obj) throws JSONException{
		userId = obj.getString("userId");
		userName = obj.getString("userName");
		matchId = obj.getString("matchId");
		chatText = obj.getString("chatText");
		chatId = obj.getInt("chatId");
		hasRead = obj.getBoolean("hasRead");
		dateSent = obj.getString("dateSent");
	}
}
