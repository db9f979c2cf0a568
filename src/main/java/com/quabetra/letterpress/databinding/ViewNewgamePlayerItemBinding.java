package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this item layout; it declares no views of its own.
 */
public final class ViewNewgamePlayerItemBinding implements ViewBinding {}
