/*
 * A dialog built in code: a PickerView, two panels showing the initial and the new colour, and an
 * OK button. PickerView holds the colour as HSV plus alpha; each touch updates it and passes it
 * through onPicked to the new panel. Only OK calls the listener, with the picker's current colour,
 * and then dismisses, so closing the dialog any other way reports nothing.
 */
package com.wellaren.mobile.view.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellaren.mobile.util.DensityUtils;

// A dialog to choose a colour: a saturation/value square and a hue bar, the old and the new colour side by side
public class ColorPicker extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;
	private ColorPickerPanelView mNewPanel;
	private PickerView mPicker;

	public ColorPicker(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int pad = DensityUtils.dipToPx(context, 10);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		mPicker = new PickerView(context, mInitialColor);
		// The picker has a fixed 260 by 220 dip size; PickerView splits it between the square and
		// the hue bar.
		root.addView(mPicker, new LinearLayout.LayoutParams(DensityUtils.dipToPx(context, 260), DensityUtils.dipToPx(context, 220)));

		LinearLayout panels = new LinearLayout(context);
		panels.setOrientation(LinearLayout.HORIZONTAL);
		ColorPickerPanelView oldPanel = new ColorPickerPanelView(context);
		oldPanel.setColor(mInitialColor);
		mNewPanel = new ColorPickerPanelView(context);
		mNewPanel.setColor(mInitialColor);
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(0, DensityUtils.dipToPx(context, 40), 1f);
		// Half the padding on each side of the gap keeps the two equal-weight panels the same
		// width.
		panelParams.setMargins(0, pad, pad / 2, pad);
		panels.addView(oldPanel, panelParams);
		LinearLayout.LayoutParams newPanelParams = new LinearLayout.LayoutParams(0, DensityUtils.dipToPx(context, 40), 1f);
		newPanelParams.setMargins(pad / 2, pad, 0, pad);
		panels.addView(mNewPanel, newPanelParams);
		root.addView(panels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reports the picker's colour even if it was never changed.
				mListener.colorChanged(mPicker.getColor());
				dismiss();
			}
		});
		root.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * Called by PickerView after every change; the old panel keeps showing the initial colour.
	 */
	void onPicked(int color) {
		mNewPanel.setColor(color);
	}

	private final class PickerView extends View {
		private final float[] mHsv = new float[3];
		/**
		 * Alpha comes from the initial colour, except that a fully transparent one becomes opaque;
		 * edits to hue, saturation or value never change it.
		 */
		private final int mAlpha;
		private final Paint mSvPaint = new Paint();
		private final Paint mHuePaint = new Paint();
		private final Paint mTrackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mSvRect = new RectF();
		private final RectF mHueRect = new RectF();
		private final float mSpacing;
		private Shader mHueShader;
		/**
		 * 0 is no drag, 1 the square, 2 the hue bar; chosen on touch-down, so a drag that crosses
		 * into the other area keeps changing the first.
		 */
		private int mTracking;

		PickerView(Context context, int color) {
			super(context);
			Color.colorToHSV(color, mHsv);
			mAlpha = Color.alpha(color) == 0 ? 0xFF : Color.alpha(color);
			mSpacing = DensityUtils.dipToPx(context, 10);
			mTrackerPaint.setStyle(Paint.Style.STROKE);
			mTrackerPaint.setStrokeWidth(DensityUtils.dipToPx(context, 2));
			mTrackerPaint.setColor(Color.WHITE);
		}

		int getColor() {
			return Color.HSVToColor(mAlpha, mHsv);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float hueWidth = DensityUtils.dipToPx(getContext(), 30);
			// The square takes the width left after the 30 dip hue bar and the spacing; the hue
			// bar sits at the right with the same top and bottom.
			mSvRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - hueWidth - mSpacing, h - getPaddingBottom());
			mHueRect.set(mSvRect.right + mSpacing, mSvRect.top, w - getPaddingRight(), mSvRect.bottom);
			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++) {
				// Seven stops from hue 360 down to 0 in 60 degree steps put red at both ends, with
				// 360 at the top to match how hueY and track map Y to hue.
				hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
			}
			// Rebuilt only on size changes, since it depends on the bar's top and bottom; x is 0
			// because the gradient is vertical.
			mHueShader = new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, hues, null, Shader.TileMode.CLAMP);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mSvRect.width() <= 0 || mSvRect.height() <= 0) {
				return;
			}
			int pureHue = Color.HSVToColor(new float[] { mHsv[0], 1f, 1f });
			// White-to-black from top to bottom, multiplied by white-to-pure-hue from left to
			// right: white at top left, the pure hue at top right, black along the bottom. Rebuilt
			// on each draw because the hue may have changed.
			Shader value = new LinearGradient(mSvRect.left, mSvRect.top, mSvRect.left, mSvRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			Shader saturation = new LinearGradient(mSvRect.left, mSvRect.top, mSvRect.right, mSvRect.top, Color.WHITE, pureHue, Shader.TileMode.CLAMP);
			mSvPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(mSvRect, mSvPaint);
			mHuePaint.setShader(mHueShader);
			canvas.drawRect(mHueRect, mHuePaint);

			// Saturation sets X and inverted value sets Y: s = 0.5 and v = 0.25 in a 200 px square
			// give left + 100 and top + 150.
			float svX = mSvRect.left + mHsv[1] * mSvRect.width();
			float svY = mSvRect.top + (1f - mHsv[2]) * mSvRect.height();
			canvas.drawCircle(svX, svY, mSpacing / 2, mTrackerPaint);
			float hueY = mHueRect.top + (1f - mHsv[0] / 360f) * mHueRect.height();
			canvas.drawRect(mHueRect.left - 2, hueY - 3, mHueRect.right + 2, hueY + 3, mTrackerPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The boundary is the middle of the gap between the square and the hue bar.
				mTracking = x >= mHueRect.left - mSpacing / 2 ? 2 : 1;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up and cancel apply the last point, then end the drag.
				track(x, y);
				mTracking = 0;
				return true;
			default:
				// Other actions, such as extra pointers, are consumed without changing anything.
				return true;
			}
			track(x, y);
			return true;
		}

		private void track(float x, float y) {
			if (mTracking == 1) {
				// Ratios are clamped, so a finger outside the square pins to its nearest edge.
				mHsv[1] = clamp((x - mSvRect.left) / mSvRect.width());
				mHsv[2] = 1f - clamp((y - mSvRect.top) / mSvRect.height());
			} else if (mTracking == 2) {
				mHsv[0] = (1f - clamp((y - mHueRect.top) / mHueRect.height())) * 360f;
				// A touch at the very top gives 360, which is held just under 360 to keep the hue
				// in the 0 to 360 range, top excluded, that HSVToColor takes; the bottom gives 0.
				if (mHsv[0] >= 360f) {
					mHsv[0] = 359.9f;
				}
			} else {
				return;
			}
			invalidate();
			// onPicked is the enclosing dialog's method, reached because PickerView is an inner
			// class.
			onPicked(getColor());
		}

		private float clamp(float value) {
			return value < 0f ? 0f : (value > 1f ? 1f : value);
		}
	}
}
