/*
 * Presents an array of enum constants as a read-only list with a bounds-checked get. Lookups use
 * each constant's ordinal as the array index, so indexOf and contains cost one array access.
 */
package enumentries

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<out T>) : AbstractList<T>(), EnumEntries<T>, Serializable {

    override val size: Int
        get() = entries.size

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        return indexOfElement(element)
    }

    override fun lastIndexOf(element: T): Int {
        // A constant can appear only at its ordinal position, so lastIndexOf gives the same result
        // as indexOf.
        return indexOfElement(element)
    }

    override fun contains(element: T): Boolean {
        return containsElement(element)
    }

    private fun containsElement(element: T): Boolean {
        // An element counts as present only if its ordinal slot holds that same constant. For
        // example, with the array [B] and B at ordinal 1, getOrNull(1) is null, so contains
        // returns false.
        return entries.getOrNull(element.ordinal) === element
    }

    private fun indexOfElement(element: T): Int {
        val ordinal = element.ordinal
        if (entries.getOrNull(ordinal) !== element)
            return -1
        return ordinal
    }

}
