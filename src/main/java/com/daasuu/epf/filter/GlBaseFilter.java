/*
 * Composites up to five effect layers (rendered text, GIF frames, image files) over the input
 * texture in one fragment shader pass. createTexture uploads a texture for each effect, writes the
 * texture numbers back onto its EffectBean and records them in textureIds. onDrawFrameBegin then
 * fills each of five sampler slots with the effect's current texture and placement when the frame
 * time lies in its start/end window, or with the placeholder and a zero placement otherwise.
 * initProgramHandle has to run before onDrawFrameBegin, because the handle arrays are empty until
 * then. release deletes every recorded texture.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import app.gl.texture.TextureLoader;
import app.textimage.TextBitmapDrawable;

import b.b.a.GifDecoder;

import com.daasuu.epf.bean.EffectBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class GlBaseFilter extends GlFilter {
    /**
     * Multiplies the position by uMVPMatrix and forwards the texture coordinate unchanged.
     */
    private final static String VERTEX_SHADER = "uniform mat4 uMVPMatrix;                                   \n" +
            "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = uMVPMatrix * aPosition;                  \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";
    /**
     * Each layer's vec4 holds an offset (r, g) and a scale (b, a), and y is flipped before
     * offsetting. For example, point (0.25, 0.5, 2, 2) maps textureCoordinate (0.5, 0.25) to
     * ((0.5-0.25)*2, ((1-0.25)-0.5)*2) = (0.5, 0.5). Layers are blended by their own alpha in the
     * order image, gif, text, logo, logo2, so a later slot covers an earlier one.
     */
    private final static String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D textTexture;\n" +
                    "uniform sampler2D mipTexture; \n" +//gif图切帧图
                    "uniform sampler2D logoTexture; \n" +
                    "uniform sampler2D imageTexture; \n" +//图片
                    "uniform sampler2D logo2Texture;\n" +
                    "uniform vec4 gifPoint;\n" +
                    "uniform vec4 textPoint;\n" +
                    "uniform vec4 imagePoint;\n" +
                    "uniform vec4 logoPoint;\n" +
                    "uniform vec4 logo2Point;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
                    "    vec2 toTexture = vec2(((textureCoordinate.x-gifPoint.r)*gifPoint.b),((1.0-textureCoordinate.y)-gifPoint.g)*gifPoint.a);\n" +//gif
                    "    vec4 mipColor = texture2D(mipTexture, toTexture);\n" +
                    "\n" +
                    "    vec2 toTextTexture = vec2(((textureCoordinate.x-textPoint.r)*textPoint.b),((1.0-textureCoordinate.y)-textPoint.g)*textPoint.a);\n" +//文字
                    "    vec4 textColor = texture2D(textTexture, toTextTexture);\n" +
                    "\n" +
                    "    vec2 toImageTexture = vec2(((textureCoordinate.x-imagePoint.r)*imagePoint.b),((1.0-textureCoordinate.y)-imagePoint.g)*imagePoint.a);\n" +//图片
                    "    vec4 imageColor = texture2D(imageTexture, toImageTexture);\n" +
                    "\n" +
                    "    vec2 toLogoTexture = vec2(((textureCoordinate.x-logoPoint.r)*logoPoint.b),((1.0-textureCoordinate.y)-logoPoint.g)*logoPoint.a);\n" +//其它图
                    "    vec4 logoColor = texture2D(logoTexture, toLogoTexture);\n" +
                    "\n" +
                    "    vec4 glcolor = mix(mix(mix(mix(fromColor,imageColor,imageColor.a),mipColor,mipColor.a),textColor,textColor.a),logoColor,logoColor.a);\n" +
                    "\n" +
                    "        vec2 toLogo2Texture = vec2(((textureCoordinate.x-logo2Point.r)*logo2Point.b),((1.0-textureCoordinate.y)-logo2Point.g)*logo2Point.a);\n" +//其它图
                    "        vec4 logo2Color = texture2D(logo2Texture, toLogo2Texture);\n" +
                    "        gl_FragColor = mix(glcolor,logo2Color,logo2Color.a);\n" +
                    "\n" +
                    "}";

    /**
     * Needed for loading the placeholder asset and for rendering text bitmaps.
     */
    private Context context;
    private ArrayList<EffectBean> effects;//全部的特效 包括所有类型 文字 负点 图片
    /**
     * Every texture this filter created, placeholder included, so release can delete them all.
     */
    private ArrayList<Integer> textureIds = new ArrayList();
    /**
     * Bound to every slot that has no effect, or whose effect is outside its time window; also the
     * fallback image for GIFs that fail to load.
     */
    public int placeholderTexture;
    private int[] samplerHandles;
    private int[] pointHandles;
    /**
     * Frame time in milliseconds when createTexture ran; GIF playback is measured from this point.
     */
    private long lastTime = 0;
    private int[] textureUnits;

    /**
     * Uses the built-in shaders and keeps the given list itself, whose beans createTexture later
     * updates with texture numbers.
     */
    public GlBaseFilter(Context context, ArrayList<EffectBean> effects) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
        this.effects = effects;
    }

    /**
     * Leaves context and effects unset, so createTexture returns without loading anything.
     */
    public GlBaseFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    // Returns the frame whose cumulative delay first exceeds elapsedMs
    private int getFrameIndex(long elapsedMs, int[] frameDelays) {
        long time = 0;
        for (int i = 0; i < frameDelays.length; i++) {
            time = time + frameDelays[i];
            // The comparison is strict: with delays 100,100 an elapsed time of exactly 100 gives
            // frame 1, not 0.
            if (time > elapsedMs) {
                return i;
            }
        }
        // Reached when elapsedMs is at least the sum of all delays or the array is empty, and
        // frame 0 is then used.
        return 0;
    }

    @Override
    public void initProgramHandle() {
        // The parent builds mProgramHandle, which every lookup below queries.
        super.initProgramHandle();

        // These names must match the sampler uniforms in the fragment shader; GL returns -1 for a
        // name it cannot find.
        int textureHandleImage = GLES30.glGetUniformLocation(
                mProgramHandle, "imageTexture");
        int textureHandleMip = GLES30.glGetUniformLocation(
                mProgramHandle, "mipTexture");
        int textureHandleText = GLES30.glGetUniformLocation(
                mProgramHandle, "textTexture");
        int textureHandleLogo = GLES30.glGetUniformLocation(
                mProgramHandle, "logoTexture");
        int textureHandleLogo2 = GLES30.glGetUniformLocation(
                mProgramHandle, "logo2Texture");

        // Placement uniforms, one per sampler, in the same image, gif, text, logo, logo2 order.
        int pointHandleImage = GLES20.glGetUniformLocation(mProgramHandle, "imagePoint");
        int pointHandleGif = GLES20.glGetUniformLocation(mProgramHandle, "gifPoint");
        int pointHandleText = GLES20.glGetUniformLocation(mProgramHandle, "textPoint");
        int pointHandleLogo = GLES20.glGetUniformLocation(mProgramHandle, "logoPoint");
        int pointHandleLogo2 = GLES20.glGetUniformLocation(mProgramHandle, "logo2Point");

       // These arrays are parallel and indexed by slot: effect i uses samplerHandles[i],
       // pointHandles[i] and textureUnits[i]. Unit 0 is left free, so slot i is bound to
       // GL_TEXTURE(i+1).
       samplerHandles = new int[] {textureHandleImage,textureHandleMip,textureHandleText,textureHandleLogo,textureHandleLogo2};
       pointHandles = new int[] {pointHandleImage,pointHandleGif,pointHandleText,pointHandleLogo,pointHandleLogo2};
       textureUnits = new int[] {GLES30.GL_TEXTURE1,GLES30.GL_TEXTURE2,GLES30.GL_TEXTURE3,GLES30.GL_TEXTURE4,GLES30.GL_TEXTURE5};
    }

    /**
     * Renders a font effect to a bitmap whose size is the effect's position box, using the font's
     * color, size, weight, alignment and text, plus the effect's opacity.
     */
    private Bitmap initText(Context context, EffectBean effect) {
        String color = effect.getFont().getColor();
        int size = effect.getFont().getSize();
        String bgImagePath;

        // An empty file path means no background image; otherwise the background is read from the
        // temp path joined with the file path.
        bgImagePath = effect.getSource().getFilePath().isEmpty() ? "":effect.getTempPath() +effect.getSource().getFilePath();

        boolean isBold = effect.getFont().getWeight().contains("Bold");
        int opacity = effect.getOpacity();
        // Position is "x1,y1;x2,y2", top-left then bottom-right. For example, "10,20;110,70" gives
        // width 100 and height 50.
        String splitPoint[] = effect.getPosition().split(";");
        String pointOne[] = splitPoint[0].split(",");
        String pointTwo[] = splitPoint[1].split(",");
        float leftX = Float.parseFloat(pointOne[0]);
        float topY = Float.parseFloat(pointOne[1]);
        float width = Float.parseFloat(pointTwo[0]) - leftX;//右下角点减去左上角点
        float height = Float.parseFloat(pointTwo[1]) - topY;
        String align = effect.getFont().getAlign();
        TextBitmapDrawable textBitmapBuilder = new TextBitmapDrawable(context, effect.getFont().getText(), size, bgImagePath, color, isBold, opacity, align, width, height);
        // The text is drawn as a still bitmap, so a font effect always uses its image number when
        // drawn.
        textBitmapBuilder.setGif(false);
        return textBitmapBuilder.getBitmap();
    }

    @Override
    public void createTexture() {

        // With no effects, neither the placeholder nor lastTime is set.
        if (effects == null || effects.size() == 0) {
            return;
        }
        // The placeholder texture is added to textureIds first, so release deletes it together
        // with the effect textures.
        placeholderTexture = TextureLoader.loadAsset(context, "nullpng.png");

        textureIds.add(placeholderTexture);
        // Every branch sets an image number on the bean, so drawing never reads an unset one.
        for (int i = 0; i < effects.size(); i++) {
            EffectBean effect = effects.get(i);
            // The type "font" is checked before the file name. Other beans are tried as ".gif",
            // then ".png", then any non-empty file path. Only beans with no file path, and gifs
            // without frames, get the placeholder.
            if (effect.getType().equals("font")) {
                Bitmap bitmap = initText(context, effect);
                int textureNum = TextureLoader.loadTexture(context, bitmap);
                textureIds.add(textureNum);
                effect.setEffectImageNum(textureNum);
            }else if(effect.getSource().getFileName().contains(".gif")){
                // Set before decoding so that a missing file or a failed read still leaves a valid
                // texture to draw.
                effect.setEffectImageNum(placeholderTexture);
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(new File(effect.getTempPath() + effect.getSource().getFilePath()));
                    GifDecoder gifDecoder = new GifDecoder();

                    int status = gifDecoder.read(fileInputStream);
                    // Frames are uploaded only when read returns 0. If it does not, the bean gets
                    // no frame list, delays or total time, and onDrawFrameBegin draws the
                    // placeholder instead.
                    if (status == 0) {
                        // Frame j's texture and delay share index j, which getFrameIndex relies on
                        // when mapping elapsed time to a texture.
                        int[] frameTextures = new int[gifDecoder.getFrameCount()];
                        int[] frameDelays = new int[gifDecoder.getFrameCount()];
                        long totalDelay = 0;
                        for (int j = 0; j < gifDecoder.getFrameCount(); j++) {
                            Bitmap bitmap = gifDecoder.getFrame(j);
                            int textureNum = TextureLoader.loadTexture(context, bitmap);
                            textureIds.add(textureNum);
                            frameTextures[j] = textureNum;
                            frameDelays[j] = gifDecoder.getDelay(j);
                            totalDelay += frameDelays[j];
                        }
                        effect.setEffectGifList(frameTextures);
                        effect.setEffectGifTime(frameDelays);
                        effect.setGifAddTime(totalDelay);


                    }
                } catch (FileNotFoundException e) {
                    // The bean keeps the placeholder and has no frame list or total delay.
                    e.printStackTrace();
                }
            }else if(effect.getSource().getFileName().contains(".png")){
                // The file is read from the temp path joined with the file path, the same rule
                // initText uses for the background.
                Bitmap bitmap = BitmapFactory.decodeFile(effect.getTempPath()+effect.getSource().getFilePath());
                int textureNum = TextureLoader.loadTexture(context, bitmap);
                textureIds.add(textureNum);
                effect.setEffectImageNum(textureNum);
            }else if(effect.getSource().getFilePath()!=null&&!effect.getSource().getFilePath().equals("")){
                Bitmap bitmap = BitmapFactory.decodeFile(effect.getTempPath()+effect.getSource().getFilePath());
                int textureNum = TextureLoader.loadTexture(context, bitmap);
                textureIds.add(textureNum);
                effect.setEffectImageNum(textureNum);
            }else {
                effect.setEffectImageNum(placeholderTexture);
            }


        }
        // Taken after all uploads, so GIF timing starts from the end of loading.
        lastTime = frameTimeNs / 1000000L;

    }

    @Override
    public void release() {
        // Parent resources are released first, then each texture in textureIds.
        super.release();
        if (textureIds == null || textureIds.size() == 0) {
            return;
        }
        // Textures are deleted one at a time through a single-element array.
        int[] delTexture = new int[1];
        for (int i = 0; i < textureIds.size(); i++) {
            delTexture[0] = textureIds.get(i);
            GLES30.glDeleteTextures(delTexture.length, delTexture, 0);
        }


    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        Log.i("TAG", "onDrawFrameBegin: glbase");
        // Effects are assigned to slots by list position, not by type: effect 0 feeds
        // imageTexture, effect 1 mipTexture, and so on. Effects past the fifth are never drawn,
        // though their textures are still created.
        for (int i = 0; i < samplerHandles.length; i++) {
            // Slots with no matching effect get the placeholder, just like effects outside their
            // window.
            if(effects.size()> i){
                EffectBean bean = effects.get(i);
                // frameTimeNs is divided by 1,000,000 so it can be compared with the bean's start and
                // end; both bounds are inclusive.
                if(frameTimeNs / 1000000L >= bean.getStart() && frameTimeNs / 1000000L <= bean.getEnd() ){
                    // Only a gif with frames and a total delay plays as a gif; a font's gif
                    // background, or a gif without frames, draws its image number.
                    if(bean.getSource().getFileName().contains(".gif") && bean.getGifAddTime() > 0){
                        // The elapsed time since createTexture is wrapped by the GIF's total
                        // delay, so playback loops. Example: delays 100,100,200 give a total of
                        // 400, and 650 ms elapsed maps to 250, which is frame 2.
                        int frameIndex = getFrameIndex((frameTimeNs / 1000000L - lastTime) % bean.getGifAddTime(), bean.getEffectGifTime());
                        // The bean's wide point, long point, wide times and long times become the
                        // r, g, b and a of this slot's placement.
                        GLES20.glUniform4f(pointHandles[i], bean.getPointBean().getWidePoint() , bean.getPointBean().getLongPoint(), bean.getPointBean().getWideTimes(), bean.getPointBean().getLongTimes());

                        GLES30.glActiveTexture(textureUnits[i]);
                        GLES30.glBindTexture(getTextureType(), bean.getEffectGifList()[frameIndex]);
                        // Unit i+1 matches textureUnits[i], which is GL_TEXTURE(i+1).
                        GLES30.glUniform1i(samplerHandles[i], i+1);
                    }else{
                        GLES20.glUniform4f(pointHandles[i], bean.getPointBean().getWidePoint() , bean.getPointBean().getLongPoint(), bean.getPointBean().getWideTimes(), bean.getPointBean().getLongTimes());

                        GLES30.glActiveTexture(textureUnits[i]);

                        GLES30.glBindTexture(getTextureType(), bean.getEffectImageNum());
                        GLES30.glUniform1i(samplerHandles[i], i+1);
                    }

                }else{
                    // A zero scale maps every fragment to the placeholder's corner texel, and the
                    // shader mixes that texel in by its own alpha.
                    GLES20.glUniform4f(pointHandles[i], 0 , 0, 0, 0);

                    GLES30.glActiveTexture(textureUnits[i]);
                    GLES30.glBindTexture(getTextureType(), placeholderTexture);
                    GLES30.glUniform1i(samplerHandles[i], i+1);
                }
            }else{
                GLES20.glUniform4f(pointHandles[i], 0 , 0, 0, 0);

                GLES30.glActiveTexture(textureUnits[i]);
                GLES30.glBindTexture(getTextureType(), placeholderTexture);
                GLES30.glUniform1i(samplerHandles[i], i+1);
            }

        }
    }

    @Override
    public ArrayList<EffectBean> getEffectBeanList() {
        // The same list passed to the constructor, carrying the texture numbers createTexture
        // wrote.
        return effects;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BASE;
    }
}
