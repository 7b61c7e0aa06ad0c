/*
 * Shows a single video template preview screen. It loops a bundled or proxy-cached video, shows
 * like and share counts fetched from the template API, and routes the use, share and more controls
 * to the editor, a share chooser, a dynamic link or a privacy page. onCreate binds views and
 * registers listeners in findViews before initContent sets defaults, starts the remote config
 * fetch, loads the video and requests template info, so every listener exists before an async
 * callback arrives. Shared flags such as videoReady, actionEnabled, liked and muted coordinate the
 * touch handlers, the media player callbacks and uiHandler, which clears the one-second action
 * debounce and runs the two-step exit from the loading dialog.
 */
package com.obvevex.model.mini.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.picker.dialog.BottomDialog;
import app.picker.dialog.LoadingDialog;
import app.picker.dialog.MessageDialog;
import app.concurrent.ThreadUtils;
import app.support.ApiClient;
import app.support.AnimationUtils;
import app.support.AssetCopier;
import app.support.FileUtils2;
import app.support.AppUtils;
import ui.shadow.ShadowDrawable;

import com.beautiful.m559.t0vestudio.R;
import com.daasuu.epf.bean.TemplateBean;
import com.daasuu.epf.bean.TemplateParam;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed when the share chooser is started; onActivityResult matches it to count
     * a share.
     */
    public static final int REQUEST_SHARE = 32;
    /**
     * Message codes handled by uiHandler; ACTION_ENABLE and EXIT_RESET are sent with a delay, so
     * they act as timers rather than immediate actions.
     */
    private static final int HANDLER_ACTION_ENABLE = 1;
    private static final int HANDLER_EXIT_CHANCE = 2;
    private static final int HANDLER_EXIT_RESET = 3;
    private static final int HANDLER_NETWORK_ERROR = 4;
    private static final int HANDLER_DATA_LOADING = 5;
    private static final int HANDLER_DATA_LOAD_FAIL = 6;
    /**
     * Template returned by the API; null until loadTemplateInfo succeeds, and while it is null
     * openEditor starts a reload instead of opening the editor.
     */
    private TemplateBean template;
    private VideoView videoView;
    private ImageView statusImg;
    private TextView useButton;
    private TextView shareButton;
    private TextView titleView;
    private TextView createText;
    private ImageView coverImg;
    private ImageView moreImg;
    private ImageView loveImg;
    private TextView loveText;
    private ImageView shareImg;
    private TextView shareText;
    private ProgressBar progressBar;
    private TextView moreButton;
    private ImageView silenceImg;
    private LoadingDialog loadingDialog;
    private BottomDialog downloadDialog;
    private AnimatorSet likeAnimator;
    /**
     * Player captured in onPrepared; setSoundOn does nothing while this is null, so the mute
     * toggle has no effect before the video is prepared.
     */
    private MediaPlayer mediaPlayer;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Dynamic link URI built in launchTemplate and opened by openShareLink; both callers of
     * openShareLink run only after launchTemplate has set it.
     */
    private Uri shareLink;
    private ScaleAnimation shareAnim;
    /**
     * Package name with dots replaced by underscores, used to match remote config keys, e.g. a.b.c
     * becomes a_b_c and the flag key read is a_b_c_fun_enabled.
     */
    private String packageKey;

    /**
     * Set once the player is prepared; pause, seek and toggle calls elsewhere check it so they do
     * not act on an unprepared VideoView.
     */
    private boolean videoReady = false;
    /**
     * -1 means the count has not been loaded; the like and share icons ignore taps while their
     * count is negative.
     */
    private int likeCount = -1;
    private int shareCount = -1;
    private boolean liked = false;
    private boolean muted = false;
    /**
     * Only the first onPrepared starts playback and removes the cover and loading dialog; any
     * later prepare leaves the player where it is.
     */
    private boolean firstPrepare = true;
    /**
     * Debounce flag, cleared when a share or template action starts and set again by
     * HANDLER_ACTION_ENABLE one second later, so taps within that second are ignored.
     */
    private boolean actionEnabled = true;
    /**
     * True during the three-second window after a first cancel of the loading dialog; a second
     * cancel inside that window finishes the activity.
     */
    private boolean exitReady = false;

    /**
     * setupDefaults may replace this; it stays as written only when streaming is on or when
     * streaming is off and the asset copy reports failure.
     */
    private String videoUrl = "https://cdn.clipstudio.example/formwork/preview/2020/11/02/video.43ae772e-fa66-4886-848d-68bf8a04384c.mp4";
    private String templateId = "361";
    private String shareUrl = "http://www.google.com";
    private String shareMessage = "Wow, so easy! I made an interesting video with just 1 click.";
    private String titleText = "这是模板名称";

    /**
     * Chooses between proxy-cached network playback and a local file copied from assets;
     * setupDefaults sets it before initContent reads it.
     */
    private boolean streamVideo = true;
    /**
     * When true the use button opens the in-app editor after the storage check; when remote config
     * clears it, the use button goes through launchTemplate instead. It starts true, so the editor
     * path applies until the fetch completes.
     */
    private boolean funEnabled = true;
    /**
     * Keeps openEditor from starting a second template request while one is in flight; set in
     * loadTemplateInfo and cleared in both callbacks.
     */
    private boolean loadingTemplate = false;

    /**
     * Order matters: the use-button check and onRequestPermissionsResult treat index 0 as read and
     * index 1 as write.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_ACTION_ENABLE:
                    actionEnabled = true;
                    break;
                // A first cancel only arms the exit and shows the hint toast; EXIT_RESET, sent
                // three seconds later by the cancel listener, disarms it.
                case HANDLER_EXIT_CHANCE:
                    exitReady = true;
                    Toast.makeText(MainActivity.this, R.string.toast_text, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_EXIT_RESET:
                    exitReady = false;
                    break;
                case HANDLER_NETWORK_ERROR:
                    Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_DATA_LOADING:
                    Toast.makeText(MainActivity.this, R.string.data_load, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_DATA_LOAD_FAIL:
                    Toast.makeText(MainActivity.this, R.string.data_load_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_SHARE is the request code the share chooser is launched with, so returning from
        // the chooser, whether or not anything was sent, bumps and reports the share count.
        if (requestCode == REQUEST_SHARE) {
            refreshShareCount();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_love_img: {
                // A running like animation or an unloaded count blocks the tap, which stops double
                // toggles mid-animation and keeps the -1 sentinel from being changed.
                if (likeAnimator != null || likeCount < 0) return;
                // animateLike reads liked before it is flipped, so when liked is still true it
                // shows the white icon for the new unliked state.
                if (liked) {
                    animateLike();
                    liked = false;
                    // Unliking only changes the local count; only a new like is sent to the server
                    // through reportLike.
                    likeCount--;
                    loveText.setText(String.valueOf(likeCount));
                } else {
                    animateLike();
                    liked = true;
                    likeCount++;
                    loveText.setText(String.valueOf(likeCount));
                    reportLike();
                }
                break;
            }

            case R.id.main_share_img: {
                // Blocked until the share count is loaded and while the one-second debounce is
                // active.
                if (shareCount < 0 || actionEnabled == false) return;
                actionEnabled = false;
                // The video is paused before the chooser opens and statusImg shows the paused
                // state; onResume rewinds and pauses again on return.
                if (videoReady && videoView.isPlaying()) {
                    videoView.pause();
                    statusImg.setVisibility(View.VISIBLE);
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is the message, a space, then AppConfig.shareSuffix followed directly
                // by shareUrl, so any separator between suffix and id must come from shareSuffix.
                intent.putExtra(Intent.EXTRA_TEXT,
                        shareMessage + " " + AppConfig.shareSuffix + shareUrl);
                startActivityForResult(
                        Intent.createChooser(intent, getResources().getString(R.string.share_title)),
                        REQUEST_SHARE);
                // Re-enables the share and template actions one second later.
                uiHandler.sendEmptyMessageDelayed(HANDLER_ACTION_ENABLE, 1000);
                break;
            }

            case R.id.main_silence: {
                // setSoundOn flips muted only when the player exists, so before preparation the
                // icon and flag stay unchanged.
                if (muted) {
                    setSoundOn(true);
                } else {
                    setSoundOn(false);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before initContent, which uses the views, the loading dialog and the
        // listeners it creates.
        setContentView(R.layout.activity_main);
        findViews();
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadingDialog is created in findViews during onCreate, so it is set by the time the
        // activity is destroyed.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the one the use-button storage request uses.
        if (requestCode == 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both storage grants are needed to open the editor; if the result array is
                    // empty, as on a cancelled request, the indexing throws and the outer catch
                    // prints it.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openEditor();
                    } else {
                        MessageDialog dialog = new MessageDialog(this, R.layout.new_dialog_permission);
                        dialog.setTitleText(null);
                        dialog.setContent("Please allow " + getAppName(getApplicationContext()) + " to access album permission to add video clips and photos");
                        dialog.setCancelText("CANCEL");
                        dialog.setOkText("SETTINGS");
                        dialog.setListener(new MessageDialog.OnMessageButtonListener() {
                            @Override
                            public void onOkClick(MessageDialog dialog) {
                                // Open settings
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Points the settings screen at this app's own details page, where
                                // the user can grant storage access; a missing settings activity
                                // is caught and printed.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelClick(MessageDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoReady) {
            // On each resume after preparation the video is rewound to one second and held paused
            // with the play indicator shown, so the user restarts it with a tap.
            videoView.seekTo(1000);
            videoView.pause();
            statusImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize parameters
     */
    private void setupDefaults() {
        // These values replace the field initialisers; shareUrl here is the part appended after
        // AppConfig.shareSuffix in the share text.
        templateId = "559";
        shareMessage = "Wow, so easy! I made an interesting video with just 1 click.";
        shareUrl = "60ZPjTwl";
        titleText = "beautiful";
        // Whether cloud video
        streamVideo = false;

        if (streamVideo) {
            videoUrl = "https://cdn.clipstudio.example/formwork/preview/2021/03/31/video.933b07e6-52ea-4bf5-80f7-da8e9e8c08e5.1617183834173.mp4";
        } else {
            // When the network video solution is disabled, use the video copied from the assets
            String videoPath = AppUtils.getCacheDirPath(this);
            // The copy result decides whether videoUrl switches to the cache-dir copy; on false
            // videoUrl keeps its field initialiser.
            boolean result = AssetCopier.copyAssetIfMissing(this, videoPath, "video.mp4");
            if (result) {
                videoUrl = videoPath + "/video.mp4";
            }
        }
    }

    /**
     * Check whether the feature is enabled for this package
     */
    private void checkFunEnabled() {
        // Scans all keys and stops at the first one containing packageKey; only then is the
        // package flag read, so when no key matches, funEnabled stays true.
        Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : map.entrySet()) {
            if (entry.getKey().contains(packageKey)) {
                // Reads the exact flag key even though the match above was by substring; if that
                // key has no value the library's boolean default of false turns the feature off,
                // and nothing here turns it back on.
                boolean enabled = remoteConfig.getBoolean(packageKey + "_fun_enabled");
                if (!enabled) {
                    funEnabled = false;
                }
                break;
            }
        }
    }

    private void openShareLink() {
        try {
            // The cover is made visible before the link opens; it is hidden again by the first
            // prepare or by a tap that starts playback. Errors such as no app to handle the link
            // are caught and printed.
            coverImg.setVisibility(View.VISIBLE);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(shareLink);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRemoteConfig() {
        // The listener runs whether the fetch succeeded or failed, so checkFunEnabled then sees
        // fetched values or the defaults and earlier activated values. Passing the activity scopes
        // the listener to this activity's lifecycle.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                checkFunEnabled();
            }
        });
    }

    /**
     * Load template information
     */
    private void loadTemplateInfo() {
        // Marked before the request so openEditor does not start a duplicate while this one is
        // pending.
        loadingTemplate = true;
        ApiClient.getTemplate(templateId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                // View updates in this callback go through ThreadUtils.postToUi and failures
                // through uiHandler.
                loadingTemplate = false;
                Gson gson = new Gson();
                TemplateParam param = gson.fromJson(json, TemplateParam.class);
                // A code of 0 with non-null data counts as success; any other code or missing data
                // shows the load-failure toast.
                if (param.getCode() == 0) {
                    template = param.getData();
                    if (template != null) {
                        if (loveText != null) {
                            // Counts are stored before posting, so the Runnable formats the loaded
                            // values; from here on the like and share icons accept taps.
                            likeCount = template.getLikeRecord();
                            shareCount = template.getShareRecord();
                            ThreadUtils.postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    // Alpha is zeroed before the text changes so fadeIn animates
                                    // the new count from invisible to fully visible over 500 ms.
                                    loveText.setAlpha(0);
                                    loveText.setText(AppUtils.formatCount(likeCount));
                                    fadeIn(loveText);
                                    shareText.setAlpha(0);
                                    shareText.setText(AppUtils.formatCount(shareCount));
                                    fadeIn(shareText);
                                }
                            });
                        }
                    } else {
                        uiHandler.sendEmptyMessage(HANDLER_DATA_LOAD_FAIL);
                    }
                } else {
                    uiHandler.sendEmptyMessage(HANDLER_DATA_LOAD_FAIL);
                }
            }

            @Override
            public void onError(Exception e) {
                loadingTemplate = false;
                uiHandler.sendEmptyMessage(HANDLER_DATA_LOAD_FAIL);
                e.printStackTrace();
            }
        });
    }

    private void initContent() {
        packageKey = this.getPackageName();
        // Dots become underscores, e.g. a.b.c turns into a_b_c, which checkFunEnabled looks for
        // inside config keys.
        packageKey = packageKey.replace(".", "_");
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // Allows a real fetch at most once per 60 seconds; fetchAndActivate inside that interval
        // uses cached values.
        builder.setMinimumFetchIntervalInSeconds(60);
        FirebaseRemoteConfigSettings settings = builder.build();
        remoteConfig.setConfigSettingsAsync(settings);
        // Defaults from the XML resource give getBoolean a fallback when a key has no fetched
        // value.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchRemoteConfig();
        // setupDefaults must run before the title and video are set below, since it fills
        // titleText, streamVideo and videoUrl.
        setupDefaults();

        ShadowDrawable.apply(shareButton, Color.parseColor("#FFAE00"), AppUtils.dpToPx(this, 25),
                Color.parseColor("#57000000"), AppUtils.dpToPx(this, 4), 0, 2);
        // TextView marquee scrolling runs only while the view is selected.
        titleView.setSelected(true);
        titleView.setText(titleText);

        if (streamVideo) {
            // Streaming video
            loadingDialog.show();
            // The loading dialog shown just above and this cover image both stay until the first
            // onPrepared removes them.
            coverImg.setImageResource(R.mipmap.cover);

            // video local server
            HttpProxyCacheServer proxy = MyApplication.getProxy(this);
            // The player gets the local proxy URL, so the proxy downloads videoUrl and serves
            // cached bytes on later plays.
            String proxyUrl = proxy.getProxyUrl(videoUrl);
            videoView.setVideoPath(proxyUrl);
            // cache callback
            proxy.registerCacheListener(new CacheListener() {
                @Override
                public void onCacheAvailable(File file, String url, int percentsAvailable) {
                    // percentsAvailable is the cached share of the file: 40 sets the bar to 40 and
                    // 100 hides it.
                    progressBar.setProgress(percentsAvailable);
                    if (percentsAvailable >= 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, videoUrl);
        } else {
            // Local video
            progressBar.setVisibility(View.GONE);
            videoView.setVideoURI(Uri.parse(videoUrl));
        }

        // Template info is requested only when a network is available; otherwise a toast is shown
        // and openEditor can start the request later.
        if (AppUtils.isNetworkAvailable(this)) {
            loadTemplateInfo();
        } else {
            uiHandler.sendEmptyMessage(HANDLER_NETWORK_ERROR);
        }
        // Starts the pulsing scale on the share button; its touch listener pauses and resumes this
        // animation.
        startShareAnimation();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void findViews() {
        titleView = findViewById(R.id.main_title);
        videoView = findViewById(R.id.main_video);
        statusImg = findViewById(R.id.main_status);
        loveImg = findViewById(R.id.main_love_img);
        loveText = findViewById(R.id.main_love_text);
        createText = findViewById(R.id.main_create_text);
        shareImg = findViewById(R.id.main_share_img);
        shareText = findViewById(R.id.main_share_text);
        silenceImg = findViewById(R.id.main_silence);
        useButton = findViewById(R.id.main_btn_use);
        shareButton = findViewById(R.id.main_btn_shape);
        coverImg = findViewById(R.id.main_cover);
        progressBar = findViewById(R.id.main_progress);
        moreImg = findViewById(R.id.main_more);
        moreButton = findViewById(R.id.main_more_btn);

        // Dark bold fragments alternate with grey plain ones to build the highlighted line.
        createText.setText(Html.fromHtml(
                "<font color='#5b5b5b'>Make your</font>"+
                        "<font color='#1e1e1e' > <b>Festival Greeting Video </b></font>"+
                        "<font color='#5b5b5b'>through</font>" +
                "<font color='#1e1e1e' > <b>ClipStudio 👉</b></font>"));

        moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the more button; a tap on the video or the button's own release hides it
                // again.
                moreButton.setVisibility(View.VISIBLE);
            }
        });

        // Returning true consumes every event, so ACTION_UP acts as the click here: it restores
        // scale, opens the privacy page and hides the button.
        moreButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Touch the screen
                        moreButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Release
                        moreButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://docs.clipstudio.example/document/privacy"));
                        startActivity(intent);
                        moreButton.setVisibility(View.GONE);
                        break;
                    }
                }
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs on each prepare; videoReady stays true from here on and mediaPlayer holds
                // the latest prepared player.
                videoReady = true;
                mediaPlayer = mp;
                if (firstPrepare) {
                    mp.start();
                    loadingDialog.dismiss();
                    coverImg.setVisibility(View.GONE);
                    firstPrepare = false;
                }
                // Mute is applied again on each prepare because mediaPlayer may now be a different
                // instance from the one muted earlier.
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                }

                // Report playback event
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConfig.keyTemplateId, templateId);
                AppUtils.logEvent(params, AppConfig.eventVideoPlay);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion loops the video from the start without going through
                // onPrepared again.
                mp.start();
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP: {
                        // A tap first hides the more button if it is showing; only when it is
                        // hidden does the tap toggle playback.
                        if (moreButton.getVisibility() == View.VISIBLE) {
                            moreButton.setVisibility(View.GONE);
                        } else {
                            // click toggle play/pause
                            if (videoReady) {
                                if (videoView.isPlaying()) {
                                    videoView.pause();
                                    statusImg.setVisibility(View.VISIBLE);
                                } else {
                                    videoView.start();
                                    statusImg.setVisibility(View.GONE);
                                    // The cover can still be visible after openShareLink; starting
                                    // playback hides it.
                                    if (coverImg.getVisibility() == View.VISIBLE) {
                                        coverImg.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and end show and hide the loading dialog; returning false leaves
                // other info events to the default handling.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingDialog.show();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingDialog.dismiss();
                }
                return false;
            }
        });

        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch the screen
                        shareButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        // Pressing cancels the pulsing animation so it does not fight the press
                        // scale; release restarts the attached animation, or attaches shareAnim
                        // again when none is attached.
                        if (shareButton.getAnimation() != null) {
                            shareButton.getAnimation().cancel();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release
                        shareButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        if (shareButton.getAnimation() != null) {
                            shareButton.getAnimation().start();
                        } else if (shareAnim != null) {
                            shareButton.setAnimation(shareAnim);
                            shareButton.startAnimation(shareAnim);
                        }
                        if (actionEnabled) {
                            actionEnabled = false;
                            // launchTemplate(false) logs a share action and opens the dynamic
                            // link, whether or not the target app is installed.
                            launchTemplate(false);
                            uiHandler.sendEmptyMessageDelayed(HANDLER_ACTION_ENABLE, 1000);
                        }
                        break;
                }
                return true;
            }
        });

        useButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch the screen
                        useButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release
                        useButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // pause video
                        if (videoReady && videoView.isPlaying()) {
                            videoView.pause();
                            statusImg.setVisibility(View.VISIBLE);
                        }
                        // The editor path needs both storage grants on API 23 and above; the other
                        // path builds and opens a dynamic link.
                        if (funEnabled) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int read = ContextCompat.checkSelfPermission(MainActivity.this, permissions[0]);
                                int write = ContextCompat.checkSelfPermission(MainActivity.this, permissions[1]);
                                // Request the storage permissions if either is missing
                                if ((read != PackageManager.PERMISSION_GRANTED) || (write != PackageManager.PERMISSION_GRANTED)) {
                                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 0);
                                    // Returns without opening the editor;
                                    // onRequestPermissionsResult opens it once both grants arrive.
                                    return true;
                                }
                            }
                            openEditor();
                        } else {
                            // Debounced like the share button so repeated taps within a second
                            // start only one launch.
                            if (actionEnabled) {
                                actionEnabled = false;
                                launchTemplate(true);
                                uiHandler.sendEmptyMessageDelayed(HANDLER_ACTION_ENABLE, 1000);
                            }
                        }
                        break;
                }
                return true;
            }
        });
        loveImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        silenceImg.setOnClickListener(this);

        // Created here rather than in initContent because initContent shows it for streaming and
        // the prepare callback dismisses it.
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        loadingDialog.setOnLoadingCancelListener(new LoadingDialog.OnLoadingCancelListener() {
            @Override
            public void onCancelled() {
                // First cancel arms exitReady through HANDLER_EXIT_CHANCE; a second cancel within
                // 3000 ms dismisses the dialog and finishes, otherwise EXIT_RESET clears the flag.
                if (exitReady) {
                    loadingDialog.dismiss();
                    finish();
                } else {
                    uiHandler.sendEmptyMessage(HANDLER_EXIT_CHANCE);
                    uiHandler.sendEmptyMessageDelayed(HANDLER_EXIT_RESET, 3000);
                }
            }
        });

        downloadDialog = new BottomDialog(this);
        downloadDialog.setOnConfirmListener(new BottomDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm is reachable only from launchTemplate(true) when the target app is
                // missing, so it logs a use action with installed false and opens the link built
                // there.
                downloadDialog.dismiss();
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConfig.keyTemplateId, templateId);
                params.put(AppConfig.keyAction, AppConfig.valueUse);
                params.put(AppConfig.keyInstalled, "false");
                AppUtils.logEvent(params, AppConfig.eventClick);

                openShareLink();
            }
        });
    }

    private void reportLike() {
        // The result of adding a like is not used; the local count was already updated in onClick.
        ApiClient.addLike(templateId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void animateLike() {
        // Called before liked is flipped, so the icon chosen is the one for the new state.
        if (liked) {
            loveImg.setImageResource(R.mipmap.love_white);
        } else {
            loveImg.setImageResource(R.mipmap.love_red);
        }
        // The six scale animators are joined with with, so the set starts them together;
        // likeAnimator stays non-null until the set ends, which blocks like taps in onClick.
        likeAnimator = new AnimatorSet();
        likeAnimator.play(AnimationUtils.createFloatAnimator(loveImg, "scaleX", 1f, 1.5f, 100, 0))
                .with(AnimationUtils.createFloatAnimator(loveImg, "scaleY", 1f, 1.5f, 100, 0))
                .with(AnimationUtils.createFloatAnimator(loveImg, "scaleX", 1.5f, 0.8f, 100, 100))
                .with(AnimationUtils.createFloatAnimator(loveImg, "scaleY", 1.5f, 0.8f, 100, 100))
                .with(AnimationUtils.createFloatAnimator(loveImg, "scaleX", 0.8f, 1f, 150, 200))
                .with(AnimationUtils.createFloatAnimator(loveImg, "scaleY", 0.8f, 1f, 150, 200));
        likeAnimator.start();
        likeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the field re-enables like taps in onClick.
                likeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void reportShare() {
        // The result of adding a share is not used; refreshShareCount already changed the local
        // count.
        ApiClient.addShare(templateId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void startShareAnimation() {
        // Pulses between 100% and 110% around the button centre; each 750 ms pass grows or shrinks
        // and then reverses without end, giving a 1.5 s cycle.
        shareAnim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shareAnim.setDuration(750);
        shareAnim.setRepeatMode(Animation.REVERSE);
        shareAnim.setRepeatCount(Animation.INFINITE);
        shareButton.setAnimation(shareAnim);
        shareButton.startAnimation(shareAnim);
    }

    private void openEditor() {
        if (template != null) {
            // Asset lists are cleared before applying the template so the editor starts from this
            // template's data.
            AppUtils.clearAssetLists();
            AppUtils.applyTemplate(template);
            // Keeps the digits after the seventh of the millisecond clock, e.g. 1234567890123
            // gives 890123, so each open gets a new work folder name.
            String timeStamp = String.valueOf(System.currentTimeMillis()).substring(7);
            // The folder path is the FileUtils2 base directory plus that suffix, stored in the
            // static AppConfig.workDir where other classes can read it.
            AppConfig.workDir = FileUtils2.getDirPath(this, 4) + timeStamp;

            File folder = new File(AppConfig.workDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            Intent intent = new Intent(this, FilesActivity.class);
            // The template goes to FilesActivity as an intent extra, which requires TemplateBean
            // to be Serializable or Parcelable.
            intent.putExtra("templateBean", template);
            startActivity(intent);
        } else {
            // Without a template, a request starts unless one is already pending, and a toast asks
            // the user to wait.
            if (AppUtils.isNetworkAvailable(this)) {
                if (!loadingTemplate) {
                    loadTemplateInfo();
                }
                uiHandler.sendEmptyMessage(HANDLER_DATA_LOADING);
            } else {
                uiHandler.sendEmptyMessage(HANDLER_NETWORK_ERROR);
            }
        }
    }

    public void refreshShareCount() {
        if (shareText != null) {
            // The count is increased before the post, and the Runnable reads the field when it
            // runs; with shareCount 12 a return from the chooser shows 13.
            shareCount++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareCount > 0) {
                        shareText.setText(String.valueOf(shareCount));
                    }
                }
            });
        }
        // The share is reported to the server even when the text view is not bound.
        reportShare();
    }

    private void setSoundOn(boolean soundOn) {
        // With no prepared player both branches are skipped, leaving muted and the icon unchanged.
        if (mediaPlayer != null) {
            if (soundOn) {
                muted = false;
                mediaPlayer.setVolume(1, 1);
                silenceImg.setImageResource(R.mipmap.volume_up);
            } else {
                muted = true;
                // mute
                mediaPlayer.setVolume(0, 0);
                silenceImg.setImageResource(R.mipmap.volume_off);
            }
        }
    }

    private void launchTemplate(boolean isCreate) {
        // Pauses playback before leaving for the link or the download dialog, showing the paused
        // indicator.
        if (videoReady && videoView.isPlaying()) {
            videoView.pause();
            statusImg.setVisibility(View.VISIBLE);
        }

        DynamicLink.Builder partBuilder
                = FirebaseDynamicLinks.getInstance()
                .createDynamicLink();
        // The deep link carries templateId as an id query parameter, and the Android parameters
        // name the package that should open it.
        partBuilder.setLink(Uri.parse("https://www.google.com?id=" + templateId));
        partBuilder.setDomainUriPrefix("https://link.clipstudio.example");
        partBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.showcut.showtime.mememaker")
                .build());
        DynamicLink dynamicLink = partBuilder.buildDynamicLink();
        // buildDynamicLink assembles the long link locally from the builder settings, without a
        // network call.
        shareLink = dynamicLink.getUri();

        // If the target app is installed, the action is logged with installed true and the link
        // opens. If not, use shows the download dialog, whose confirm opens the link, while share
        // logs installed false and opens the link directly.
        if (AppUtils.isPackageInstalled(this, "com.showcut.showtime.mememaker")) {
            // Report click event
            HashMap<String, String> params = new HashMap<>();
            params.put(AppConfig.keyTemplateId, templateId);
            if (isCreate) {
                params.put(AppConfig.keyAction, AppConfig.valueUse);
            } else {
                params.put(AppConfig.keyAction, AppConfig.valueShare);
            }
            params.put(AppConfig.keyInstalled, "true");
            AppUtils.logEvent(params, AppConfig.eventClick);

            openShareLink();
        } else {
            if (isCreate) {
                downloadDialog.show();
            } else {
                // Report click event
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConfig.keyTemplateId, templateId);
                params.put(AppConfig.keyAction, AppConfig.valueShare);
                params.put(AppConfig.keyInstalled, "false");
                AppUtils.logEvent(params, AppConfig.eventClick);

                openShareLink();
            }
        }
    }

    private void fadeIn(TextView view) {
        // Animates alpha from 0 to 1 over 500 ms; callers set alpha to 0 first so there is no
        // flash of the old value.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Get the App name
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String md5(String plainText) {
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(plainText)) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8.
            md.update(plainText.getBytes());
            byte[] digest = md.digest();
            StringBuilder buf = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF avoids sign extension, so byte -1 becomes ff, not ffffffff;
                // single-digit values such as 0x0a are padded to 0a, giving 32 hex characters for
                // the 16-byte digest.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    buf.append(0);
                }
                buf.append(hex);
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }
}
