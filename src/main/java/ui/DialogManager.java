/*
 * Builds the app's dialogs and popup menus with the platform AlertDialog and PopupMenu, behind one
 * shared instance. Each method builds and shows its dialog at once and reports back through a
 * small listener, keeping nothing after show. The second showDialog fills in default button texts
 * and then delegates to the first.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.chat.base.entity.PopupMenuItem;

import java.util.List;

import dialog.DialogConfig;

/** The app's dialogs. */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    public interface IntListener {
        void onClick(int which);
    }

    public interface InputListener {
        void onResult(String text);
    }

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /** A message with two buttons; the listener gets 0 for the negative and 1 for the positive one. */
    public void showDialog(Context context, String title, CharSequence content, boolean cancelable,
                           String negative, String positive, int positiveColor, DialogConfig config,
                           IntListener listener) {
        // When cancelable is true, cancelling the dialog calls no listener; only the two buttons
        // do.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (d, w) -> listener.onClick(1));
        // The title and negative button are added only when their text is non-empty, so with no
        // negative text the listener can never receive 0.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(negative)) builder.setNegativeButton(negative, (d, w) -> listener.onClick(0));
        builder.show();
    }

    /** The same with the default texts (OK, Cancel) for an empty positive or negative; no colours. */
    public void showDialog(Context context, String title, CharSequence content, boolean cancelable,
                           String negative, String positive, int positiveColor, int negativeColor,
                           IntListener listener) {
        // Because the texts are filled in here, the negative button is always present on this
        // path: an empty negative becomes the platform's Cancel string.
        showDialog(context, title, content, cancelable,
                TextUtils.isEmpty(negative) ? context.getString(android.R.string.cancel) : negative,
                TextUtils.isEmpty(positive) ? context.getString(android.R.string.ok) : positive,
                positiveColor, DialogConfig.DEFAULT, listener);
    }

    /** A text field; the listener gets the trimmed text when the user confirms. */
    public void showInputDialog(Context context, String title, String content, String defaultText,
                                String hint, int maxLength, InputListener listener) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setText(defaultText);
        // A maxLength of zero or less leaves the field without a length filter.
        if (maxLength > 0) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Cancel closes without calling the listener. OK hands over the text trimmed, so input of
        // only spaces arrives as an empty string.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onResult(editText.getText().toString().trim()))
                .show();
    }

    /** A menu at the anchor; each item runs its action. */
    public void showPopupMenu(View anchor, List<PopupMenuItem> items) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        // Each item's menu id and order are both its list index, and the click handler uses that
        // id to find the item again.
        for (int i = 0; i < items.size(); i++) menu.getMenu().add(0, i, i, items.get(i).text);
        menu.setOnMenuItemClickListener(item -> {
            // Returning true marks the click as handled, so no further handling runs for it.
            items.get(item.getItemId()).action.run();
            return true;
        });
        menu.show();
    }
}
