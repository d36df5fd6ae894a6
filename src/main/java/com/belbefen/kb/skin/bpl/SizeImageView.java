/*
 * Image view that takes the full width its parent offers and a height that keeps the drawable's
 * proportions. keepAspectRatio is always true in the shown code, so normal measuring is used only
 * when no drawable is set.
 */
package com.belbefen.kb.skin.bpl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class SizeImageView extends AppCompatImageView {
    private boolean keepAspectRatio = true;

    public SizeImageView(Context context) {
        super(context);
    }

    public SizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!keepAspectRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Scale the height to the drawable's aspect ratio at the given width
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The spec size is used whatever its mode, so the view takes the whole width the
            // parent passes.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Rounds up so the image is not cut by a fractional pixel. For example, at width 500 a
            // 1000 by 333 drawable gives 500 * 333 / 1000 = 166.5, which becomes 167.
            int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
