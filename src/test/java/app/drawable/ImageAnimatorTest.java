/*
 * Checks that ImageAnimator draws a two-layer Lottie animation from pictures on disk and changes
 * the picture over time. The test builds a small animation in JSON and writes two solid PNGs to a
 * temporary folder. It sets the animator up in the order the app uses, then draws bitmaps now and
 * at two times and samples them at fixed pixels.
 */
package app.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageAnimatorTest {
    // 1 s at 30 fps, 200x100: image_0 on the left all along, image_1 on the right from frame 15
    private static final String JSON = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":200,\"h\":100,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":100,\"h\":100,\"u\":\"images/\",\"p\":\"img_0.png\",\"e\":0},"
            + "{\"id\":\"image_1\",\"w\":100,\"h\":100,\"u\":\"images/\",\"p\":\"img_1.png\",\"e\":0}],"
            + "\"layers\":[" + layer(1, 0, 0) + "," + layer(2, 15, 100) + "]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An image layer showing image_(index - 1) from inPoint to frame 30, fully opaque and fixed at
     * x on the top edge.
     */
    private static String layer(int index, int inPoint, int x) {
        return "{\"ty\":2,\"ind\":" + index + ",\"refId\":\"image_" + (index - 1) + "\",\"ip\":" + inPoint
                + ",\"op\":30,\"st\":0,\"ks\":{\"o\":{\"a\":0,\"k\":100},\"p\":{\"a\":0,\"k\":[" + x + ",0,0]}}}";
    }

    private void picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void drawsTheUsersPicturesFrameByFrame() throws Exception {
        picture("img_0.png", Color.RED);
        picture("img_1.png", Color.BLUE);
        // as MergeActivity.prepareBackground
        ImageAnimator animator = ImageAnimator.initialize(folder.getRoot().getPath(), JSON);
        animator.setView(new View(RuntimeEnvironment.getApplication()));
        animator.setDuration(1000);
        animator.setOrder(0);
        animator.play();
        animator.setAutoPlay(true);
        animator.setScale(540.0f / animator.getIntrinsicWidth());
        // 540 divided by the 200-pixel width gives the asserted scale of 2.7.
        assertEquals(2.7f, animator.getScale(), 1e-4);
        // The intrinsic width stays at the animation's 200 after scaling, so the bitmap drawn next
        // is also 200 wide.
        assertEquals(200, animator.getIntrinsicWidth());

        Bitmap header = DrawableBitmaps.drawableToBitmap(animator);
        assertEquals(200, header.getWidth());
        assertEquals(Color.RED, header.getPixel(50, 50));
        // The right half is transparent at the start because image_1 only appears at frame 15.
        assertEquals(0, Color.alpha(header.getPixel(150, 50)));

        // as LottieFilter.checkSetUp: the video's time in ms over the scale
        Bitmap early = DrawableBitmaps.drawableToBitmapAtTime(animator, 270 / animator.getScale());
        // 270 / 2.7 = 100 ms, frame 3 at 30 fps, which is before image_1 appears; 2160 / 2.7 = 800
        // ms, frame 24, which is after frame 15.
        Bitmap late = DrawableBitmaps.drawableToBitmapAtTime(animator, 2160 / animator.getScale());
        assertEquals(Color.RED, early.getPixel(50, 50));
        assertEquals(0, Color.alpha(early.getPixel(150, 50)));
        assertEquals(Color.BLUE, late.getPixel(150, 50));
        // The two times give different pictures, which shows that the time passed in reaches the
        // drawing.
        assertFalse(early.sameAs(late));
    }
}
