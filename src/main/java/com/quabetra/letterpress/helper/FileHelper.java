/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.quabetra.letterpress.helper;

public class FileHelper
{
}
