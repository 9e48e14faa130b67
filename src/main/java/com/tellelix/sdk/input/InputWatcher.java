package com.tellelix.sdk.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a password field to visible ASCII: any other character typed or pasted is dropped.
 */
public class InputWatcher implements TextWatcher {
    private final EditText editText;

    public InputWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting from the field's own text keeps the cursor in place. Each delete calls the
        // watchers again, which only drop characters from i on, so the loop re-reads the length.
        Editable text = editText.getText();
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);
            if (c < '!' || c > '~') {
                text.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }
}
