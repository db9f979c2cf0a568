/*
 * Base for activities that host a single root fragment: onCreate applies the theme background,
 * inflates getLayoutResId, and pushes the fragment from createRootFragment under the tag "ROOT",
 * with a Bundle built from the launching intent as its arguments.
 */
package com.quabetra.letterpress.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.fragment.AbsBaseFragment;
import com.quabetra.letterpress.R;

public abstract class AbsSinglePaneActivity extends AbsBaseActivity {

  protected int getLayoutResId() {
    return R.layout.activity_singlepane_empty;
  }

  protected abstract Fragment createRootFragment();

  @Override
  protected String getLogTag() {
    // The tag follows the current fragment when it is an AbsBaseFragment, so log lines carry that
    // fragment's own tag.
    if (getCurrentFragment() instanceof AbsBaseFragment) {
      return ((AbsBaseFragment)getCurrentFragment()).getLogTag();
    } else {
      return "Letterpress";
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    applyThemeBackground();
    try {
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      setContentView(getLayoutResId());

      Fragment rootFragment = createRootFragment();
      // A subclass that returns null gets only the empty layout, with no fragment pushed.
      if(rootFragment != null) {
        Bundle args = AbsBaseActivity.bundleFromIntent(getIntent());
        rootFragment.setArguments(args);

        pushFragment(rootFragment, "ROOT");
      }
    } catch (Exception e) {
      Debugging.logException(e);
    }
  }

}
