/*
 * Base for the app's GL filters: it holds a shader pair, compiles and links it in setup, and draws
 * a full-screen quad that samples an input texture. setup must run on a thread with a current GL
 * context before draw; it builds the vertex buffer, looks up the locations and then calls
 * createTexture. draw sets the standard inputs and calls the hooks checkSetUp, onDrawFrameBegin,
 * onDraw, onDraw(handles) and onFinish in that order, so subclasses can add their own uniforms and
 * textures. GlFilterGroup reads the static frame time and each filter's start and end span to pick
 * which filters draw.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.daasuu.epf.bean.EffectBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws a texture through a vertex and fragment shader pair; the plain filter copies it.
 */
public class GlFilter {
    /**
     * The default pair passes the picture through: each position is multiplied by uMVPMatrix and
     * the texture coordinate goes unchanged to the fragment shader.
     */
    private static final String DEFAULT_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = uMVPMatrix * aPosition;\n" +
                    "    textureCoordinate = aTextureCoord.xy;\n" +
                    "}\n";
    private static final String DEFAULT_FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
                    "}\n";
    // x, y, s, t of a full-screen triangle strip
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * Time of the frame being drawn, in ns; set by the encoder before each draw.
     */
    public static long frameTimeNs;
    /**
     * The span, in ms, in which a group draws this filter.
     */
    public long startTime = 0;
    public long endTime = Long.MAX_VALUE;
    /**
     * 0 until setup links a program, and 0 again after release.
     */
    protected int mProgramHandle;

    private final String vertexShader;
    private final String fragmentShader;
    private int vertexShaderHandle;
    private int fragmentShaderHandle;
    /**
     * Filled by initProgramHandle; draw unboxes these values, so calling draw before setup throws.
     */
    private final Map<String, Integer> handles = new HashMap<>();
    private FloatBuffer vertexBuffer;
    /**
     * Set to the identity at construction; setMvpMatrix copies into it, so later changes to the
     * caller's array don't reach the filter.
     */
    private final float[] mvpMatrix = new float[16];
    protected int width;
    protected int height;

    /**
     * The default shaders need no resources, so no context is passed.
     */
    public GlFilter() {
        this(null, DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public GlFilter(Context context, String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public GlFilter(Context context, int vertexRawId, int fragmentRawId) {
        // Both sources are read here, so a missing raw resource fails at construction rather than
        // in setup.
        this(context, readRaw(context, vertexRawId), readRaw(context, fragmentRawId));
    }

    private static String readRaw(Context context, int rawId) {
        try (InputStream inputStream = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // An unreadable resource becomes an unchecked exception, and the constructor then
            // yields no filter.
            throw new IllegalStateException("cannot read shader " + rawId, e);
        }
    }

    /**
     * Compiles and links the program; needs a current GL context.
     */
    public void setup() {
        vertexShaderHandle = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        fragmentShaderHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        mProgramHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgramHandle, vertexShaderHandle);
        GLES20.glAttachShader(mProgramHandle, fragmentShaderHandle);
        GLES20.glLinkProgram(mProgramHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgramHandle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            // The info log is read before the program is deleted, because the log belongs to the
            // program.
            String log = GLES20.glGetProgramInfoLog(mProgramHandle);
            GLES20.glDeleteProgram(mProgramHandle);
            throw new IllegalStateException("cannot link program: " + log);
        }
        // 4 bytes per float: the 16 floats need a 64-byte direct buffer in native order, which GL
        // reads outside the Java heap.
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);
        // Locations are looked up only after a successful link, and createTexture runs last, so an
        // override can use the linked program.
        initProgramHandle();
        createTexture();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // On a compile failure the log is read before the shader is deleted, and the exception
        // carries that log.
        if (status[0] == GLES20.GL_FALSE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("cannot compile shader: " + log);
        }
        return shader;
    }

    public void initProgramHandle() {
        handles.put("aPosition", GLES20.glGetAttribLocation(mProgramHandle, "aPosition"));
        handles.put("aTextureCoord", GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord"));
        handles.put("uMVPMatrix", GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix"));
        handles.put("inputTexture", GLES20.glGetUniformLocation(mProgramHandle, "inputTexture"));
    }

    /**
     * Creates the filter's own textures once the program is set up.
     */
    public void createTexture() {
    }

    /**
     * The matrix the filter's vertices are drawn with; the identity unless set.
     */
    public void setMvpMatrix(float[] matrix) {
        // The source array must hold at least 16 floats; a shorter one throws.
        System.arraycopy(matrix, 0, mvpMatrix, 0, 16);
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the GL_TEXTURE_2D texture texName through this filter into the bound framebuffer.
     */
    public void draw(int texName) {
        GLES20.glUseProgram(mProgramHandle);
        checkSetUp();
        onDrawFrameBegin();
        GLES20.glUniformMatrix4fv(handles.get("uMVPMatrix"), 1, false, mvpMatrix, 0);
        int position = handles.get("aPosition");
        int textureCoord = handles.get("aTextureCoord");
        // Each vertex takes 16 bytes (x, y, s, t). Positions start at float 0 and texture
        // coordinates at float 2 of the same buffer, both with a 16-byte stride.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        vertexBuffer.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoord);
        // The input goes to unit 0, which is the unit the inputTexture uniform is set to just
        // below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
        GLES20.glUniform1i(handles.get("inputTexture"), 0);
        // The hooks run after the standard inputs are bound, so a subclass can bind more units or
        // uniforms before the draw call.
        onDraw();
        onDraw(handles);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        // Unit 0 is made active again, so the caller's next binding lands there even if a hook
        // switched units.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        onFinish();
    }

    /**
     * Prepares the frame's inputs before the program's uniforms are set.
     */
    protected void checkSetUp() {
    }

    public void onDrawFrameBegin() {
    }

    protected void onDraw() {
    }

    /**
     * Called with the program's attribute and uniform locations by name.
     */
    protected void onDraw(Map<String, Integer> handles) {
    }

    protected void onFinish() {
    }

    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);
        // A zero handle marks the filter as not set up; setup must run again before the next draw.
        mProgramHandle = 0;
    }

    /**
     * The target that draw binds its input to; the base class always uses GL_TEXTURE_2D.
     */
    public int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * The base class has no effect list and returns null.
     */
    public ArrayList<EffectBean> getEffectBeanList() {
        return null;
    }

    public FilterType getFilterType() {
        return FilterType.DEFAULT;
    }
}
