/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.quabetra.letterpress.activity;

public abstract class AbsPlaceholder {
}
