// Stand-in for t1.a_2, the BrokenView library's BrokenCallback under the obfuscated name
// GameActivity.kt uses: a = onFalling, b = onFallingEnd.
package t1;

import android.view.View;

import brokenview.BrokenCallback;

public abstract class a_2 extends BrokenCallback {
    public void a(View v) {
    }

    public void b(View v) {
    }

    @Override
    public void onFalling(View v) {
        a(v);
    }

    @Override
    public void onFallingEnd(View v) {
        b(v);
    }
}
