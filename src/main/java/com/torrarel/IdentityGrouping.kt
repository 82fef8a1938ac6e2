/*
 * Adapts a string iterable into a Grouping keyed by each string itself, for per-value aggregation.
 */
package com.torrarel

class IdentityGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> = source.iterator()
    override fun keyOf(element: String): String = element
}
