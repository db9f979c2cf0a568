package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for the toast popup layout; it declares no views of its own.
 */
public final class ViewToastPopupBinding implements ViewBinding {}
