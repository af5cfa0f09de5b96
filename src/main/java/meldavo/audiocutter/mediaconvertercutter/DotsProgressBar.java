/*
 * Draws a horizontal row of dots in which one white dot bounces back and forth over dim ones. A
 * runnable on the view's handler moves activeIndex one step every 300 ms and invalidates the view.
 * onDraw then paints the row centred in the measured width. The animation is started from the
 * constructors and again on each attach, and it is stopped on detach.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {

    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Handler handler = new Handler();
    private int activeIndex = 0;

    private float dotRadius;
    private int dotSpacing = 7;
    private int dotCount = 6;

    private int measuredWidth;
    private int measuredHeight;

    public DotsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        dotRadius = 8f;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.WHITE);
        inactivePaint.setStyle(Paint.Style.FILL);
        // White at alpha 0x33, about 20% opaque.
        inactivePaint.setColor(0x33FFFFFF);
        startAnimation();
    }

    /**
     * Resets to -1 so the next step lands on 0 when direction is 1, or on 1 through the reversal
     * when it is -1. Removing pending callbacks first keeps a single animator chain running.
     */
    public void startAnimation() {
        activeIndex = -1;
        handler.removeCallbacks(animator);
        handler.post(animator);
    }

    private int direction = 1;
    private Runnable animator = new Runnable() {
        public void run() {
            // With 6 dots the sequence is 0,1,2,3,4,5,4,3,2,1,0,1,…: stepping past either end
            // jumps to the second dot from that end and reverses. With one dot the index stays at
            // 0.
            activeIndex = activeIndex + direction;
            if(activeIndex < 0) {
                // out of drawable bounds, reverse animation
                activeIndex = 1;
                direction = 1;
            } else if(activeIndex > dotCount - 1) {
                if(dotCount - 2 >= 0) {
                    activeIndex = dotCount - 2;
                    direction = -1;
                } else {
                    activeIndex = 0;
                    direction = 1;
                }
            }
            invalidate();
            // Reposts itself until the view is detached; attaching starts it again.
            handler.postDelayed(animator, 300);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the handler would keep reposting the animator after the view leaves the
        // window.
        handler.removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts where the whole row of diameters and gaps is centred. Width 300 with 6 dots of
        // radius 8 and spacing 7 gives (300 - 96 - 35) / 2 = 84.5, and each step then adds 23.
        float currX = (measuredWidth - (dotCount * dotRadius * 2) - ((dotCount - 1) * dotSpacing)) / 2; // beginning with enough x offset and incrementing for each iteration
        float y = measuredHeight / 2; // on the Y axis will all be exactly the same
        for(int i = 0; i < dotCount; i++) {
            if(i == activeIndex) {
                canvas.drawCircle(currX, y, dotRadius, activePaint);
            } else {
                canvas.drawCircle(currX, y, dotRadius, inactivePaint);
            }
            currX += dotRadius * 2 + dotSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is one dot diameter plus vertical padding; the cast applies to dotRadius, so
        // radius 8 gives 16. Width is whatever size the parent spec offers.
        measuredHeight = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Neither remeasures nor redraws by itself. The new count takes effect at the next animator
     * tick, which steps activeIndex back into range before invalidating.
     */
    public void setDotsCount(int dotsCount) {
        this.dotCount = dotsCount;
    }

}
