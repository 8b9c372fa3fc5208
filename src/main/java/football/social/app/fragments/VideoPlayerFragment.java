/*
 * Plays one video from a path in a dialog-style fragment, with media controls drawn inside the
 * fragment's own layout. newInstance stores the path in the argument bundle through setParams, and
 * onCreate reads it back. onActivityCreated needs the inflated view, so the VideoView and
 * MediaController are wired up there. A missing path shows a toast instead of playing, and the
 * go-back button dismisses the dialog in either case.
 */
package football.social.app.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import football.social.app.R;

public class VideoPlayerFragment extends BaseFragment {
    /**
     * Null until onCreate finds the path in the arguments; onActivityCreated branches on that
     * null.
     */
    private String mVideoPath;
    private Bitmap mThumbnail;
    public static final String KEY_VIDEO_PATH = "videoPath";

    public VideoPlayerFragment() {
        // setStyle only takes effect if it is called before the dialog is created, which calling
        // it in the constructor guarantees.
        setStyle(STYLE_NO_TITLE, 0);
    }

    public static VideoPlayerFragment newInstance(String videoPath) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setParams(videoPath);
        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive re-creation of the fragment, so the path is read from them rather than
        // kept only in a field.
        if (getArguments() != null) {
            mVideoPath = getArguments().getString(KEY_VIDEO_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_video_player,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mVideoPath != null) {
            final VideoView postVideo = (VideoView) getView().findViewById(
                    R.id.postVideoView);
            postVideo.setVideoPath(mVideoPath);
            showLoader();
            final MediaController mediaController = new MediaController(
                    getActivity(), false);
            mediaController.setMediaPlayer(postVideo);
            // Runs once the source is ready. hiderLoader undoes the showLoader call above, and the
            // controller is left visible, which is the state the touch listener later flips.
            postVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    hiderLoader();
                    postVideo.setBackgroundColor(Color.TRANSPARENT);
                    mediaController.show();
                    mediaController.setVisibility(View.GONE);
                    mediaController.setVisibility(View.VISIBLE);
                }
            });
            postVideo
                    .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what,
                                               int extra) {
                            // On any playback error, the loader is hidden and the whole dialog is
                            // dismissed; returning false reports the error as not handled by this
                            // listener.
                            hiderLoader();
                            getDialog().dismiss();
                            return false;
                        }
                    });
            postVideo.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mediaController.getVisibility() == View.VISIBLE)
                        mediaController.setVisibility(View.GONE);
                    else
                        mediaController.setVisibility(View.VISIBLE);
                    // Returning false leaves the touch unconsumed, so the VideoView still receives
                    // it.
                    return false;
                }
            });
            postVideo.requestFocus();
            // VideoView defers this start until the source is prepared.
            postVideo.start();
            // Attaching the controller gives it a parent. It is then moved into videoContainer,
            // laid out full width at the bottom, and pointed at the VideoView again.
            postVideo.setMediaController(mediaController);
            ((ViewGroup) mediaController.getParent()).removeView(mediaController);
            ((ViewGroup) getView().findViewById(R.id.videoContainer)).addView(mediaController);
            mediaController.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            mediaController.setLayoutParams(lp);
            mediaController.setMediaPlayer(postVideo);
        } else {
            showToast("Error Loading Video!");
        }
        // Wired in both branches, so the dialog can be closed even when no path was given.
        Button goBack = (Button) getView().findViewById(R.id.btnGoBack);
        goBack.setOnClickListener(this);
    }

    public void setThumbnail(Bitmap thumbnail) {
        mThumbnail = thumbnail;
    }

    /**
     * Replaces the whole argument bundle; a null path is stored as null and leads to the error
     * toast.
     */
    public void setParams(String videoPath) {
        Bundle params = new Bundle();
        params.putString(KEY_VIDEO_PATH, videoPath);
        setArguments(params);
    }


    @Override
    public void onClick(View v) {
        // Only btnGoBack is handled here; clicks on other views go to BaseFragment.
        if (v.getId() == R.id.btnGoBack)
            getDialog().dismiss();
        else
            super.onClick(v);

    }
}
