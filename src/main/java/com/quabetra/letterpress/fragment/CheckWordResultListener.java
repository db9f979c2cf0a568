/*
 * Turns the answer of the server's CheckWord request into one line of text and shows it in a
 * "Result" dialog on the fragment. The line names the queried word and one verdict: bad word,
 * proper noun, valid word, or not found. It runs only while the fragment is still attached.
 */
package com.quabetra.letterpress.fragment;

import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.ServerBase;

class CheckWordResultListener extends SimpleHttpListener {

    /**
     * The screen that gets the result dialog.
     */
    final CheckWord fragment;
    /**
     * The word as typed, repeated at the start of the result line.
     */
    final String query;

    CheckWordResultListener(CheckWord fragment, String query) {
        super();
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onRequestFinished(ServerBase base, int code) {
        if(fragment.getActivity() != null && fragment.isAdded()) {
            // Assumes this listener is attached only to a server CheckWord request; any other
            // ServerBase would make the cast throw.
            com.quabetra.letterpress.server.CheckWord checkWord = (com.quabetra.letterpress.server.CheckWord)base;
            StringBuilder stringBuilder = new StringBuilder();
            // A failed request and a word not found both report "not found". A bad word takes
            // precedence over a proper noun; otherwise the word is valid.
            if(!base.isFailed() && checkWord.isFound()) {
                if(checkWord.isBadWord()) {
                    stringBuilder.append(query);
                    stringBuilder.append(" is a Bad Word\n");
                }
                else {
                    if(checkWord.isProperNoun()) {
                        stringBuilder.append(query);
                        stringBuilder.append(" is a Proper Noun\n");
                    }
                    else {
                        stringBuilder.append(query);
                        stringBuilder.append(" is a valid word\n");
                    }
                }
            }
            else {
                stringBuilder.append(query);
                stringBuilder.append(" was not found in the dictionary\n");
            }

            // The text always ends in a newline, e.g. "cat is a valid word\n".
            fragment.showMessage("Result", stringBuilder.toString(), "OK", null);
        }
    }
}
