package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this layout; its body declares no view references.
 */
public final class DialogFeedbackBinding implements ViewBinding {

}
