/*
 * Shows a single fragment whose class name arrives in the "classname" intent extra, creating it by
 * reflection as the root of a single-pane screen. The theme background is applied after the base
 * onCreate.
 */
package com.quabetra.letterpress.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.fragment.AbsBaseFragment;

public class QuabetraActivity extends AbsSinglePaneActivity {
    @Override
    protected Fragment createRootFragment() {
        String className = getIntent().getStringExtra("classname");
        AbsBaseFragment fragment = null;

        try {
            Debugging.log(getLogTag(), "classname=" + className);

            // The class needs a public no-argument constructor and must extend AbsBaseFragment. A
            // missing name, unknown class or wrong type is logged and null is returned.
            fragment = (AbsBaseFragment) Class.forName(className).newInstance();
            fragment.onActivityAttached(this);
        }
        catch (Exception e) {
            Debugging.logException(e);
        }

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyThemeBackground();
    }
}
