package com.jalnezo.analogy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.Time;
import android.view.View;

/**
 * The clock screen: the current time as rings of numbers, hours inside, minutes outside and
 * seconds around them, drawn with GenerateClock's dial and scaled to fill the view. It redraws
 * itself once a second while shown.
 */
public class ClockView extends View {

	public boolean mTwentyFourHour;
	public boolean mShowSeconds;

	private final GenerateClock mDial;
	private final int mBackgroundColour;
	// Width of a two-digit number at the default text size, as GenerateClock measures it
	private final float mTextWidth = new Paint(Paint.ANTI_ALIAS_FLAG).measureText("12");

	public ClockView(Context context) {
		super(context);
		mDial = new GenerateClock(context, false, 0, 0);
		mBackgroundColour = context.getResources().getColor(R.color.background_color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mBackgroundColour);

		Time now = new Time();
		now.setToNow();

		// Seconds get a ring outside the minutes, as far out again as the minutes are from the
		// hours, and the dial shrinks so that its outer ring keeps the minutes' place.
		float outer = mShowSeconds ? 2 * mDial.mMinutesRadiusRatio - mDial.mHoursRadiusRatio : mDial.mMinutesRadiusRatio;

		// Centre the dial image's square on the view and scale it to the shorter side.
		int size = mDial.mMaxDimension;
		int centre = size / 2;
		float scale = (float) Math.min(getWidth(), getHeight()) / size * mDial.mMinutesRadiusRatio / outer;
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.scale(scale, scale);
		canvas.translate(-centre, -centre);

		float radius = centre * mDial.mSizeFactor;
		mDial.drawDial(canvas, now.hour, centre, 1.8f * mTextWidth, (int) (radius * mDial.mHoursRadiusRatio), 12, mTwentyFourHour, true, mTwentyFourHour);
		mDial.drawDial(canvas, now.minute, centre, mTextWidth, (int) (radius * mDial.mMinutesRadiusRatio), 60, true, false, false);
		if (mShowSeconds)
			mDial.drawDial(canvas, now.second, centre, mTextWidth, (int) (radius * outer), 60, true, false, false);
		canvas.restore();

		postInvalidateDelayed(1000);
	}
}
