package com.quabetra.letterpress.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this layout; its body declares no view references.
 */
final public class FragmentCheckwordBinding implements ViewBinding {

}
