package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this stat action row; it declares no views of its own.
 */
public final class ViewStatActionItemBinding implements ViewBinding {}
