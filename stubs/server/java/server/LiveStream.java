package server;

import java.io.ByteArrayOutputStream;

/**
 * The live rooms' stream: a sliding-window HLS playlist whose segments are generated MPEG-TS
 * files, each carrying 2.016 s of silent MPEG-1 Layer III audio (56 frames, mono, 32 kHz,
 * 32 kbit/s) with timestamps that follow on from the segment before.
 */
final class LiveStream {
    static final int FRAMES = 56;
    /** One segment in ms and in 90 kHz ticks: 56 frames of 1152 samples at 32 kHz. */
    static final long SEGMENT_MS = 2016;
    static final long SEGMENT_TICKS = 181_440;
    private static final int PMT_PID = 0x1000;
    private static final int AUDIO_PID = 0x101;

    private LiveStream() {
    }

    /** The three newest segments at the given time. */
    static String playlist(long nowMs) {
        long first = nowMs / SEGMENT_MS - 3;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long seq = first; seq < first + 3; seq++) {
            sb.append("#EXTINF:2.016,\n").append(seq).append(".ts\n");
        }
        return sb.toString();
    }

    static byte[] segment(long seq) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PAT: program 1 at PMT_PID
        packets(out, 0, true, section(0x00, 1, new byte[]{0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}), 0);
        // PMT: one MPEG-1 audio stream (type 0x03), which also carries the clock
        packets(out, PMT_PID, true, section(0x02, 1, new byte[]{
                (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00,
                0x03, (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00}), 0);
        // one PES with every frame: a header (FF FB 18 C0) then zero side info and data = silence
        byte[] frames = new byte[FRAMES * 144];
        for (int i = 0; i < FRAMES; i++) {
            frames[i * 144] = (byte) 0xFF;
            frames[i * 144 + 1] = (byte) 0xFB;
            frames[i * 144 + 2] = 0x18;
            frames[i * 144 + 3] = (byte) 0xC0;
        }
        long pts = (seq * SEGMENT_TICKS) & 0x1FFFFFFFFL;
        byte[] pes = new byte[14 + frames.length];
        int len = pes.length - 6;
        byte[] head = {0, 0, 1, (byte) 0xC0, (byte) (len >> 8), (byte) len, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >> 29 & 0x0E)), (byte) (pts >> 22), (byte) (pts >> 14 | 1),
                (byte) (pts >> 7), (byte) (pts << 1 | 1)};
        System.arraycopy(head, 0, pes, 0, head.length);
        System.arraycopy(frames, 0, pes, head.length, frames.length);
        packets(out, AUDIO_PID, false, pes, (int) (seq & 0xF));
        return out.toByteArray();
    }

    /** A PSI section (with its pointer field) of one table: the header, the body and CRC-32. */
    private static byte[] section(int tableId, int id, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[1 + 3 + length];
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | length >> 8);
        s[3] = (byte) length;
        s[4] = (byte) (id >> 8);
        s[5] = (byte) id;
        s[6] = (byte) 0xC1;
        System.arraycopy(body, 0, s, 9, body.length);
        long crc = crc32(s, 1, s.length - 5);
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >> (24 - 8 * i));
        return s;
    }

    /** MPEG-2's CRC-32 (polynomial 0x04C11DB7, not reflected, no final xor). */
    private static long crc32(byte[] data, int from, int count) {
        int crc = 0xFFFFFFFF;
        for (int i = from; i < from + count; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc & 0xFFFFFFFFL;
    }

    /** Splits a payload into 188-byte packets; the last one is padded by an adaptation field. */
    private static void packets(ByteArrayOutputStream out, int pid, boolean psi, byte[] payload, int counter) {
        int pos = 0;
        boolean first = true;
        while (pos < payload.length) {
            int room = 184;
            int left = payload.length - pos;
            byte[] p = new byte[188];
            p[0] = 0x47;
            p[1] = (byte) ((first ? 0x40 : 0) | pid >> 8);
            p[2] = (byte) pid;
            int at = 4;
            if (left < room && !psi) {
                // adaptation field of (room - left) bytes: its length byte, flags, then stuffing
                int field = room - left;
                p[3] = (byte) (0x30 | counter & 0xF);
                p[4] = (byte) (field - 1);
                if (field > 1) p[5] = 0;
                for (int i = 6; i < 4 + field; i++) p[i] = (byte) 0xFF;
                at = 4 + field;
            } else {
                p[3] = (byte) (0x10 | counter & 0xF);
            }
            int n = Math.min(left, 188 - at);
            System.arraycopy(payload, pos, p, at, n);
            // a table's packet is padded with 0xFF after the section
            for (int i = at + n; i < 188; i++) p[i] = (byte) 0xFF;
            pos += n;
            counter++;
            first = false;
            out.write(p, 0, 188);
        }
    }
}
