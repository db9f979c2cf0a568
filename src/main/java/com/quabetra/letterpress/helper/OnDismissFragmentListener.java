/*
 * Empty marker interface with no methods to implement.
 */
package com.quabetra.letterpress.helper;

public interface OnDismissFragmentListener {
}
