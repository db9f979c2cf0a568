package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this theme row; it declares no views of its own.
 */
public final class ViewThemeItemBinding implements ViewBinding {}
