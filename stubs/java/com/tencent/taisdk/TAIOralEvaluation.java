// Stand-in for the Tencent TAI oral evaluation SDK (cloud scoring service): records the microphone
// (android.media.AudioRecord, 16 kHz mono PCM) and, when stopped, answers the listener with the
// score of the recording against the reference text. The scoring is done here instead of the
// cloud: 20 ms frames louder than VOICED_RMS count as speech, measured against MS_PER_UNIT for each
// syllable (Han character) or word of refText.
package com.tencent.taisdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class TAIOralEvaluation {
    private static final int RATE = 16000;
    private static final int FRAME = RATE / 50;
    private static final int VOICED_RMS = 500;
    private static final int MS_PER_UNIT = 350;
    private static final int ERROR_AUTH = 1;

    private volatile TAIOralEvaluationListener listener;
    private Session session;

    public void setListener(TAIOralEvaluationListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return session != null && session.recording;
    }

    public void startRecordAndEvaluation(TAIOralEvaluationParam param) {
        if (isRecording()) {
            throw new IllegalStateException("recording already");
        }
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME * 20);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        record.startRecording();
        session = new Session(param, record);
        session.start();
    }

    public void stopRecordAndEvaluation() {
        final Session s = session;
        if (s == null || !s.recording) {
            return;
        }
        s.recording = false;
        // the answer comes on its own thread, as from the network
        new Thread(() -> {
            try {
                s.join();
            } catch (InterruptedException e) {
                return;
            }
            TAIOralEvaluationListener l = listener;
            if (l == null) {
                return;
            }
            TAIOralEvaluationData data = new TAIOralEvaluationData();
            data.seqId = 1;
            data.bEnd = true;
            data.audio = s.pcm.toByteArray();
            l.onEndOfSpeech(false);
            // Only an empty secretId or secretKey fails here, with code 1, and any other pair is
            // scored; the Tencent Cloud service checks the pair against the account, so a wrong
            // pair that this stub accepts is refused there.
            if (TextUtils.isEmpty(s.param.secretId) || TextUtils.isEmpty(s.param.secretKey)) {
                l.onEvaluationError(data, new TAIError(ERROR_AUTH, "secretid or secretkey is empty"));
                return;
            }
            TAIOralEvaluationRet ret = score(data.audio, s.param.refText);
            l.onEvaluationData(data, ret);
            l.onFinalEvaluationData(data, ret);
        }).start();
    }

    private static TAIOralEvaluationRet score(byte[] pcm, String refText) {
        int frames = pcm.length / (FRAME * 2), voiced = 0, clipped = 0, first = -1, last = -1;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            int peak = 0;
            for (int i = (f * FRAME) * 2; i < (f + 1) * FRAME * 2; i += 2) {
                int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) s * s;
                peak = Math.max(peak, Math.abs(s));
            }
            if (Math.sqrt(sum / FRAME) > VOICED_RMS) {
                voiced++;
                if (peak >= 32000) clipped++;
                if (first < 0) first = f;
                last = f;
            }
        }
        TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
        int units = units(refText);
        if (voiced > 0 && units > 0) {
            ret.pronCompletion = Math.min(1.0, voiced * 20.0 / (units * MS_PER_UNIT));
            ret.pronFluency = voiced / (double) (last - first + 1);
            ret.pronAccuracy = 100.0 * ret.pronCompletion * (voiced - clipped) / voiced;
        }
        return ret;
    }

    /** Syllables to say: each Han character, and each run of other letters or digits. */
    private static int units(String text) {
        int units = 0;
        boolean inWord = false;
        for (int i = 0; text != null && i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int cp = text.codePointAt(i);
            boolean han = Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN;
            if (han || (Character.isLetterOrDigit(cp) && !inWord)) units++;
            inWord = !han && Character.isLetterOrDigit(cp);
        }
        return units;
    }

    private class Session extends Thread {
        final TAIOralEvaluationParam param;
        final AudioRecord record;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        volatile boolean recording = true;

        Session(TAIOralEvaluationParam param, AudioRecord record) {
            this.param = param;
            this.record = record;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[FRAME * 2];
            while (recording) {
                int n = record.read(buf, 0, buf.length);
                if (n > 0) {
                    pcm.write(buf, 0, n);
                    TAIOralEvaluationListener l = listener;
                    if (l != null) l.onVolumeChanged(volume(buf, n));
                }
                // a microphone gives 20 ms of sound every 20 ms; the JVM's AudioRecord answers at once
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            record.stop();
            record.release();
        }
    }

    private static int volume(byte[] buf, int n) {
        int peak = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8))));
        }
        return peak * 100 / 32768;
    }
}
