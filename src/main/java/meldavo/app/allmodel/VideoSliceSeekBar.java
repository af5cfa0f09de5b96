/*
 * Keeps a selected range leftProgress..rightProgress inside 0..maxValue and draws it as a blue
 * segment between two round thumbs over a grey track, plus an optional red tick at the playback
 * position. Values map linearly to x across the width that is left after the padding and one thumb
 * radius on each side, through toX and its inverse toValue. Calls from code and touch drags both
 * go through setLeftProgress and setRightProgress, which clamp the value, redraw and report the
 * new pair to the listener. A touch picks a thumb on down, moves it on move and releases it on up
 * or cancel, and setSliceBlocked turns touch handling off.
 */
package meldavo.app.allmodel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with two thumbs that select a slice of 0..max milliseconds, and a marker line showing
 * the playback position.
 */
public class VideoSliceSeekBar extends View {

	public interface OnSliceChangeListener {
		void onSliceChanged(int leftProgress, int rightProgress);
	}

	/**
	 * One paint serves every shape, so onDraw sets its colour and stroke width again before each
	 * use.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * In pixels: 10dp, so 20 px at density 2. It also sets the track inset and the measured
	 * height.
	 */
	private float thumbRadius;
	private int maxValue = 100;
	private int leftProgress = 0;
	private int rightProgress = 100;
	/**
	 * Smallest gap kept between the thumbs, in progress units. It applies only when a thumb is
	 * next set; setting it does not move a thumb.
	 */
	private int progressMinDiff = 0;
	/**
	 * -1 means no marker, and onDraw draws the tick only for values of 0 or more.
	 */
	private int playbackPosition = -1;
	private int selectedThumb = 0;
	private boolean sliceBlocked = false;
	private OnSliceChangeListener listener;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
	}

	public void setSeekBarChangeListener(OnSliceChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the range end and selects the whole range 0..max.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		leftProgress = 0;
		rightProgress = maxValue;
		// Unlike the plain setters below it, this redraws and notifies the listener even when the
		// range is unchanged.
		onBoundsChanged();
	}

	public void setProgressMinDiff(int progressMinDiff) {
		this.progressMinDiff = progressMinDiff;
	}

	public void setLeftProgress(int progress) {
		// Left may go no higher than right minus the gap and no lower than 0. With max 10000, gap
		// 1000 and right 10000, 9500 becomes min(9500, 9000) = 9000, and -5 becomes 0.
		leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
		onBoundsChanged();
	}

	public void setRightProgress(int progress) {
		// With left 0 and gap 1000, 20000 becomes min(10000, 20000) = 10000, and 500 is raised to
		// 1000.
		rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
		onBoundsChanged();
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	/**
	 * 1 while the left thumb is dragged, 2 for the right one, 0 otherwise.
	 */
	public int getSelectedThumb() {
		return selectedThumb;
	}

	public void setSliceBlocked(boolean sliceBlocked) {
		this.sliceBlocked = sliceBlocked;
	}

	public void setPlaybackPosition(int position) {
		playbackPosition = position;
		invalidate();
	}

	public void clearPlaybackPosition() {
		playbackPosition = -1;
		invalidate();
	}

	/**
	 * Runs on every setter call, even when the value did not change, so a listener can hear the
	 * same pair twice.
	 */
	private void onBoundsChanged() {
		invalidate();
		if (listener != null) {
			listener.onSliceChanged(leftProgress, rightProgress);
		}
	}

	/**
	 * With width 1000, no padding and radius 10, start is 10 and end is 990, so 5000 of 10000 maps
	 * to 10 + 980 * 0.5 = 500.
	 */
	private float toX(int value) {
		float start = getPaddingLeft() + thumbRadius;
		float end = getWidth() - getPaddingRight() - thumbRadius;
		return start + (end - start) * value / maxValue;
	}

	/**
	 * Inverse of toX, rounded. The result is not clamped here; the setters clamp it. In the same
	 * example, x 500 gives round(490 * 10000 / 980) = 5000.
	 */
	private int toValue(float x) {
		float start = getPaddingLeft() + thumbRadius;
		float end = getWidth() - getPaddingRight() - thumbRadius;
		return Math.round((x - start) * maxValue / (end - start));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tall enough for one thumb diameter plus the vertical padding; the width comes from the
		// spec.
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Vertical centre of the padded area, shared by track, thumbs and marker.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float left = toX(leftProgress);
		float right = toX(rightProgress);

		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		// The grey full-range track is drawn first so the blue segment and thumbs cover it.
		canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
		paint.setColor(0xFF2196F3);
		canvas.drawLine(left, y, right, y, paint);
		canvas.drawCircle(left, y, thumbRadius, paint);
		canvas.drawCircle(right, y, thumbRadius, paint);

		if (playbackPosition >= 0) {
			float x = toX(playbackPosition);
			paint.setColor(Color.RED);
			canvas.drawLine(x, y - thumbRadius, x, y + thumbRadius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed and keeps selectedThumb as it was.
		if (sliceBlocked) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float toLeft = Math.abs(x - toX(leftProgress));
			float toRight = Math.abs(x - toX(rightProgress));
			// With both thumbs on one spot, the side of the touch decides.
			if (toLeft < toRight || (toLeft == toRight && x < toX(leftProgress))) {
				selectedThumb = 1;
			} else {
				selectedThumb = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedThumb == 1) {
				// The value follows the finger through toValue, and the setter clamps it to the
				// range and gap.
				setLeftProgress(toValue(x));
			} else if (selectedThumb == 2) {
				setRightProgress(toValue(x));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the selection makes later moves do nothing until a new down.
			selectedThumb = 0;
			break;
		}
		// While not blocked, every event is consumed, even when no thumb is held.
		return true;
	}
}
