/*
 * Tests speech recognition against the in-process server, with a fake microphone whose input the
 * test controls. Each test queues fixed 3200-byte PCM frames, and the AudioRecord shadow hands
 * them to the app one per read. The tests cover press-to-talk dictation inserted at the caret,
 * cancelling by releasing outside the button, transcribing an uploaded WAV file with a repeat
 * request answered from AsrTranscriptCache, and a token the server no longer holds sending the app
 * back to login.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.chat.base.config.AccountManager;
import com.chat.login.ui.WKLoginActivity;
import com.chat.uikit.asr.AsrModel;
import com.chat.uikit.asr.AsrTranscriptCache;
import com.chat.uikit.chat.ChatActivity;
import com.test.demo2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.network.ApiCallback;
import app.upload.model.UploadRepository;

/** Dictation into the chat input from the microphone, transcription of an audio file, expired login. */
@RunWith(RobolectricTestRunner.class)
public class AsrTest extends ChatTestBase {
    /**
     * 3200 zero bytes, which is 1600 silent 16-bit samples.
     */
    private static final byte[] SILENCE = new byte[3200];
    /**
     * Filled by the static block below.
     */
    private static final byte[] VOICED = new byte[3200];
    /**
     * Frames queued by speak and taken one per read by the app's recording thread.
     */
    private final BlockingQueue<byte[]> mic = new LinkedBlockingQueue<>();

    static {
        // Only the high byte of each little-endian 16-bit sample is set, so samples are 0x2000
        // (8192) or 0xE000 (-8192). i / 20 flips every 20 bytes: i = 0 to 18 gives ten samples at
        // 0x20, and i = 20 to 38 gives ten at 0xe0. The result is a square wave with ten samples
        // per half period.
        for (int i = 0; i < VOICED.length; i += 2) VOICED[i + 1] = (byte) ((i / 20) % 2 == 0 ? 0x20 : 0xe0);
    }

    @Before
    public void microphone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The source is called on whatever thread the app reads the recorder from. The 20 ms poll
        // means an empty queue returns 0 bytes instead of blocking that read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    byte[] frame = mic.poll(20, TimeUnit.MILLISECONDS);
                    if (frame == null) return 0;
                    // Each read returns exactly one queued frame, copied in full, whatever size
                    // was asked for.
                    System.arraycopy(frame, 0, buffer, offset, frame.length);
                    return frame.length;
                } catch (InterruptedException e) {
                    return 0;
                }
            }
        });
    }

    private void speak(byte[]... frames) {
        for (byte[] frame : frames) mic.add(frame);
    }

    private static void touch(Button button, int action, float x) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. An x of -50
        // places the release to the left of the button.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    @Test
    public void dictationAtTheCaretStopAndCancel() {
        login("alice", "alice123");
        ChatActivity chat = openChat("u10002", 1, "Bob");
        EditText input = chat.findViewById(R.id.chatInputEt);
        Button button = chat.findViewById(R.id.micBtn);
        input.setText("Hi !");
        // This puts the caret between "Hi " and "!", so dictated text is inserted there.
        input.setSelection(3);

        touch(button, MotionEvent.ACTION_DOWN, 1);
        // While the button is held, its label switches from the idle text, which is checked again
        // after release.
        assertEquals("松开结束", button.getText().toString());
        speak(VOICED, VOICED);
        // After two voiced frames the interim text is expected to read "two" at the caret.
        waitFor(() -> input.getText().toString().equals("Hi two!"));
        // The caret moves past the inserted text: 3 + 3 = 6.
        assertEquals(6, input.getSelectionStart());
        speak(VOICED, VOICED, SILENCE, VOICED);
        // Two more voiced frames, one silent and one voiced are expected to show "fourone" while
        // speaking. After release, the expected text has a space between the two parts.
        waitFor(() -> input.getText().toString().equals("Hi fourone!"));
        touch(button, MotionEvent.ACTION_UP, 1);
        waitFor(() -> button.getText().toString().equals("按住说话"));
        assertEquals("Hi four one!", input.getText().toString());

        touch(button, MotionEvent.ACTION_DOWN, 1);
        speak(VOICED, VOICED, VOICED);
        waitFor(() -> input.getText().toString().equals("Hi four onethree!"));
        // Releasing at x = -50, outside the button, drops the text dictated during this press. The
        // text returns to what it was before the press.
        touch(button, MotionEvent.ACTION_UP, -50);
        assertEquals("Hi four one!", input.getText().toString());
        assertEquals("按住说话", button.getText().toString());
    }

    @Test
    public void transcribesAnAudioFileThenFromTheCache() throws Exception {
        login("alice", "alice123");
        // A WAV file with a 44-byte header and five 3200-byte frames, little-endian as RIFF
        // requires. The header fields are: RIFF size 36 plus data, a 16-byte fmt chunk, PCM format
        // 1, one channel, 16000 Hz, byte rate 32000 (16000 × 2), block align 2, 16 bits. The data
        // is 16000 bytes, which is half a second.
        ByteBuffer wav = ByteBuffer.allocate(44 + 5 * 3200).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 5 * 3200).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(5 * 3200)
                .put(VOICED).put(VOICED).put(VOICED).put(SILENCE).put(VOICED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.wav");
        Files.write(file.toPath(), wav.array());
        UploadRepository upload = UploadRepository.getInstance();
        AtomicReference<String> path = new AtomicReference<>();
        // The file is uploaded first because transcribe takes the server path returned here.
        // onError stores "failed" so that waitFor still ends.
        upload.upload(upload.buildUploadUrl("u10002", (byte) 1, file.getPath()), file.getPath(), new UploadRepository.UploadCallback() {
            @Override
            public void onSuccess(String result) {
                path.set(result);
            }

            @Override
            public void onError() {
                path.set("failed");
            }
        });
        waitFor(() -> path.get() != null);
        AtomicReference<String> text = new AtomicReference<>();
        ApiCallback<String> callback = new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                text.set(result);
            }

            @Override
            public void onFail(int code, String msg) {
                text.set("failed: " + msg);
            }
        };
        AsrModel.getInstance().transcribe("asr-1", path.get(), callback);
        waitFor(() -> text.get() != null);
        // The file holds three voiced frames, one silent and one voiced, and the expected
        // transcript is "three one". The cache holds it under the id asr-1.
        assertEquals("three one", text.get());
        assertEquals("three one", AsrTranscriptCache.INSTANCE.get("asr-1"));

        text.set(null);
        AsrModel.getInstance().transcribe("asr-1", path.get(), callback);
        // The second call with the same id sets text before transcribe returns, so it is checked
        // without waitFor.
        assertEquals("three one", text.get()); // at once: no call to the server
    }

    @Test
    public void expiredLoginSignsOutToTheLoginScreen() {
        login("alice", "alice123");
        ChatActivity chat = openChat("u10001", 1, "me");
        // The server's token for u10001 is replaced, so the app's next request carries a token the
        // store no longer holds.
        server.store.user("u10001").put("token", "expired");
        touch(chat.findViewById(R.id.micBtn), MotionEvent.ACTION_DOWN, 1);
        waitFor(() -> AccountManager.getInstance().getToken() == null || AccountManager.getInstance().getToken().isEmpty());
        // The login screen is started from the application context, not from the chat, so it is
        // read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WKLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
