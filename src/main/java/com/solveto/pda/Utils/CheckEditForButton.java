/*
 * Create it with the button, which starts disabled, then pass fields to addEditText; this one
 * watcher is attached to each field, so a change in any field re-checks them all in
 * afterTextChanged.
 */
package com.solveto.pda.Utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the added fields. After every change it enables the button only while all of them hold
 * text and tells the listener the same.
 */
public class CheckEditForButton implements TextWatcher {

    private Button button;
    private List<EditText> editTexts = new ArrayList<>();
    private EditTextChangeListener listener;

    public CheckEditForButton(Button button) {
        this.button = button;
        // Stays disabled until some watched field changes, even if the fields already hold text.
        button.setEnabled(false);
    }

    public void addEditText(EditText... editTexts) {
        for (EditText editText : editTexts) {
            this.editTexts.add(editText);
            editText.addTextChangedListener(this);
        }
    }

    public void setListener(EditTextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no fields added the result is true; whitespace counts as text, since isEmpty only
        // tests for null or zero length.
        boolean isHasContent = true;
        for (EditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText())) {
                isHasContent = false;
            }
        }
        button.setEnabled(isHasContent);
        // The listener is optional and may be set at any time.
        if (listener != null) {
            listener.allHasContent(isHasContent);
        }
    }

    public interface EditTextChangeListener {
        void allHasContent(boolean isHasContent);
    }
}
