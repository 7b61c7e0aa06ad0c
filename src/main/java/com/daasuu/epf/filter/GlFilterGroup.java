/*
 * setFrameSize must run after setup and before the first draw, and again after each size change,
 * because it builds the two offscreen targets the chain draws through. release deletes those
 * targets along with every child filter's program.
 */
package com.daasuu.epf.filter;

import android.opengl.GLES20;

import app.gl.texture.TextureLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its filters in turn, each reading the one before through two framebuffers; the last draws
 * into the framebuffer bound when draw is called. A filter is skipped outside its start to end
 * span.
 */
public class GlFilterGroup extends GlFilter {
    private final List<GlFilter> filters;
    private final int[] framebuffers = new int[2];
    private final int[] textures = new int[2];

    public GlFilterGroup(List<GlFilter> filters) {
        this.filters = filters;
    }

    @Override
    public void setup() {
        for (GlFilter filter : filters) {
            filter.setup();
        }
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        for (GlFilter filter : filters) {
            filter.setFrameSize(width, height);
        }
        // The previous pair is deleted first, so a resize doesn't keep the old framebuffers and
        // textures.
        deleteFramebuffers();
        GLES20.glGenFramebuffers(2, framebuffers, 0);
        for (int i = 0; i < 2; i++) {
            textures[i] = TextureLoader.createTexture(width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        // Both bindings are cleared, so building the targets leaves no framebuffer or texture
        // bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void draw(int texName) {
        int[] target = new int[1];
        // The caller's framebuffer is read before any rebinding, so the last active filter can
        // write into it.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        // ns to ms: a frame at 2,500,000,000 ns is 2500 ms. That draws a filter spanning 2000 to
        // 3000 (both ends included) and skips one that starts at 3000.
        long timeMs = frameTimeNs / 1000000L;
        List<GlFilter> active = new ArrayList<>();
        for (GlFilter filter : filters) {
            if (timeMs >= filter.startTime && timeMs <= filter.endTime) {
                active.add(filter);
            }
        }
        int input = texName;
        for (int i = 0; i < active.size(); i++) {
            boolean last = i == active.size() - 1;
            // With three active filters, filter 0 writes framebuffer 0, filter 1 reads texture 0
            // and writes framebuffer 1, and filter 2 reads texture 1 and writes the caller's
            // target. With one active filter, texName goes straight to the target; with none,
            // nothing is drawn.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? target[0] : framebuffers[i % 2]);
            active.get(i).draw(input);
            input = textures[i % 2];
        }
    }

    @Override
    public void release() {
        for (GlFilter filter : filters) {
            filter.release();
        }
        deleteFramebuffers();
    }

    private void deleteFramebuffers() {
        // A zero first framebuffer means none are allocated, so repeating the call, or releasing
        // before setFrameSize, does nothing.
        if (framebuffers[0] != 0) {
            GLES20.glDeleteFramebuffers(2, framebuffers, 0);
            GLES20.glDeleteTextures(2, textures, 0);
            framebuffers[0] = framebuffers[1] = 0;
        }
    }
}
