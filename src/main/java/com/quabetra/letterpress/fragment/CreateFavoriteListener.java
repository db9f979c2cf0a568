/*
 * Finishes an add-favorite request for AddFavoriteFragment. It hides the fragment's spinner and,
 * on success, shows a notice with the name in bold. It then clears the entry field and the stored
 * favorite and reopens the keyboard for the next name.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.ServerBase;

/**
 * Handles completion of CreateFavorite. Success and failure both arrive in onRequestFinished.
 */
class CreateFavoriteListener extends SimpleHttpListener {
    final AddFavoriteFragment fragment;
    final EditText text;

    CreateFavoriteListener(AddFavoriteFragment fragment, EditText text) {
        super();
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onRequestFinished(ServerBase request, int completionCode) {
        try {
            // The fragment may be gone by the time the request finishes; then nothing is done, not
            // even hiding the spinner.
            if (fragment.getActivity() == null || !fragment.isAdded())
                return;
            fragment.hideSpinner();
            // The favorite must still be stored, because its userName goes into the notice.
            if (request.isSuccessful() && fragment.getFavorite() != null) {
                final String message = fragment.getResources().getString(2131820578);
                // The string must contain "{name}", because the name is spliced in at that index
                // and bolded. With "Added {name}!" and the name "bob", pos is 6 and the span
                // covers 6 to 9. substring(pos + 6) then appends "!", since 6 is the placeholder's
                // length. Without the placeholder, pos is -1, substring throws, and the catch only
                // logs it.
                int pos = message.indexOf("{name}");
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(message.substring(0, pos));
                builder.append(fragment.getFavorite().userName);
                builder.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + fragment.getFavorite().userName.length(), 0);
                builder.append(message.substring(pos + 6));
                fragment.showInfoText(builder);
                // Clearing the text fires the fragment's text watcher, which disables the add
                // button. The stored favorite is then cleared and the keyboard reopened for
                // another name.
                text.setText("");
                fragment.setFavorite(null);
                InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(text, 0);
            }
        } catch (Exception ex) {
            Debugging.logException(ex);
        }
    }
}
