package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Stand-in for the Mp3Recorder of the com.czt.mp3recorder library (a microphone recorder with its
 * own MP3 encoder). It records the microphone into the given file through Android's MediaRecorder;
 * the file keeps the name the caller chose and holds AAC audio that MediaPlayer plays back.
 */
public class Mp3Recorder {

    private MediaRecorder recorder;

    public void startRecording(String path) throws IOException {
        if (recorder != null) {
            return;
        }
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(path);
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            r.release();
            throw e;
        }
        recorder = r;
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }
    }
}
