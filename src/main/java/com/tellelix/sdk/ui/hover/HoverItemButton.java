/*
 * Builds one menu entry as a vertical 40 by 49 dp column: a 34 dp icon above a 15 dp label in 10
 * dp white text. The icon can carry a red dot. The show and hide calls set a flag and then reapply
 * the stored icon, so the view redraws with the new state.
 */
package com.tellelix.sdk.ui.hover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.common.ResourceManager;
import com.tellelix.sdk.dialog.DrawableHelper;

public class HoverItemButton extends LinearLayout {

    private final ResourceManager imageLoader;
    private final BadgeImageView iconView;
    private final TextView labelView;
    /**
     * Name of the last icon set; it stays empty until setIcon runs, and the red-dot methods do
     * nothing before then.
     */
    private String iconName;

    public HoverItemButton(Context context, ResourceManager imageLoader) {
        super(context);
        this.imageLoader = imageLoader;

        iconView = createIconView();
        addView(iconView);
        labelView = createLabelView();
        addView(labelView);
        LayoutParams params = new LayoutParams(DrawableHelper.dpToPx(getContext(), 40), DrawableHelper.dpToPx(getContext(), 49));
        // The 4 dp left margin spaces the buttons apart when they sit side by side in the menu
        // row.
        params.leftMargin = DrawableHelper.dpToPx(getContext(), 4);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(params);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private BadgeImageView createIconView() {
        BadgeImageView iconView = new BadgeImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DrawableHelper.dpToPx(getContext(), 34), DrawableHelper.dpToPx(getContext(), 34));
        iconView.setLayoutParams(params);
        return iconView;
    }

    private TextView createLabelView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DrawableHelper.dpToPx(getContext(), 40), DrawableHelper.dpToPx(getContext(), 15));
        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        label.setLayoutParams(params);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    public void hideRedDot() {
        if (TextUtils.isEmpty(iconName)) {
            return;
        }
        iconView.redDotVisible = false;
        // Reapplying the same icon invalidates the view so draw picks up the cleared flag.
        setIcon(iconName);
    }

    public void showRedDot() {
        if (TextUtils.isEmpty(iconName)) {
            return;
        }
        iconView.redDotVisible = true;
        // Reapplying the same icon invalidates the view so draw picks up the set flag.
        setIcon(iconName);
    }

    /**
     * Loads the drawable by name through the shared ResourceManager and remembers the name for
     * later red-dot refreshes.
     */
    public void setIcon(final String res) {
        iconName = res;
        iconView.setImageDrawable(imageLoader.getDrawable(res));
        iconView.invalidate();
    }

    public void setText(final String text) {
        labelView.setText(text);
    }


    /**
     * Icon view that paints a red circle near its top-right corner, after the image, whenever
     * redDotVisible is set.
     */
    private static class BadgeImageView extends ImageView {
        private final Paint dotPaint = new Paint();
        private final float dotRadius = DrawableHelper.dpToPx(getContext(), 3);
        boolean redDotVisible = false;

        public BadgeImageView(Context context) {
            super(context);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (redDotVisible) {
                final float h = getHeight();
                dotPaint.setColor(Color.RED);
                // For a 34 dp square icon with a 3 dp radius, the centre lands about 31.5 dp
                // across and 5.5 dp down.
                canvas.drawCircle(getWidth() - h / 4 + 2 * dotRadius, h / 4 - dotRadius, dotRadius, dotPaint);
            }
        }
    }
}
