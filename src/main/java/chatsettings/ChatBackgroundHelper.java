/*
 * Lets the user pick a flat chat background colour per channel or globally, and paints it, both
 * driven by two event-bus topics registered in registerListeners. "set_chat_bg_view" builds a
 * settings row in the given container that shows the saved choice and opens a single-choice
 * dialog; confirming writes the chosen value to shared preferences under a key made from the
 * channel key. "set_chat_bg" reads the value back, falling back from the channel to the global
 * setting, and sets it as a ColorDrawable on the given ImageView. The parallel arrays bgValues and
 * bgNames tie each stored value to its label by index.
 */
package chatsettings;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.chat.base.config.WKSharedPreferencesUtil;

import eventbus.EventBus;
import r3.BackgroundImageRequest;
import r3.ChatBackgroundRequest;

import z4.ColorRes;
import z4.StringRes;

public abstract class ChatBackgroundHelper {
    /**
     * Index 0, "none", means no colour; the others are ARGB hex strings for Color.parseColor. This
     * array must keep the same length and order as bgNames.
     */
    private static final String[] bgValues = {
            "none",
            "#FFF5F5F5", "#FFFFF8E7", "#FFE8F0FE",
            "#FFE6F4EA", "#FFFCE8E6", "#FFF3E8FD"
    };
    /**
     * Labels for the picker and the row, matched to bgValues by index.
     */
    private static final String[] bgNames = {
            "默认", "浅灰", "米白", "淡蓝", "淡绿", "淡粉", "淡紫"
    };

    private static String prefKey(String channelKey) {
        // A null or empty channel key selects the global key; channel key "abc" gives
        // "chat_bg_abc".
        return TextUtils.isEmpty(channelKey) ? "chat_bg_global" : "chat_bg_" + channelKey;
    }

    public static void registerListeners() {
        EventBus.getInstance().register("set_chat_bg_view", (argument) -> {
            // Each handler acts only on its own request type; any other argument is ignored and
            // null is returned.
            if (argument instanceof ChatBackgroundRequest) {
                addBackgroundView((ChatBackgroundRequest) argument);
            }
            return null;
        });

        EventBus.getInstance().register("set_chat_bg", (argument) -> {
            if (argument instanceof BackgroundImageRequest) {
                applyBackground((BackgroundImageRequest) argument);
            }
            return null;
        });
    }

    private static void addBackgroundView(ChatBackgroundRequest request) {
        AppCompatActivity activity = request.getActivity();
        ViewGroup container = request.getContainer();
        if (activity == null || container == null || activity.isFinishing()) return;
        // A container that already has children is left alone, so repeated events do not stack
        // duplicate rows.
        if (container.getChildCount() > 0) return;

        LinearLayout bgView = new LinearLayout(activity);
        bgView.setOrientation(LinearLayout.HORIZONTAL);
        bgView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        int padding = dpToPx(activity, 15);
        bgView.setPadding(padding, padding, padding, padding);

        // Resources are found by name at run time; an id of 0 means not found, and plain white is
        // used instead.
        int resId = activity.getResources().getIdentifier("layout_bg", "drawable", activity.getPackageName());
        if (resId != 0) {
            bgView.setBackground(ContextCompat.getDrawable(activity, resId));
        } else {
            bgView.setBackgroundColor(Color.WHITE);
        }

        LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bgView.setLayoutParams(bgParams);

        TextView titleView = new TextView(activity);
        titleView.setText(StringRes.chat_bg);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(ContextCompat.getColor(activity, ColorRes.title_text));
        // Title and value text each take weight 1, so they split the width left beside the
        // fixed-size arrow.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView bgViewText = new TextView(activity);
        // A stored value not in bgValues shows the first label, via labelFor.
        bgViewText.setText(labelFor(getSavedBackground(request.getKey())));
        bgViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bgViewText.setTextColor(Color.parseColor("#999999"));
        bgViewText.setGravity(android.view.Gravity.END);
        LinearLayout.LayoutParams bgTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bgTextParams.setMarginEnd(dpToPx(activity, 10));
        bgViewText.setLayoutParams(bgTextParams);

        AppCompatImageView arrowView = new AppCompatImageView(activity);
        int arrowResId = activity.getResources().getIdentifier("ic_arrow_right", "mipmap", activity.getPackageName());
        if (arrowResId != 0) {
            arrowView.setImageResource(arrowResId);
        }
        int arrowSize = dpToPx(activity, 14);
        arrowView.setLayoutParams(new LinearLayout.LayoutParams(arrowSize, arrowSize));

        bgView.addView(titleView);
        bgView.addView(bgViewText);
        bgView.addView(arrowView);

        String key = request.getKey();
        // The channel key is captured now, so each tap reads and writes the same channel's
        // setting.
        bgView.setOnClickListener(v -> showPicker(activity, key, bgViewText));

        container.addView(bgView);
    }

    private static int dpToPx(AppCompatActivity activity, float dp) {
        // Converts with the screen density: 15 dp at density 2.0 gives 30 px, and the cast drops
        // any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    private static String getSavedBackground(String channelKey) {
        return WKSharedPreferencesUtil.getInstance().getStringOrDefault(prefKey(channelKey), "none");
    }

    private static void showPicker(AppCompatActivity activity, String channelKey, TextView display) {
        String current = getSavedBackground(channelKey);
        // Stays 0, the "none" entry, when the saved value is not in the list.
        int checked = 0;
        for (int i = 0; i < bgValues.length; i++) {
            if (bgValues[i].equals(current)) {
                checked = i;
                break;
            }
        }
        // One-element array so the lambda can change the choice; preferences are written only on
        // OK, and cancel leaves them untouched.
        int[] selectedIndex = {checked};
        new AlertDialog.Builder(activity)
                .setTitle(StringRes.chat_bg)
                .setSingleChoiceItems(bgNames, checked, (d, w) -> selectedIndex[0] = w)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    WKSharedPreferencesUtil.getInstance().putString(prefKey(channelKey), bgValues[selectedIndex[0]]);
                    // Only this row's label changes; an ImageView already painted changes on its
                    // next "set_chat_bg" event.
                    display.setText(bgNames[selectedIndex[0]]);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void applyBackground(BackgroundImageRequest request) {
        ImageView imageView = request.getImageView();
        if (imageView == null) return;

        String bgValue = resolveBackground(request.getKey());
        if ("none".equals(bgValue)) {
            imageView.setImageDrawable(null);
        } else {
            try {
                // Color.parseColor throws on a malformed string; the catch then clears the image.
                imageView.setImageDrawable(new ColorDrawable(Color.parseColor(bgValue)));
            } catch (Exception e) {
                imageView.setImageDrawable(null);
            }
        }
        // The image view is shown and the hide view removed in every case, including "none".
        imageView.setVisibility(View.VISIBLE);
        if (request.getHideView() != null) {
            request.getHideView().setVisibility(View.GONE);
        }
    }

    /** Returns channel-specific background, falls back to global background. */
    private static String resolveBackground(String channelKey) {
        // With a null or empty channel key this already reads the global value, so the fallback
        // below is skipped.
        String channelBg = getSavedBackground(channelKey);
        if (TextUtils.isEmpty(channelBg) || "none".equals(channelBg)) {
            if (!TextUtils.isEmpty(channelKey)) {
                // Example: channel value "none" and global "#FFE8F0FE" return the global colour; a
                // channel value "#FFF5F5F5" is returned as is, whatever the global value.
                String globalBg = WKSharedPreferencesUtil.getInstance().getStringOrDefault("chat_bg_global", "none");
                if (!TextUtils.isEmpty(globalBg)) {
                    return globalBg;
                }
            }
        }
        // Empty stored values are reported as "none".
        return TextUtils.isEmpty(channelBg) ? "none" : channelBg;
    }

    private static String labelFor(String value) {
        // Linear search over the seven entries; first match wins.
        for (int i = 0; i < bgValues.length; i++) {
            if (bgValues[i].equals(value)) {
                return bgNames[i];
            }
        }
        return bgNames[0];
    }
}
