/*
 * Static helpers for formatting, device and network checks, a gallery scan into grouped lists,
 * uri-to-file copying, analytics logging and loading a template package. The package path runs
 * unzipFile, then UnzipCallback.onFinish, UnzipFinishRunnable, loadConfig and parseConfig, and
 * ends with message 0x30 on the caller's Handler. Much of the work writes shared static state in
 * AppConfig (resourceDir, cpiResources, replaceableAssets, selectedMedia, mediaByPath, template
 * size and duration). So resourceDir must be set before loadConfig, and clearAssetLists is what
 * empties the lists that parseConfig and applyTemplate only append to.
 */
package app.support;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.beautiful.m559.t0vestudio.R;
import com.daasuu.epf.bean.MediaBean;
import com.daasuu.epf.bean.TemplateBean;
import com.daasuu.epf.bean.VideoBean;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.obvevex.model.mini.activity.MainActivity;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;

import app.concurrent.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * True for null, the empty string and the literal text "null"; whitespace such as " " does not
     * count as blank.
     */
    public static boolean isBlank(String what){
        return what==null || what==""|| what.equals("") || what.equals("null");
    }

    /**
     * Counts of 10000 and over become tenths of ten-thousands with "w", and 1000 to 9999 become
     * tenths of thousands with "k", truncated rather than rounded. For example, 12345 gives
     * 1.2345, which is cut to 1.2 and returned as "1.2w"; 1999 gives "1.9k"; 999 stays "999".
     * Negative counts fail both tests and come back as plain digits.
     */
    public static String formatCount(int apiCount){
        String count = String.valueOf(apiCount);
        if(apiCount/10000 >= 1){
            count = String.valueOf(roundDouble(apiCount/10000.0,1, BigDecimal.ROUND_DOWN)) + "w";
        }else if(apiCount/1000 >= 1){
            count = String.valueOf(roundDouble(apiCount/1000.0,1, BigDecimal.ROUND_DOWN)) + "k";
        }
        return count;
    }

    public static double roundDouble(double d, int scale, int roundingMode) {
        // valueOf takes the double's shortest decimal form, so ROUND_DOWN keeps 1.2 as 1.2.
        BigDecimal bd = BigDecimal.valueOf(d);
        // ROUND_DOWN truncates toward zero, so 1.29 at scale 1 becomes 1.2 and -1.29 becomes -1.2;
        // any other mode passed in is applied as given.
        bd = bd.setScale(scale, roundingMode);
        return bd.doubleValue();
    }

    /**
     * Walks every installed package and compares names exactly. A null packageName throws
     * NullPointerException as soon as there is a package to compare.
     */
    public static boolean isPackageInstalled(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (packageName.equals(pn)) {
                return  true;
            }
        }
        return false;
    }

    public static boolean isTopActivity(String activityClassName, Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is read, and the match is a substring test on the full class name,
        // so "MainActivity" matches "com.x.MainActivity".
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String activityName = cn.getClassName();
        return activityName.contains(activityClassName);
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context, or no active network, gives false; otherwise the active network's own
        // availability flag decides.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
            return false;
        }
        return false;
    }

    public static String getCacheDirPath(Context context) {
        String diskCachePath;
        // The external cache is used only while external storage is mounted; otherwise the
        // internal cache dir is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            diskCachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            diskCachePath = context.getCacheDir().getAbsolutePath();
        }
        return diskCachePath;
    }

    /**
     * Receives the zip library's result for unzipFile. It carries the destination dir and Handler
     * so the later config load reports to the same Handler. Start and progress events are ignored.
     */
    static final class UnzipCallback implements IZipCallback {
        final String destDir;
        final Handler handler;

        UnzipCallback(String destDir,Handler handler) {
            this.destDir = destDir;
            this.handler = handler;
        }
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish(boolean success) {

            // Config loading starts 5 s after a successful unzip, on a background thread; a failed
            // one is reported to the handler as 0x30 with arg1 1.
            if (success) {
                ThreadUtils.postDelayedToBackground(new AppUtils.UnzipCallback.UnzipFinishRunnable(this), 5000);
            } else {
                handler.sendMessage(handler.obtainMessage(0x30, 1, 0));
            }

        }

        @Override
        public void onProgress(int percentDone) {
        }

        class UnzipFinishRunnable implements Runnable {


            final UnzipCallback callback;

            UnzipFinishRunnable(UnzipCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // resourceDir must be set before loadConfig, because a parsed config copies from
                // resourceDir + cpiResources. The trailing slash lets those paths be joined by
                // plain concatenation.
                AppConfig.resourceDir = callback.destDir+"/";
                loadConfig(callback.destDir,callback.handler,10);
            }

        }
    }

    /**
     * Adds each JPEG, PNG or WebP image from external storage, newest first, to two lists in the
     * given map: the one under the localized "all" key and the one named after its parent folder.
     * It also records each image in AppConfig.mediaByPath by path. Rows whose file is missing, or
     * is 50000 bytes or less, are left out. Lists are only appended to, so scanning twice into the
     * same map lists each image twice. Any exception ends the scan silently, keeping what was
     * added so far.
     */
    public static void scanImages(Context context, HashMap<String, List<MediaBean>> mediaBeanHashMap){
        String allGroupKey = context.getResources().getString(R.string.files_all);
        ContentResolver mContentResolver = context.getContentResolver();
        try (Cursor mCursor = mContentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media.MIME_TYPE + "= ?"
                        + " or " + MediaStore.Images.Media.MIME_TYPE + "= ?"
                        + " or " + MediaStore.Images.Media.MIME_TYPE + "= ?"
                , new String[]{"image/jpeg", "image/png", "image/webp"}
                , MediaStore.Images.Media.DATE_ADDED
                + " DESC")) {
            if (mCursor == null) return;
            while (mCursor.moveToNext()) {
                // The DATA path can be null on newer platforms; such a row is skipped.
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path == null) continue;
                File fImg = new File(path);
                if (!fImg.exists()) continue;
                String name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                if ( size <= 50000) continue;
                long id = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                MediaBean mediaVirker = new MediaBean(name, uri,path);

                // A key that is present but holds a null list drops the image from that group
                // instead of creating a new list.
                if(mediaBeanHashMap.containsKey(allGroupKey)){
                    List<MediaBean> mediaBeans = mediaBeanHashMap.get(allGroupKey);
                    if(mediaBeans!=null){
                        mediaBeans.add(mediaVirker);
                        mediaBeanHashMap.put(allGroupKey,mediaBeans);
                    }

                }else {
                    List<MediaBean> mediaBeans = new ArrayList<>();
                    mediaBeans.add(mediaVirker);
                    mediaBeanHashMap.put(allGroupKey,mediaBeans);
                }

                // The group name is the second-to-last path segment, so
                // /storage/emulated/0/DCIM/Camera/a.jpg is grouped under "Camera".
                String[] s = path.split("/");
                String s1 = s[s.length-2];
                if(mediaBeanHashMap.containsKey(s1)){
                    List<MediaBean> mediaBeans = mediaBeanHashMap.get(s1);
                    if(mediaBeans!=null){
                        mediaBeans.add(mediaVirker);
                        mediaBeanHashMap.put(s1,mediaBeans);
                    }

                }else {
                    List<MediaBean> mediaBeans = new ArrayList<>();
                    mediaBeans.add(mediaVirker);
                    mediaBeanHashMap.put(s1,mediaBeans);
                }
                // If the same path is seen again, the newer bean replaces the earlier one here,
                // while the group lists keep both.
                AppConfig.mediaByPath.put(path,mediaVirker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the user's selection and the replaceable-asset list that parseConfig and
     * applyTemplate add to.
     */
    public static void clearAssetLists() {
        AppConfig.selectedMedia.clear();
        AppConfig.replaceableAssets.clear();
    }

    // On Android 10+ a content:// uri is copied into the external cache dir and that copy is returned
    public static File uriToFile(Uri uri, String defaultPath, Context context) {
        File file = new File(defaultPath);
        if (uri == null) {
            return file;
        }
        // Below Android 10, and for any scheme other than file or content, the default-path file
        // is returned untouched.
        if (Build.VERSION.SDK_INT >= 29) {
            if (uri.getScheme().equals("file")) {
                file = new File(uri.getPath());
            } else if (uri.getScheme().equals("content")) {
                ContentResolver contentResolver = context.getContentResolver();
                // The name is a numeric sum, not two joined digit strings: the millisecond clock
                // plus a value from 1000 to 2000. A clock of 5000 and a random of 0.25 give
                // "6250", then a dot and the extension for the uri's MIME type.
                String fileName = System.currentTimeMillis() + Math.round((Math.random() + 1.0) * 1000.0) + "."
                        + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
                try {
                    // Copies go to a "cache" subfolder of the external cache dir, which is created
                    // on first use.
                    File cacheDir = new File(context.getExternalCacheDir().getAbsolutePath() + "/cache");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    File cacheFile = new File(cacheDir, fileName);
                    // On an IOException the default file is returned; the streams are closed, and
                    // a partly written copy stays until FilesActivity next clears the cache.
                    try (InputStream is = contentResolver.openInputStream(uri);
                         FileOutputStream fos = new FileOutputStream(cacheFile)) {
                        FileUtils.copy(is, fos);
                        file = cacheFile;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Copies every entry into a Bundle as a string, then hands the event to
     * MyApplication.analytics under eventName.
     */
    public static void logEvent(HashMap<String, String> params, String eventName) {
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            bundle.putString(key, params.get(key));
        }

        MyApplication.analytics.logEvent(eventName, bundle);
    }

    /**
     * The cast truncates: 10 dp at a density of 2.75 is 27.5 px and is returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    static void loadConfig(String destDir, Handler  handler, int retries){

        // The config may not be readable right after unzip, so an empty read retries every 500 ms,
        // as many times as retries says.
        String config = FileUtils2.readTextFile(destDir,"config.v1.json");

        // With the 10 retries given by UnzipFinishRunnable, an empty config is read 11 times over
        // about 5 s. The final empty string then fails to parse and is reported as arg1 1.
        if(config.equals("") && retries > 0){
            ThreadUtils.postDelayedToBackground(new Runnable() {
                @Override
                public void run() {
                    loadConfig(destDir,handler,retries - 1);
                }
            },500);
        }else {
            boolean parsed = parseConfig(config,false);
            // The folder named by cpiResources is copied into workDir only after a successful
            // parse, so a failed config makes no copy.
            if (parsed) FileUtils2.copyDirectory(AppConfig.resourceDir+AppConfig.cpiResources,AppConfig.workDir, false);

            Message msg = new Message();
            // 0x30 with arg1 0 tells the handler that the config is ready, and arg1 1 that it is
            // missing or unreadable; a handler that was never given throws here.
            msg.what = 0x30;
            msg.arg1 = parsed ? 0 : 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * False when the config, or with loadAssets its assets.json, is not the JSON expected.
     */
    public static boolean parseConfig(String cpiConfig, boolean loadAssets) {
        try {
            JSONObject jsonObj = new JSONObject(cpiConfig);
            // Throws JSONException if "compatibles" or "cpiResources" is missing; cpiResources then
            // keeps its previous value.
            AppConfig.cpiResources = jsonObj.getJSONObject("compatibles").getString("cpiResources");

            // loadConfig passes false, so there only cpiResources is set. With true, assets.json
            // is read from the folder that value names, so resourceDir must already point at the
            // unzipped package.
            if(loadAssets) {
                String assetsJson = FileUtils2.readTextFile(AppConfig.resourceDir+AppConfig.cpiResources, "assets.json");
                JSONObject assetsObj = new JSONObject(assetsJson);

                JSONArray assetArrays = assetsObj.getJSONArray("assets");
                for (int i = 0; i < assetArrays.length(); i++) {
                    JSONObject asset = assetArrays.getJSONObject(i);

                    // String.valueOf lets a JSON 1, "1", true or "true" all count as replaceable,
                    // while values such as 0 or false are skipped. A missing "replaceable", "p",
                    // "w" or "h" throws and returns false, yet beans added for earlier assets stay
                    // in the list.
                    String replaceable = String.valueOf(asset.get("replaceable"));
                    if(replaceable.equals("1")||replaceable.equals("true")) {
                        VideoBean bean = new VideoBean();
                        bean.setLottiePath(asset.getString("p"));
                        bean.setLottieWidth(asset.getInt("w"));
                        bean.setLottieHeight(asset.getInt("h"));
                        AppConfig.replaceableAssets.add(bean);
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the package load by passing cpiPkgPwd to ZipManager along with an UnzipCallback. The
     * outcome reaches handler as message 0x30, either from a failed unzip or from loadConfig.
     */
    public static void unzipFile(String cpiPkgPath,String cpiDestPath,String cpiPkgPwd,Handler handler) {
        ZipManager.unzip(cpiPkgPath, cpiDestPath, cpiPkgPwd, new UnzipCallback(cpiDestPath,handler));
    }



    /**
     * Copies the template's duration and size into AppConfig and appends a VideoBean for each
     * replaceable holder, using the same "1"/"true" test as parseConfig. A resolution of
     * "1080x1920" sets width 1080 and height 1920. One without an "x" keeps the previous size, and
     * non-numeric parts throw NumberFormatException.
     */
    public static void applyTemplate(TemplateBean virkerTemplate) {
        AppConfig.templateDuration = virkerTemplate.getDuration();
        String resolution = virkerTemplate.getVirkerResolution();
        String[] res = resolution.split("x");
        if(res.length>1) {
            AppConfig.templateWidth = Integer.parseInt(res[0]);
            AppConfig.templateHeight = Integer.parseInt(res[1]);
        }
        List<VideoBean> p = virkerTemplate.getFastHolder();
        for (int i=0; i < p.size() ;i++){
            VideoBean holder = p.get(i);
            String replaceable = String.valueOf(holder.getReplaceable());
            if(replaceable.equals("1")||replaceable.equals("true")) {
                VideoBean bean = new VideoBean();
                bean.setLottiePath(holder.getP());
                bean.setLottieWidth(holder.getW());
                bean.setLottieHeight(holder.getH());
                AppConfig.replaceableAssets.add(bean);
            }
        }
    }

    public static String mixString(String customerId, String token) {
        // The combined string is customerId, then token, then TemplateBean.countDigits of
        // MainActivity.md5(token). The result has the same length; with a length of 5, 'a' (97)
        // becomes 'd' (100).
        String str2_ = customerId +token+ TemplateBean.countDigits(MainActivity.md5(token));
        StringBuilder str2 = new StringBuilder();
        // XOR every char with the total length of the combined string
        for (int i = 0; i < str2_.length(); i++) {
            int mixed = str2_.charAt(i) ^ str2_.length();
            str2.append((char) mixed);
        }
        return str2.toString();
    }

}
