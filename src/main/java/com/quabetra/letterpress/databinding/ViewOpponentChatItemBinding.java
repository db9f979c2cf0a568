package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this chat row layout; it declares no views of its own.
 */
public final class ViewOpponentChatItemBinding implements ViewBinding {}
