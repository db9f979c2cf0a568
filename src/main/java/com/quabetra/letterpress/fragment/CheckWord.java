/*
 * A word lookup screen: the user types into the search field and taps the check button, which
 * sends the text to the server's CheckWord request. CheckWordResultListener formats the answer and
 * shows it in a message dialog. The soft keyboard is opened shortly after the view is built and
 * hidden again in onPause, with keyboard errors only logged.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

import com.quabetra.letterpress.R;

public class CheckWord extends AbsBaseFragment {

    /**
     * Finishes the host activity before overriding its transition. requireActivity() throws
     * IllegalStateException if the fragment is detached.
     */
    private void onBackClicked(View v) {
        QuabetraApp.soundHelper.playClick();
        requireActivity().finish();
        requireActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
        QuabetraApp.soundHelper.playSound(R.raw.createalert);
    }

    private void showKeyboard(EditText editText) {
        try {
            // Any failure is only logged, and the keyboard stays hidden.
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, 0);
        } catch (Exception e) {
            Debugging.e(e);
        }
    }

    /**
     * Sends the text exactly as typed, with no trimming and no check for an empty string. The
     * request class is named in full because this fragment has the same simple name.
     */
    private void onCheckClicked(EditText editText, View view) {
        QuabetraApp.soundHelper.playClick();
        String word = editText.getText().toString();
        // The listener keeps the queried word, so the result message repeats it even if the field
        // changes meanwhile.
        RunnableHelper.runInScope(new com.quabetra.letterpress.server.CheckWord(word, false, new CheckWordResultListener(this, word)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_word, container, false);
        applyTheme();

        EditText editText = rootView.findViewById(R.id.search);
        TextView button = rootView.findViewById(R.id.check_word);

        TextView textView = rootView.findViewById(R.id.title);
        textView.setTypeface(FontHelper.getLight());
        textView.setText("Word Lookup");

        textView = rootView.findViewById(R.id.message);
        textView.setTypeface(FontHelper.getLight());
        textView.setTextColor(ThemeHelper.accentColor);

        textView = rootView.findViewById(R.id.explanation);
        textView.setTypeface(FontHelper.getLight());
        textView.setTextColor(ThemeHelper.accentColor);

        ImageView imageView = rootView.findViewById(R.id.close);
        imageView.setOnClickListener(this::onBackClicked);

        editText.setTypeface(FontHelper.getLight());
        // Focus goes to the field first, since showSoftInput acts on the focused view.
        editText.requestFocus(View.FOCUS_DOWN);
        editText.setTextColor(ThemeHelper.accentColor);

        button.setEnabled(true);
        // show the keyboard once the view is laid out
        QuabetraApp.postDelayedToUiHandler(() -> showKeyboard(editText), 100);
        button.setTypeface(FontHelper.getBold());
        button.setOnClickListener(clicked -> onCheckClicked(editText, clicked));
        return rootView;
    }

    /**
     * Hides the keyboard before the base onPause runs, so it does not stay open over the next
     * screen; a failure is logged and onPause still completes.
     */
    @Override
    public void onPause() {
        try {
            EditText editText = rootView.findViewById(R.id.search);
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception ex) {
            Debugging.e(ex);
        }
        super.onPause();
    }

    @Override
    public String getLogTag() {
        return "CheckWord";
    }
}
