package b.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;

/**
 * Stand-in for a GIF decoder library: hands the decoding to Glide's gifdecoder.
 */
public class GifDecoder {
    private final StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider() {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    });

    /** Reads the whole GIF; 0 on success. */
    public int read(InputStream inputStream) {
        return decoder.read(inputStream, 0);
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /** Frame n as drawn over the frames before it. */
    public Bitmap getFrame(int n) {
        if (decoder.getCurrentFrameIndex() >= n) {
            decoder.resetFrameIndex();
        }
        Bitmap frame = null;
        while (decoder.getCurrentFrameIndex() < n) {
            decoder.advance();
            frame = decoder.getNextFrame();
        }
        return frame;
    }

    /** Delay of frame n in ms. */
    public int getDelay(int n) {
        return decoder.getDelay(n);
    }
}
