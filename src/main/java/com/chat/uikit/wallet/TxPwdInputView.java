/*
 * A pay-password entry made of an EditText limited to six characters and six TextViews that show
 * one dot per typed character. The next empty slot is shown as selected. When the text reaches six
 * characters the listener fires once, and it fires again only after reset. Taps on the view or its
 * dots, openKeyboard and reset all focus the EditText and ask the input method to show the
 * keyboard, with delayed repeats of that request.
 */
package com.chat.uikit.wallet;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.IdRes;
import res.LayoutRes;

public class TxPwdInputView extends LinearLayout {
    public interface OnCompleteListener {
        void onComplete(String password);
    }

    /**
     * Slot i shows a dot once the text has more than i characters.
     */
    private final TextView[] dotViews = new TextView[6];
    private EditText editText;
    /**
     * Set when the listener fires and cleared only by reset, so deleting and retyping the sixth
     * character does not fire the listener again.
     */
    private boolean completed;
    private OnCompleteListener completeListener;

    public TxPwdInputView(Context context) {
        super(context);
        init(context);
    }

    public TxPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(LayoutRes.view_tx_pwd_input, this, true);

        int[] dotIds = {IdRes.pwd_dot_1, IdRes.pwd_dot_2, IdRes.pwd_dot_3, IdRes.pwd_dot_4, IdRes.pwd_dot_5, IdRes.pwd_dot_6};
        for (int i = 0; i < dotIds.length; i++) {
            dotViews[i] = findViewById(dotIds[i]);
            dotViews[i].setOnClickListener(this::onDotClick);
        }

        editText = findViewById(IdRes.pwd_edit);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setShowSoftInputOnFocus(true);
        // With at most six characters, reaching length six is the only completion state.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                renderDots(s.toString());
                // If no listener is set yet, completed stays false, so a listener added later
                // fires on the next change that leaves six characters.
                if (!completed && s.length() == 6 && completeListener != null) {
                    completed = true;
                    completeListener.onComplete(s.toString());
                }
            }
        });

        setOnClickListener(this::onRootClick);
        renderDots("");
    }

    private void showKeyboardFirst() {
        requestInputFocus();
        showSoftKeyboard();
    }

    private void showKeyboardSecond() {
        requestInputFocus();
        showSoftKeyboard();
    }

    /**
     * Asks for the keyboard right away, then repeats the same focus and show request after 150 ms
     * and again after 400 ms.
     */
    private void focusAndShowKeyboard() {
        requestInputFocus();
        showSoftKeyboard();
        editText.postDelayed(this::showKeyboardFirst, 150);
        editText.postDelayed(this::showKeyboardSecond, 400);
    }

    /**
     * Posting runs the request after the event currently being handled on the EditText's thread.
     */
    public void openKeyboard() {
        editText.post(this::focusAndShowKeyboard);
    }

    /**
     * Completion is re-armed first, then the keyboard is hidden, the text and dots are cleared,
     * and restartInput makes the input method restart on the emptied field before the keyboard is
     * reopened.
     */
    public void reset() {
        completed = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.setText("");
        renderDots("");
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.restartInput(editText);
        }
        openKeyboard();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    private void onDotClick(View v) {
        openKeyboard();
    }

    private void onRootClick(View v) {
        openKeyboard();
    }

    /**
     * For "123", slots 0 to 2 show a dot and slot 3 is selected. At six characters no slot is
     * selected.
     */
    private void renderDots(String password) {
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i].setText(i < password.length() ? "●" : "");
            dotViews[i].setSelected(i == password.length() && password.length() < 6);
        }
    }

    /**
     * Tries touch-mode focus first and falls back to plain focus. The callers here ignore the
     * result.
     */
    private boolean requestInputFocus() {
        if (editText.requestFocusFromTouch()) {
            return true;
        }
        return editText.requestFocus();
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }
}
