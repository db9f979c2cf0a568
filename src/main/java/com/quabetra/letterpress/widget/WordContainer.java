/*
 * Holds the ordered letters of the word being built and lays them out as a centred horizontal row
 * at top, with the given height. Each change to the row (insert, add, swap, remove or placeholder)
 * calls layoutLetters, which animates the letters into place and rebuilds letterBounds.
 * findDropIndex uses those bounds to reorder a dragged letter or to choose where a new one goes. A
 * Placeholder can hold a letter's slot while that letter is away, and tile.selected marks tiles
 * that are in the row. setTop and setHeight should be called before letters are laid out.
 */
package com.quabetra.letterpress.widget;

import android.graphics.Rect;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.Game;
import com.quabetra.letterpress.helper.RunnableHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class WordContainer {
    /**
     * One eighth of the screen width, computed once when the class loads.
     */
    public static int minLetterWidth = (Utils.getScreenWidth() / 8);
    /**
     * Parallel to letters: entry i is the slot rectangle of letter i as of the last layoutLetters
     * call.
     */
    private final ArrayList<Rect> letterBounds = new ArrayList<>();
    private final ArrayList<Letter> letters = new ArrayList<>();
    int height;
    int top;
    int width = Utils.getScreenWidth();

    /**
     * Centres the row using the plain letter width. Example: screen 1080 with five 135 px letters
     * gives 675, so x starts at 202. A wide "W" adds 4dp to its own slot, making the row slightly
     * wider than the width used for centring.
     */
    private void layoutLetters() {
        this.letterBounds.clear();
        boolean wideW = Utils.useWideLetterW();
        int letterWidth = getLetterWidth();
        int size = this.letters.size() * letterWidth;
        int x = (this.width - size) / 2;
        for (Letter letter : this.letters) {
            int slotWidth;
            if (!wideW || !letter.tile.letter.equals("W")) {
                slotWidth = letterWidth;
            } else {
                slotWidth = letterWidth + Utils.dpToPx(4.0);
            }
            letter.animateTo(x, this.top);
            letter.resizeTo(slotWidth);
            this.letterBounds.add(new Rect(x, this.top, x + slotWidth, this.top + this.height));
            x += slotWidth;
        }
    }

    public void insertLetter(int idx, Letter letter) {
        // Adds no duplicate check, unlike addLetter.
        letters.add(idx, letter);
        letter.tile.selected = true;
        layoutLetters();
    }

    public boolean addLetter(Letter letter) {
        Iterator<Letter> iterator = letters.iterator();
        while (iterator.hasNext()) {
            // A letter with the same view id is already in the row. The row is laid out again and
            // false is returned without adding it twice.
            if (iterator.next().getId() == letter.getId()) {
                layoutLetters();
                return false;
            }
        }
        letters.add(letter);
        // Brings the letter in front of its sibling views so it draws above them.
        letter.bringToFront();
        letter.tile.selected = true;
        layoutLetters();
        return true;
    }

    /**
     * Replaces the first entry equal to the placeholder, by Letter.equals, with the placeholder
     * itself at the same index. Nothing changes when no entry matches.
     */
    public void setPlaceholder(Placeholder letter) {
        for (int i = 0; i < letters.size(); i++) {
            Letter current = letters.get(i);
            if (current.equals(letter)) {
                letters.remove(current);
                letters.add(i, letter);
                layoutLetters();
                return;
            }
        }
    }

    /**
     * Returns the default width until the row holds more than maxLetters letters, then shares the
     * screen width equally. Example: on a phone, 9 letters at width 1080 get 120 px each instead
     * of 135.
     */
    public int getLetterWidth() {
        int w = minLetterWidth;
        // Number of letters that fit at the default width before they are shrunk to fit
        int maxLetters;
        if (Utils.getScreenWidthDp() >= 800 && Utils.isWideLayout()) {
            maxLetters = 12;
        } else if (Utils.getScreenWidthDp() >= 700 && Utils.isWideLayout()) {
            maxLetters = 11;
        } else if (Utils.getScreenWidthDp() >= 600 && Utils.isWideLayout()) {
            maxLetters = 10;
        } else {
            maxLetters = 8;
        }
        // isInMultiWindowMode exists only from API 24 onwards, hence the SDK check. In
        // multi-window mode the row shrinks its letters after six.
        if (Utils.isWideLayout() && Build.VERSION.SDK_INT > 23 && Utils.getCurrentActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) Utils.getCurrentActivity()).isInMultiWindowMode()) {
            maxLetters = 6;
        }
        return letters.size() > maxLetters ? width / letters.size() : w;
    }

    /**
     * True when the letter's y lies above the bottom edge of the row.
     */
    public boolean isAboveContainer(Letter letter) {
        return letter.getY() < top + height;
    }

    public boolean contains(Letter letter) {
        if (letters.isEmpty()) return false;
        for (Letter current : letters) {
            if (current.equals(letter)) return true;
        }
        return false;
    }

    /**
     * Another name for contains: whether the letter, or a placeholder standing for it, is in the
     * row.
     */
    public boolean isInWord(Letter letter) {
        return contains(letter);
    }

    /**
     * Sends every letter back home at full size and empties the row. Only the first three letters
     * play the drop sound, at 0, 50 and 100 ms.
     */
    public void clearLetters(final Game game, boolean undoSelection) {
        int delay = 0;
        int idx = 0;
        for (final Letter letter : letters) {
            if (idx < 3) {
                RunnableHelper.runDelayed(delay, () -> QuabetraApp.soundHelper.playSound(R.raw.letterdrop));
                delay += 50;
            }
            if (undoSelection) game.undoLetterSelection(letter);
            letter.resizeTo(Constants.letterWidth);
            letter.returnHome();
            ++idx;
        }
        letters.clear();
    }

    /**
     * For a letter already in the row, its centre is checked against each slot; hovering over
     * another slot swaps the two, and -1 is returned. For a new letter, the result is the
     * insertion index: the slot under its centre, 0 when left of the last slot, or the size when
     * right of it. Example: slots 200-335 and 335-470 with centre 400 give 1.
     */
    public int findDropIndex(Letter letter) {
        if (letters.isEmpty()) return 0;
        int letterWidth = getLetterWidth();
        // Uses the letter's horizontal centre, so a letter counts as over a slot once half of it
        // is across.
        int currentX = (int) letter.getX() + letterWidth / 2;
        int existingPos = -1;
        for (int i = 0; i < letters.size(); ++i) {
            Letter current = letters.get(i);
            if (current.equals(letter)) {
                existingPos = i;
                break;
            }
        }
        if (existingPos != -1) {
            for (int i = 0; i < letters.size(); i++) {
                Rect letterBound = letterBounds.get(i);
                if ((currentX > letterBound.left) && (currentX < letterBound.right)) {
                    if (i != existingPos) {
                        // Exchanges the dragged letter with the one under it. Example: dragging
                        // index 0 over slot 2 puts the dragged letter at 2 and the old slot-2
                        // letter at 0.
                        Collections.swap(letters, existingPos, i);
                        layoutLetters();
                    }
                    break;
                }
            }
            return -1;
        }
        int closestEdge = -1;
        for (int i = 0; i < letters.size(); i++) {
            Rect letterBound = letterBounds.get(i);
            if (currentX > letterBound.left && currentX < letterBound.right) {
                closestEdge = i;
                break;
            }
        }
        if (closestEdge == -1) {
            // The slots are contiguous, so when none matched, the centre lies either left or right
            // of the whole row.
            if (currentX < letterBounds.get(letterBounds.size() - 1).left) return 0;
            if (currentX > letterBounds.get(letterBounds.size() - 1).right) return letterBounds.size();
        }
        return closestEdge;
    }

    /**
     * Puts the letter back into the slot held by its placeholder, ends its drag and returns the
     * placeholder. Returns null when no matching placeholder is in the row.
     */
    public Letter swapPlaceholder(Letter letter) {
        for (int i = 0; i < letters.size(); i++) {
            Letter current = letters.get(i);
            if (current.equals(letter) && current instanceof Placeholder) {
                letters.remove(current);
                letters.add(i, letter);
                layoutLetters();
                letter.cancelDrag();
                return current;
            }
        }
        return null;
    }

    /**
     * Returns the live list; changes made through it skip layoutLetters and the tile selection
     * flags.
     */
    public ArrayList<Letter> getLetters() {
        return letters;
    }

    public String getWord() {
        StringBuilder builder = new StringBuilder();
        for (Letter letter : letters) {
            builder.append(letter.getText());
        }
        return builder.toString();
    }

    public boolean isEmpty() {
        return letters.isEmpty();
    }

    /**
     * Removes the first entry equal to the letter and returns that entry, which may be a
     * placeholder. Returning straight after the removal avoids changing the list while the loop is
     * still iterating it. The letter's tile is deselected, and the letter goes home only when the
     * removed entry was the real letter and it is not being dragged.
     */
    public Letter removeLetter(Letter letter) {
        for (Letter current : letters) {
            if (current.equals(letter)) {
                letters.remove(current);
                layoutLetters();
                letter.tile.selected = false;
                letter.resizeTo(Constants.letterWidth);
                if (!(current instanceof Placeholder) && !current.isDragging()) {
                    letter.bringToFront();
                    letter.returnHome();
                }
                return current;
            }
        }
        return null;
    }

    /**
     * The new height applies to slot bounds from the next layoutLetters call.
     */
    public void setHeight(int newHeight) {
        height = newHeight;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
