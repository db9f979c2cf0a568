/*
 * A favorite-style list row for a recently played opponent that adds a last-played line and a
 * tappable, themed icon. bind builds on FavoriteItem's binding and passes icon taps to a
 * RecentPlayerCallback with the current favorite.
 */
package com.quabetra.letterpress.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ThemeHelper

class RecentPlayer : FavoriteItem {

    private var callback: RecentPlayerCallback? = null

    constructor() : super()

    constructor(player: FavoriteObject, color: Int, cb: RecentPlayerCallback) : this() {
        setFavorite(player)
        setColor(color)
        callback = cb
    }

    override fun bind(view: View?) {
        super.bind(view)

        // The superclass bind runs first even for a null view; after that nothing more is bound.
        if (null == view)
            return

        val imageView = view.findViewById(R.id.imageView) as ImageView
        imageView.setColorFilter(ThemeHelper.primaryColor)
        imageView.background = imageView.resources.getDrawable(ThemeHelper.iconResId)
        imageView.setOnClickListener { _ ->
            val favorite = favorite
            if (null != favorite)
                callback?.onPlayerClicked(favorite)
        }

        val statusView = view.findViewById(R.id.last_played) as TextView
        // The formatted last-played text is inserted into the recent_player_last_play string
        // resource.
        statusView.text = statusView.resources.getString(R.string.recent_player_last_play, favorite?.formatLastPlayed())
        statusView.setTextColor(ThemeHelper.accentColor)
    }

    override fun getViewType(): Int {
        // SimpleRecyclerAdapter.onCreateViewHolder maps type 203 to a RecentPlayer view.
        return 203
    }

    override fun createView(parent: ViewGroup?): View {
        val view = super.createView(parent)
        val status = view.findViewById(R.id.last_played) as TextView
        status.typeface = FontHelper.light
        return view
    }

    override fun getLayoutId(): Int {
        return R.layout.item_recent_player
    }

    interface RecentPlayerCallback {
        fun onPlayerClicked(player: FavoriteObject)
    }

    fun isSamePlayer(player: FavoriteObject): Boolean {
        // Compares with ==, so FavoriteObject.equals decides.
        return this.favorite == player
    }
}
