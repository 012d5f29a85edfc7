package com.oa.client.ui.base;

import android.os.Bundle;
import android.view.View;

import com.fenrofen.utils.Objects;
import com.oa.client.audio.AudioController;
import com.oa.client.audio.AudioService;
import com.oa.client.model.Track;

/**
 * Simple fragment that encapsulates all the audio controlling logic.
 */
public class OAAudioControllerFragment extends OABaseFragment {


    private boolean mEnabled;
    private AudioController mController;
    private Track mCurrentTrack;


    /*
    ------------------------------------------------------------------------------------------
    The following methods let subclasses know about the playback state of the service.
     */
    /**
     * Here, subclasses are alerted about the service playing a new track, or simply whenever is
     * playing it, being aware of the track being played (toPlay) or not
     *
     * @param currentPlayingTrack the new playing track, current track or null if there is none
     * @param isPlaying           whether a track is playing or not
     * @param toPlay              whether this fragment track is the current one being played or not
     */
    protected void onPlayingTrack(Track currentPlayingTrack, boolean isPlaying, boolean toPlay) {

    }

    /**
     * When service has stopped completely.
     */
    protected void onStopPlaying() {
    }
    /*
    ------------------------------------------------------------------------------------------
     */

    protected void setAudioControllerEnabled(boolean enabled) {
        if (mEnabled && !enabled) {//once it is enabled, you cannot disabled anymore
            throw new IllegalStateException("AudioController cannot be disabled once created");
        }
        mEnabled = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEnabled) {
            attachController();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEnabled) {
            attachController();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEnabled) {
            dettachController();
        }
    }

    private void dettachController() {
        if (mController != null) {
            mController.removeOnServiceBoundListener(mServiceBound);
            mController.removeServiceControlListener(mAudioControlListener);
            mController.dettach();
            mController = null;
        }
    }

    private void attachController() {
        if (mController == null) {
            mController = new AudioController(getOActivity());
            mController.addOnServiceBoundListener(mServiceBound);
            mController.attach();
        }
    }


    private void checkAttached() {
        if (mController == null) {
            throw new IllegalStateException("AudioController is not attached." +
                    "You must call setAudioControllerEnabled(true) method just before super.onCreate()");
        }
    }


    protected boolean checkTrack() {
        checkAttached();
        return mCurrentTrack != null && mCurrentTrack.equals(mController.getCurrentServiceTrack());
    }

    protected void playOnClick(View view) {
        checkAttached();
        view.setOnClickListener(mClickToPlayListener);
    }

    protected void doAudioPlay() {
        checkAttached();
        mController.play(mCurrentTrack.clone());
    }

    protected void doAudioPause() {
        checkAttached();
        mController.pause();
    }

    protected void doAudioStop() {
        checkAttached();
        mController.stop();
    }

    /**
     * Notify this controller about the current track it is being started inside.
     *
     * @param t the {@link Track} related to the current component.
     */
    protected void setCurrentTrack(Track t) {
        checkAttached();
        Track old = mCurrentTrack;
        mCurrentTrack = t;
        if (!Objects.equals(old, mCurrentTrack))
            mAudioControlListener.onAudioStart();
    }

    /**
     * @return current set {@link Track} to play. Might be null if no button has been clicked yet.
     */
    protected Track getCurrentTrack() {
        checkAttached();
        return mCurrentTrack;
    }

    protected AudioController getAudioController() {
        checkAttached();
        return mController;
    }

    private AudioController.OnServiceBound mServiceBound = new AudioController.OnServiceBound() {
        @Override
        public void onServiceBound() {
            mController.addServiceControlListener(mAudioControlListener);
            mAudioControlListener.onAudioStart();
        }

        @Override
        public void onServiceUnbound() {
            onStopPlaying();
        }
    };

    private AudioService.AudioControlListener mAudioControlListener = new AudioService.AudioControlListener() {
        @Override
        public void onAudioStart() {
            onPlayingTrack(mController.getCurrentServiceTrack(), mController.isPlaying(), checkTrack());
        }

        @Override
        public void onAudioStop() {
            onStopPlaying();
        }

        @Override
        public void onAudioPlay(Track currentServiceTrack) {
            onPlayingTrack(currentServiceTrack, true, checkTrack());
        }

        @Override
        public void onAudioPause(boolean isPaused) {
            onPlayingTrack(mController.getCurrentServiceTrack(), !isPaused, checkTrack());
        }

        @Override
        public void onAudioError() {
            onStopPlaying();
        }
    };

    private View.OnClickListener mClickToPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkTrack()) {
                doAudioPause();
            } else {
                doAudioPlay();
            }
        }
    };

}
