/*
 * A text field with clear and back buttons, inflated from a layout into this RelativeLayout. Every
 * constructor ends in init, which wires the buttons and a forwarding text watcher to at most one
 * listener of each kind. The setters replace that listener, and null silences it without disabling
 * the button.
 */
package com.dratafen.app.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dratafen.app.R;

public class ErasableEditTextView extends RelativeLayout {
    public interface OnBackListener {
        public void onBack(View view);
    }
    public interface OnClearListener {
        public void onClear(View view);
    }

    LayoutInflater inflater;
    OnBackListener backListener = null;
    OnClearListener clearListener = null;
    TextWatcher textWatcher = null;
    EditText text;
    Button clearButton;
    Button backButton;

    public ErasableEditTextView(Context context) {
        super(context, null);
        init();
    }

    public ErasableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ErasableEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init();
    }

    /**
     * Focus must come first, because the soft keyboard is shown for the view that has focus.
     * SHOW_IMPLICIT marks the request as not directly asked for by the user.
     */
    public void edit() {
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    public void init() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.erasable_edit_text, this, true);
        text = this.findViewById(R.id.erasable_edit_text_text);
        clearButton = this.findViewById(R.id.erasable_edit_text_clear_button);
        backButton = this.findViewById(R.id.erasable_edit_text_back_button);
        backButton.setOnClickListener(view -> {
            if (backListener != null) {
                backListener.onBack(view);
            }
        });
        // The clear listener runs before the field is emptied, so it can still read the old text.
        // The emptying then reaches textWatcher through the forwarder below.
        clearButton.setOnClickListener(view-> {
            if (clearListener != null) {
                clearListener.onClear(view);
            }
            text.setText("");
        });
        // The field is emptied before the forwarder is added, so no textWatcher callback fires
        // during construction.
        text.setText("");
        // One permanent watcher forwards to whatever textWatcher holds at the time of each change.
        // This lets setTextChangedListener swap or remove the target without touching the
        // EditText.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before , count);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(editable);
                }
            }
        });

        text.setOnEditorActionListener((v, actionId, event) -> {
            // Search action: drop focus and hide the keyboard
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning true consumes the search action. Any other action returns false and
                // gets the editor's default handling.
                return true;
            }
            return false;
        });
    }

    /**
     * Replaces any earlier back listener. With null, a tap on the back button does nothing.
     */
    public void setOnBackListener(OnBackListener listener) {
        backListener = listener;
    }

    public void setOnClearListener(OnClearListener listener) {
        clearListener = listener;
    }

    /**
     * Only one watcher is kept, so a second call drops the first. Later clears and edits go to the
     * new one.
     */
    public void setTextChangedListener(TextWatcher watcher) {
        textWatcher = watcher;
    }
}
