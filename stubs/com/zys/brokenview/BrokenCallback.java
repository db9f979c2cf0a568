// Stand-in for com.zys.brokenview.BrokenCallback (the BrokenView shatter-effect library, not served
// here): told when a broken view's pieces start to fall and when they are gone.
package com.zys.brokenview;

import android.view.View;

public abstract class BrokenCallback {
    public void onFalling(View v) {
    }

    public void onFallingEnd(View v) {
    }
}
