// Stand-in for the BrokenView library's BrokenCallback (a shatter effect, not published under this
// package): told when a broken view's pieces start to fall and when they are gone.
package brokenview;

import android.view.View;

public abstract class BrokenCallback {
    public void onFalling(View v) {
    }

    public void onFallingEnd(View v) {
    }
}
