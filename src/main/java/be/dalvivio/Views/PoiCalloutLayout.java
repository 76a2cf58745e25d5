/*
 * Paints a slightly translucent light grey rounded rectangle across the whole measured size before
 * the children, so it acts as their background.
 */
package be.dalvivio.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PoiCalloutLayout extends LinearLayout
{
public PoiCalloutLayout(Context context, AttributeSet attrs)
{
    super(context, attrs);
    setWillNotDraw(false);
}

@Override
protected void dispatchDraw(Canvas canvas)
{
    Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    RectF balloonRect = new RectF();
    balloonRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

    panelPaint.setARGB(235, 225, 225, 225);

    canvas.drawRoundRect(balloonRect, 10, 10, panelPaint);
    // Called after the panel is painted, so the children appear on top of it.
    super.dispatchDraw(canvas);
}
}
