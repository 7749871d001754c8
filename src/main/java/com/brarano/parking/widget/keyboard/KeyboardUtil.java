/*
 * Switches a KeyboardView between a province layout and a letter/digit layout as a plate is typed,
 * and applies each key to the EditText. The listener inserts the key's code as a character at the
 * cursor and, on delete, removes the character before the cursor. The layout follows what the
 * field holds: province when it is empty or on mode change, letters once a key has been typed from
 * the province layout.
 */
package com.brarano.parking.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.brarano.parking.R;

/**
 * The plate keyboard: a province character first, then letters and digits. It types into the
 * given EditText at the cursor, using the screen's KeyboardView (R.id.keyboard_view).
 */
public class KeyboardUtil {
    private KeyboardView keyboardView;
    private Keyboard provinceKeyboard;
    private Keyboard letterKeyboard;
    private EditText ed;

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = ed.getText();
            int start = ed.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // At the start of the field delete removes nothing, but the emptiness check below
                // still runs.
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
                // An empty field starts again with a province
                if (editable.length() == 0) {
                    keyboardView.setKeyboard(provinceKeyboard);
                }
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                keyboardView.setKeyboard(provinceKeyboard);
            } else {
                // Text goes in at the selection start, and a selected range is not replaced, so
                // selected text stays after the new character.
                editable.insert(start, Character.toString((char) primaryCode));
                if (keyboardView.getKeyboard() == provinceKeyboard) {
                    keyboardView.setKeyboard(letterKeyboard);
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public KeyboardUtil(Activity act, Context ctx, EditText edit) {
        this.ed = edit;
        provinceKeyboard = new Keyboard(ctx, R.xml.province);
        letterKeyboard = new Keyboard(ctx, R.xml.qwerty);
        keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
        // The starting layout depends on the field's current text, so a field that already holds
        // characters opens on the letter keyboard.
        keyboardView.setKeyboard(ed.length() == 0 ? provinceKeyboard : letterKeyboard);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(listener);
    }

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }
}
