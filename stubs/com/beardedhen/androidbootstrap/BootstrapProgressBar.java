// Stand-in for the Android-Bootstrap library (not served by a registry): a horizontal bar filled
// in its brand's colour to progress out of 1000.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;

public class BootstrapProgressBar extends View {

    private static final int MAX = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private DefaultBootstrapBrand brand = DefaultBootstrapBrand.Yellow;

    public BootstrapProgressBar(Context context) {
        super(context);
    }

    public BootstrapProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setBootstrapBrand(DefaultBootstrapBrand brand) {
        this.brand = brand;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(brand.getColor());
        canvas.drawRect(0, 0, getWidth() * (float) progress / MAX, getHeight(), paint);
    }
}
