/*
 * Exercises a location message end to end. The chat's more panel starts LocationPickerActivity, a
 * search result is picked and confirmed, and the picker's result is handed back to the chat, which
 * sends a type 6 message that the server stores. The sent bubble shows its coordinates, and a tap
 * on it starts a chooser around a geo intent. A send made while disconnected marks the bubble as
 * failed, and a tap resends it. A second test shows that a point set through the map's JavaScript
 * bridge replaces the searched address with the coordinates.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.LocationPickerActivity;
import com.chat.uikit.chat.msgmodel.WKLocationContent;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** Sending a place picked by search; its bubble opens a map; a failed send is resent on a tap. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends ChatTestBase {

    @Test
    public void pickSendOpenAndResend() {
        login("alice", "alice123");
        ChatActivity chat = openChat("u10002", 1, "Bob");
        chat.findViewById(R.id.moreBtn).performClick();
        // Row 0 of the function panel is taken to be the location entry; its start request is kept
        // so the result can be routed back to this chat.
        row((RecyclerView) chat.findViewById(R.id.funcRecyclerView), 0).performClick();
        Intent request = shadowOf(chat).getNextStartedActivity();
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, request).setup().get();
        ((EditText) picker.findViewById(R.id.etSearch)).setText("外滩");
        picker.findViewById(R.id.btnSearch).performClick();
        LinearLayout results = picker.findViewById(R.id.llSearchResults);
        waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        picker.findViewById(R.id.rightLayout).performClick();
        // The picker was built apart from the chat, so its result code and intent are passed to
        // the chat explicitly.
        shadowOf(chat).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor(() -> server.store.list("messages").size() == 1);
        JSONObject payload = server.store.list("messages").getJSONObject(0).getJSONObject("payload");
        assertEquals(6, payload.getIntValue("type"));
        // The address joins the picked place with its district and city, separated by commas.
        assertEquals("外滩, 黄浦区, 上海市", payload.getString("address"));
        waitFor(() -> "打开地图".equals(((TextView) row(chat, 0).findViewById(R.id.tv_open_map)).getText().toString()));
        // Each coordinate is shown with six decimals.
        assertNotNull(findText(row(chat, 0), "31.240000, 121.490000"));
        row(chat, 0).findViewById(R.id.bubbleLayout).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("geo", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());

        // Disconnecting first makes the next send fail, so the bubble at index 1 shows the resend
        // prompt instead of the map link.
        WKIM.getInstance().getConnectionManager().disconnect(false);
        WKLocationContent place = new WKLocationContent();
        place.address = "天安门广场";
        chat.send(place);
        waitFor(() -> list(chat).getAdapter().getItemCount() == 2);
        TextView state = row(chat, 1).findViewById(R.id.tv_open_map);
        assertEquals("发送失败，点击重发", state.getText().toString());
        WKIM.getInstance().getConnectionManager().connection();
        row(chat, 1).findViewById(R.id.bubbleLayout).performClick();
        // The resend counts as done only when the server holds a second message and the bubble is
        // back to the map link.
        waitFor(() -> server.store.list("messages").size() == 2
                && "打开地图".equals(((TextView) row(chat, 1).findViewById(R.id.tv_open_map)).getText().toString()));
    }

    @Test
    public void aPointPickedOnTheMapDropsTheOldAddress() throws Exception {
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        ((EditText) picker.findViewById(R.id.etSearch)).setText("外滩");
        picker.findViewById(R.id.btnSearch).performClick();
        LinearLayout results = picker.findViewById(R.id.llSearchResults);
        waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        Object map = shadowOf((WebView) picker.findViewById(R.id.mapWebView)).getJavascriptInterface("Android");
        Method picked = map.getClass().getMethod("onLocationPicked", double.class, double.class);
        // setAccessible lets the reflective call through even if the bridge's class itself is not
        // public.
        picked.setAccessible(true);
        picked.invoke(map, 31.2, 121.4);
        picker.findViewById(R.id.rightLayout).performClick();
        // After a map pick, the coordinates are returned as the address instead of the earlier
        // search result.
        assertEquals("31.200000, 121.400000", shadowOf(picker).getResultIntent().getStringExtra("address"));
    }
}
