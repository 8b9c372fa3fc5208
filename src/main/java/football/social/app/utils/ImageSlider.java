/*
 * Crossfades an ImageView through a list of drawables together with a helper ImageView found
 * through its parent. A Timer fires on its own thread, and each tick posts to the main-thread
 * Handler. There, the slide index moves on, the view at the back gets the next drawable, and the
 * view in front fades out and is then sent behind by bringing the other forward. The helper must
 * be resolved, through the sliderHelper attribute or setHelperImage, and at least two drawables
 * must be set before startSlider.
 */
package football.social.app.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ImageSlider extends ImageView {
    /**
     * Bound to the thread that built the view; Timer ticks post here, so the views are only
     * changed on that thread.
     */
    private final Handler mHandler;
    private final Timer mTimer;
    private final AlphaAnimation mFadeIn;
    private final AlphaAnimation mFadeOut;
    private long mDelay;
    /**
     * Total crossfade time in ms. Half of it, 400 ms with the default 800, is each fade's
     * duration, and the whole value is also the delay before the first tick.
     */
    private long mDuration;
    private int[] mImgDrawableResources;
    private int mTotalSlides;
    private int mCurrentSlide;
    private int mHelperImageID;
    private ImageView mHelperImage;
    private final TimerTask mTimerTask;
    /**
     * True from the tick that fades the slider out until the next tick, which fades the helper
     * instead.
     */
    private boolean mIsHelperFront;
    private static final String CONTROL_NAMESPACE = "football.social.app.utils.ImageSlider";

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 marks a missing attribute; without a src the slide list stays empty until
        // setSliderImage. Both attributes are references, to a drawable and to an id.
        final int imgRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
        mHelperImageID = attrs.getAttributeResourceValue(CONTROL_NAMESPACE, "sliderHelper", -1);
        // A single src gives one slide, which startSlider will not animate; further slides come
        // from setSliderImage.
        mImgDrawableResources = imgRes == -1 ? new int[]{} : new int[]{imgRes};
        mTotalSlides = mImgDrawableResources.length;
        mCurrentSlide = 0;
        // Read as plain integers: 4000 ms between ticks and 800 ms per crossfade, unless set in
        // XML.
        mDelay = attrs.getAttributeIntValue(CONTROL_NAMESPACE, "delay", 4000);
        mDuration = attrs.getAttributeIntValue(CONTROL_NAMESPACE, "duration", 800);
        mFadeIn = new AlphaAnimation(0.2f, 1.0f);
        mFadeOut = new AlphaAnimation(1.0f, 0.3f);
        // The fade durations are fixed here, so a later setDuration changes only the first-tick
        // delay used by startSlider, not the fades.
        mFadeOut.setDuration(mDuration / 2);
        mFadeIn.setDuration(mDuration / 2);
        mHandler = new Handler();
        mTimer = new Timer();
        mIsHelperFront = false;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mAnimate();
            }
        };
        if (mHelperImageID != -1) {
            // The helper is looked up among the parent's views, and an inflated view gets its
            // parent only after this constructor, so the lookup is posted; setHelperImage also
            // needs the parent.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The helper must be an ImageView among the parent's descendants, or the cast
                    // fails.
                    mHelperImage = (ImageView) ((View) getParent()).findViewById(mHelperImageID);
                    if (imgRes != -1) {
                        mHelperImage.setImageResource(imgRes);
                    }
                }
            });
        } else {
            mHelperImage = null;
        }
    }

    /**
     * Needs the view attached to a parent, since the lookup goes through getParent.
     */
    public void setHelperImage(final int helperImage) {
        mHelperImageID = helperImage;
        mHelperImage = (ImageView) ((View) getParent()).findViewById(mHelperImageID);
    }

    /**
     * Does not reset mCurrentSlide; the index wraps against the new count on the next tick.
     */
    public void setSliderImage(final int[] imgDrawableResources) {
        mImgDrawableResources = imgDrawableResources;
        mTotalSlides = mImgDrawableResources.length;
        if (mTotalSlides > 0) {
            setImageResource(mImgDrawableResources[0]);
        }
    }

    public void setDelay(final long delay) {
        this.mDelay = delay;
    }

    public void setDuration(final long duration) {
        this.mDuration = duration;
    }

    /**
     * Runs on the Timer thread. The slide index moves on the main thread, where setSliderImage
     * runs, and wraps to 0 after the last slide, e.g. with 3 slides: 0, 1, 2, 0.
     */
    private void mAnimate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentSlide + 1 < mTotalSlides)
                    ++mCurrentSlide;
                else
                    mCurrentSlide = 0;

                // Trace with three slides, the slider showing slide 0: the first tick sets index
                // 1, loads it into the helper behind, fades the slider and then raises the helper.
                // The next tick loads slide 2 into the slider and fades the helper instead.
                if (!mIsHelperFront) {
                    mHelperImage.setImageResource(mImgDrawableResources[mCurrentSlide]);
                    // The listener is replaced on every tick, so the one shared fade-out only runs
                    // the swap for the current direction.
                    mFadeOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Do nothing
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Without fillAfter, the faded view returns to full opacity when the
                            // animation ends, just as it drops behind the other.
                            invalidate();
                            mHelperImage.bringToFront();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Do nothing
                        }
                    });
                    startAnimation(mFadeOut);
                    mIsHelperFront = true;
                } else {
                    setImageResource(mImgDrawableResources[mCurrentSlide]);
                    mFadeOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Do nothing
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mHelperImage.invalidate();
                            bringToFront();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Do nothing
                        }
                    });
                    mHelperImage.startAnimation(mFadeOut);
                    mIsHelperFront = false;
                }
            }
        });
    }

    public void startSlider() {
        // Schedules only for two or more slides. A TimerTask can be scheduled once, so a second
        // call throws IllegalStateException.
        if (mTotalSlides > 1)
            mTimer.scheduleAtFixedRate(mTimerTask, mDuration, mDelay);
    }

    public void stopSlider() {
        // A cancelled Timer accepts no new tasks, so startSlider cannot run again after this.
        mTimer.cancel();
    }

    private void mSetNextImage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setImageResource(mImgDrawableResources[mCurrentSlide]);
                startAnimation(mFadeIn);
            }
        });
    }
}
