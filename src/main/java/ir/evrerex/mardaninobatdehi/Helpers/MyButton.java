/*
 * A button with rounded corners and custom colors. Its normal and pressed colors and its corner
 * radius come from XML attributes or the public fields. Init sets a ripple background on API 21
 * and later, or a state-list background on older versions, and it sets the corner radius in
 * pixels. draw() renders the normal button into an off-screen bitmap, erases the corners with a
 * mask, and then copies the result to the screen. setEnabled runs init again so the background
 * switches to gray when the button is disabled.
 */
package ir.evrerex.mardaninobatdehi.Helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import ir.evrerex.mardaninobatdehi.R;

public class MyButton extends AppCompatButton {
    public MyButton(Context context) {
        super(context);
        init(context, null, 0);
    }
    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    private Paint paint;
    private Paint maskPaint;
    private DisplayMetrics metrics;
    /**
     * Corner radius in dp, turned into pixels in init. Changing the field later has no effect
     * until init runs again.
     */
    public float radius = 50f;
    public int bgColor = Color.BLUE;
    public int onPressedBgColor = Color.GRAY;
    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.MyButton);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr)
            {
                case R.styleable.MyButton_bgColor:
                    bgColor = a.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.MyButton_onPressedBgColor:
                    onPressedBgColor = a.getColor(attr, Color.GRAY);
                    break;
                case R.styleable.MyButton_radius:
                    radius = a.getFloat(attr, 10.0f);
                    break;
                default:
                    break;
            }
        }
        a.recycle();
        // A disabled button is always painted gray, whatever bgColor is.
        int color = isEnabled() ? bgColor : Color.parseColor("#9E9E9E");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
             this.setBackground(new RippleDrawable(getPressedColorSelector(color,onPressedBgColor), getColorDrawableFromColor(color), null));
            // Removes the default press elevation animation, so only the ripple shows on press.
            this.setStateListAnimator(null);
        }
        else{
             this.setBackgroundDrawable(makeSelector(color,onPressedBgColor));
        }
        metrics = context.getResources().getDisplayMetrics();
        // Converts dp to pixels for this screen. For example, radius 50 at density 2.0 gives 100
        // px.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, metrics);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // With CLEAR, every pixel this paint touches in the destination becomes transparent, with
        // strength set by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Makes sure the view's draw() runs, so the rounded mask is always applied.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas)
    {
        try {
            // A fresh full-size bitmap on every draw, so the button is rendered and then clipped
            // off-screen.
            Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas offscreenCanvas = new Canvas(offscreenBitmap);
            super.draw(offscreenCanvas);

            Bitmap maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());

            if (maskBitmap != null) {
                // Erases the corner areas of the rendered button. Only the rounded rectangle is
                // then copied to the real canvas.
                offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
                canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint);
            }
        }
        catch (Exception e){
        }
    }

    private float cornerRadius;

    private Bitmap createMask(int width, int height) {
        // The mask is opaque everywhere except the rounded rectangle. That leaves alpha only in
        // the four corners, which are the parts to erase.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return mask;
    }
    public static StateListDrawable makeSelector(int normal,int pressed) {
        StateListDrawable res = new StateListDrawable();
        res.setExitFadeDuration(400);
        // The pressed state is added first because a StateListDrawable uses the first entry that
        // matches. The empty state set matches any state and serves as the fallback.
        res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        res.addState(new int[]{}, new ColorDrawable(normal));
        return res;
    }
    public static ColorStateList getPressedColorSelector(int normal,int pressed) {

        // Define list state
        int[] default_state = new int[] {};
        // One entry with an empty state set, so the ripple uses the pressed color in every state.
        int[][] states = new int[][] {default_state};

        // Define list of color
        int[] colors = new int[] { pressed };

        return new ColorStateList(states, colors);
    }
    public static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
       super.setEnabled(enabled);
       // Re-runs init with null attributes. No XML values are read again, so the colors and radius
       // already in the fields are kept, and only the enabled or gray background is rebuilt.
       init(getContext(), null, 0);
    }
}
