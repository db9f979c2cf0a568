/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.quabetra.letterpress.data;

public class PlayerStatus {
}
