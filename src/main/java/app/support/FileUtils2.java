/*
 * Helpers for the app's file work: numbered working folders under external storage, reading a file
 * as UTF-8 text, copying and clearing folder trees, and saving bitmaps. Reading and folder copying
 * both stream through copy with an 8192-byte buffer. clearDirectory and deleteRecursively call
 * each other to walk a tree depth first. Failures are not thrown: reads return "", while copies
 * and saves print the stack trace and carry on.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils2 {

    /**
     * The numbered working folder n (4: editing work, 5: template downloads, 7: rendered videos)
     * under the app's external files folder, created when missing, ending in "/".
     */
    public static String getDirPath(Context context, int n) {
        File dir = new File(context.getExternalFilesDir(null), String.valueOf(n));
        // mkdirs returns false when the folder already exists, so its result is not checked and
        // the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The text of dir/name, or "" when it can't be read.
     */
    public static String readTextFile(String dir, String name) {
        return readFile(new File(dir, name));
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8. A missing or unreadable file
     * yields "" rather than an exception, so callers can't tell an empty file from a failed read.
     */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Copies until end of stream and closes neither stream, so the caller's try-with-resources
     * owns both.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Copies the contents of srcDir into destDir; existing files are replaced only when overwrite
     * is set.
     */
    public static void copyDirectory(String srcDir, String destDir, boolean overwrite) {
        File[] files = new File(srcDir).listFiles();
        // listFiles gives null when srcDir is missing or is not a folder; then nothing is copied
        // and destDir is not created.
        if (files == null) {
            return;
        }
        new File(destDir).mkdirs();
        for (File file : files) {
            File dest = new File(destDir, file.getName());
            if (file.isDirectory()) {
                // Subfolders recurse with the same overwrite flag, so a nested file that already
                // exists is kept too when overwrite is false.
                copyDirectory(file.getPath(), dest.getPath(), overwrite);
            } else if (overwrite || !dest.exists()) {
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
                    copy(in, out);
                } catch (IOException e) {
                    // A failed file is only logged, and the loop goes on with the remaining
                    // entries.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the folder's contents and keeps the folder.
     */
    public static void clearDirectory(File dir) {
        // listFiles is null for a plain file, so clearing one does nothing; that lets
        // deleteRecursively call this on any entry before deleting it.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    public static void deleteRecursively(File file) {
        // Children go first because File.delete fails on a folder that still has entries.
        clearDirectory(file);
        file.delete();
    }

    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        new File(dir).mkdirs();
        // The format follows the name's extension, whatever its case: "photo.PNG" gives PNG, while
        // "a.jpg" or "a.webp" gives JPEG.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
