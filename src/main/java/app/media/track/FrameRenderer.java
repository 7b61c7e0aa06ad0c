/*
 * Each decoded YUV frame is converted to RGBA on the CPU and uploaded into frameTexture. draw then
 * renders it through the fit matrix, either straight to the pbuffer or, when the timeline returns
 * a filter for that time, into an offscreen framebuffer whose texture the filter then draws to the
 * pbuffer. read pulls the pbuffer back with glReadPixels and converts it to YUV planes. The
 * constructor makes its EGL context current on the calling thread, so every later call must come
 * from that thread, in the order upload, draw, read for each frame.
 */
package app.media.track;

import android.graphics.Rect;
import android.media.Image;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.texture.TextureLoader;
import app.scale.Rotation;
import app.scale.ScaleType;

import com.daasuu.epf.filter.GlFilter;
import com.filter.timeline.FilterTimeline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

/**
 * Draws decoded frames on an offscreen EGL surface of the output size: the frame is uploaded as
 * RGBA, fitted into the output by app.scale, drawn through the timeline's filter for its time and
 * read back as YUV 4:2:0 for the encoder.
 */
class FrameRenderer {
    private final int width;
    private final int height;
    private final FilterTimeline timeline;
    /**
     * Filters already set up in this context; add returns false for a filter seen before, so each
     * is set up only on first use.
     */
    private final Set<GlFilter> readyFilters = new HashSet<>();
    /**
     * Built once in the constructor as scale times rotation times flip, so a vertex is flipped
     * first, then turned, then scaled.
     */
    private final float[] matrix = new float[16];
    // draws the decoded frame fitted into the output
    private final GlFilter fitFilter = new GlFilter();
    /**
     * Reused by every read: four bytes per output pixel, filled by glReadPixels.
     */
    private final ByteBuffer pixels;
    /**
     * Reallocated only when the crop size changes; for example, a 1920x1080 crop needs 8,294,400
     * bytes.
     */
    private ByteBuffer frame;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;
    /**
     * upload redefines this texture at the crop size on each call.
     */
    private int frameTexture;
    /**
     * Offscreen target used only when a filter applies; framebufferTexture is its color attachment
     * at the output size.
     */
    private int framebuffer;
    private int framebufferTexture;

    FrameRenderer(int width, int height, int sourceWidth, int sourceHeight, int rotation, FilterTimeline timeline) {
        this.width = width;
        this.height = height;
        this.timeline = timeline;
        // The degrees returned by Rotation feed both the fit scale and the rotation, so the two
        // agree.
        int degrees = Rotation.fromDegrees(rotation).getDegrees();
        // scale[0] and scale[1] are applied last in vertex order, after the turn, so they act
        // along the output axes.
        float[] scale = ScaleType.computeFitScale(degrees, sourceWidth, sourceHeight, width, height);
        Matrix.setIdentityM(this.matrix, 0);
        Matrix.scaleM(this.matrix, 0, scale[0], scale[1], 1f);
        // Rotation degrees turn the frame clockwise, GL turns counterclockwise.
        Matrix.rotateM(this.matrix, 0, -degrees, 0f, 0f, 1f);
        // The frame's first row is at t = 0 and must go to the top, so the frame stands upright in
        // GL's bottom-up coordinates, as the filters take it.
        Matrix.scaleM(this.matrix, 0, 1f, -1f, 1f);
        // Direct buffer in native order for glReadPixels; a 1280x720 output takes 3,686,400 bytes.
        this.pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        // EGL must be current before setUpGl makes any GL call, including fitFilter's setup.
        setUpEgl();
        setUpGl();
    }

    private void setUpEgl() {
        this.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(this.display, version, 0, version, 1);
        // Requests an 8-bit RGBA, ES 2 config that can back a pbuffer, matching the RGBA readback
        // in read.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is used; a failed call or zero matches stops
        // construction.
        if (!EGL14.eglChooseConfig(this.display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no EGL config");
        }
        this.context = EGL14.eglCreateContext(this.display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The pbuffer is framebuffer 0, which draw renders into and read reads from, at the output
        // size.
        this.surface = EGL14.eglCreatePbufferSurface(this.display, configs[0],
                new int[] {EGL14.EGL_WIDTH, this.width, EGL14.EGL_HEIGHT, this.height, EGL14.EGL_NONE}, 0);
        // Binds the context to the calling thread; every GL call after this depends on that
        // binding.
        if (!EGL14.eglMakeCurrent(this.display, this.surface, this.surface, this.context)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    private void setUpGl() {
        this.fitFilter.setup();
        this.fitFilter.setMvpMatrix(this.matrix);
        // The size given here is only initial, because upload replaces it with the crop size.
        this.frameTexture = TextureLoader.createTexture(this.width, this.height);
        // Receives the fitted frame when a filter applies, then serves as that filter's input.
        this.framebufferTexture = TextureLoader.createTexture(this.width, this.height);
        int[] names = new int[1];
        GLES20.glGenFramebuffers(1, names, 0);
        this.framebuffer = names[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, this.framebufferTexture, 0);
        // Leaves the pbuffer as the target until draw picks one.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Uploads a decoded YUV_420_888 frame, within its crop, as RGBA (BT.601).
     */
    void upload(Image image) {
        // Only the crop is converted, so the texture takes the crop's size, not the coded
        // buffer's.
        Rect crop = image.getCropRect();
        int w = crop.width();
        int h = crop.height();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int yRow = planes[0].getRowStride();
        // U and V are read with planes[1]'s row and pixel strides, so both planes must share them.
        int uvRow = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        if (this.frame == null || this.frame.capacity() != w * h * 4) {
            this.frame = ByteBuffer.allocateDirect(w * h * 4);
        }
        // clear sets the position to 0 for refilling; flip afterwards sets the limit for the
        // upload.
        this.frame.clear();
        for (int row = crop.top; row < crop.bottom; row++) {
            for (int col = crop.left; col < crop.right; col++) {
                // c is scaled luma plus 128 for rounding; for example, Y = 16 gives c = 128, and
                // with neutral chroma 128 >> 8 = 0, black, while Y = 235 gives 65,390 >> 8 = 255,
                // white.
                int c = 298 * ((y.get(row * yRow + col) & 0xff) - 16) + 128;
                // Chroma covers 2x2 pixels; multiplying col / 2 by the pixel stride serves both
                // planar (stride 1) and interleaved (stride 2) layouts.
                int uv = (row / 2) * uvRow + (col / 2) * uvPixel;
                int d = (u.get(uv) & 0xff) - 128;
                int e = (v.get(uv) & 0xff) - 128;
                // Writes R, G and B, each clamped to 0..255, then alpha 255, so the frame is
                // opaque.
                this.frame.put(clamp((c + 409 * e) >> 8)).put(clamp((c - 100 * d - 208 * e) >> 8))
                        .put(clamp((c + 516 * d) >> 8)).put((byte) 255);
            }
        }
        this.frame.flip();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTexture);
        // Rows are kept in decoded order, so the first row sits at t = 0, which the matrix flip
        // accounts for.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.frame);
    }

    /**
     * Saturates before narrowing: 300 becomes 255 and -20 becomes 0, so very bright or dark pixels
     * never wrap around.
     */
    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }

    /**
     * Draws the last uploaded frame through the timeline's filter for its time, into the surface.
     */
    void draw(long presentationTimeUs) {
        // The lookup is in milliseconds; 1,500,000 us asks for the filter at 1500 ms. A null
        // result draws the frame unfiltered.
        GlFilter filter = this.timeline.getFilter(presentationTimeUs / 1000);
        // A filter's setup and setFrameSize run only the first time it comes back; filters stay in
        // the set.
        if (filter != null && this.readyFilters.add(filter)) {
            filter.setup();
            filter.setFrameSize(this.width, this.height);
        }
        GLES20.glViewport(0, 0, this.width, this.height);
        // With a filter, the fitted frame goes to the offscreen texture first; without one, it
        // goes straight to the pbuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, filter != null ? this.framebuffer : 0);
        // The black clear shows as bars wherever the fitted frame does not cover the output.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.fitFilter.draw(this.frameTexture);
        if (filter != null) {
            // Second pass: back on the pbuffer, cleared again, the filter draws the fitted frame.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // A static field shared by all filters, in nanoseconds: 1,500,000 us becomes
            // 1,500,000,000 ns.
            GlFilter.frameTimeNs = presentationTimeUs * 1000;
            filter.draw(this.framebufferTexture);
        }
    }

    /**
     * Reads the surface into YUV planes (BT.601, 4:2:0) with the given strides; GL's rows run
     * bottom up.
     */
    void read(ByteBuffer y, int yRow, ByteBuffer u, ByteBuffer v, int uvRow, int uvPixel) {
        this.pixels.clear();
        // Reads framebuffer 0, the pbuffer, so it has to follow draw for the same frame.
        GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixels);
        for (int row = 0; row < this.height; row++) {
            // Starts each output row at GL row height - 1 - row, turning bottom-up GL rows into
            // top-down output; with height 720, output row 0 reads GL row 719.
            int index = (this.height - 1 - row) * this.width * 4;
            for (int col = 0; col < this.width; col++, index += 4) {
                int r = this.pixels.get(index) & 0xff;
                int g = this.pixels.get(index + 1) & 0xff;
                int b = this.pixels.get(index + 2) & 0xff;
                // White (255, 255, 255) gives ((220 * 255 + 128) >> 8) + 16 = 235.
                y.put(row * yRow + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma comes from the top-left pixel of each 2x2 block, without averaging.
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int uv = (row / 2) * uvRow + (col / 2) * uvPixel;
                    // For grey input the coefficients sum to 0, so U and V are (128 >> 8) + 128 =
                    // 128, neutral.
                    u.put(uv, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    v.put(uv, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }

    /**
     * The GL deletes need the context still current, so they come before eglMakeCurrent unbinds
     * it; this must run on the thread that built the renderer.
     */
    void release() {
        this.timeline.release();
        GLES20.glDeleteFramebuffers(1, new int[] {this.framebuffer}, 0);
        GLES20.glDeleteTextures(2, new int[] {this.frameTexture, this.framebufferTexture}, 0);
        this.fitFilter.release();
        EGL14.eglMakeCurrent(this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(this.display, this.surface);
        EGL14.eglDestroyContext(this.display, this.context);
        EGL14.eglReleaseThread();
    }
}
