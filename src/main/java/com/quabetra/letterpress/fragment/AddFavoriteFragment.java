/*
 * Lets the user type a player name and add that player as a favorite. As the text changes, a
 * FindUsername lookup runs, and the add button is enabled only when a match comes back that is not
 * the user. The searching flag keeps a single lookup in flight, and each completion rechecks the
 * current text. Pressing the button hides the keyboard, shows the spinner and sends CreateFavorite
 * for the stored favorite's userId. CreateFavoriteListener then reports back through getFavorite,
 * setFavorite and hideSpinner.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.FavoriteObject;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CreateFavorite;
import com.quabetra.letterpress.server.FindUsername;
import com.quabetra.letterpress.server.ServerBase;

import com.quabetra.letterpress.R;

public class AddFavoriteFragment extends AbsBaseFragment {
    /**
     * Set from each successful lookup whose name still matches the text, possibly to null. It is
     * read by submitFavorite, and CreateFavoriteListener clears it after a successful add.
     */
    private FavoriteObject favorite;
    /**
     * True while a FindUsername request is in flight. Typing during that time sends no new
     * request, and the completion handler looks up the latest text instead.
     */
    private boolean searching;

    FavoriteObject getFavorite() {
        return favorite;
    }

    void setFavorite(FavoriteObject favorite) {
        this.favorite = favorite;
    }

    @Override
    public String getLogTag() {
        return "AddFavoriteFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(2131427404, container, false);
        applyTheme();
        final TextView title;
        title = (TextView) rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getLight());
        title.setTextColor(ThemeHelper.textColor);
        title.setText(2131820579);
        TextView label = (TextView) rootView.findViewById(R.id.addfav_label);
        label.setTypeface(FontHelper.getLight());
        label.setTextColor(ThemeHelper.textColor);
        TextView help = (TextView) rootView.findViewById(R.id.addfav_help);
        help.setTypeface(FontHelper.getLight());
        help.setTextColor(ThemeHelper.textColor);
        ImageView close = (ImageView) rootView.findViewById(R.id.close);
        close.setColorFilter(ThemeHelper.textColor);
        close.setOnClickListener(view -> closeActivity(view));
        final EditText editFavorite = (EditText) rootView.findViewById(R.id.addfav_edit);
        final TextView submit = (TextView) rootView.findViewById(R.id.button1);
        submit.setTypeface(FontHelper.getBold());
        submit.setTextColor(ThemeHelper.getButtonColorStateList());
        // Every edit disables this button until a matching lookup in startUsernameSearch enables
        // it again.
        submit.setOnClickListener(view -> submitFavorite(editFavorite, submit, view));
        editFavorite.setTypeface(FontHelper.getLight());
        editFavorite.setTextColor(ThemeHelper.textColor);
        editFavorite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disabled on every edit, including edits shorter than 2 characters that start no
                // lookup, so the button cannot submit a favorite found for earlier text.
                submit.setEnabled(false);
                if (s.length() >= 2) {
                    // A lookup is already running, and its completion will notice the changed
                    // text. For example, typing "ab" starts a search, typing "abc" during it
                    // returns here, and the finished "ab" search then calls lookUp("abc").
                    if (searching)
                        return;
                    String name = s.toString();
                    // The comparison ignores case, so "Bob" matches a user named "bob"; no request
                    // is sent for the user's own name.
                    if (0 == name.compareToIgnoreCase(Utils.getUserName())) {
                        rootView.findViewById(R.id.button1).setEnabled(false);
                        return;
                    }
                    Debugging.log(getLogTag(), "startFindUsername(), username=" + name);
                    startUsernameSearch(name);
                }
            }
        });
        // Focus comes first, and the keyboard is requested 100 ms later from the UI handler, so
        // the field is laid out and focused when showSoftInput runs.
        editFavorite.requestFocus(View.FOCUS_DOWN);
        QuabetraApp.postDelayedToUiHandler(() -> showKeyboard(editFavorite), 100);
        return this.rootView;
    }

    /**
     * Stops sounds, finishes the activity, replaces its exit transition with the slide animations,
     * then plays a sound.
     */
    private void closeActivity(View v) {
        QuabetraApp.soundHelper.stopSounds();
        requireActivity().finish();
        requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        QuabetraApp.soundHelper.playSound(2131755024);
    }

    /**
     * Reads favorite.userId without a null check; the lookup enables the button only after storing
     * a non-null favorite. The button stays disabled until the next successful lookup, and the
     * spinner stays until CreateFavoriteListener hides it.
     */
    private void submitFavorite(final EditText editFav, final TextView button, View btn) {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editFav.getWindowToken(), 0);
        } catch (Exception ex) {
            Debugging.logException(ex);
        }
        button.setEnabled(false);
        showSpinner();
        CreateFavorite request = new CreateFavorite(this.favorite.userId, true, false, false,
                new CreateFavoriteListener(this, editFav));
        RunnableHelper.runInScope(request);
    }

    private void showKeyboard(final EditText favorite) {
        try {
            InputMethodManager mgr = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(favorite, 0);
        } catch (Exception ex) {
            Debugging.logException(ex);
        }
    }

    /**
     * The rules the text watcher applies: 2 or more characters, and not the user's own name.
     */
    private void lookUp(String name) {
        if (name.length() >= 2 && 0 != name.compareToIgnoreCase(Utils.getUserName()))
            startUsernameSearch(name);
    }

    /**
     * Success and failure both arrive through onRequestFinished, so the result is read only when
     * isSuccessful. Results are dropped once the fragment is detached.
     */
    private void startUsernameSearch(final String username) {
        searching = true;
        FindUsername request = new FindUsername(username, new SimpleHttpListener() {
            @Override
            public void onRequestFinished(ServerBase request, int completionCode) {
                // The request can finish after the user has left the screen. In that case the
                // result is ignored and searching is not reset.
                if (getActivity() == null || !AddFavoriteFragment.this.isAdded())
                    return;
                EditText favorite = (EditText) AddFavoriteFragment.this.rootView.findViewById(R.id.addfav_edit);
                searching = false;
                // If the text changed while this request ran, the result is dropped and the
                // current text is looked up under the typing rules.
                if (!username.equals(favorite.getText().toString())) {
                    lookUp(favorite.getText().toString());
                    return;
                }
                // On failure nothing else changes, and the button stays disabled from the last
                // edit.
                if (request.isSuccessful()) {
                    FindUsername findRequest = (FindUsername) request;
                    AddFavoriteFragment.this.favorite = findRequest.getFavorite();
                    final TextView addButton = (TextView) AddFavoriteFragment.this.rootView.findViewById(R.id.button1);
                    // A found user whose name equals the user's own leaves the button disabled;
                    // this comparison is case-sensitive. A null result disables it too.
                    if (AddFavoriteFragment.this.favorite != null)
                        addButton.setEnabled(!Utils.getUserName().equals(AddFavoriteFragment.this.favorite.userName));
                    else
                        addButton.setEnabled(false);
                }
            }
        });
        RunnableHelper.runInScope(request);
    }
}
