package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

/**
 * Speech to text. Stand-in recognizer (no speech engine can be had here): the audio, 16 kHz
 * mono s16le, is cut in 100 ms frames; a frame is voiced when its mean absolute sample is over
 * 500; each stretch of voiced frames is one word, its length in frames (one to ten) spelled in
 * the language.
 * <pre>
 * asr/stream       WebSocket (401 without a valid token). Client: {"language":"zh"|"en"} first,
 *                  then binary PCM frames, then "end". Server: {type:ready, language}, then
 *                  {type:partial, text} while a word is being spoken, {type:final, text} when it
 *                  ends; after "end" the last final and a close (1000). {type:error, detail} on a
 *                  bad start.
 * asr/transcribe   POST {path, language}: the text of an uploaded chat file (WAV or raw PCM),
 *                  {text}.
 * </pre>
 */
public class AsrRoutes implements Routes {
    private static final int FRAME = 3200;
    private static final String[] ZH = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] EN = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten"};
    private final FileRoutes files;

    public AsrRoutes(FileRoutes files) {
        this.files = files;
    }

    @Override
    public MockResponse handle(Call call) {
        if (!call.path.startsWith("asr/")) return null;
        if (call.user == null) return Http.error(401, "请先登录");
        if (call.path.equals("asr/stream")) return new MockResponse().withWebSocketUpgrade(new Stream());
        if (!call.is("POST", "asr/transcribe")) return null;
        String path = String.valueOf(call.body().getString("path"));
        byte[] audio = files.bytes(path.replaceFirst("^file/preview/", ""));
        if (audio == null) return Http.error(404, "文件不存在");
        boolean en = "en".equals(call.body().getString("language"));
        List<String> words = new ArrayList<>();
        Recognizer recognizer = new Recognizer(en, new Sink() {
            @Override
            public void partial(String text) {
            }

            @Override
            public void word(String text) {
                words.add(text);
            }
        });
        recognizer.feed(pcm(audio));
        recognizer.flush();
        JSONObject json = new JSONObject();
        json.put("text", String.join(en ? " " : "", words));
        return Http.ok(json);
    }

    /** The samples of a WAV file (its "data" chunk), or the bytes as they are. */
    private static byte[] pcm(byte[] file) {
        if (file.length < 12 || !new String(file, 0, 4).equals("RIFF")) return file;
        int at = 12;
        while (at + 8 <= file.length) {
            int size = (file[at + 4] & 0xff) | (file[at + 5] & 0xff) << 8 | (file[at + 6] & 0xff) << 16 | (file[at + 7] & 0xff) << 24;
            if (new String(file, at, 4).equals("data")) return Arrays.copyOfRange(file, at + 8, Math.min(file.length, at + 8 + size));
            at += 8 + size;
        }
        return new byte[0];
    }

    interface Sink {
        void partial(String text);

        void word(String text);
    }

    static class Recognizer {
        private final String[] words;
        private final Sink sink;
        private byte[] rest = new byte[0];
        private int run;

        Recognizer(boolean en, Sink sink) {
            this.words = en ? EN : ZH;
            this.sink = sink;
        }

        void feed(byte[] data) {
            byte[] all = Arrays.copyOf(rest, rest.length + data.length);
            System.arraycopy(data, 0, all, rest.length, data.length);
            int at = 0;
            for (; at + FRAME <= all.length; at += FRAME) {
                long sum = 0;
                for (int i = at; i < at + FRAME; i += 2) sum += Math.abs((short) ((all[i] & 0xff) | all[i + 1] << 8));
                if (sum / (FRAME / 2) > 500) {
                    run++;
                    sink.partial(word());
                } else {
                    flush();
                }
            }
            rest = Arrays.copyOfRange(all, at, all.length);
        }

        /** Ends the word being spoken, if any. */
        void flush() {
            if (run == 0) return;
            sink.word(word());
            run = 0;
        }

        private String word() {
            return words[Math.min(run, words.length) - 1];
        }
    }

    /** One dictation: the language first, then the audio, then "end". */
    private static class Stream extends WebSocketListener {
        private Recognizer recognizer;

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (recognizer != null) {
                if (text.equals("end")) {
                    recognizer.flush();
                    socket.close(1000, null);
                }
                return;
            }
            JSONObject config;
            try {
                config = JSON.parseObject(text);
            } catch (Exception e) {
                config = null;
            }
            if (config == null || config.getString("language") == null) {
                fail(socket, "需要先发送语言");
                return;
            }
            String language = "en".equals(config.getString("language")) ? "en" : "zh";
            recognizer = new Recognizer(language.equals("en"), new Sink() {
                @Override
                public void partial(String word) {
                    send(socket, "partial", "text", word);
                }

                @Override
                public void word(String word) {
                    send(socket, "final", "text", word);
                }
            });
            send(socket, "ready", "language", language);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (recognizer == null) fail(socket, "需要先发送语言");
            else recognizer.feed(bytes.toByteArray());
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        private static void fail(WebSocket socket, String detail) {
            send(socket, "error", "detail", detail);
            socket.close(1000, null);
        }

        private static void send(WebSocket socket, String type, String key, String value) {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put(key, value);
            socket.send(json.toJSONString());
        }
    }
}
