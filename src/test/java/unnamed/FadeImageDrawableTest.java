/*
 * Checks FadeImageDrawable under Robolectric. A network-loaded bitmap fades in over the view's
 * previous drawable, which it stops, forwards alpha and color filter to, draws while fading and
 * drops once the fade ends. A memory load skips the fade unless a cross-fade is forced.
 * setAnimatedDrawable starts Animatable drawables, and the static changeQuickRedirect hook can
 * replace a method's result. The @After hook clears that static so it cannot leak into later
 * tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.base.autopathbase.ChangeQuickRedirect;
import com.base.imageloader.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FadeImageDrawableTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    /**
     * A 64x64 target, larger than the 8x8 bitmap, so draw calls have somewhere to paint.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

    /** An old drawable that counts its draws and animation calls. */
    static class OldDrawable extends ColorDrawable implements Animatable {
        int draws;
        boolean running = true;

        OldDrawable() {
            super(Color.GRAY);
        }

        @Override
        public void draw(Canvas canvas) {
            draws++;
            super.draw(canvas);
        }

        @Override
        public void start() {
            running = true;
        }

        @Override
        public void stop() {
            running = false;
        }

        @Override
        public boolean isRunning() {
            return running;
        }
    }

    @After
    public void clearPatch() {
        FadeImageDrawable.changeQuickRedirect = null;
    }

    @Test
    public void aNetworkImageFadesInOverTheStoppedOldDrawable() {
        ImageView view = new ImageView(app);
        OldDrawable old = new OldDrawable();
        view.setImageDrawable(old);

        FadeImageDrawable.setImageWithFade(view, app, bitmap, ImageLoader.LoadedFrom.NETWORK, false, true);

        FadeImageDrawable fade = (FadeImageDrawable) view.getDrawable();
        assertSame(old, fade.placeholder);
        assertFalse(old.running);
        // Setting alpha and a color filter on the fade must reach the placeholder, as the asserts
        // just below check.
        fade.setAlpha(128);
        ColorFilter filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        fade.setColorFilter(filter);
        assertEquals(128, old.getAlpha());
        assertSame(filter, old.getColorFilter());

        // After 50 ms of main-looper time the fade is still running. draw paints the placeholder
        // once, and the shared borderPaint takes the NETWORK source color.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        fade.draw(canvas);
        assertEquals(1, old.draws);
        assertTrue(fade.fadingIn);
        assertEquals(128, fade.getPaint().getAlpha());
        assertEquals(ImageLoader.LoadedFrom.NETWORK.color, FadeImageDrawable.borderPaint.getColor());

        // After 250 ms in total the fade has finished. This draw clears the placeholder without
        // drawing it, so draws stays at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        fade.draw(canvas);
        assertFalse(fade.fadingIn);
        assertNull(fade.placeholder);
        assertEquals(1, old.draws);
    }

    @Test
    public void aMemoryImageShowsAtOnceUnlessACrossFadeIsForced() {
        OldDrawable old = new OldDrawable();
        // Both are MEMORY loads. With false in the fifth argument the image shows at once and no
        // placeholder is kept; with true, old is kept and faded over.
        FadeImageDrawable memory = new FadeImageDrawable(app, bitmap, new OldDrawable(), ImageLoader.LoadedFrom.MEMORY, false, false);
        FadeImageDrawable forced = new FadeImageDrawable(app, bitmap, old, ImageLoader.LoadedFrom.MEMORY, true, false);

        assertFalse(memory.fadingIn);
        assertNull(memory.placeholder);
        assertTrue(forced.fadingIn);
        assertSame(old, forced.placeholder);
    }

    @Test
    public void anAnimatedDrawableStartsAndASetPatchReplacesAMethodBody() {
        ImageView view = new ImageView(app);
        OldDrawable animated = new OldDrawable();
        // Set to false first, so a start() from setAnimatedDrawable is observable.
        animated.running = false;
        FadeImageDrawable.setAnimatedDrawable(view, animated);
        assertTrue(animated.running);

        final Path patched = new Path();
        // isSupport accepts only method number 2526, and accessDispatch then returns the prepared
        // Path instead of running the method body.
        FadeImageDrawable.changeQuickRedirect = new ChangeQuickRedirect() {
            @Override
            public boolean isSupport(int methodNumber, Object[] args) {
                return methodNumber == 2526;
            }

            @Override
            public Object accessDispatch(int methodNumber, Object target, Object[] args) {
                return patched;
            }
        };
        assertSame(patched, FadeImageDrawable.createTrianglePath(0, 0, 10));
        // The hook accepts no other method number, so this call runs normally; a ColorDrawable is
        // not Animatable and is simply set on the view.
        FadeImageDrawable.setAnimatedDrawable(view, new ColorDrawable(Color.BLUE));
        assertTrue(view.getDrawable() instanceof ColorDrawable);
    }
}
