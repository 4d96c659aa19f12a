package com.quarador.vedio;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

/**
 * 录像控件: shows the back camera's preview and records it with the microphone into an MP4 file.
 * record() starts a new take and counts its seconds; a take stops by itself after
 * MAX_RECORD_TIME seconds and then reports to the listener. stop() ends a take and keeps its file
 * and its second count; the camera stays open until the surface goes away.
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

    /** 最长录制时间, in seconds */
    public static final int MAX_RECORD_TIME = 10;

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mVecordFile;
    private int mTimeCount;
    private OnRecordFinishListener mOnRecordFinishListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTimeCount++;
            if (mTimeCount >= MAX_RECORD_TIME) {
                stop();
                if (mOnRecordFinishListener != null) {
                    mOnRecordFinishListener.onRecordFinish();
                }
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
        releaseCamera();
    }

    /** Opens the back camera and starts its preview; false when no camera can be had. */
    private boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                return false;
            }
            mCamera.setDisplayOrientation(rotation());
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            return false;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Degrees the back camera's image is turned to stand upright on the screen as it is held. */
    private int rotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Starts a new take into a new file; the second count starts again from 0. */
    public synchronized void record(OnRecordFinishListener listener) {
        stop();
        mOnRecordFinishListener = listener;
        mTimeCount = 0;
        try {
            mVecordFile = newVideoFile();
            if (!openCamera()) {
                return;
            }
            mCamera.unlock();
            MediaRecorder recorder = new MediaRecorder();
            mMediaRecorder = recorder;
            recorder.setCamera(mCamera);
            recorder.setPreviewDisplay(getHolder().getSurface());
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(640, 480);
            recorder.setVideoEncodingBitRate(1024 * 1024);
            recorder.setOrientationHint(rotation());
            recorder.setOutputFile(mVecordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            mHandler.postDelayed(mTick, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    private File newVideoFile() throws IOException {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "video");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        file.createNewFile();
        return file;
    }

    /** Ends the take, if one runs; the file and the second count stay. */
    public synchronized void stop() {
        mHandler.removeCallbacks(mTick);
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // A take stopped at once has no data; the file stays empty.
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                try {
                    mCamera.lock();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Seconds recorded in the current or last take. */
    public int getTimeCount() {
        return mTimeCount;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }
}
