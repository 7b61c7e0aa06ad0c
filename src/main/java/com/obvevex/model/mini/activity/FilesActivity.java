/*
 * Lets the user fill one picture slot for each entry of AppConfig.replaceableAssets while the
 * template archive is downloaded or unzipped. A pool thread scans device images into the shared
 * AppConfig.folderMedia map, and the spinner and grid are then built on the UI thread. Picks go
 * into AppConfig.selectedMedia, keyed by slot index. Export needs downloadDone, which the first
 * ready message sets, and exportPending, which a Next tap sets. Whichever comes second runs
 * prepareExport, which crops each pick to its slot size into AppConfig.workDir and opens
 * MergeActivity.
 */
package com.obvevex.model.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.d.e_2;
import b.d.g;
import b.d.j;
import b.d.r.a_2;
import app.picker.adapter.FileListAdapter;
import app.picker.adapter.GridSpacingItemDecoration;
import app.picker.adapter.MediaGridAdapter;
import app.picker.dialog.LoadingDialog;
import app.picker.dialog.SelectDialog;
import app.concurrent.ThreadUtils;
import app.support.AppUtils;
import app.support.FileUtils2;
import app.picker.core.common.support.ImageUtils;

import com.beautiful.m559.t0vestudio.R;
import com.daasuu.epf.bean.MediaBean;
import com.daasuu.epf.bean.TemplateBean;
import com.daasuu.epf.bean.VideoBean;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;

/**
 * 图片选择页，在本页下载模板文件，并进行图片裁剪
 */
public class FilesActivity extends Activity implements
        AdapterView.OnItemSelectedListener, MediaGridAdapter.OnItemClickListener, FileListAdapter.OnFileClickListener {

    /**
     * Read from the "templateBean" intent extra in initViews. When it is null, loadTemplate only
     * shows the failure toast.
     */
    private TemplateBean template; // 模板对象
    /**
     * Fixed at AppConfig.replaceableAssets.size() in setupContent. onItemClick accepts no more
     * picks than this.
     */
    private int videoCount = 0; // 视频段数
    private boolean clickEnabled = true; // 是否允许点击
    /**
     * Set once, by the first ready message. Nothing shown resets it, so every later what 48
     * message is ignored.
     */
    private boolean downloadDone = false; // 模板是否下载完成
    /**
     * True from a Next tap until the failure prompt is dismissed, a retry finds no network, or
     * loading is cancelled.
     */
    private boolean exportPending = false; // 是否在导出状态
    /**
     * Once set it is never cleared. After any failure or cancel, each Next tap made before the
     * template is ready calls loadTemplate again.
     */
    private boolean retryNeeded = false; // 控制重试逻辑
    /**
     * -1 while no download is registered. A cached archive is unzipped without setting it.
     */
    private int downloadId = -1; // 模板下载id

    /**
     * Starts as the files_all string and is looked up in AppConfig.folderMedia like any folder
     * name. A missing key just gives an empty grid.
     */
    private String selectedFolder; // 选中的文件夹
    private String allFolderName; // 文件夹集合名称
    /**
     * Spinner positions index this list, with the files_all entry first. It is filled on a pool
     * thread and read on the UI thread.
     */
    private List<String> folderNames = new ArrayList<>(); // 文件夹名列表
    /**
     * This single instance is handed to MediaGridAdapter, so folder changes refill it in place
     * instead of replacing it.
     */
    private List<MediaBean> currentMedia = new ArrayList<>(); // 当前文件夹的图片列表
    private LoadingDialog progressDialog; // 进度对话框
    private NiceSpinner spinner; // 文件夹选择器
    private RecyclerView thumbnailGrid; // 图片列表
    private RecyclerView selectedList; // 已选图片列表
    private MediaGridAdapter gridAdapter; // 图片列表适配器
    private FileListAdapter selectedAdapter; // 已选图片列表适配器
    private TextView videoCountText; // 视频段数
    private TextView nextText; // 下一步

    /**
     * Created on the main thread along with the Activity, so every case runs on the UI thread.
     * What 0 toasts msg.obj and needs a non-null string, what 1 refreshes the grid, and what 48
     * carries the download result.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Dismissing first means any toast also ends a loading state that Next started.
                case 0:
                    // 隐藏进度条
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // 吐司提示
                    Toast.makeText(FilesActivity.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    // gridAdapter is created only after the image scan posts back, so until then
                    // this refresh does nothing.
                    if (gridAdapter != null) {
                        gridAdapter.setMediaList(currentMedia);
                    }
                    break;

                // What 48 means comes from the download path: arg1 0 marks the template as ready,
                // and arg1 1 reports a failed download, unzip or config, or no network. Other arg1
                // values are ignored, and so is a second ready message after a cancelled wait.
                case 48:
                    if (msg.arg1 == 0 && !downloadDone) {
                        downloadDone = true;
                        prepareExport();
                    } else if (msg.arg1 ==1 && !downloadDone) {
                        confirmDownload();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);

        // The order matters: initViews finds the views that setupContent fills, and it reads the
        // template that loadTemplate uses.
        initViews();
        setupContent();
        loadTemplate();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes folderNames, the same list given to the spinner in setupContent.
        selectedFolder = folderNames.get(position);
        List<MediaBean> items = AppConfig.folderMedia.get(selectedFolder);
        currentMedia.clear();
        if (items != null) {
            currentMedia.addAll(items);
        }
        postMessage(handler, 1, null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with any pick asks for confirmation: onCancel leaves the screen and onRetry does
        // nothing. Returning true keeps the default back handling from also finishing the
        // Activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (AppConfig.selectedMedia.size() > 0) {
                SelectDialog dialog = new SelectDialog(this, 1);
                dialog.setOnSelectActionListener(new SelectDialog.OnSelectActionListener() {
                    @Override
                    public void onCancel() {
                        FilesActivity.this.finish();
                    }

                    @Override
                    public void onRetry() {}
                });
                dialog.show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The id is passed to g only when positive. -1 means no download was registered or it was
        // cancelled.
        if (downloadId > 0){
            g.b(downloadId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume call mirrors the pause call above and uses the same positive-id guard.
        if (downloadId > 0){
            g.c(downloadId);
        }
    }

    /**
     * 初始化视图和数据
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        ImageButton btnBack = findViewById(R.id.files_back);
        spinner = findViewById(R.id.files_spinner);
        thumbnailGrid = findViewById(R.id.files_grid);
        selectedList = findViewById(R.id.files_recyclerview);
        videoCountText = findViewById(R.id.files_video_num);
        nextText = findViewById(R.id.files_next);

        // 返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.selectedMedia.size() > 0) {
                    SelectDialog dialog = new SelectDialog(FilesActivity.this, 1);
                    dialog.setOnSelectActionListener(new SelectDialog.OnSelectActionListener() {
                        @Override
                        public void onCancel() {
                            FilesActivity.this.finish();
                        }
                        @Override
                        public void onRetry() {}
                    });
                    dialog.show();
                } else {
                    finish();
                }
            }
        });
        // 文件夹选择
        spinner.setOnItemSelectedListener(this);
        // 下一步
        nextText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true below consumes every touch, so this listener alone drives Next.
                // ACTION_UP runs the check even if the finger slid off the view.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nextText.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;

                    case MotionEvent.ACTION_UP:
                        nextText.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // 已选图片数量大于等于视频段数，才能进行下一步
                        if (AppConfig.selectedMedia.size() >= AppConfig.replaceableAssets.size()) {
                            // 进行网络判断
                            if (AppUtils.isNetworkAvailable(FilesActivity.this)) {
                                // 进行下一步
                                progressDialog.show();
                                // Set before prepareExport runs. If the template is still
                                // downloading, prepareExport only restarts loadTemplate when
                                // retryNeeded is set. Otherwise the later ready message calls
                                // prepareExport again, and that call goes through.
                                exportPending = true;
                                prepareExport();
                            } else {
                                postMessage(handler, 0, getResources().getString(R.string.network_error));
                            }
                        } else {
                            // Example: with three assets and two picks, this toast appears and
                            // nothing else happens.
                            postMessage(handler, 0, getResources().getString(R.string.files_choose_fail));
                        }
                        break;
                }
                return true;
            }
        });

        // 进度对话框
        progressDialog = new LoadingDialog(this,
                R.style.CustomDialog, getResources().getString(R.string.load_process));
        progressDialog.setOnLoadingCancelListener(new LoadingDialog.OnLoadingCancelListener() {
            @Override
            public void onCancelled() {
                // Cancelling drops the export request and clears downloadId so onPause and
                // onResume stop touching the download; the next export starts it again.
                progressDialog.dismiss();
                downloadId = -1;
                exportPending = false;
                // retryNeeded makes the next Next tap call loadTemplate again, since no download
                // stays registered.
                retryNeeded = true;
                g.a();
            }
        });

        // 初始化参数
        template = (TemplateBean) getIntent().getSerializableExtra("templateBean");
        selectedFolder = getResources().getString(R.string.files_all);
        // allFolderName keeps the same string so that setupContent can put that folder first and
        // skip its duplicate key.
        allFolderName = getResources().getString(R.string.files_all);

        // 初始化时清除缓存对象
        FileUtils2.deleteRecursively(new File(getExternalCacheDir().getAbsolutePath() + "/cache"));
    }

    /**
     * 下载模板配置文件
     */
    private void loadTemplate() {
        if (template != null) {
            // The password comes from the template's id and short code and is passed on to the
            // unzip.
            String password = AppUtils.mixString(template.getId(), template.getShortCode());
            String epUrl = template.getEpUrl();
            if (epUrl != null) {
                // downloadTemplate takes the template name from between the URL's last slash and
                // its first ".zip", so epUrl must contain ".zip" after that slash. For example, a
                // URL ending in /demo.zip gives demo, saved as demo.zip in the cache folder. On
                // later calls that archive is unzipped without any network access.
                downloadTemplate(this, epUrl, password, handler);
            } else {
                // 模板地址为空时提示失败
                postMessage(handler, 0,
                        getResources().getString(R.string.files_template_fail));
            }
        } else {
            postMessage(handler, 0,
                    getResources().getString(R.string.files_template_fail));
        }
    }

    /**
     * 显示下载配置文件失败提示框
     */
    private void confirmDownload() {
        // The loading dialog is closed first so it does not stay up while the failure prompt is
        // shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SelectDialog dialog = new SelectDialog(FilesActivity.this);
        dialog.setOnSelectActionListener(new SelectDialog.OnSelectActionListener() {
            @Override
            public void onCancel() {
                // Dismissing the prompt drops a pending export, and retryNeeded lets the next Next
                // tap try again.
                exportPending = false;
                retryNeeded = true;
            }

            @Override
            public void onRetry() {
                if (AppUtils.isNetworkAvailable(FilesActivity.this)) {
                    // The loading dialog is shown again only if the user had already tapped Next.
                    // Otherwise the retry downloads without it.
                    if (exportPending) {
                        ThreadUtils.postToUi(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.show();
                            }
                        });
                    }
                    // loadTemplate reuses the archive if an earlier download did finish. Otherwise
                    // it starts a new download.
                    loadTemplate();
                } else {
                    // With no network, a retry is handled like a dismissal, plus a toast.
                    exportPending = false;
                    retryNeeded = true;
                    postMessage(handler, 0, getResources().getString(R.string.network_error));
                }
            }
        });
        // No dialog is shown once the Activity is finishing, since the failure can arrive after
        // the user has left.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 设置内容
     */
    @SuppressLint("SetTextI18n")
    private void setupContent() {
        // Read once here, so neither the count text nor the pick cap follows later changes to the
        // list.
        videoCount = AppConfig.replaceableAssets.size();
        videoCountText.setText(" " + videoCount + " ");

        selectedList.setLayoutManager(new LinearLayoutManager(FilesActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // The strip gets one slot per replaceable asset. Slot positions are the keys used in
        // AppConfig.selectedMedia.
        selectedAdapter = new FileListAdapter(FilesActivity.this, AppConfig.replaceableAssets);
        selectedList.setAdapter(selectedAdapter);
        selectedAdapter.setOnFileClickListener(this);

        // 在子线程中扫描图片
        ThreadUtils.executeOnPool(new Runnable() {
            @Override
            public void run() {
                // 先清空集合，防止重复数据
                AppConfig.folderMedia.clear();
                folderNames.clear();
                // 扫描图片并分类
                AppUtils.scanImages(MyApplication.appContext, AppConfig.folderMedia);
                // 调整列表顺序
                folderNames.add(allFolderName);
                // Map iteration order decides how the remaining folders follow the files_all
                // entry.
                for (Map.Entry<String, List<MediaBean>> item :
                        AppConfig.folderMedia.entrySet()) {
                    // The files_all key is skipped here because it was already added first.
                    if (!item.getKey().equals(allFolderName)) {
                        folderNames.add(item.getKey());
                    }
                }
                // The spinner and grid are touched only on the UI thread, so the results are
                // posted back.
                ThreadUtils.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // 关联图片文件夹Spinner
                        spinner.a(folderNames);
                        spinner.setTextColor(getResources().getColor(R.color.white));

                        // 初始化当前图片集合
                        List<MediaBean> items = AppConfig.folderMedia.get(selectedFolder);
                        currentMedia.clear();
                        if (items != null) {
                            currentMedia.addAll(items);
                        }
                        // 根据当前集合实例化数据适配器
                        if (currentMedia != null) {
                            // Example: a 1080 px wide display gives (1080 − 48) / 3 = 344 px per
                            // cell. 48 is four times the 12 px spacing passed below.
                            int itemWidth = (getWindowManager().getDefaultDisplay().getWidth() - 48) / 3;
                            gridAdapter = new MediaGridAdapter(FilesActivity.this, currentMedia, itemWidth);
                            gridAdapter.setOnItemClickListener(FilesActivity.this);
                            thumbnailGrid.setLayoutManager(new GridLayoutManager(FilesActivity.this, 3));
                            // A null animator turns off item animations, so full-list refreshes do
                            // not animate.
                            thumbnailGrid.setItemAnimator(null);
                            thumbnailGrid.addItemDecoration(new GridSpacingItemDecoration(3, // 列数
                                    12, // 图片间距
                                    true));
                            thumbnailGrid.setAdapter(gridAdapter);
                        }
                    }
                });
            }
        });
    }

    /**
     * 准备导出
     */
    private void prepareExport() {
        // 模板已下载且处于导出状态时处理图片并跳转
        if (downloadDone && exportPending) {
            // Checked again because picks can be removed after Next. With too few picks the export
            // waits, and a loading dialog shown by Next stays open.
            if (AppConfig.selectedMedia.size() < AppConfig.replaceableAssets.size()) {
                return;
            }
            ThreadUtils.postToBackground(new Runnable() {
                @Override
                public void run() {
                    // Slots 0 to n−1 must all be present. onItemClick always fills the lowest free
                    // key and caps the count, so a size of at least n means keys 0 to n−1. Each
                    // pick is then replaced in the map by its cropped file in AppConfig.workDir,
                    // so later readers of the map get the crop.
                    for (int i = 0; i < AppConfig.replaceableAssets.size(); i++) {
                        VideoBean video = AppConfig.replaceableAssets.get(i);
                        // 获取文件名
                        String slotFileName = video.getLottiePath();
                        // 选中文件
                        File file = AppUtils.uriToFile(AppConfig.selectedMedia.get(i).getUri(), AppConfig.selectedMedia.get(i).getFilePath(),
                                getApplicationContext());
                        // 裁剪成对应尺寸
                        int degree = ImageUtils.getRotation(file.getPath());
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        // Rotation comes first, so the crop below works on the rotated image's
                        // width and height.
                        bitmap = ImageUtils.rotateBitmap(bitmap, degree, true);
                        // extractThumbnail scales until both target sides are covered, then crops
                        // from the centre. Example: a 4000×3000 picture for a 720×1280 slot is
                        // scaled by max(720/4000, 1280/3000) ≈ 0.427 to about 1707×1280, then cut
                        // to its middle 720 columns.
                        Bitmap croppedBitmap = ThumbnailUtils.extractThumbnail(
                                bitmap, video.getLottieWidth(), video.getLottieHeight());
                        // 保存到输出目录
                        FileUtils2.saveBitmap(croppedBitmap, AppConfig.workDir, slotFileName);
                        // 回收Bitmap，避免占用内存
                        bitmap.recycle();
                        croppedBitmap.recycle();
                        // 更新媒体对象
                        AppConfig.selectedMedia.put(i, new MediaBean(null, Uri.fromFile(
                                new File(AppConfig.workDir + "/" + slotFileName)),
                                AppConfig.workDir + "/" + slotFileName));
                    }
                    // 切换到下一界面
                    ThreadUtils.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            // This Activity is not finished before MergeActivity starts.
                            progressDialog.dismiss();
                            Intent intent = new Intent(
                                    FilesActivity.this, MergeActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            });

        } else {
            // Without a downloaded template, a retry is only started if an earlier failure was
            // dismissed or the download was cancelled. Otherwise the download that is already
            // running is left to finish.
            if (retryNeeded) {
                loadTemplate();
            }
        }
    }

    @Override
    public void onItemClick(MediaGridAdapter.MediaViewHolder holder, int position) {
        if (clickEnabled) {
            if (AppConfig.selectedMedia.size() < videoCount) {
                clickEnabled = false;
                holder.signView.setVisibility(View.VISIBLE);
                MediaBean item = currentMedia.get(position);
                Uri uri = item.getUri();
                // Example: with keys {0, 2} taken, the loop stops at 1, so a freed slot is
                // refilled before later ones. There is no duplicate check, so one picture can fill
                // several slots.
                int index = 0;
                // 查找第一个未占用的位置
                while (AppConfig.selectedMedia.containsKey(index)) {
                    index++;
                }
                // 加入已选图片列表
                AppConfig.selectedMedia.put(index, item);
                selectedList.scrollToPosition(index);
                selectedAdapter.setItemImage(index, uri);
                clickEnabled = true;
            } else {
                postMessage(handler, 0, getResources().getString(R.string.files_click_finish));
            }
        }
    }

    @Override
    public void onFileClick(RecyclerView.ViewHolder holder, int position) {
        // position in the strip is the slot key. The grid is refreshed only when no other slot
        // still holds the same picture. With one picture in slots 0 and 2, removing slot 0 leaves
        // the grid unrefreshed.
        MediaBean removed = AppConfig.selectedMedia.get(position);
        AppConfig.selectedMedia.remove(position);
        // 已选集合中不再包含该图片时刷新图片列表
        if (!AppConfig.selectedMedia.containsValue(removed)) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 发送消息
     * @param handler handler
     * @param what message.what
     * @param content message.obj
     */
    private void postMessage(Handler handler, int what, String content) {
        // Null content sends an empty message, which only suits what 1. What 0 must carry text
        // because the handler calls toString on it.
        if (content != null) {
            Message message = new Message();
            message.what = what;
            message.obj = content;
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * 下载模板
     * @param context context
     * @param downloadUrl downloadUrl
     * @param password password
     * @param handler handler
     */
    public void downloadTemplate(Context context, String downloadUrl, String password, Handler handler) {
        // 模板名称
        String templateName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,
                downloadUrl.indexOf(".zip"));
        // 缓存目录
        String cacheDir = FileUtils2.getDirPath(context, 5);
        // 模板目录
        String templateDir = cacheDir + templateName;
        // 判断是需要下载还是直接解压
        if (new File(templateDir + ".zip").exists()) {
            // 模板存在则直接解压
            AppUtils.unzipFile(templateDir + ".zip", templateDir, password, handler);
        } else {
            // 若网络正常，则进行下载，否则发送下载失败消息
            if (AppUtils.isNetworkAvailable(context)) {
                // 下载
                a_2 downloadRequest = g.a(downloadUrl, cacheDir, templateName + ".zip").a();
                // 下载进度监听
                downloadRequest.a(new e_2() {
                    @Override
                    public void a(j progress) {}
                });
                // 下载状态监听
                downloadId = downloadRequest.a(new DownloadCallback(this, cacheDir, templateName, password, handler));
            } else {
                // 发送下载失败消息
                Message message = new Message();
                // Without network this reports the same failure code that DownloadCallback sends
                // on error, which leads to the retry prompt.
                message.what = 48;
                message.arg1 = 1;
                handler.sendMessage(message);
            }
        }
    }

}
