/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.quabetra.letterpress;

public class DataBindingTriggerClass
{
}
