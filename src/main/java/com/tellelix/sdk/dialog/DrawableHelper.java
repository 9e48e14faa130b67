/*
 * Holds a Context and its ResourceManager so views can convert dp to pixels and load named
 * drawables, and offers static builders for solid and bordered rounded rectangles.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.tellelix.common.ResourceManager;

public class DrawableHelper {
    private Context context;
    private ResourceManager resourceHelper;

    public DrawableHelper(Context context) {
        this.context = context;
        this.resourceHelper = ResourceManager.getInstance(context);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 41 dp at density
        // 1.5 gives 61.5 + 0.5 = 62 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * radius is passed to setCornerRadius without conversion, so it is in pixels;
     * createBorderedDrawable likewise converts only the border width from dp.
     */
    public static GradientDrawable createRoundedDrawable(int color, float radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(color);
        gd.setCornerRadius(radius);
        return gd;
    }

    public static GradientDrawable createBorderedDrawable(Context context, int fillColor, int borderColor, int borderWidthDp, float radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(fillColor);
        gd.setCornerRadius(radius);
        gd.setStroke(dpToPx(context, borderWidthDp), borderColor);
        return gd;
    }

    /**
     * dp and dpToPx(float) are the same conversion, both using this helper's context.
     */
    public final int dp(float value) {
        return dpToPx(context, value);
    }

    public final int dpToPx(float value) {
        return dpToPx(context, value);
    }

    public Context getContext() {
        return context;
    }

    public final Drawable getDrawable(String name) {
        return resourceHelper.getDrawable(name);
    }
}
