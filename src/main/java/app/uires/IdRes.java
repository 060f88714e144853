/*
 * Holds the view ids the chat items look up: the progress view, the bubble and its content, and
 * the card body, greeting and status text.
 */
package app.uires;

import com.test.demo2.R;

/** View ids of the chat items. */
public final class IdRes {
    public static final int progress_view = R.id.progress_view;
    public static final int bubble_layout = R.id.bubble_layout;
    public static final int bubble_content = R.id.bubble_content;
    public static final int card_body = R.id.card_body;
    public static final int greeting_text = R.id.greeting_text;
    public static final int status_text = R.id.status_text;
}
