/*
 * Shows a generic titled text screen. The title and body strings come as resource ids in the
 * fragment arguments. Closing the screen finishes the host activity with a slide-down transition
 * and sounds.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.widget.ScrollViewEx;

import com.quabetra.letterpress.R;

public class InfoFragment extends AbsBaseFragment {
	@Override
	public String getLogTag() {
		return "InfoFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.info, container, false);
		applyTheme();

		TextView title = rootView.findViewById(R.id.title);
		title.setTypeface(FontHelper.getLight());
		// The arguments must hold string resource ids under both "title-resource" and
		// "text-resource". A missing key reads as 0, and getString then has no resource to return.
		title.setText(getString(getArguments().getInt("title-resource")));

		TextView text = rootView.findViewById(R.id.text);
		text.setTypeface(FontHelper.getLight());
		text.setText(getString(getArguments().getInt("text-resource")));
		// The body uses the theme's accent colour. The title keeps the colour from the layout.
		text.setTextColor(ThemeHelper.accentColor);

		ImageView closeBtn = rootView.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(this::closeScreen);

		final ScrollViewEx scroll = rootView.findViewById(R.id.scrollview_info);
		bindScrollViewScroll(scroll);

		return rootView;
	}

	private void closeScreen(View v) {
		QuabetraApp.soundHelper.playClick();
		getActivity().finish();
		// Called right after finish() so the slide-down animation replaces the default exit
		// transition.
		getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
		QuabetraApp.soundHelper.playSound(R.raw.dragon_swoosh_out);
	}
}
