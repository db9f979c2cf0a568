// Stand-in for androidx.core.graphics.b_2, an obfuscated helper that is not androidx API: a(x)
// makes a one-element list, as MainActivity.java uses it.
package androidx.core.graphics;

import java.util.Collections;
import java.util.List;

public final class b_2 {
    private b_2() {
    }

    public static <T> List<T> a(T element) {
        return Collections.singletonList(element);
    }
}
