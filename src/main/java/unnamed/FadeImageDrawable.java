/*
 * Shows a loaded bitmap in an ImageView, optionally fading it in over the drawable it replaces.
 * setImageWithFade stops an animating current drawable and wraps the new bitmap together with that
 * drawable as the placeholder. When fading, draw paints the placeholder and then the bitmap at an
 * alpha that grows with elapsed time; after 200 ms it drops the placeholder. When showBorder is
 * set, a small corner triangle is drawn in the colour tied to loadedFrom. Each method first offers
 * the call to PatchProxy and skips its own body when the result is supported.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.base.autopathbase.ChangeQuickRedirect;
import com.base.imageloader.ImageLoader;
import com.calvalio.cobbler.patch.PatchProxy;
import com.calvalio.cobbler.patch.PatchProxyResult;

/**
 * Draw image to ImageView
 **/
public final class FadeImageDrawable extends BitmapDrawable {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final ImageLoader.LoadedFrom loadedFrom;
    public boolean fadingIn;
    public long startTime;
    public Drawable placeholder;
    /**
     * Target alpha for the bitmap; draw scales from this value during the fade and restores it
     * afterwards.
     */
    public int alpha = 255;
    // Devices density. Used for border.
    public final float density;
    public final boolean showBorder;

    /**
     * Static, so every instance shares one Paint; drawBorder sets its colour immediately before
     * each path it draws.
     */
    public final static Paint borderPaint = new Paint();

    public static void setImageWithFade(ImageView imageView, Context context, Bitmap finalBitmap,
                                        ImageLoader.LoadedFrom loadedFrom, boolean forceCrossFade, boolean showBorder) {
        if (PatchProxy.proxy(new Object[]{imageView, context, finalBitmap, loadedFrom, new Byte(forceCrossFade ? (byte) 1 : (byte) 0), new Byte(showBorder ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 2519, new Class[]{ImageView.class, Context.class, Bitmap.class, ImageLoader.LoadedFrom.class, Boolean.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Drawable currentDrawable = imageView.getDrawable();
        // The old drawable is stopped here because it stays on as the placeholder under the fade.
        if (currentDrawable instanceof Animatable) {
            ((Animatable) currentDrawable).stop();
        }
        imageView.setImageDrawable(new FadeImageDrawable(context, finalBitmap, currentDrawable, loadedFrom, forceCrossFade, showBorder));
    }

    public static void setAnimatedDrawable(ImageView imageView, Drawable gifDrawable) {
        if (PatchProxy.proxy(new Object[]{imageView, gifDrawable}, null, changeQuickRedirect, true, 2520, new Class[]{ImageView.class, Drawable.class}, Void.TYPE).isSupported) {
            return;
        }
        imageView.setImageDrawable(gifDrawable);
        // The check reads back the ImageView's drawable rather than the argument, and starts it
        // only if it is Animatable.
        if (imageView.getDrawable() instanceof Animatable) {
            ((Animatable) imageView.getDrawable()).start();
        }
    }

    public FadeImageDrawable(Context context, Bitmap bitmap, Drawable placeholder, ImageLoader.LoadedFrom loadedFrom,
                              boolean forceCrossFade, boolean showBorder) {
        super(context.getResources(), bitmap);
        this.showBorder = showBorder;
        density = context.getResources().getDisplayMetrics().density;
        this.loadedFrom = loadedFrom;
        // The fade runs when the bitmap did not come from MEMORY, or when forceCrossFade is set.
        // Otherwise the placeholder is not kept and the bitmap is drawn at full alpha at once.
        boolean fade = loadedFrom != ImageLoader.LoadedFrom.MEMORY || forceCrossFade;

        if (fade) {
            this.placeholder = placeholder;
            fadingIn = true;
            // The fade clock starts at construction, not at the first draw.
            startTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2521, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!fadingIn) {
            super.draw(canvas);
        } else {
            // Elapsed time divided by the 200 ms fade length gives 0 at the start and 1 at the
            // end.
            final float normalized = (SystemClock.uptimeMillis() - startTime) / 200f;
            if (normalized >= 1f) {
                // Once the fade is done, the placeholder is released and later calls go straight
                // to super.draw.
                fadingIn = false;
                placeholder = null;
                super.draw(canvas);
            } else {
                if (placeholder != null) {
                    placeholder.draw(canvas);
                }

                // Setting alpha to image
                final int partialAlpha = (int) (alpha * normalized);
                // super.setAlpha is used so this class's override does not overwrite the stored
                // alpha or change the placeholder's alpha.
                super.setAlpha(partialAlpha);
                super.draw(canvas);
                // The full alpha is restored so the temporary value does not carry over to the
                // next frame.
                super.setAlpha(alpha);
            }
        }

        if (showBorder) {
            drawBorder(canvas);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (PatchProxy.proxy(new Object[]{bounds}, this, changeQuickRedirect, false, 2524, new Class[]{Rect.class}, Void.TYPE).isSupported) {
            return;
        }
        if (placeholder != null) {
            // Matching bounds keep the placeholder under the bitmap so the two layers overlap
            // during the fade.
            placeholder.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        if (PatchProxy.proxy(new Object[]{new Integer(alpha)}, this, changeQuickRedirect, false, 2522, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The stored value is what draw scales during the fade.
        this.alpha = alpha;
        if (placeholder != null) {
            placeholder.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (PatchProxy.proxy(new Object[]{cf}, this, changeQuickRedirect, false, 2523, new Class[]{ColorFilter.class}, Void.TYPE).isSupported) {
            return;
        }
        if (placeholder != null) {
            placeholder.setColorFilter(cf);
        }
        super.setColorFilter(cf);
    }

    public final void drawBorder(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2525, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // Draw white big triangle
        borderPaint.setColor(Color.WHITE);
        // The white triangle has 16 dp legs and the coloured one 15 dp legs on top of it. This
        // leaves a white edge along the long side; at density 2 the legs are 32 and 30 px.
        canvas.drawPath(createTrianglePath(0, 0, (int) (16 * density)), borderPaint);
        // Draw colored small triangle
        borderPaint.setColor(loadedFrom.color);
        canvas.drawPath(createTrianglePath(0, 0, (int) (15 * density)), borderPaint);
    }

    /**
     * Builds a right triangle with its right angle at (x, y) and legs of length size along +x and
     * +y. The open path is closed implicitly when drawn with a fill paint.
     */
    public static Path createTrianglePath(int x, int y, int size) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(x), new Integer(y), new Integer(size)}, null, changeQuickRedirect, true, 2526, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, Path.class);
        if (result.isSupported) {
            return (Path) result.result;
        }
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + size, y);
        path.lineTo(x, y + size);
        return path;
    }
}
