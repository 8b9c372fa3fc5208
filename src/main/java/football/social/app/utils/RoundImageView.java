/*
 * A Volley NetworkImageView that switches to a software layer on API levels above Honeycomb and
 * otherwise draws exactly as its parent class does.
 */
package football.social.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

public class RoundImageView extends NetworkImageView {

    public static float radius = 10.0f;

    Paint shadowPaint;

    public RoundImageView(Context context) {
        super(context);
        // All three constructors force a software layer above Honeycomb and should stay in step.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The check is strict, so Honeycomb itself keeps its default layer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is left entirely to NetworkImageView; nothing is added on top.
        super.onDraw(canvas);


    }
}
