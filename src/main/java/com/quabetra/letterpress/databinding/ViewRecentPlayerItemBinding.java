package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this recent player row; it declares no views of its own.
 */
public final class ViewRecentPlayerItemBinding implements ViewBinding {}
