package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this avatar row; it declares no views of its own.
 */
public final class ViewYourAvatarItemBinding implements ViewBinding {}
