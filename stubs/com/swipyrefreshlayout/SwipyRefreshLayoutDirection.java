// Stand-in for SwipyRefreshLayoutDirection of SwipyRefreshLayout (a pull-to-refresh library, not
// published under this name): the end pulled, or the ends that may be pulled.
package com.swipyrefreshlayout;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
