// Stand-in for the direction enum of SwipyRefreshLayout (a pull-to-refresh library, not published
// under this name): the end pulled, or the ends that may be pulled.
package swipy;

public enum SwipyDirection {
    TOP, BOTTOM, BOTH
}
