/*
 * Titleless activity showing the audio title, a play/pause button and a stop button, which
 * controls playback by sending broadcasts with action strings rather than calling the service. It
 * reads the playing state and title from the launching intent's extras and keeps the current state
 * in mIsAudioPlaying, which both the button icon and the chosen broadcast depend on.
 */
package com.oa.client.audio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.client.R;

public class AudioNotificationDialog extends FragmentActivity {

    public static final String IS_AUDIO_PLAYING = "isAudioPlaying";
    public static final String AUDIO_TITLE = "audioTitle";

    public static final String AUDIO_MESSAGE = "audioMessage";

    private ImageView playPauseButton;
    boolean mIsAudioPlaying;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // Stop broadcasts the delete action and then closes this screen.
            if (id == R.id.notification_stop) {
                Intent intent = new Intent("AudioControllerSignalDelete");
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                sendBroadcast(intent);
                finish();
            } else if (id == R.id.notification_button) {

                // The flag is flipped first, then the icon and the broadcast action are both
                // chosen from the flipped value.
                mIsAudioPlaying = !mIsAudioPlaying;
                changePlayPauseStatus(mIsAudioPlaying);

                final Intent serviceIntent;
                if (mIsAudioPlaying) {
                    serviceIntent = new Intent("AudioControllerSignalPause");
                } else {
                    serviceIntent = new Intent("AudioControllerSignalPlay");
                }
                serviceIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                sendBroadcast(serviceIntent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_status_bar_audio);
        Bundle extras = getIntent().getExtras();

        playPauseButton = ((ImageView) findViewById(R.id.notification_button));
        // A missing extra defaults to not playing, which shows the play icon.
        changePlayPauseStatus(extras.getBoolean(IS_AUDIO_PLAYING, false));
        ((TextView) findViewById(R.id.notification_message)).setVisibility(View.GONE);

        final TextView audioTitleText = (TextView) findViewById(R.id.notification_title);
        // A missing title leaves the layout's own text in place.
        final String audioTitle = extras.getString(AUDIO_TITLE);
        if (audioTitle != null) {
            audioTitleText.setText(audioTitle);
        }

        findViewById(R.id.notification_stop).setOnClickListener(onClickListener);
        playPauseButton.setOnClickListener(onClickListener);
    }

    /**
     * Keeps the flag and the icon in step: pause icon while playing, play icon otherwise.
     */
    void changePlayPauseStatus(boolean isAudioPlaying) {
        mIsAudioPlaying = isAudioPlaying;
        if (isAudioPlaying) {
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }
}
