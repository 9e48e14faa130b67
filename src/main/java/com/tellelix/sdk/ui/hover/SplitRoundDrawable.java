/*
 * Draws two drawables side by side, split splitWidth pixels in from one edge. The side inside
 * splitWidth is drawn as a plain rectangle. The rest is clipped to a shape whose outer end is
 * rounded, with a radius up to half the height. firstOnLeft picks the layout: when true, the first
 * drawable takes the left splitWidth and the second is rounded on the right; when false, the
 * second takes the right splitWidth and the first is rounded on the left. Alpha and color filter
 * are passed to both children.
 */
package com.tellelix.sdk.ui.hover;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SplitRoundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable firstDrawable;
    private final Drawable secondDrawable;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final RectF arcBounds = new RectF();

    private final boolean firstOnLeft;
    private final int splitWidth;

    public SplitRoundDrawable(Drawable first, Drawable second, boolean firstOnLeft, int splitWidth) {
        // mutate gives each child its own state, so setting alpha or a color filter here does not
        // change other drawables loaded from the same resource.
        this.firstDrawable = first.mutate();
        this.secondDrawable = second.mutate();
        this.firstOnLeft = firstOnLeft;
        this.splitWidth = splitWidth;
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(getBounds());
        //路径圆角半径radius
		/* bounds.height() / 2 : 这一部分计算的目标是圆弧部分与直线部分相内切圆的弧度，使圆角特效最为明显。
		  | radius | <= | bounds.width() - splitWidth | : 这部分要避免两个区域的块被割裂开的情况。 */
        float radius = Math.max(0, Math.min(bounds.height() / 2,
                bounds.width() - splitWidth));

        if (firstOnLeft) {
            drawSplitFromLeft(canvas, radius);
        } else {
            drawSplitFromRight(canvas, radius);
        }
    }

    private void drawSplitFromLeft(Canvas canvas, float radius) {
        // splitX is clamped so the fixed part never runs past the right edge.
        float splitX = bounds.left + Math.min(splitWidth, bounds.width());
        firstDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) splitX, (int) bounds.bottom);
        firstDrawable.draw(canvas);
        // The rounded part is drawn only when there is width left beyond splitWidth.
        if (bounds.width() > splitWidth) {
            float right = bounds.right;
            clipPath.reset();
            if (radius > 0) {//计算圆角路径
                clipPath.moveTo(splitX, bounds.top);
                clipPath.lineTo(right - radius, bounds.top);
                arcBounds.set(right - radius * 2, bounds.top, right, bounds.bottom);
                // The oval is 2*radius wide and spans the full height. Starting at 270 degrees
                // (the top) and sweeping 180 degrees clockwise gives the right-hand half from top
                // to bottom. For example, with right at 200 and radius 20, the arc runs from (180,
                // top) out to x = 200 and back.
                clipPath.arcTo(arcBounds, 270, 180);//绘制圆弧
            } else {
                clipPath.moveTo(splitX, bounds.top);
                clipPath.lineTo(right, bounds.centerY());
            }

            clipPath.lineTo(splitX, bounds.bottom);//计算直线路径
            clipPath.close();

            // save and restore keep the clip limited to the second drawable.
            canvas.save();
            canvas.clipPath(clipPath);
            secondDrawable.setBounds((int) splitX, (int) bounds.top, (int) right, (int) bounds.bottom);
            secondDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawSplitFromRight(Canvas canvas, float radius) {
        float left = bounds.left;
        // Clamped to bounds.left. For example, with bounds 0 to 200 and splitWidth 150, splitX is
        // 50: the second drawable fills 50 to 200 and the first is clipped to 0 to 50.
        float splitX = Math.max(bounds.left, bounds.right - splitWidth);
        secondDrawable.setBounds((int) splitX, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        secondDrawable.draw(canvas);
        if (bounds.width() > splitWidth) {
            clipPath.reset();
            if (radius > 0) {
                clipPath.moveTo(left + radius, bounds.top);
                clipPath.lineTo(splitX, bounds.top);
                clipPath.lineTo(splitX, bounds.bottom);
                clipPath.lineTo(left + radius, bounds.bottom);
                arcBounds.set(left, bounds.top, left + radius * 2, bounds.bottom);
                // Starting at 90 degrees (the bottom) and sweeping 180 degrees clockwise traces
                // the left half of the oval back up to the top, closing the shape begun at (left +
                // radius, top).
                clipPath.arcTo(arcBounds, 90, 180);
            } else {
                clipPath.moveTo(splitX, bounds.top);
                clipPath.lineTo(left, bounds.centerY());
                clipPath.lineTo(splitX, bounds.bottom);
            }
            clipPath.close();
            canvas.save();
            canvas.clipPath(clipPath);
            firstDrawable.setBounds((int) left, (int) bounds.top, (int) splitX, (int) bounds.bottom);
            firstDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        firstDrawable.setAlpha(alpha);
        secondDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        firstDrawable.setColorFilter(colorFilter);
        secondDrawable.setColorFilter(colorFilter);
    }

    /**
     * Reported as translucent because the rounded cut leaves corners with nothing drawn.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Both children receive the full bounds here. draw overwrites them with the split rectangles
     * on every frame.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        firstDrawable.setBounds(bounds);
        secondDrawable.setBounds(bounds);
    }

}
