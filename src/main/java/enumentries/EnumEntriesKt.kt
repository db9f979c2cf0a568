package enumentries

/**
 * Wraps the given enum constants in a read-only list.
 */
fun <E : Enum<E>> enumEntries(entries: Array<out E>): EnumEntries<E> = EnumEntriesList(entries)
