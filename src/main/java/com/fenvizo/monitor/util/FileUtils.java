package com.fenvizo.monitor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.model.LoginModel;
import com.drasalor.R;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for paths, file operations and snapshot images kept under the Monitor directory
 * on external storage.
 */
public class FileUtils {

    private static final String DIR_EXT_MAIN = "Monitor";
    private static final String DIR_SNAPSHOT = "SNAPSHOT";
    private static final String IMAGE = "IMAGE";
    private static final String TAG = "FileUtils";

    /**
     * 删除文件, 结果总是返回false.
     */
    public static boolean removeFile(String FilePath) {
        boolean be = false;
        File fileDelete = new File(FilePath);
        if (fileDelete.exists()) {
            fileDelete.delete();
        }
        return be;
    }

    public static boolean fileExist(String path) {
        File fi = new File(path);
        return fi.exists();
    }

    /**
     * Any file already at newpath is deleted first so the rename can take its place. Returns false
     * when oldPath does not exist or renameTo fails.
     */
    public static synchronized boolean reName(String oldPath, String newpath) {
        boolean renamed = false;
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            File newfile = new File(newpath);
            if (newfile.exists()) {
                newfile.delete();
            }
            renamed = oldFile.renameTo(newfile);
        }
        return renamed;

    }

    public static synchronized void openFile(Context context, String filename) {
        File file = new File(filename);
        String type = getMIMEType(file);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // the bare kinds getMIMEType gives ("IMAGE", "audio", "video", "*") become "image/*" and so on
        intent.setDataAndType(Uri.fromFile(file), type.indexOf('/') < 0 ? type.toLowerCase() + "/*" : type);
        context.startActivity(intent);
    }

    /**
     * Classifies by the text after the last dot, lowercased, e.g. "a.JPG" gives "IMAGE". A name
     * without a dot is tested whole, so "readme" gives "*".
     */
    public static String getMIMEType(File f) {
        String type = null;
        String fName = f.getName();
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
                || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
                || end.equals("bmp")) {
            // Must stay equal to the IMAGE constant, which getFileName() compares against to pick
            // snapshot images.
            type = "IMAGE";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        return type;
    }

    /**
     * getFilePath.(文件路径).<br/>
     *
     * @param fileFullName 文件详细路径
     * @return fileFullName 文件路径, 以/分隔
     */
    public static final String getFilePath(String fileFullName) {
        // Keeps the trailing slash: "a/b/c.png" gives "a/b/". A name without '/' gives "".
        return fileFullName.substring(0, fileFullName.lastIndexOf('/') + 1);
    }

    /**
     * getFileExe.(文件扩展名).<br/>
     *
     * @param fileName 文件全名
     * @return 返回文件扩展名, 没有返回null
     */
    public static final String getFileExe(String fileName) {
        int exeSplit = fileName.lastIndexOf('.');
        // "x.tar.gz" gives "gz", and "name." gives "" rather than null.
        return exeSplit == -1 ? null : fileName.substring(exeSplit + 1);
    }

    /**
     * getFileName.(文件名字).<br/>
     *
     * @param fileFullName 文件详细路径
     * @return fileFullName 文件名,带扩展名
     */
    public static final String getFileName(String fileFullName) {
        // A name without '/' is returned unchanged.
        return fileFullName.substring(fileFullName.lastIndexOf('/') + 1);
    }


    /**
     * 保存截图
     *
     * @param iconName    截图文件名
     * @param bitmapImage 截图的bitmap对象
     */
    public static boolean saveSnapshot(String iconName, Bitmap bitmapImage) {
        LogUtil.d("saveSnapshot" + iconName);
        boolean flag = false;
        // An empty name or null bitmap returns false without touching the disk.
        if (!StringUtils.isEmpty(iconName) && (bitmapImage != null)) {
            File snapshotImageFile = new File(getSnapshotDir(),
                    iconName);
            flag = saveImage(snapshotImageFile, bitmapImage);
        }
        return flag;
    }

    /**
     * SD 卡下的 Monitor 目录.
     *
     * @return the monitor dir
     */
    public static File getMonitorDir() {
        return getDir(getSDcardDir(), DIR_EXT_MAIN);
    }

    /**
     * 获取目录, 不存在则创建.
     *
     * @param parent
     * @param dirName
     * @return
     */
    public static File getDir(File parent, String dirName) {
        File dir = null;
        // Returns null for a null parent or empty name. The mkdirs result is not checked, so the
        // returned directory may not exist.
        if ((parent != null) && (dirName != null) && (dirName.length() != 0)) {
            dir = new File(parent, dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * 获取截屏的目录.
     *
     * @return the Snapshot dir
     */
    public static File getSnapshotDir() {
        File dir = getDir(getMonitorDir(), DIR_SNAPSHOT);
        // Snapshots go under Monitor/SNAPSHOT/<user name>. getDir returns null when the user name
        // is null or empty.
        dir = getDir(dir, LoginModel.getInstance().getUserName());
        return dir;
    }

    /**
     * 获取截屏目录下所有图片文件的路径
     *
     * @return filelist 图片文件路径的list, 没有则返回null
     */
    public static List<String> getFileName() {
        File f = getSnapshotDir();
        File[] fileArray = f == null ? null : f.listFiles();
        List<String> filelist = null;
        // listFiles gives null for a missing or unreadable directory. Both that and an empty
        // result end as null, never an empty list.
        if (fileArray != null && (fileArray.length != 0)) {
            filelist = new ArrayList<String>();
            for (File file : fileArray) {
                // Only the file extension decides what counts as an image; contents are not
                // checked.
                if (file.isFile() && (FileUtils.getMIMEType(file).equals(IMAGE))) {
                    filelist.add(file.getAbsolutePath());
                }
            }
            if (filelist.isEmpty()) {
                filelist = null;
            }
            return filelist;
        }
        return null;
    }

    /**
     * 删除文件.
     *
     * @param path 路径
     * @return true 成功， false 失败
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        return file.delete();
    }


    /**
     * 保存图片.
     *
     * @param imgFile 图片文件
     * @param bitmap  if bitmap is null, do nothing
     */
    public static boolean saveImage(File imgFile, Bitmap bitmap) {
        boolean flag = false;
        // For a path on external storage that is not mounted, shows a tip toast and returns false
        // without writing. Otherwise the image is always saved as PNG.
        if (isExternalFile(imgFile) && !hasSDcard()) {
            Toast.makeText(AppEngine.getInstance().getContext(),
                    R.string.sdcarktip, Toast.LENGTH_SHORT).show();
        } else {
            flag = saveImage(imgFile, bitmap, Bitmap.CompressFormat.PNG);
        }
        return flag;
    }

    /**
     * Opens a {@link FileInputStream} for the specified file, providing better
     * error messages than simply calling <code>new FileInputStream(file)</code>
     * .
     * <p/>
     * At the end of the method either the stream will be successfully opened,
     * or an exception will have been thrown.
     * <p/>
     * An exception is thrown if the file does not exist. An exception is thrown
     * if the file object exists but is a directory. An exception is thrown if
     * the file exists but cannot be read.
     *
     * @param file the file to open for input, must not be <code>null</code>
     * @return a new {@link FileInputStream} for the specified file
     * @throws java.io.FileNotFoundException if the file does not exist
     * @throws java.io.IOException           if the file object is a directory or cannot be
     *                                       read
     */
    public static FileInputStream openInputStream(File file) throws IOException {
        // Checks run in order: missing file, then directory, then unreadable. So a missing path
        // always gives FileNotFoundException.
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (file.canRead() == false) {
                throw new IOException("File '" + file + "' cannot be read");
            }
        } else {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        return new FileInputStream(file);
    }

    public static boolean saveImage(File targetFile, Bitmap bitmap, Bitmap.CompressFormat format) {
        boolean success = true;
        if (targetFile != null && bitmap != null && !bitmap.isRecycled()) {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            OutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(targetFile));
                // 100 is the highest quality value compress accepts.
                success = bitmap.compress(format, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } catch (OutOfMemoryError os) {
                os.printStackTrace();
                success = false;
            } finally {
                // Runs on success and failure alike, so the stream is closed even when compress or
                // flush throws.
                closeQuietly(out);
            }
        }
        return success;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if it is save in SDcard.
     *
     * @param imageFile the image file
     * @return true: if it is save in SDcard, otherwise false;
     */
    public static boolean isExternalFile(File imageFile) {
        // This is a substring test, not a prefix test: a path containing the storage path anywhere
        // counts as external.
        return (imageFile != null) && imageFile.getAbsolutePath().contains(getSDcardDir().getAbsolutePath());
    }

    /**
     * 获得 SD 卡路径 File 对象.
     *
     * @return the SD card file
     */
    public static File getSDcardDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * SD 卡是否已挂载.
     *
     * @return has SD card
     */
    public static boolean hasSDcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. Read-only and every other state give false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

}
