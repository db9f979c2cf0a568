/*
 * Extends Player with the flags and last-played date kept for a favorite player, read from a
 * server JSON object. Unlike the base class, it stores the direct-play and block-invite values, so
 * the overridden getters and setters read and write real fields. formatLastPlayed turns the stored
 * date string into short display text.
 */
package com.quabetra.letterpress.data;

import com.quabetra.letterpress.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteObject extends Player {

	public boolean isDirectPlay, isFlagged ,blockMatchInvites;
	public String lastPlayedDate;
	
	/**
	 * Shared by all instances; formatLastPlayed resets its time zone to the device default on each
	 * call before formatting.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d yyyy");

	@Override
	public boolean isDirectPlay()
	{
		return isDirectPlay;
	}

	@Override
	public boolean isBlockMatchInvites()
	{
		return blockMatchInvites;
	}
	
	@Override
	public void setDirectPlay(boolean directPlay)
	{
		isDirectPlay = directPlay;
	}
	
	@Override
	public void setBlockMatchInvites(boolean blockMatchInvites)
	{
		this.blockMatchInvites = blockMatchInvites;
	}
	
	public String formatLastPlayed()
	{
		Date date = Utils.parseDate(lastPlayedDate);
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(date);
	}
	
	public FavoriteObject(){}
	public FavoriteObject(JSONObject obj) throws JSONException{
		
		userId = obj.getString("userId");
		userName = obj.getString("userName");
		isFavorite = obj.getBoolean("isFavorite");
		isDirectPlay = obj.getBoolean("isDirectPlay");
		blockMatchInvites = obj.getBoolean("blockMatchInvites");
		avatarURL = obj.getString("avatarURL");
		useBadWords = obj.getBoolean("useBadWords");
		blockChat = obj.getBoolean("blockChat");
		gamesPlayed = obj.getInt("gamesPlayed");
		gamesWon = obj.getInt("gamesWon");
		online = obj.getBoolean("online");
		isBot = obj.getBoolean("isBot");
		desc = obj.getString("desc");
		// lastPlayedDate is optional and stays null when the key is absent; every other key is
		// required and throws JSONException if missing.
		if(obj.has("lastPlayedDate"))
			lastPlayedDate = obj.getString("lastPlayedDate");
	}
}
