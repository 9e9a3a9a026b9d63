/*
 * Robolectric tests of speech: evaluating spoken words against a text, the 8 s evaluation timeout,
 * the microphone permission flow, and recognising a recorded AMR file. setUp builds a
 * UnityPlayerActivity and replaces the microphone with a source that plays a short tone, then
 * silence. Worker threads read that source and post results to Unity, and the tests poll
 * UnityPlayer.messages under its lock. The reads counter is shared between the audio source and
 * recordAndScore, which waits on it before ending a recording.
 */
package com.dorronex.xblpy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dorronex.xblpy.activity.RecordPermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private UnityPlayerActivity upa;
    /**
     * A one-element array, so the anonymous audio source can increment it; it counts read calls,
     * one per frame delivered.
     */
    private final int[] reads = {0};

    @Before
    public void setUp() {
        NewProcess.start();
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        upa = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // the microphone hears 14 frames (280 ms) of a tone, then silence
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Calls 0 to 13 return tone, 14 frames of 20 ms each; every later call returns
                // silence.
                boolean tone = reads[0]++ < 14;
                // Samples are 16-bit little-endian, low byte at i and high byte at i + 1; the i +
                // 1 bound leaves a trailing odd byte unwritten.
                for (int i = off; i + 1 < off + size; i += 2) {
                    // An amplitude of 8000 keeps the sine well inside the short range of -32768 to
                    // 32767.
                    short s = (short) (tone ? 8000 * Math.sin(i * 0.05) : 0);
                    b[i] = (byte) s;
                    b[i + 1] = (byte) (s >> 8);
                }
                // Every read reports the full size, so the recorder never sees a short read or an
                // end of stream.
                return size;
            }
        });
    }

    /** Unity's messages starting with prefix, after letting worker threads answer (up to 5 s). */
    private static String await(String prefix) throws InterruptedException {
        // Each round idles the main looper so posted results reach Unity, then sleeps 50 ms; 100
        // rounds make 5 s. The first matching message is returned, not the newest.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            // Messages are appended from worker threads, so reads hold the list's lock.
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) if (m.startsWith(prefix)) return m;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in " + UnityPlayer.messages);
    }

    private static JSONObject payload(String m) throws Exception {
        // Takes the text between the first '(' and the last character, so the message must end
        // with ')'.
        return new JSONObject(m.substring(m.indexOf('(') + 1, m.length() - 1));
    }

    private static long count(String prefix) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().filter(m -> m.startsWith(prefix)).count();
        }
    }

    /** Evaluates the recording against "ni hao" (700 ms for two words) once Unity ends it. */
    private void recordAndScore() throws Exception {
        // Waits until at least 16 frames have been read, the 14 of tone plus two of silence, for
        // at most 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && reads[0] < 16; i++) Thread.sleep(20);
        upa.sendEndRecord();
        JSONObject r = payload(await("GameHelper.ResponseGetRecord("));
        assertEquals(1, r.getInt("resultCode"));
        assertEquals("ni hao", r.getString("inputWords"));
        // 0.4 matches the 280 ms of tone over the 700 ms given for the two words.
        assertEquals(0.4, r.getDouble("pronCompletion"), 1e-9);
        assertEquals(1.0, r.getDouble("pronFluency"), 1e-9);
        assertEquals(40.0, r.getDouble("pronAccuracy"), 1e-9);
    }

    @Test
    public void evaluationAnswersTheScoresOfTheWords() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        upa.sendStartRecord("ni hao", 0, 0);
        recordAndScore();
        // answered: the 8 s timeout is cancelled
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(1, count("GameHelper.ResponseGetRecord("));
    }

    @Test
    public void unansweredEvaluationTimesOutWithTheWords() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        upa.sendStartRecord("ni hao", 0, 0);
        // 7.9 s is just under the timeout, so nothing has been sent yet; the next 100 ms reaches 8
        // s.
        ShadowLooper.idleMainLooper(7900, TimeUnit.MILLISECONDS);
        assertEquals(0, count("GameHelper.ResponseGetRecord("));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The timeout answer carries only the words and resultCode 0.
        assertEquals("GameHelper.ResponseGetRecord({\"inputWords\":\"ni hao\",\"resultCode\":0})", await("GameHelper.ResponseGetRecord("));
        // a result after the timeout is not sent
        upa.sendEndRecord();
        // Gives the worker time to finish, so a late result would show up as a second answer.
        Thread.sleep(300);
        assertEquals(1, count("GameHelper.ResponseGetRecord("));
    }

    @Test
    public void deniedMicrophoneAsksAndAGrantRunsThePendingEvaluation() throws Exception {
        upa.sendRecordStatus();
        // The microphone is not granted yet, so the status is 0.
        assertEquals("GameHelper.ResponseRecordStatus(0)", await("GameHelper.ResponseRecordStatus("));
        upa.sendOpenRecordPermission();
        // An evaluation requested without permission stays pending; nothing is answered until the
        // grant.
        upa.sendStartRecord("ni hao", 0, 0);
        shadowOf(getMainLooper()).idle();
        TextView title = upa.findViewById(R.id.tv_prompt_title);
        assertEquals("麦克风权限", title.getText().toString());
        // The prompt's container view is what becomes visible, not the title alone.
        assertEquals(View.VISIBLE, ((View) title.getParent()).getVisibility());
        ShadowActivity.PermissionsRequest ask = shadowOf(upa).getLastRequestedPermission();
        assertEquals(1000, ask.requestCode);
        assertArrayEquals(new String[]{MIC}, ask.requestedPermissions);
        assertEquals(0, count("GameHelper.ResponseGetRecord("));

        // Cleared so that await, which returns the first match, finds the new status 1 and not the
        // earlier 0.
        UnityPlayer.messages.clear();
        // Granted before the result is delivered, so any permission check made during the callback
        // sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        upa.onRequestPermissionsResult(1000, new String[]{MIC}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("GameHelper.ResponseRecordStatus(1)", await("GameHelper.ResponseRecordStatus("));
        assertEquals(View.GONE, ((View) title.getParent()).getVisibility());
        recordAndScore();
    }

    @Test
    public void recordPermissionActivityHandsTheAnswerToUnity() {
        RecordPermissionActivity rpa = Robolectric.buildActivity(RecordPermissionActivity.class).setup().get();
        assertEquals(1000, shadowOf(rpa).getLastRequestedPermission().requestCode);
        rpa.onRequestPermissionsResult(1000, new String[]{MIC}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Read at once with no idling, so the answer must be sent within
        // onRequestPermissionsResult itself.
        assertEquals("GameHelper.ResponseRecordStatus(1)", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertTrue(rpa.isFinishing());
    }

    @Test
    public void recordedFileIsRecognised() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "say.amr").getPath();
        upa.MicrophoneStartRecord(path);
        // The state is 1 while recording and 0 after MicrophoneEndRecord.
        assertEquals(1, upa.ReponseMicrophoneRecordingState());
        upa.MicrophoneEndRecord();
        assertEquals(0, upa.ReponseMicrophoneRecordingState());
        // Robolectric's MediaRecorder writes no file: write the AMR-NB file a phone records, its
        // speech frames carrying the words, then a frame of silence
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        // The file starts with the AMR magic header "#!AMR\n", followed by frames that each begin
        // with one header byte.
        amr.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        byte[] words = "ni hao".getBytes(StandardCharsets.UTF_8);
        amr.write(0x3C);
        // copyOf pads the six bytes of the words with zeros to 31 bytes.
        amr.write(Arrays.copyOf(words, 31));
        amr.write(0x7C);
        Files.write(new File(path).toPath(), amr.toByteArray());
        upa.sendGetRecord();
        assertEquals("GameHelper.ResponseGetRecord(ni hao)", await("GameHelper.ResponseGetRecord("));

        UnityPlayer.messages.clear();
        assertTrue(new File(path).delete());
        // With the file deleted, the answer is empty parentheses rather than an error.
        upa.sendGetRecord();
        assertEquals("GameHelper.ResponseGetRecord()", await("GameHelper.ResponseGetRecord("));
    }
}
