/*
 * Drives one MP3 recording and one MediaPlayer playback at a time, tracked by the isRecord and
 * isPlaying flags. startRecording builds a timestamped path on external storage, starts the
 * recorder, a one-second Timer and a modal dialog; the Timer posts messages to a Handler, which
 * ends the recording once the tick count passes allowRecordTime. finishRecord is reached from that
 * limit, from the dialog's button or from a failed start, and reports the file to the record
 * listener only if it was kept. Playback toggles through playRecord and is torn down by
 * stopMPlayer, which notifies the finish listener.
 */
package com.quarador.kckpsound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.czt.mp3recorder.Mp3Recorder;
import com.quarador.kckpsound.widget.AlertDialogRecord;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音上下文管理器
 */
public class RecordViewManager {

    private MediaPlayer mPlayer;
    private boolean isPlaying = false;
    private Mp3Recorder mRecorder;
    public static final int PLAY = 0;
    public static final int RECORD = 1;
    private int recordTime;
    private Timer timer;
    private TimerTask task;
    private boolean isRecord = false;
    /**
     * Seconds; compared with recordTime, which counts timer ticks starting at one the moment
     * recording begins.
     */
    private int allowRecordTime=10;//允许录音时间
    public void setAllowRecordTime(int time) {
        allowRecordTime = time;
    }

    AlertDialogRecord alertDialogRecord;

    public RecordViewManager(Context context) {
        this.context = context;
    }

    public void startRecording() {
        initRecord();
    }

    public void initRecord() {
        try {
            // Stopping playback first keeps the player and the recorder from running together.
            if (isPlaying()) {
                stopMPlayer();
            }
            String recordPath = getDataFilePath(".mp3");
            if (recordPath != null) {
                File mAudioFile = new File(recordPath);
                File parent = mAudioFile.getParentFile();
                // Creates ly_record/data on first use; the file itself is created in startRecord.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                startRecord(recordPath);
                // The dialog is shown only after the recorder and timer have started.
                showRecordPopWindow();
            } else {
                Toast.makeText(context, "内存卡不存在或已损坏！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRecordPopWindow() throws Exception {
        alertDialogRecord = new AlertDialogRecord(context).builder();
        alertDialogRecord.setRecordOver(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击完成按钮停止录音
                finishRecord();
            }
        });
        alertDialogRecord.show();
        alertDialogRecord.setDialogWidthAndHeight();
    }

    private void closeRecordPopWindow() {
        if (alertDialogRecord != null) {
            alertDialogRecord.dismiss();
        }
        // Cleared so the next recording builds a new dialog.
        alertDialogRecord = null;
    }


    public String getRecordPath() {
        return recordPath;
    }

    private String recordPath;
    private Context context;


    /**
     * Builds external storage root + ly_record/data/ + current millis + ext, e.g.
     * .../ly_record/data/12345.mp3 for ext .mp3 at millis 12345; returns null when external
     * storage is not mounted, which initRecord reports with a toast.
     */
    public String getDataFilePath(String ext) {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StringBuffer sBuffer = new StringBuffer();
            String rootPath = Environment.getExternalStorageDirectory() + "/";
            final String LY_RECORD = "ly_record";
            final String MEDIA = "data";

            sBuffer.append(rootPath);
            sBuffer.append(LY_RECORD);
            sBuffer.append("/");
            sBuffer.append(MEDIA);
            sBuffer.append("/");
            sBuffer.append(System.currentTimeMillis());

            if (!TextUtils.isEmpty(ext)) {
                sBuffer.append(ext);
            }
            path = sBuffer.toString();
        }
        return path;
    }

    /**
     * 播放操作
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void startRecord(String recordPath) {
        try {

            if (recordPath == null) {
                Toast.makeText(context, "录音保存路径有误", Toast.LENGTH_SHORT).show();
            } else {
                // A call while already recording is ignored, so only one recorder exists at a
                // time.
                if (!isRecord) {
                    mRecorder = new Mp3Recorder();
                    final File mFile = new File(recordPath);
                    mFile.createNewFile();// 创建文件
                    mRecorder.startRecording(recordPath);
                    isRecord = true;
                    // The path field is set only after the recorder starts, so finishRecord after
                    // a failed start sees isRecord false and skips the file handling, only
                    // stopping the timer and recorder.
                    this.recordPath = recordPath;
                    startTimer(RECORD);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishRecord();
            Toast.makeText(context, "录音无法打开，请检查权限", Toast.LENGTH_SHORT).show();
        }

    }


    public void playRecord(String recordPath) {
        if (recordPath == null) {
            Toast.makeText(context, "录音路径有问题", Toast.LENGTH_SHORT).show();
        } else {
            try {

                // Toggle: a call while already playing stops playback instead of starting again.
                if (!isPlaying) {
                    // MediaPlayer.create returns null when it cannot prepare the source; the next
                    // call then throws and the catch block cleans up.
                    mPlayer = MediaPlayer.create(context, Uri.parse(recordPath));
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Natural end of playback releases the player and fires the finish
                            // listener just like an explicit stop.
                            stopMPlayer();
                        }
                    });

                    mPlayer.start();
                    isPlaying = true;
                    if (playingListener != null) {
                        playingListener.playStart();
                    }

                } else {
                    stopMPlayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopMPlayer();
                Toast.makeText(context, "文件或音频出现问题", Toast.LENGTH_SHORT).show();

            }
        }
    }

    public void stopMPlayer() {
        try {
            // The finish listener fires only on the transition out of playing, so repeated stops
            // notify once.
            if (isPlaying) {
                isPlaying = false;
                if (playListener != null) {
                    playListener.playFinish();
                }
            }

            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If mPlayer was already null, the calls above throw into the catch, and this block
            // still leaves the state reset.
            mPlayer = null;
            isPlaying = false;
        }
    }

    public void finishRecord() {
        try {
            if (isRecord) {
                closeRecordPopWindow();
                // The recorder is stopped first, so the file is complete before anyone reads it.
                stopRecorder();
                // recordTime counts ticks from one, so a value below 2 means the second tick,
                // about one second in, had not yet run; such a file is deleted.
                if (recordTime < 2) {
                    new File(recordPath).delete();
                    if (recordTime < 2) {
                        Toast.makeText(context, "录音时间太短!", Toast.LENGTH_SHORT).show();
                    }
                }
                // Since a short file was deleted above, the listener is called only for kept
                // recordings, with recordTime still holding the tick count because stopTimer runs
                // afterwards.
                if (listener != null) {
                    if (new File(recordPath).exists()) {
                        listener.recordFinish(recordTime, recordPath);
                    }

                }
                isRecord = false;
            }
            // Runs whether or not a recording was active, resetting recordTime to 0 for the next
            // start.
            stopTimer();
            stopRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isRecord = false;
        }
    }

    private void stopRecorder() {
        try {
            if (mRecorder != null) {
                mRecorder.stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRecorder = null;
        }

    }

    /**
     * Delay 0 makes the first tick immediate, so recordTime is 1 right after starting; it is not
     * reset here, relying on stopTimer having set it to 0.
     */
    private void startTimer(final int action) {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                recordTime += 1;
                handler.sendEmptyMessage(action);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    private void stopTimer() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        recordTime = 0;
    }

    /**
     * Messages from the timer thread are handled here, on the thread whose Looper was current when
     * this manager was created.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case RECORD:
                        //限制录音时间
                        if (recordTime > allowRecordTime) {
                            // With allowRecordTime 10, ticks 1 through 10 pass and tick 11, about
                            // ten seconds in, finishes and saves the recording.
                            finishRecord();
                            Toast.makeText(context, "录音已经自动保存", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case PLAY:
                        break;

                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Single slot; each setter call replaces the previous listener, as do the two below.
     */
    private onRecordFinishListener listener;

    public void setOnRecordFinishListener(onRecordFinishListener listener) {
        this.listener = listener;
    }

    public interface onRecordFinishListener {
        public void recordFinish(int recordTime, String recordPath);
    }

    private onPlayStartListener playingListener;

    public interface onPlayStartListener {
        public void playStart();
    }

    private onPlayFinishListener playListener;

    public void setOnPlayFinishListener(onPlayFinishListener listener) {
        this.playListener = listener;
    }

    public void setOnPlayStartListener(onPlayStartListener listener) {
        this.playingListener = listener;
    }

    public interface onPlayFinishListener {
        public void playFinish();
    }
}
