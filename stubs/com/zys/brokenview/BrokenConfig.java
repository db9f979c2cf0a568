// Stand-in for com.zys.brokenview.BrokenConfig (the BrokenView shatter-effect library, not served
// here): the callers only use the defaults, so it holds nothing.
package com.zys.brokenview;

public class BrokenConfig {
}
