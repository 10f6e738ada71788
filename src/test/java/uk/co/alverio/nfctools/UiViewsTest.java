package uk.co.alverio.nfctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The drawn views put their colours where their values say. Sizes are at density 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiViewsTest {
    private static final int CLEAR = 0;

    @Before
    public void atDensityOne() {
        Ui.density = 1f;
    }

    private static Bitmap draw(View view, int w, int h) {
        view.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** The pixel has the colour, allowing for anti-aliased edges and rounding of faded colours. */
    private static void shows(int colour, int pixel) {
        assertTrue(Color.alpha(pixel) > 60);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((colour >> shift & 0xFF) - (pixel >> shift & 0xFF)) <= 8);
        }
    }

    @Test
    public void barsScaleToThePeakAndHighlightTheLast() {
        // Bars 96.7 wide, 5 apart; heights 25, 100 and the 4 floor.
        Bitmap b = draw(new Ui.Bars(RuntimeEnvironment.getApplication(), new int[]{3, 12, 0}, Ui.SKY, Ui.MINT), 300, 100);
        assertEquals(Ui.SKY, b.getPixel(48, 90));
        assertEquals(CLEAR, b.getPixel(48, 60));
        assertEquals(Ui.SKY, b.getPixel(150, 10));
        assertEquals(Ui.MINT, b.getPixel(250, 98));
        assertEquals(CLEAR, b.getPixel(250, 90));
    }

    @Test
    public void sparkRunsFromZeroAtTheBottomToThePeakAtTheTop() {
        // 3 inset: (3, 43) to (97, 3), through (50, 23).
        Bitmap b = draw(new Ui.Spark(RuntimeEnvironment.getApplication(), new int[]{0, 20}, Ui.BLUE), 100, 46);
        shows(Ui.BLUE, b.getPixel(50, 23));
        assertEquals(CLEAR, b.getPixel(80, 40));
        assertEquals(CLEAR, b.getPixel(20, 5));
    }

    @Test
    public void cardArtDrawsBodyChipAndStand() {
        // Flat: a 237.9 x 150 card from x 31; the chip 54.8 to 92.9 across, 30 to 59.7 down.
        Bitmap flat = draw(new Ui.CardArt(RuntimeEnvironment.getApplication(), Ui.INK2, Ui.MINT, false), 300, 150);
        assertEquals(CLEAR, flat.getPixel(10, 75));
        assertEquals(Ui.INK2, flat.getPixel(200, 130));
        assertEquals(Ui.SUN, flat.getPixel(70, 45));
        // Upright: a 84.2 wide card from x 107.9, its stand 97.8 to 202.2 across, 116.3 to 141 down.
        Bitmap upright = draw(new Ui.CardArt(RuntimeEnvironment.getApplication(), Ui.INK2, Ui.MINT, true), 300, 150);
        assertEquals(Ui.MINT, upright.getPixel(100, 135));
        assertEquals(Ui.INK2, upright.getPixel(150, 100));
        assertEquals(CLEAR, upright.getPixel(100, 60));
    }

    @Test
    public void ringsGrowAndFadeOutward() {
        // Radii 18.2, 28.2 and 38.1 around (50, 50), with alphas 200, 133 and 66.
        Bitmap b = draw(new Ui.Rings(RuntimeEnvironment.getApplication(), Ui.MINT), 100, 100);
        int inner = b.getPixel(68, 50);
        int middle = b.getPixel(78, 50);
        int outer = b.getPixel(88, 50);
        shows(Ui.MINT, inner);
        assertTrue(Math.abs(Color.alpha(inner) - 200) <= 2);
        assertTrue(Math.abs(Color.alpha(middle) - 133) <= 2);
        assertTrue(Math.abs(Color.alpha(outer) - 66) <= 2);
        assertEquals(CLEAR, b.getPixel(50, 50));
    }
}
