/*
 * Builds a word-definition screen entirely from fragment arguments: the played word, an optional
 * root word, an attribution line, and then either a DefinitionInfo with definitions grouped by
 * category or, without one, an explanation text with optional OtherLookups links. Done closes the
 * activity with a slide animation. The more-info link and each lookup link open a WebViewFragment
 * inside a new QuabetraActivity through startActivityWithLog, passing the "classname" and "url"
 * extras. moreInfoUrl is the only state kept between onCreateView and the click handlers.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.data.Definition;
import com.quabetra.letterpress.data.DefinitionInfo;
import com.quabetra.letterpress.data.OtherLookup;
import com.quabetra.letterpress.data.OtherLookups;
import com.quabetra.letterpress.helper.CustomTypefaceSpan;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.widget.ScrollViewEx;

import com.quabetra.letterpress.R;

import java.util.Locale;

public class DefinitionFragment extends AbsBaseFragment {

    /**
     * Set from the "more-info-url" argument in onCreateView and read when the more-info link is
     * tapped. It stays null when no arguments are given.
     */
    private String moreInfoUrl;

    @Override
    public String getLogTag() {
        return "DefinitionFragment";
    }

    /**
     * getActivity() can be null once the fragment is detached. Any exception from that is caught
     * and logged, and the screen then stays open.
     */
    private void onDoneClicked(View view) {
        try {
            QuabetraApp.soundHelper.stopSounds();
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            QuabetraApp.soundHelper.playSound(2131755024);
        } catch (Exception e) {
            Debugging.e(e);
        }
    }

    /**
     * Opens moreInfoUrl in a WebViewFragment hosted by QuabetraActivity.
     */
    private void onMoreInfoClicked(View view) {
        try {
            QuabetraApp.soundHelper.stopSounds();
            QuabetraApp.logEvent("wordLookup", null);
            Intent intent = new Intent(getActivity(), QuabetraActivity.class);
            intent.putExtra("classname", WebViewFragment.class.getName());
            intent.putExtra("url", moreInfoUrl);
            startActivityWithLog(getActivity(), intent);
        } catch (Exception e) {
            Debugging.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427411, container, false);
        applyTheme();

        DefinitionInfo info = null;
        OtherLookups other = null;
        // These defaults hold only when there are no arguments. Bundle.getString returns null for
        // a missing key, which is why playedWord is null-checked and rootWord is tested with
        // TextUtils.isEmpty.
        String playedWord = "", rootWord = "", poweredBy = "", explanation = null;

        // Get the arguments.
        Bundle args = getArguments();
        if (args != null) {
            moreInfoUrl = args.getString("more-info-url");
            playedWord = args.getString("played-word");
            rootWord = args.getString("root-word");
            poweredBy = args.getString("powered-by");
            explanation = args.getString("explanation");
            info = args.getParcelable("info");
            other = args.getParcelable("other");
        }

        // Set title
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setTypeface(FontHelper.getLight());

        // Handle done button
        ImageView doneButtonView = (ImageView) rootView.findViewById(R.id.cancel);
        doneButtonView.setColorFilter(ThemeHelper.textColor);
        doneButtonView.setOnClickListener(this::onDoneClicked);

        // Set played word
        TextView playedWordView = (TextView) rootView.findViewById(R.id.played_word);
        playedWordView.setTypeface(FontHelper.getBold());
        playedWordView.setTextColor(ThemeHelper.textColor);
        if (playedWord != null) {
            playedWordView.setText(playedWord.toLowerCase(Locale.ENGLISH));
        }

        // Set root word
        if (!TextUtils.isEmpty(rootWord)) {
            TextView rootWordView = (TextView) rootView.findViewById(R.id.root_word);
            rootWordView.setTypeface(FontHelper.getMedium());
            rootWordView.setTextColor(ThemeHelper.textColor);
            String rootWordString = getString(2131821064);
            String placeholder = "{rootword}";
            // The index is taken before the replace, so it marks where the root word begins in the
            // new string. The bold span runs from there to the end of the string. Example: with
            // the placeholder at index 6 and rootWord "play", the span starts at 6 and covers
            // "play" plus any text after it. The resource string must contain the placeholder,
            // because setSpan rejects a start of -1.
            int placeholderIndex = rootWordString.indexOf(placeholder);
            rootWordString = rootWordString.replace(placeholder, rootWord);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(rootWordString);
            builder.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()),
                    placeholderIndex, builder.length(), 0);
            rootWordView.setText(builder);
        }

        // Set powered by
        TextView poweredByView = (TextView) rootView.findViewById(R.id.powered_by);
        poweredByView.setTypeface(FontHelper.getMedium());
        poweredByView.setTextColor(ThemeHelper.textColor);
        poweredByView.setText(poweredBy);

        if (info != null) {
            ViewGroup defsGroupView = (LinearLayout) rootView.findViewById(R.id.defs_group);
            // A row is inflated for each Definition but added only when both its category and its
            // joined text are non-empty, so empty entries produce no row.
            for (Definition definition : info.definitions) {
                View defView = LayoutInflater.from(getContext())
                        .inflate(2131427509, null);

                // Set category
                TextView categoryView = (TextView) defView.findViewById(R.id.category);
                categoryView.setTextColor(ThemeHelper.textColor);
                categoryView.setTypeface(FontHelper.getBold());
                categoryView.setText(definition.lexicalCategory);

                // Set definition
                StringBuilder builder = new StringBuilder();
                // Each line gets a prefix string resource and a space, and lines are joined with
                // newlines. Texts "a" and "b" become "<prefix> a\n<prefix> b".
                for (String text : definition.definitions) {
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(getString(2131820631));
                    builder.append(" ");
                    builder.append(text);
                }
                if (!TextUtils.isEmpty(definition.lexicalCategory) && !TextUtils.isEmpty(builder)) {
                    TextView definitionView = (TextView) defView.findViewById(R.id.definition);
                    definitionView.setTypeface(FontHelper.getMedium());
                    definitionView.setTextColor(ThemeHelper.textColor);
                    definitionView.setText(builder.toString());
                    defsGroupView.addView(defView);
                }
            }

            // Join and set all definitions
            String defsString = info.joinDefinitions();
            // This view is looked up by numeric ID and is the same one the explanation branch
            // hides. When joinDefinitions returns empty text, both it and the all-meanings header
            // are hidden.
            TextView joinedDefsView = (TextView) rootView.findViewById(2131231169);
            if (!TextUtils.isEmpty(defsString)) {
                joinedDefsView.setTypeface(FontHelper.getMedium());
                joinedDefsView.setTextColor(ThemeHelper.textColor);
                joinedDefsView.setText(defsString);
                TextView allMeaningsView = (TextView) rootView.findViewById(R.id.all_meanings);
                allMeaningsView.setTextColor(ThemeHelper.textColor);
                allMeaningsView.setTypeface(FontHelper.getBold());
            } else {
                joinedDefsView.setVisibility(View.GONE);
                TextView allMeaningsView = (TextView) rootView.findViewById(R.id.all_meanings);
                allMeaningsView.setVisibility(View.GONE);
            }
        } else {
            TextView explanationView = (TextView) rootView.findViewById(R.id.explanation);
            explanationView.setTypeface(FontHelper.getMedium());
            explanationView.setTextColor(ThemeHelper.textColor);
            // explanation can be null here, which TextView shows as empty text.
            explanationView.setText(explanation);
            explanationView.setVisibility(View.VISIBLE);

            if (other != null) {
                // Show other lookups as clickable links
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Each label is preceded by a blank-line separator, and the span covers only the
                // label, so the separators are not clickable. With a first label "X", the span
                // covers 2 to 3.
                for (final OtherLookup otherLookup : other.lookups) {
                    builder.append("\n\n");
                    final int spanStart = builder.length();
                    builder.append(otherLookup.label);
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            try {
                                QuabetraApp.soundHelper.stopSounds();
                                QuabetraApp.logEvent("otherLookup", null);
                                Intent intent = new Intent(getActivity(), QuabetraActivity.class);
                                intent.putExtra("classname", WebViewFragment.class.getName());
                                intent.putExtra("url", otherLookup.url);
                                startActivityWithLog(getActivity(), intent);
                            } catch (Exception e) {
                                Debugging.e(e);
                            }
                        }

                        // super is not called, so the link gets this color but not the default
                        // underline.
                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(getColorCompat(2131034186));
                        }
                    };
                    builder.setSpan(span, spanStart, builder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                TextView otherLookupsView = (TextView) rootView.findViewById(R.id.other_lookups);
                otherLookupsView.setTypeface(FontHelper.getMedium());
                // LinkMovementMethod is needed for ClickableSpan clicks to be delivered. The
                // transparent highlight hides the colored box shown while a link is pressed.
                otherLookupsView.setMovementMethod(LinkMovementMethod.getInstance());
                otherLookupsView.setHighlightColor(Color.TRANSPARENT);
                otherLookupsView.setVisibility(View.VISIBLE);
                otherLookupsView.setText(builder);
            }

            // In this branch the definition-only views are removed. The powered-by image is made
            // INVISIBLE rather than GONE, so it still takes up its space in the layout.
            rootView.findViewById(R.id.all_meanings).setVisibility(View.GONE);
            rootView.findViewById(2131231169).setVisibility(View.GONE);
            rootView.findViewById(R.id.more_info).setVisibility(View.GONE);
            rootView.findViewById(R.id.powered_by).setVisibility(View.GONE);
            rootView.findViewById(R.id.powered_by_image).setVisibility(View.INVISIBLE);
        }

        // More info link
        TextView moreInfoLinkView = (TextView) rootView.findViewById(R.id.more_info);
        moreInfoLinkView.setTypeface(FontHelper.getMedium());
        moreInfoLinkView.setTextColor(ThemeHelper.highlightColor);
        moreInfoLinkView.setOnClickListener(this::onMoreInfoClicked);

        // Bind the scroll view.
        ScrollViewEx scrollViewEx = (ScrollViewEx) rootView.findViewById(R.id.content_root_view);
        bindScrollViewScroll(scrollViewEx);

        return rootView;
    }

    /**
     * Logs a debug line, then starts the activity only when intent is non-null, so a null intent
     * is silently skipped. Callers pass getActivity(), which is null after detaching; the
     * resulting exception is caught by their own try blocks.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
