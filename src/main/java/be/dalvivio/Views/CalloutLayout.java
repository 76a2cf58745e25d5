/*
 * Draws a dark grey callout outline over the children: a rounded rectangle fixed at 5..105 px on
 * both axes, plus a filled triangular tip at the bottom whose apex touches the view's measured
 * height.
 */
package be.dalvivio.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalloutLayout extends LinearLayout
{
	public CalloutLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Without this, a LinearLayout is marked as not drawing itself, and the custom drawing
		// below could be skipped.
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first, so the outline and the tip end up on top of them.
		super.dispatchDraw(canvas);

		Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		RectF balloonRect = new RectF();
		balloonRect.set(5, 5, 105, 105);

		panelPaint.setARGB(255, 33, 33, 33);

		panelPaint.setStyle(Paint.Style.STROKE);
		panelPaint.setStrokeWidth(2);

		canvas.drawRoundRect(balloonRect, 10, 10, panelPaint);

		Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trianglePaint.setARGB(255, 33, 33, 33);
		Path balloonTip = new Path();
		// The tip spans x 45 to 65 with its apex at x 55. With a measured height of 120, its base
		// is at y 100 and its point at y 120.
		balloonTip.moveTo(45, getMeasuredHeight() - 20);
		balloonTip.lineTo(55, getMeasuredHeight());
		balloonTip.lineTo(65, getMeasuredHeight() - 20);

		Paint trianglePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		trianglePaint2.setARGB(255, 33, 33, 33);
		Path balloonTip2 = new Path();
		// A second, slightly smaller triangle in the same colour, inset by 2 px at the sides and
		// ending 3 px above the bottom.
		balloonTip2.moveTo(47, getMeasuredHeight() - 19);
		balloonTip2.lineTo(55, getMeasuredHeight() - 3);
		balloonTip2.lineTo(63, getMeasuredHeight() - 19);

		canvas.drawPath(balloonTip, trianglePaint);
		canvas.drawPath(balloonTip2, trianglePaint2);
	}
}
