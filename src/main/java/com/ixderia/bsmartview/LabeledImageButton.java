package com.ixderia.bsmartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that writes its content description over its image, so that a button whose image
 * is a plain stand-in shape, or none, still says what it does. Left to its own size, it is wide
 * enough for the word; made narrower, the word shrinks to fit.
 */
public class LabeledImageButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabeledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize());
		float density = getResources().getDisplayMetrics().density;
		CharSequence word = getContentDescription();
		if (word != null)
			setMinimumWidth((int) (paint.measureText(word, 0, word.length()) + 24 * density));
		setMinimumHeight((int) (40 * density));
	}

	private float textSize() {
		return 14 * getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null)
			return;
		float size = textSize();
		// Reset on every draw, because an earlier draw may have shrunk the size to fit a narrower
		// width.
		paint.setTextSize(size);
		paint.setAlpha(isEnabled() ? 255 : 160); // a disabled button's word is dimmed
		float room = getWidth() - 8 * getResources().getDisplayMetrics().density;
		float width = paint.measureText(word, 0, word.length());
		if (width > room)
			paint.setTextSize(size * room / width);
		// Ascent is negative, so this baseline puts the middle of the glyphs at the middle of the
		// button.
		canvas.drawText(word, 0, word.length(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
