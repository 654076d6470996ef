/*
 * LinearLayout that can draw a dashed red rounded rectangle along its edge over its children,
 * switched on and off by startBorderAnimation and stopBorderAnimation.
 */
package com.galrolix.cardgame.ui.phom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galrolix.cardgame.R;

public class AnimationBorderLayout extends LinearLayout {

    /**
     * Read on every dispatchDraw; only the two public methods change it.
     */
    private boolean wantToShowAnimation;

    public AnimationBorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationBorderLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimationBorderLayout(Context context) {
        super(context);
    }

    /**
     * dispatchDraw runs with or without a background, after the children, so the border lies over
     * them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (wantToShowAnimation) {
            // The path, paint and effect are built fresh on each draw, and only while the flag is
            // set.
            Path path = new Path();
            Paint paint = new Paint();
            // The dash pattern is 10 px drawn, 5 px gap, 5 px drawn, 5 px gap, repeating; the
            // phase of 5 shifts where the pattern starts along the path.
            DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 5, 5, 5}, 5);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.RED);
            // The corner radius comes from the pen_button_conner dimension, converted to whole
            // pixels.
            float radius = getContext().getResources().getDimensionPixelSize(R.dimen.pen_button_conner);
            // Ending at width-1 and height-1 keeps the right and bottom edges of the path on the
            // last pixel row and column inside the view.
            path.addRoundRect(new RectF(0, 0, getWidth() - 1, getHeight() - 1), radius, radius, Path.Direction.CW);

            paint.setPathEffect(dashEffect);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Nothing is timed here. The flag plus invalidate() makes the next dispatchDraw add the border.
     */
    public void startBorderAnimation() {
        wantToShowAnimation = true;
        invalidate();
    }

    public void stopBorderAnimation() {
        wantToShowAnimation = false;
        // Without this call the border would remain until something else redrew the view.
        invalidate();
    }
}
