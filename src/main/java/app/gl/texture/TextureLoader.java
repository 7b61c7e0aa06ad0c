package app.gl.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

public class TextureLoader {

    /** Uploads the bitmap to a new GL_TEXTURE_2D texture and returns its id. */
    public static int loadTexture(Context context, Bitmap bitmap) {
        // newTexture leaves the new texture bound, so texImage2D uploads into it. Needs a current
        // GL context on the calling thread.
        int texture = newTexture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /** A new GL_TEXTURE_2D texture of that size, its RGBA content undefined; bound on return. */
    public static int createTexture(int width, int height) {
        int texture = newTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return texture;
    }

    /**
     * Linear filtering without mipmaps and clamping at the edges keep a non-power-of-two texture
     * complete in GLES 2.0, so any frame or output size can be sampled.
     */
    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Uploads the image asset of that name; 0 when it cannot be read. */
    public static int loadAsset(Context context, String assetName) {
        try (InputStream inputStream = context.getAssets().open(assetName)) {
            return loadTexture(context, BitmapFactory.decodeStream(inputStream));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
