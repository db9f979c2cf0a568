// Stand-in for com.zys.brokenview.b_2, BrokenConfig under the obfuscated name GameActivity.kt uses.
package com.zys.brokenview;

public class b_2 extends BrokenConfig {
}
