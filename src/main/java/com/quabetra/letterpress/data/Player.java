/*
 * Holds the profile fields shared by match participants and favorites, plus an avatar URL that can
 * be hidden. The direct-play and block-invite accessors here return false or do nothing, and
 * subclasses that keep those values override them.
 */
package com.quabetra.letterpress.data;

import android.text.TextUtils;

import com.quabetra.letterpress.helper.ThemeHelper;

public class Player{
    public boolean isFavorite, useBadWords, blockChat, online, isBot;
    public int gamesPlayed, gamesWon;
    public String userName = "", userId = "", desc="";

    protected String avatarURL = "";

    public void setAvatarUrl(String url)
    {
        avatarURL = url;
    }

    /**
     * Returns null between releaseAvatar and restoreAvatarUrl, while avatarURL itself is kept.
     */
    public String getAvatarUrl()
    {
        if (imageReleased) return null;
        return avatarURL;
    }

    /**
     * The id of the latest update the player was told about; nothing records one yet, so it stays
     * empty.
     */
    public String getLastUpdateId() {
        return "";
    }

    public boolean hasUserId()
    {
        return !TextUtils.isEmpty(userId);
    }
    private boolean imageReleased;

    public void releaseAvatar()
    {
        imageReleased = true;
        // The cached bytes are found by the file name at the end of avatarURL.
        ImageCache.getInstance().removeImage(avatarURL);
        ThemeHelper.broadcastThemeChanged();
    }

    public String restoreAvatarUrl()
    {
        imageReleased = false;
        return avatarURL;
    }

    /**
     * FavoriteObject overrides these four methods to store real values.
     */
    public boolean isDirectPlay() {
		return false;
	}

	public boolean isBlockMatchInvites() {
		return false;
	}
    public void setBlockMatchInvites(boolean isBlockMatchInvites) {
    }

    public void setDirectPlay(boolean isDirectPlay) {
    }

}
