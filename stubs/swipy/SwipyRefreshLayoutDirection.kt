// Stand-in for the same SwipyRefreshLayout direction enum under the other name the Kotlin callers
// use (Java has no type alias, so the Java name is the enum itself).
package swipy

typealias SwipyRefreshLayoutDirection = SwipyDirection
