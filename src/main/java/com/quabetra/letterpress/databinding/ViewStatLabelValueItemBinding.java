package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this label/value stat row; it declares no views of its own.
 */
public final class ViewStatLabelValueItemBinding implements ViewBinding {}
