package app.support;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    /**
     * Copies the asset into dir unless a file of that name is already there; true when the file
     * is there afterwards.
     */
    public static boolean copyAssetIfMissing(Context context, String dir, String name) {
        File file = new File(dir, name);
        // An existing file is kept as it is, whatever its contents.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
                FileUtils2.copy(in, out);
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file is removed, so the next call copies again.
                file.delete();
            }
        }
        return file.exists();
    }
}
