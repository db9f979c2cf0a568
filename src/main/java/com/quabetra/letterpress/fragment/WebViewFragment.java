/*
 * Shows a web page whose address and heading come from the fragment's "url" and "title" arguments,
 * with JavaScript enabled and links kept inside the same WebView.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

public class WebViewFragment extends AbsBaseFragment {

    /**
     * Event handler for back click
     *
     * @param view View that was clicked
     */
    private void onBackClick(View view) {
        QuabetraApp.soundPlayer.playClick();

        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.dummy_anim, R.anim.fade_out);
        QuabetraApp.soundPlayer.play(2131755024);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        applyTheme();

        String title = null;
        String url = null;

        // With no arguments both values stay null; with arguments, a missing key gives "".
        // TextUtils.isEmpty treats both cases alike, so the layout's title is kept and no page is
        // loaded.
        Bundle arguments = getArguments();

        if (arguments != null) {
            title = arguments.getString("title", "");
            url = arguments.getString("url", "");
        }

        TextView titleTextView = rootView.findViewById(R.id.title);
        titleTextView.setTypeface(FontHelper.getBold());

        if (!TextUtils.isEmpty(title))
            titleTextView.setText(title);

        ImageView back = rootView.findViewById(R.id.leftButton);
        back.setOnClickListener(this::onBackClick);

        WebView webView = rootView.findViewById(R.id.webView);

        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Returning false lets the WebView load clicked links itself instead of handing them to
        // another app. Only the String overload of shouldOverrideUrlLoading is overridden.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }
        });


        return rootView;
    }

    @Override
    public String getLogTag() {
        return "WebViewFragment";
    }
}
