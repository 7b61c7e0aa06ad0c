/*
 * Renders a video by running a background clip from the work directory through a chain of GL
 * filters, shows progress as a moving border and mask over a cover image, then plays the result in
 * a loop and offers sharing. onCreate binds the views and calls loadConfig, which reads
 * config.json and settings.json, starts the animator through prepareBackground, builds paths in
 * initPaths and then calls startRender, in that order, because each step reads fields the one
 * before sets. Encoder callbacks arrive off the UI thread and are posted back to it before
 * touching views. Whether mergeGroup is visible tells the back handlers if rendering is still
 * under way.
 */
package com.obvevex.model.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import app.drawable.ImageAnimator;
import app.drawable.DrawableBitmaps;
import com.video.codec.encoder.VideoEncoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.concurrent.ThreadUtils;
import app.support.FileUtils2;
import app.support.AppUtils;
import com.filter.timeline.FilterSegment;
import com.filter.timeline.FilterTimeline;

import com.beautiful.m559.t0vestudio.R;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.filter.FilterType;
import com.daasuu.epf.filter.GlFilter;
import com.daasuu.epf.filter.GlFilterGroup;
import com.daasuu.epf.filter.GlLogoFilter;
import com.daasuu.epf.filter.Lottie2Filter;
import com.daasuu.epf.filter.LottieFilter;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.obvevex.model.mini.base.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeActivity extends Activity {

    /**
     * Hidden until playResult points it at the rendered file; taps on it toggle playback.
     */
    private VideoView videoView;
    private ImageView renderImage, renderMask, statusIcon;
    private View renderBorder;
    private RelativeLayout renderGroup;
    private ImageButton backButton;
    private TextView renderProgress, shareButton, moreButton;
    private ImageAnimator imageAnimator;
    /**
     * Set only in playResult; until then controlPlayback and onRestart ignore the player.
     */
    private boolean videoReady = false;
    private LinearLayout mergeGroup, shareGroup;

    /**
     * Kept so onProgress can cancel the render; it stays null until encoder.start() has returned.
     */
    private VideoEncoder encoder;
    private String backgroundVideoName, backgroundPath, outputPath, configJson;
    /**
     * Both read from settings.json and handed to the animator; order also picks the Lottie filter
     * class, and it stays 0 if the setting is absent.
     */
    private long duration;
    private int order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        bindViews();
        loadConfig();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While mergeGroup is visible the back key is consumed and does nothing, so a render in
        // progress cannot be left this way; afterwards it returns to MainActivity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mergeGroup.getVisibility() != View.VISIBLE) {
                Intent intent = new Intent(MergeActivity.this, MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task
                // instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity, the player is paused near the start, 100 ms in, and
        // the status icon shows it is paused.
        if (videoReady) {
            videoView.pause();
            videoView.seekTo(100);
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initPaths() {
        backgroundPath = AppConfig.workDir + "/" + backgroundVideoName;

        // Keeps the digits after the seventh of the millisecond clock, so a clock of 1234567890123
        // gives "890123" and the file name "890123.mp4".
        String timestamp = String.valueOf(System.currentTimeMillis()).substring(7);
        outputPath = FileUtils2.getDirPath(this, 7) + timestamp + ".mp4";
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {

        backButton = findViewById(R.id.merge_back);
        videoView = findViewById(R.id.merge_video);
        renderImage = findViewById(R.id.render_img);
        renderGroup = findViewById(R.id.render_group);
        renderBorder = findViewById(R.id.render_border);
        renderMask = findViewById(R.id.render_mask);
        renderProgress = findViewById(R.id.render_progress);
        statusIcon = findViewById(R.id.merge_status);
        mergeGroup = findViewById(R.id.merge_group);
        shareGroup = findViewById(R.id.shape_group);
        shareButton = findViewById(R.id.merge_shape);
        moreButton = findViewById(R.id.merge_more);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a render this button closes the screen; after it, the button goes to
                // MainActivity like the back key.
                if (mergeGroup.getVisibility() == View.VISIBLE) {
                    MergeActivity.this.finish();
                } else {
                    Intent intent = new Intent(MergeActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlPlayback(0);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the result loop.
                mp.start();
            }
        });

        // keep the render area at a 9:16 aspect ratio
        renderGroup.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the height is read after layout has measured the group.
                ViewGroup.LayoutParams lp = renderGroup.getLayoutParams();
                lp.height = renderGroup.getMeasuredHeight();
                // Integer division happens before the multiply: a height of 1600 gives 100 * 9 =
                // 900, and 1610 also gives 900.
                lp.width = lp.height / 16 * 9;
                renderGroup.setLayoutParams(lp);
            }
        });

        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so the press scales the button to 0.8 and
                // the release restores it, pauses playback and opens the share chooser.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shareButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        shareButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        controlPlayback(2);
                        shareVideo(1);
                        break;
                }
                return true;
            }
        });

        moreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press feedback as the share button; the release pauses playback and opens
                // the app link.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moreButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        moreButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        controlPlayback(2);
                        shareAppLink();
                        break;
                }
                return true;
            }
        });
    }

    private void showResult() {
        // The progress label is hidden only when the result is already on screen, so this guards
        // against showing the result twice.
        if (renderProgress.getVisibility() == View.VISIBLE) {
            updateProgress(1000);
            renderProgress.setText("100.0%");

            // If another activity is on top, the bar is filled but the result is not played here.
            if (AppUtils.isTopActivity("MergeActivity", getApplicationContext())) {
                playResult(outputPath);
            }
        }
    }

    private void startRender() {
        try {
            FilterTimeline filter = new FilterTimeline(this);
            // The animator is driven frame by frame by the render, so its own timed playback is
            // turned off first.
            ImageAnimator.getInstance().setAutoPlay(false);

            ArrayList<GlFilter> filterGroups = new ArrayList<>();
            // An order of -1 selects Lottie2Filter; any other value uses LottieFilter.
            if (order == -1) {
                filterGroups.add(new Lottie2Filter(this, ImageAnimator.getInstance()));
            } else {
                filterGroups.add(new LottieFilter(this, ImageAnimator.getInstance()));
            }

            String jsonVisual = AppConfig.workDir + "/" + "visual.json";
            File file = new File(jsonVisual);
            // visual.json is optional; without it the chain is just the Lottie, logo and plain
            // filters.
            if (file.exists()) {
                String json = FileUtils2.readFile(file);

                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<FilterTypeBean>>() {
                }.getType();
                ArrayList<FilterTypeBean> filterTypeList = gson.fromJson(json, listType);
                // Sorting by FilterTypeBean's own ordering fixes the order the effects are applied
                // in, whatever order the file lists them; a missing list throws here and the outer
                // catch finishes the activity.
                Collections.sort(filterTypeList);
                for (FilterTypeBean filterTypeResult : filterTypeList) {
                    filterGroups.add(FilterType.getGlFilter(filterTypeResult, getApplicationContext()));
                }
            }
            // The logo filter and a plain GlFilter always close the chain, after every effect from
            // visual.json.
            filterGroups.add(new GlLogoFilter(this));
            filterGroups.add(new GlFilter());

            // One segment holds the whole filter group, so the same chain is applied from the
            // timeline's start.
            FilterSegment segment = new FilterSegment(0L, 6000000L, new GlFilterGroup(filterGroups));
            filter.addSegment(segment);

            VideoEncoder encoder = new VideoEncoder(backgroundPath, outputPath);
            encoder.setFrameRate(25);
            // Output is 25 frames per second at 720 by 1280, the 9:16 ratio the preview area
            // keeps.
            encoder.setSize(720, 1280);
            encoder.setFilter(filter);
            encoder.setListener(new VideoEncoder.EncoderListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(double progress) {
                    // The label being visible means the render screen is still current; if it is
                    // hidden, the render is cancelled through the stored encoder.
                    if (renderProgress.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Progress is a fraction turned into tenths of a percent:
                                    // 0.4567 becomes 456, the bar moves to 45.6% and the label
                                    // reads "45.6%"; a value of 0 leaves the bar untouched.
                                    int perMille = (int) (progress * 1000);
                                    if (perMille > 0) {
                                        updateProgress(perMille);
                                        renderProgress.setText(perMille / 10.0 + "%");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        if (MergeActivity.this.encoder != null) {
                            MergeActivity.this.encoder.cancel();
                        }
                    }
                }

                @Override
                public void onComplete() {
                    // Completion is posted to the UI thread because showResult changes views.
                    ThreadUtils.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            showResult();
                        }
                    });
                }

                @Override
                public void onError(Exception exception) {
                    // A failed render says so and closes the screen, as a failed start does.
                    exception.printStackTrace();
                    ThreadUtils.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MergeActivity.this, getResources().getString(R.string.video_fail), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            });

            encoder.start();
            this.encoder = encoder;
        } catch (Exception exception) {
            // Any failure while building the chain or starting the encoder closes the screen.
            finish();
            exception.printStackTrace();
        }
    }

    private void loadConfig() {
        // The cover stays on screen if config.json is missing, since the method then returns
        // before any render starts.
        renderImage.setImageResource(R.mipmap.cover);
        try {
            File jsonFile = new File(AppConfig.workDir + "/config.json");
            if (!jsonFile.exists()) {
                return;
            }
            // Kept as a string; prepareBackground skips the animator when it is blank.
            configJson = FileUtils2.readFile(jsonFile);

            String settingJson = FileUtils2.readTextFile(AppConfig.workDir, "settings.json");
            JSONObject settings = new JSONObject(settingJson);

            backgroundVideoName = settings.getString("backgroundVideo");
            duration = settings.getLong("duration");
            order = settings.getInt("order");
        } catch (JSONException e) {
            // A bad or incomplete settings.json is only logged; the steps below still run with
            // whichever fields were read.
            e.printStackTrace();
        }

        prepareBackground();
        initPaths();
        startRender();
    }

    private void prepareBackground() {
        String animationPath = AppConfig.workDir;
        // Without config JSON imageAnimator is not created, and the thread below receives that
        // unset value.
        if (!AppUtils.isBlank(configJson)) {
            imageAnimator = ImageAnimator.initialize(animationPath, configJson);
            imageAnimator.setView(videoView);
            imageAnimator.setDuration(duration);
            imageAnimator.setOrder(order);
            imageAnimator.play();

            imageAnimator.setAutoPlay(true);
            // Scales the animator to 540 pixels wide: an intrinsic width of 1080 gives 0.5.
            float scale = 540.0f / imageAnimator.getIntrinsicWidth();
            imageAnimator.setScale(scale);
        }

        // Drawing the animator into a bitmap and writing it to disk run on a separate thread to
        // keep them off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // capture header pic
                    Bitmap headerPic = DrawableBitmaps.drawableToBitmap(imageAnimator);

                    // store on disk
                    saveHeadPicture(headerPic);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void updateProgress(int perMille) {
        // Before the group is laid out its measured width is 0, so border and mask do not move.
        int maxWidth = renderGroup.getMeasuredWidth();
        // perMille is of the render area's width. For example, 500 on a 720-pixel area moves
        // the border to 360 and leaves the mask covering the remaining 360.
        int progressWidth = (int) ((perMille / 1000.0f) * maxWidth);
        RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams) renderBorder.getLayoutParams();
        borderParams.leftMargin = progressWidth;
        renderBorder.setLayoutParams(borderParams);

        RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) renderMask.getLayoutParams();
        maskParams.width = maxWidth - progressWidth;
        maskParams.leftMargin = progressWidth;
        renderMask.setLayoutParams(maskParams);
    }

    private void playResult(String videoPath) {
        backButton.setVisibility(View.VISIBLE);

        // The player becomes visible and the cover and progress area are removed, so the rendered
        // file replaces the preview.
        videoView.setVideoPath(videoPath);
        videoView.setVisibility(View.VISIBLE);

        renderImage.setVisibility(View.GONE);
        renderGroup.setVisibility(View.GONE);

        videoReady = true;
        videoView.start();
        statusIcon.setVisibility(View.GONE);

        Toast.makeText(MergeActivity.this, getResources().getString(R.string.video_finish), Toast.LENGTH_SHORT).show();
        // Hiding mergeGroup marks the render as done, which the back button and back key read.
        mergeGroup.setVisibility(View.GONE);
        shareGroup.setVisibility(View.VISIBLE);

        // Working directories are emptied only once the encoder has completed and the result is
        // playing.
        FileUtils2.clearDirectory(new File(FileUtils2.getDirPath(this, 5)));
        FileUtils2.deleteRecursively(new File(FileUtils2.getDirPath(this, 4)));
    }

    private void controlPlayback(int action) {
        // Actions: 0 toggles, 1 only starts, 2 only pauses; the status icon is shown exactly when
        // the player is paused.
        if (videoReady) {
            switch (action) {
                case 0:
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        statusIcon.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        statusIcon.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        statusIcon.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        statusIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void shareVideo(int requestCode) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Logs a share event before opening the chooser.
        hashMap.put(AppConfig.paramKey, AppConfig.shareVideoValue);
        AppUtils.logEvent(hashMap, AppConfig.shareVideoEvent);
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("video/*");
            File videoFile = new File(outputPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", videoFile));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_text));
            // The chooser lets the user pick any app that accepts a video stream; the text extra
            // goes along for apps that read it.
            startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveHeadPicture(Bitmap bitmap) throws IOException {
        String path = AppConfig.workDir;
        // Written to a fixed name in the work directory, so each render overwrites the previous
        // picture.
        File fileJPG = new File(path + "/HeadPicture" + ".jpg");
        // replace any existing picture
        if (fileJPG.exists()) {
            fileJPG.delete();
        }
        try (FileOutputStream out = new FileOutputStream(fileJPG)) {
            // The stream is flushed only when compress reports success; the try-with-resources
            // closes it either way.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void shareAppLink() {
        // Logs a more-apps event before the link is built.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put (AppConfig.paramKey, AppConfig.moreAppsValue);
        AppUtils.logEvent(hashMap, AppConfig.moreAppsEvent);

        // The link is assembled locally by the Dynamic Links builder; no network call is made
        // before it is opened.
        DynamicLink.Builder builder =
                FirebaseDynamicLinks.getInstance().createDynamicLink();
        // Set the parameters
        builder.setLink(Uri.parse("https://www.google.com?id=-1"));
        builder.setDomainUriPrefix("https://links.example");
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.videoapp").build());

        // Build the dynamic link
        DynamicLink dynamicLink = builder.buildDynamicLink();
        // Retrieve the dynamic link
        Uri link = dynamicLink.getUri();

        // Now open the link.
        Intent sharingIntent = new Intent();
        // Opening with ACTION_VIEW hands the link to whatever app handles it.
        sharingIntent.setAction(Intent.ACTION_VIEW);
        sharingIntent.setData(link);
        startActivity(sharingIntent);
    }
}
