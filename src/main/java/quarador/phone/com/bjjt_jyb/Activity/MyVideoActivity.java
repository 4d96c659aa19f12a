/*
 * Records a clip while the shoot button is held and returns its file path as the activity result.
 * Pressing starts MovieRecorderView. Releasing after enough time, or the recorder's own finish
 * callback, sets success and posts message 1. The handler then shows a progress dialog, waits two
 * seconds, stops the recorder and returns RESULT_OK with the path under "file". A release that
 * comes too early deletes the clip and closes the screen. The success and isFinish flags make the
 * finishing path run once per recording.
 */
package quarador.phone.com.bjjt_jyb.Activity;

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

import com.quarador.vedio.MovieRecorderView;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

public class MyVideoActivity extends Activity implements View.OnClickListener{
    private MovieRecorderView mRecorderView;
    private Button mShootBtn;
    /**
     * Guards finishActivity: onResume sets it true, and it goes false once finishing starts or
     * state is being saved.
     */
    private boolean isFinish = true;
    private LinearLayout btn_back;
    private BaseApplication mApplication;
    private String appcaseno;
    private Bundle mBundle;
    private String filePath;
    /**
     * The progress dialog is dismissed in onDestroy if it is still showing.
     */
    private Dialog processDialog;

    /**录制完成回调接口*/
    public interface OnShootCompletionListener{
        public void OnShootSuccess(String path, int second);
        public void OnShootFailure();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvideo);
        mApplication = (BaseApplication)getApplicationContext();
        mRecorderView = (MovieRecorderView)findViewById(R.id.movieRecorderView);
        mShootBtn = (Button)findViewById(R.id.shoot_button);
        btn_back = (LinearLayout) findViewById(R.id.hn_btn_back);
        btn_back.setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("现场视频");

        mShootBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){ // 按下拍摄
                    // Recording starts on press. The recorder's finish callback completes the clip
                    // only while the count is under MAX_RECORD_TIME.
                    mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

                        @Override
                        public void onRecordFinish() {
                            if(!success && mRecorderView.getTimeCount() < MovieRecorderView.MAX_RECORD_TIME){
                                success = true;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                }else if(event.getAction() == MotionEvent.ACTION_UP){ // 松开结束
                    // A count above 3 is accepted; for example 4 completes the clip, while 3
                    // deletes it and closes.
                    if (mRecorderView.getTimeCount() > 3) {
                        // Skips the message when the finish callback has already sent it.
                        if(!success){
                            success = true;
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        // Too short: deletes the partial file, stops recording, closes the screen
                        // and shows a toast asking for a new recording.
                        success = false;
                        if(mRecorderView.getmVecordFile() != null){
                            mRecorderView.getmVecordFile().delete();
                        }
                        mRecorderView.stop();
                        finish();
                        onDestroy();
                        Toast.makeText(MyVideoActivity.this, "视频录制时间太短，请重新录制", Toast.LENGTH_SHORT).show();
                    }
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL){ // 触摸取消时停止录制
                    // A cancelled touch only stops recording; it sends no result and deletes
                    // nothing.
                    mRecorderView.stop();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        isFinish = true;
        // Deletes any file left by an earlier recording whenever the screen returns.
        if(mRecorderView.getmVecordFile() != null){
            mRecorderView.getmVecordFile().delete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Disarms both flags and stops recording, so a recording interrupted by backgrounding
        // never returns a result.
        isFinish = false;
        success = false;
        mRecorderView.stop();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(processDialog != null && processDialog.isShowing()){
            processDialog.dismiss();
        }
    }

    /**
     * Shared by the touch listener, the record callback and the handler. It is set before message
     * 1 is sent and cleared by finishActivity.
     */
    private boolean success = false;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The message content is ignored; the handler only acts while success is still true.
            if(success){
                finishActivity();
            }
        }
    };

    private void finishActivity(){
        if(isFinish){
            isFinish = false;
            processDialog = UiUtil.showProcessDialog(MyVideoActivity.this, "视频拍摄成功，准备上传...");
            // The path is read now, before the two-second delay, so the delayed runnable returns
            // this clip.
            filePath = mRecorderView.getmVecordFile().toString();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecorderView.stop();
                    sendImage(filePath);
                }
            }, 2000);
        }
        // Cleared even when isFinish blocked finishing, so a later recording can trigger it again.
        success = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back closes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.hn_btn_back:
                onDestroy();
                finish();
                break;
        }
    }

    private void sendImage(String path){
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // The caller reads the recorded path from the "file" extra.
        b.putString("file", path);
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        onDestroy();
        finish();
    }

}
