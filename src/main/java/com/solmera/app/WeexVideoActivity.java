/*
 * Shows a full-screen video player. It sets the title from the launching intent's title extra and
 * plays the address in its URL extra. Tapping the back view closes the screen.
 */
package com.solmera.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.quarador.longriseweexlibrary.R;

import weex.WeexVideoValue;

/**
 * 视频播放：VideoModule.playeVideo经action com.quarador.weex.stander.videoActivity打开，
 * 播放videoUrlKey的视频，标题为videoTitleKey
 */
public class WeexVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weex_video_activity);
        TextView title = (TextView) findViewById(R.id.weex_video_title);
        title.setText(getIntent().getStringExtra(WeexVideoValue.VIDEO_TITLE_KEY));
        findViewById(R.id.weex_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoView videoView = (VideoView) findViewById(R.id.weex_video_view);
        // Attaches the standard play, pause and seek bar to this video view.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(WeexVideoValue.VIDEO_URL_KEY)));
        // Playback may be requested before the stream is ready, because VideoView begins playing
        // once preparation finishes.
        videoView.start();
    }
}
