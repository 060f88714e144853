/*
 * Checks that each application message content type, plus the library's WKVideoContent, survives
 * MsgManager.encode followed by decodeContent under its type number. roundTrip asserts that the
 * decoded object has the same class and returns it cast to the caller's type. Each block sets
 * fields, round-trips them, and compares the fields joined into one string, so a failure shows
 * every value at once. The last assertion checks that the unregistered type 999 decodes to null.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chat.uikit.chat.msgmodel.WKCallRecordContent;
import com.chat.uikit.chat.msgmodel.WKFileContent;
import com.chat.uikit.chat.msgmodel.WKLocationContent;
import com.chat.uikit.chat.msgmodel.WKRedPacketClaimTipContent;
import com.chat.uikit.chat.msgmodel.WKRedPacketContent;
import com.chat.uikit.chat.msgmodel.WKScreenshotContent;
import com.chat.uikit.chat.msgmodel.WKTransferConfirmTipContent;
import com.chat.uikit.chat.msgmodel.WKTransferContent;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.manager.MsgManager;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each content type that the application registers decodes what it encodes. */
@RunWith(RobolectricTestRunner.class)
public class ContentCodecTest {

    /**
     * The cast is unchecked, but the class assertion before it makes it hold.
     */
    @SuppressWarnings("unchecked")
    private static <T extends WKMessageContent> T roundTrip(T content) {
        // Decodes by the content's own type field, so a type registered under the wrong number
        // yields another class and fails the check.
        WKMessageContent decoded = WKIM.getInstance().getMsgManager().decodeContent(content.type, MsgManager.encode(content));
        assertEquals(content.getClass(), decoded.getClass());
        return (T) decoded;
    }

    @Test
    public void everyTypeDecodesWhatItEncodes() {
        // Type 999 is not registered, but this uses no server or login; the codec works on the
        // WKIM instance alone.
        WKCallRecordContent call = roundTrip(new WKCallRecordContent("missed_outgoing", 1, 12));
        assertEquals("missed_outgoing/1/12", call.result + "/" + call.callType + "/" + call.durationSec);

        WKFileContent file = new WKFileContent();
        file.url = "chat/files/a.pdf";
        file.name = "a.pdf";
        file.size = 3;
        file = roundTrip(file);
        assertEquals("chat/files/a.pdf a.pdf 3", file.url + " " + file.name + " " + file.size);

        WKLocationContent place = new WKLocationContent();
        place.latitude = 31.24;
        place.longitude = 121.49;
        place.address = "外滩";
        place = roundTrip(place);
        assertEquals("31.24 121.49 外滩", place.latitude + " " + place.longitude + " " + place.address);

        WKRedPacketClaimTipContent tip = roundTrip(new WKRedPacketClaimTipContent("P1", "u1", "A", "u2", "B"));
        assertEquals("P1 u1 A u2 B", String.join(" ", tip.packetId, tip.claimerUid, tip.claimerName, tip.senderUid, tip.senderName));

        WKRedPacketContent packet = new WKRedPacketContent();
        packet.packetId = "P1";
        packet.scope = "group";
        packet.packetType = "lucky";
        packet.count = 3;
        packet.greeting = "恭喜";
        packet.senderUid = "u2";
        packet.senderName = "B";
        packet.status = "active";
        // expiresAt is a long and must come back exactly, not rounded.
        packet.expiresAt = 1700000000L;
        packet = roundTrip(packet);
        assertEquals("P1 group lucky 3 恭喜 u2 B active 1700000000", String.join(" ", packet.packetId, packet.scope,
                packet.packetType, "" + packet.count, packet.greeting, packet.senderUid, packet.senderName, packet.status, "" + packet.expiresAt));

        // WKScreenshotContent has no fields to set, so only its type, 20, is compared.
        assertEquals(20, roundTrip(new WKScreenshotContent()).type);

        WKTransferConfirmTipContent confirm = roundTrip(new WKTransferConfirmTipContent("T1", "8.00", "u2", "B", "u1", "A"));
        assertEquals("T1 8.00 u2 B u1 A", String.join(" ", confirm.orderNo, confirm.amountYuan, confirm.senderUid,
                confirm.senderName, confirm.confirmerUid, confirm.confirmerName));

        WKTransferContent transfer = new WKTransferContent();
        transfer.orderNo = "T1";
        transfer.fromUid = "u2";
        transfer.fromName = "B";
        transfer.toUid = "u1";
        // Cents and the yuan text are set separately, and each must come back exactly as set.
        transfer.amountCents = 1250;
        transfer.amountYuan = "12.50";
        transfer.note = "午饭";
        transfer.status = "pending";
        transfer = roundTrip(transfer);
        assertEquals("T1 u2 B u1 1250 12.50 午饭 pending", String.join(" ", transfer.orderNo, transfer.fromUid, transfer.fromName,
                transfer.toUid, "" + transfer.amountCents, transfer.amountYuan, transfer.note, transfer.status));

        WKVideoContent video = new WKVideoContent();
        video.url = "chat/files/v.mp4";
        video.cover = "chat/files/c.jpg";
        video.second = 75;
        video = roundTrip(video);
        assertEquals("chat/files/v.mp4 chat/files/c.jpg 75", video.url + " " + video.cover + " " + video.second);
        // A type with no registered content decodes to null.
        assertTrue(WKIM.getInstance().getMsgManager().decodeContent(999, "{\"type\":999}") == null);
    }
}
