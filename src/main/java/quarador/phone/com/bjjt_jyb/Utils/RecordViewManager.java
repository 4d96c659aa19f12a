/*
 * Connects the record and playback icons inside a PicModule view to a RecordHelper obtained from
 * RecordHelper.getInstance. A tap on the record icon stops any playback, builds a timestamped .mp3
 * path on external storage, creates its folder, starts recording and opens a dialog whose stop
 * button finishes it. The helper's finish callback then closes the dialog and either deletes the
 * file or keeps it as recordPath and shows the play icon. A tap on the play icon plays recordPath
 * with a frame animation until the play-finish callback restores the static icon. The helper is
 * built lazily on the first tap and receives myRecordOver only at that moment, so setMyRecordOver
 * has to be called before the first tap to reach it.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.widget.AlertDialogRecordTest;
import quarador.phone.com.bjjt_jyb.widget.PicModule;

public class RecordViewManager {
	
	private ImageView record_iv_record;               //自定义控件中的录制图片ImageView
	private ImageView mPlayIV;                        //自定义控件中的录制回放图片ImageView
	private Button mRecordBtn;                        //自定义控件中的录制Button
	private RecordHelper recordHelper;
	/**
	 * The finish callback reads this: a negative value makes it delete the new file silently
	 * instead of keeping it.
	 */
	private float eventY;
	private PicModule pm_record;
	private PopupWindow recordPopWindow;
	private AlertDialogRecordTest alertDialogRecordTest;
	private AnimationDrawable anim;
	private Context context;
	private TextView recordTextView;
	/**
	 * Path of the last kept recording. It is null until a recording passes the length check, and
	 * while it is null the play icon stays hidden.
	 */
	private String recordPath;
	private View view;
	private recordOver myRecordOver;
	public interface recordOver {
		public void onRecordOver();
	}
	private Boolean startRecord=false;

	public RecordViewManager(Context context,View view){
		this.context=context;
		this.view=view;
		initViews(view);
	}

	private void initViews(View view) {
		pm_record = (PicModule)view. findViewById(R.id.pm_record);
		record_iv_record = pm_record.getIv_record();	
		mPlayIV = pm_record.getIv_recordplay();
		mRecordBtn = pm_record.getBt_record();

		// Playback is stopped first so that recording and playback never run together on the same
		// helper.
		record_iv_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					mPlayIV.setVisibility(View.GONE);
					if ((recordHelper != null) && (recordHelper.isPlaying())){
						recordHelper.stopMPlayer();
					}
					mRecordBtn.setText("最多可录120S");
					// A null path means external storage is not mounted, and the user is told the
					// card is missing.
					String filePath = getDataFilePath(".mp3");
					if (filePath != null) {
						File file= new File(filePath).getParentFile();
						if(!file.exists()){//如果文件夹不存在
							file.mkdirs();//创建文件夹
						}
						if (recordHelper == null) {
							initRecord();
						}
						// The dialog is shown only after recording has started. If startRecord
						// throws, the catch below swallows the error and no dialog opens.
						recordHelper.startRecord(filePath);
						showRecordPopWindow();
					} else {
						Toast.makeText(context, "内存卡不存在或已损坏！", Toast.LENGTH_SHORT).show();
					}
					startRecord = true;
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		});
		
		mPlayIV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (recordHelper == null) {
							initRecord();
						}
						// The animation is started only when nothing is playing, so a second tap
						// during playback does not restart it. playRecord is still called in both
						// cases.
						if (!recordHelper.isPlaying()) {
							showPlayAnim();
						}
						recordHelper.playRecord(recordPath);
					}
		});
					
		// At construction recordPath is still null, so this hides the play icon until a recording
		// is kept.
		if ((mPlayIV != null) && (mRecordBtn != null)) {
			if (TextUtils.isEmpty(recordPath))
				mPlayIV.setVisibility(View.GONE);
			else {
				mPlayIV.setVisibility(View.VISIBLE);
			}
		}		
	}	
	public recordOver getMyRecordOver() {
		return myRecordOver;
	}
	
	public void setMyRecordOver(recordOver myRecordOver) {
		this.myRecordOver = myRecordOver;
	}

	/**
	 * Hands the three views and the current myRecordOver callback to the helper and registers the
	 * finish and playback-end listeners.
	 */
	private void initRecord(){
		recordHelper = RecordHelper.getInstance(context);
		recordHelper.setMyRecordBtn(mRecordBtn);
		recordHelper.setmRecordOver(myRecordOver);
		recordHelper.setMyPlayIV(mPlayIV);
		recordHelper.setMyrecord_iv_record(record_iv_record);
					
		/**
		 * 录制结束后回调
		 */
		recordHelper.setOnRecordFinishListener(new RecordHelper.onRecordFinishListener() {

			@Override
			public void recordFinish(int length, String filePath) {
				closeRecordPopWindow();
				if (eventY < 0.0F) {
					new File(filePath).delete();
					return;
				}
				// A length of 1 is deleted with a "too short" toast, while a length of 2 or more
				// is kept, provided the path is not empty.
				if (length < 2) {
					new File(filePath).delete();
					Toast.makeText(context,"录音时间太短!", Toast.LENGTH_SHORT).show();
				}else {
					if (!TextUtils.isEmpty(filePath)) {
						recordPath = filePath;
						mPlayIV.setVisibility(View.VISIBLE);
					}
				}
			}
		});
					
		/**
		 * 回放结束后回调
		 */
		recordHelper.setOnPlayFinishListener(new RecordHelper.onPlayFinishListener() {
			
			@Override
			public void playFinish() {
				// anim is null if playback ends before showPlayAnim has ever run.
				if (anim != null)
					anim.stop();
				mPlayIV.setImageResource(R.mipmap.sound1);
			}
		});
	}
					
	private void showPlayAnim(){
		mPlayIV.setImageResource(R.drawable.record_voice_playanim);
		// The cast works only because the record_voice_playanim resource is an animation list.
		anim = (AnimationDrawable) mPlayIV.getDrawable();
		anim.start();
	}

	/**
	 * Builds a new dialog for every recording, so recordTextView is pointed at the current
	 * dialog's text each time.
	 */
	private void showRecordPopWindow() throws Exception {
		alertDialogRecordTest = new AlertDialogRecordTest(context);
		// showRecordToast writes its hint into the recording dialog's text.
		recordTextView = (TextView) alertDialogRecordTest.findViewById(R.id.public_popup_text);
		alertDialogRecordTest.setCanceledOnTouchOutside(false);
		alertDialogRecordTest.setRecordOver(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recordHelper.finishRecord();
			}
		});
		alertDialogRecordTest.show();		
	}
	
	private void closeRecordPopWindow() {
		if (alertDialogRecordTest!=null) {
			alertDialogRecordTest.dismiss();
		}
		// Set to null so that a second close call does nothing.
		alertDialogRecordTest=null;
	}
	
	public void showRecordToast(boolean cancelSend) {
		// Before the first recording there is no dialog to write to.
		if (recordTextView == null) {
			return;
		}
		// true shows the grey hint for swiping up to cancel, and false shows the red hint for
		// releasing to cancel.
		if (cancelSend) {
			recordTextView.setText("手指上滑，取消保存");
			recordTextView.setBackgroundColor(Color.parseColor("#d3d3d3"));
		} else {
			recordTextView.setText("松开手指，取消保存");
			recordTextView.setBackgroundColor(Color.RED);
		}
	}
	
	public String getRecordPath() {
		return recordPath;
	}
	
	/**
	 * With format ".mp3" and a clock of 12345 ms the result is the external storage root plus
	 * "/hnjyb_record/data/12345.mp3". An empty format adds no extension, and the method returns
	 * null when storage is not mounted.
	 */
	public String getDataFilePath(String format) {
		String path =null;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
		{
			StringBuffer pathBuffer = new StringBuffer();
			pathBuffer.append(Environment.getExternalStorageDirectory());
			pathBuffer.append("/");
			pathBuffer.append("hnjyb_record");
			pathBuffer.append("/");
			pathBuffer.append("data");
			pathBuffer.append("/");
			pathBuffer.append(System.currentTimeMillis());
			if (!TextUtils.isEmpty(format))
				pathBuffer.append(format);
			path= pathBuffer.toString();
		}
		return path;
	}

}
