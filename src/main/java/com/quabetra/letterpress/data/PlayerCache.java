/*
 * Keeps the known players in a map keyed by user name and shared through a static singleton.
 * Lookups by user id and the favorite and blocked-invite queries scan every entry, while getPlayer
 * is a direct map lookup.
 */
package com.quabetra.letterpress.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PlayerCache {
	
	public static PlayerCache instance = new PlayerCache();
	
	// Keyed by user name
	private HashMap<String, Player> players;
	
	public static PlayerCache getInstance(){
		if(instance == null) instance = new PlayerCache();
		return instance;
	}
	
	private PlayerCache(){
        players = new HashMap<String, Player>();
	}
	
	/**
	 * A second player with the same userName replaces the first; userId plays no part in the key.
	 */
	public void addPlayer(Player player){
		players.put(player.userName, player);
	}
	
	public void clearPlayers(){
		players.clear();
	}

    /**
     * Null or empty ids give null without scanning; otherwise the first player whose userId
     * matches is returned, in the map's unordered iteration.
     */
    public Player findPlayerByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Set<String> userNames = players.keySet();
        for (String userName: userNames) {
            Player player = players.get(userName);
            if(player != null && userId.equals(player.userId)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Clears the caller's list first, so it ends up holding only players whose isBlockMatchInvites
     * returns true, which for classes that do not override it is never.
     */
    public void collectPlayersBlockingInvites(ArrayList<Player> blocked) {
        blocked.clear();
        Set<String> userNames = players.keySet();
        for (String userName: userNames) {
            Player player = players.get(userName);
            if(player != null && player.isBlockMatchInvites()) {
                blocked.add(player);
            }
        }
    }

    public void collectFavoritePlayers(ArrayList<Player> favorites) {
        favorites.clear();
        Set<String> userNames = players.keySet();
        for (String userName: userNames) {
            Player player = players.get(userName);
            if(player != null && player.isFavorite) {
                favorites.add(player);
            }
        }
    }


    public Player getPlayer(String userName){
		if(players.containsKey(userName))
			return players.get(userName);
		else return null;
	}

    /**
     * Null or empty ids give false; otherwise the result is true only for a favorite whose userId
     * matches.
     */
    public boolean isFavoriteUserId(String userId) {

        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        Set<String> userNames = players.keySet();
        for (String userName: userNames) {
            Player player = players.get(userName);
            if(player == null || !player.isFavorite) continue;
            if (userId.equals(player.userId)) return true;
        }
        return false;
    }
}
