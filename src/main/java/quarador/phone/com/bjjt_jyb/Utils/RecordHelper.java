package quarador.phone.com.bjjt_jyb.Utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.czt.mp3recorder.Mp3Recorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音助手类，不需要在前端去维护这些帮助类
 */
public class RecordHelper {
    /**
     * The singleton holds the application context, but the views and callbacks given to the
     * setters stay referenced by it.
     */
    private static RecordHelper instance;
    private Button myRecordBtn;
    private onRecordFinishListener listener;
    private onPlayFinishListener playListener;
    private boolean isPlaying = false;
    private boolean isRecord = false;
    private MediaPlayer mPlayer;
    private ImageView myPlayIV;
    public static final int PLAY = 0;
    public static final int RECORD = 1;
    private Context context;
    private Mp3Recorder mRecorder;
    private Timer timer;
    private TimerTask task;
    private int recordTime;
    private String recordPath;
    private ImageView myrecord_iv_record;

    public ImageView getMyrecord_iv_record() {
        return myrecord_iv_record;
    }

    public void setMyrecord_iv_record(ImageView myrecord_iv_record) {
        this.myrecord_iv_record = myrecord_iv_record;
    }

    public ImageView getMyPlayIV() {
        return myPlayIV;
    }

    public void setMyPlayIV(ImageView myPlayIV) {
        this.myPlayIV = myPlayIV;
    }

    public RecordViewManager.recordOver getmRecordOver() {
        return mRecordOver;
    }

    public void setmRecordOver(RecordViewManager.recordOver mRecordOver) {
        this.mRecordOver = mRecordOver;
    }

    private RecordViewManager.recordOver mRecordOver;

    public Button getMyRecordBtn() {
        return myRecordBtn;
    }

    public void setMyRecordBtn(Button myRecordBtn) {
        this.myRecordBtn = myRecordBtn;
    }

    /**
     * The application context is used so Toasts do not keep an Activity alive.
     */
    private RecordHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @param activity 上下文
     */
    public static RecordHelper getInstance(Context activity) {

        if (instance == null) {
            synchronized (RecordHelper.class) {
                instance = new RecordHelper(activity);
            }

        }
        return instance;


    }

    public boolean isPlaying() {
        return isPlaying;
    }

    //开始录音
    public void startRecord(String path) {
        try {
            if (path == null) {
                Toast.makeText(context, "录音保存路径有误", Toast.LENGTH_SHORT).show();
                return;
            }
            // A call while recording is already running is ignored; recordPath keeps the first
            // path.
            if (!isRecord) {
                mRecorder = new Mp3Recorder();
                File mp3File = new File(path);
                mp3File.createNewFile();
                mRecorder.startRecording(path);
                isRecord = true;
                recordPath = path;
                startTimer(RECORD);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // myRecordBtn and the recordOver callback must be set first. finishRecord uses them
            // before stopTimer and stopRecorder run.
            finishRecord();
            Toast.makeText(context, "录音无法打开，请检查权限", Toast.LENGTH_SHORT).show();
        }

    }


    //播放录音
    public void playRecord(String path) {
        if (path == null) {
            Toast.makeText(context, "录音路径有问题", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Acts as a toggle: a second call while playing stops playback.
            if (!isPlaying) {
                // MediaPlayer.create returns null when the file cannot be opened. The resulting
                // exception is caught below and reported by a Toast.
                mPlayer = MediaPlayer.create(context, Uri.parse(path));
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        stopMPlayer();

                    }
                });
                mPlayer.start();
                isPlaying = true;
            } else {
                stopMPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopMPlayer();
            Toast.makeText(context, "文件或音频出现问题", Toast.LENGTH_SHORT).show();
        }

    }

    //停止播放录音
    public void stopMPlayer() {
        // Called both by the user and by the completion callback. playFinish fires only if
        // playback was marked as running.
        try {
            if (isPlaying) {
                if (playListener != null) {
                    playListener.playFinish();
                }

                isPlaying = false;
            }
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The player is dropped even if stop or release throws, so the next playRecord creates
            // a fresh one.
            mPlayer = null;
            isPlaying = false;

        }

    }

    //结束录音
    public void finishRecord() {
        try {
            if (isRecord) {
                if (listener != null) {
                    // recordTime is read here, before stopTimer resets it to 0, so the listener
                    // gets the seconds recorded.
                    listener.recordFinish(recordTime, recordPath);
                }
                isRecord = false;
            }
            myRecordBtn.setText("现场录音");
            mRecordOver.onRecordOver();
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
            // Cleared even if stopRecording fails, so the next startRecord builds a new recorder.
            mRecorder = null;
        }
    }


    /*
     * 自动停止
     */
    public static final int MAX_RECORD_TIME = 120;//最长录音时长
    /**
     * With no Looper argument, the Handler binds to the thread that created the singleton. That
     * thread must have a Looper, and the view and Toast calls below run on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case PLAY:


                        break;
                    case RECORD:
                        // The first tick at 0 ms makes recordTime 1, so tick 121 runs at about 120
                        // s and is the first over the limit.
                        if (recordTime > MAX_RECORD_TIME) {
                            finishRecord();
                            // myPlayIV must be set before recording, or this view update is
                            // skipped by the caught exception.
                            myPlayIV.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "录音已经自动保存", Toast.LENGTH_SHORT).show();

                        }

                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    private void startTimer(final int action) {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Incremented on the Timer thread before the message is sent, then read on the
                // Handler thread.
                recordTime++;//录音时长，秒

                handler.sendEmptyMessage(action);

            }
        };
        timer.schedule(task, 0, 1000);//立即开始，每1秒执行一次
    }

    private void stopTimer() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Reset so the next recording counts from zero.
        recordTime = 0;
    }

    public void setOnRecordFinishListener(onRecordFinishListener listener) {
        this.listener = listener;
    }


    public void setOnPlayFinishListener(onPlayFinishListener listener) {
        this.playListener = listener;
    }

    /*定义播放后结束回调
     */
    public interface onPlayFinishListener {
        public void playFinish();
    }

    /*定义录音文件结束回调
     */
    public interface onRecordFinishListener {
        public void recordFinish(int recordTime, String recordPath);
    }
}
