/*
 * A recording screen built around a MovieRecorderView. Pressing the shoot button starts a take.
 * The take is accepted either when the button is released after a time count above 3 or when the
 * recorder reports a finish before MAX_RECORD_TIME. Acceptance sets success and posts message 1 to
 * the handler, which shows a progress dialog, waits 2 seconds, stops the recorder and returns the
 * file path as RESULT_OK under "videoPath". Releasing the button too early deletes the file and
 * closes the screen. The success and isFinish flags, shared by the touch listener, the handler and
 * the lifecycle methods, keep a single take from being returned twice.
 */
package com.quarador.vedio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.kckpvedio.R;

/*
 * 这个类是录像界面
 */
public class MyVideoActivity extends Activity implements View.OnClickListener {

    private Button mShootBtn;
    private MovieRecorderView mRecorderView;
    /**
     * Gates finishActivity so its delayed return runs at most once; it is cleared when that
     * sequence starts and in onSaveInstanceState, and set again in onResume.
     */
    private boolean isFinish = true;
    /**
     * True between a take being accepted and the handler acting on it; both accept paths check it
     * first, so a release and a recorder callback cannot both post a message.
     */
    private boolean success = false;
    private Dialog processDialog;
    private LinearLayout btn_back;
    /**
     * Read when the take is accepted, before the 2-second delay, and then handed to sendImage.
     */
    private String filePath;
    private String appcaseno;
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvideo);
        mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
        mShootBtn = (Button) findViewById(R.id.shoot_button);
        btn_back = (LinearLayout) findViewById(R.id.hn_btn_back);
        btn_back.setOnClickListener(this);
        TextView title_name = (TextView) findViewById(R.id.tv_title);
        title_name.setText("现场视频");
        mShootBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {//按下开始录制
                    mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {
                        @Override
                        public void onRecordFinish() {
                            // A finish reported by the recorder counts only while the time count
                            // is below MAX_RECORD_TIME and no take has been accepted yet.
                            if (!success && mRecorderView.getTimeCount() < MovieRecorderView.MAX_RECORD_TIME) {//录制成功
                                success = true;
                                handler.sendEmptyMessage(1);//在子线程中不能直接更新UI，所以发出消息让其更新UI
                            }
                        }
                    });
                } else if(event.getAction() == MotionEvent.ACTION_UP) {//放开手指
                    // Strictly greater than 3: a count of 3 is rejected as too short, while 4 is
                    // accepted.
                    if (mRecorderView.getTimeCount() > 3) {//判断是否达到最短限制时间
                        if (!success) {//录制成功
                            success = true;
                            handler.sendEmptyMessage(1);
                        }
                    } else {//录制失败
                        success = false;
                        // The file is deleted before stop() and before finishing, so the caller
                        // never gets a result for a too-short take.
                        if(mRecorderView.getmVecordFile() != null) {
                            mRecorderView.getmVecordFile().delete();//删除录制的文件哦
                        }
                        mRecorderView.stop();//停止录制
                        MyVideoActivity.this.finish();
                        MyVideoActivity.this.onDestroy();
                        Toast.makeText(MyVideoActivity.this, "视频录制时间太短，请重新录制", Toast.LENGTH_SHORT).show();
                    }
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mRecorderView.stop();//停止录制
                }
                // Returning true claims the gesture, so the later ACTION_UP and ACTION_CANCEL of
                // the same press also arrive here.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isFinish = true;
        //先删除任何地方生成的视频文件
        if(mRecorderView.getmVecordFile() != null) {
            mRecorderView.getmVecordFile().delete();//删除录制的文件哦
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With isFinish false, a message that arrives after the state is saved does not start the
        // return sequence until onResume sets it back.
        isFinish = false;
        success = false;
        mRecorderView.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; any message finishes the screen only while success
            // is still true.
            if(success) {
                finishActivity();
            }
        }
    };

    private void finishActivity() {
        if(isFinish) {
            isFinish = false;
            processDialog = VideoUtil.showProcessDialog(MyVideoActivity.this, "视频拍摄成功，准备上传...");
            filePath = mRecorderView.getmVecordFile().toString();
            //延时2秒，让进度框显示一段时间
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecorderView.stop();
                    sendImage(filePath);
                }
            }, 2000);
        }
        // Cleared even when isFinish blocked the sequence, so a stale acceptance cannot trigger it
        // later.
        success = false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.hn_btn_back) {
            MyVideoActivity.this.finish();
        }
    }

    private void sendImage(String path) {
        Intent it = new Intent();
        Bundle b = new Bundle();
        b.putString("videoPath", path);
        it.putExtras(b);
        setResult(RESULT_OK, it);
        onDestroy();
        MyVideoActivity.this.finish();
    }

    public interface OnShootCompletionListener {
        public void OnShootSuccess(String videoPath, int imgCount);

        public void OnShootFailure();
    }
}
