package com.privofen.smartnetsync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.privofen.smartnetsync.core.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * File, storage, network, device, preference and text helpers shared by the whole app.
 */
public class FileUtils {

    public enum MemoryType {
        MEMORYTYPE_TOTAL,
        MEMORYTYPE_AVAILABLE
    }

    private static final String[] SUPPORTED_EXTENSIONS = {
            ".ncg", ".mp4", ".m4v", ".mp3", ".m4a", ".avi", ".wmv", ".mkv", ".3gp", ".flv", ".mov", ".wav", ".smi"
    };

    private static final int BUFFER_SIZE = 8192;
    private static final int TIMEOUT_MS = 5000;

    // ---------------------------------------------------------------- storage

    /**
     * Base directory for app data on the primary storage. From API 19 it is the app's own
     * folder there; before that it is "<storage>/Android/data" and the caller adds the package.
     */
    public static String internalRootDir(Context context) {
        if (19 <= Build.VERSION.SDK_INT) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            return dir.getAbsolutePath();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data";
    }

    /**
     * Base directory for app data on the removable SD card, "" when there is none. The card is the
     * second external files dir, else the path saved when a card was mounted
     * (PREF_KEY_MANUAL_EXTERNAL_SD).
     */
    public static String externalRootDir(Context context) {
        if (19 <= Build.VERSION.SDK_INT) {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null && dirs.length > 1 && dirs[1] != null) {
                return dirs[1].getAbsolutePath();
            }
        }
        String sdPath = getPreference(context, context.getString(R.string.PREF_KEY_MANUAL_EXTERNAL_SD), "");
        if (sdPath.equals("")) {
            return "";
        }
        if (19 <= Build.VERSION.SDK_INT) {
            return sdPath + "/Android/data/" + context.getPackageName() + "/files";
        }
        return sdPath + "/Android/data";
    }

    public static boolean isInternalSdAvailable(Context context) {
        return isWritableDir(internalRootDir(context));
    }

    public static boolean isExternalSdAvailable(Context context) {
        return isWritableDir(externalRootDir(context));
    }

    private static boolean isWritableDir(String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * Total or available bytes of the primary storage, 0 when it is missing.
     */
    public static long getInternalMemorySize(Context context, MemoryType type) {
        return getMemorySize(isInternalSdAvailable(context) ? internalRootDir(context) : "", type);
    }

    /**
     * Total or available bytes of the SD card, 0 when there is none.
     */
    public static long getExternalMemorySize(Context context, MemoryType type) {
        return getMemorySize(isExternalSdAvailable(context) ? externalRootDir(context) : "", type);
    }

    private static long getMemorySize(String path, MemoryType type) {
        if (path.equals("")) {
            return 0L;
        }
        File dir = new File(path);
        if (type == MemoryType.MEMORYTYPE_TOTAL) {
            return dir.getTotalSpace();
        }
        return dir.getUsableSpace();
    }

    /**
     * Human-readable size: bytes below 1 KB, else one decimal in KB, MB or GB.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    // ---------------------------------------------------------------- files and paths

    public static boolean fileExists(String path) {
        return path != null && !path.equals("") && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (!fileExists(path)) {
            return false;
        }
        return new File(path).delete();
    }

    /**
     * Copies src to dst, creating dst's folder. Returns false when anything fails.
     */
    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dstFile = new File(dst);
            if (dstFile.getParentFile() != null) {
                dstFile.getParentFile().mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dstFile);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Moves src to dst: a rename when both lie on one file system, else copy and delete.
     */
    public static boolean moveFile(String src, String dst) {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        if (!srcFile.exists()) {
            return false;
        }
        if (dstFile.getParentFile() != null) {
            dstFile.getParentFile().mkdirs();
        }
        if (srcFile.renameTo(dstFile)) {
            return true;
        }
        return copyFile(src, dst) && srcFile.delete();
    }

    /**
     * The path (or URL) without the extension of its last segment: "/a/b.mp4" gives "/a/b".
     */
    public static String getPathWithoutExtension(String path) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot <= slash + 1) {
            return path;
        }
        return path.substring(0, dot);
    }

    /**
     * Last segment of a path or URL, without any query: "http://h/a/b.mp4?x=1" gives "b.mp4".
     */
    public static String getFileName(String path) {
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static boolean isNcgFile(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".ncg");
    }

    public static boolean isSupportedFile(String path) {
        String lower = path.toLowerCase(Locale.US);
        for (String extension : SUPPORTED_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The plain files (not folders) directly in dir, sorted by name; empty when there are none.
     */
    public static ArrayList<File> listFilesIn(String dir) {
        ArrayList<File> result = new ArrayList<File>();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return result;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Full path of a file kept in the app's private files folder (enterprise logs).
     */
    public static String getFilePath(Context context, String name) {
        return context.getFilesDir().getAbsolutePath() + "/" + name;
    }

    /**
     * Text of the file at path. A folder has no text of its own: its name is its text (an
     * imported SD-card file's folder names its category).
     */
    public static String readFileText(String path) throws IOException {
        File file = new File(path);
        if (file.isDirectory()) {
            return file.getName();
        }
        InputStream in = new FileInputStream(file);
        try {
            return readText(in);
        } finally {
            closeQuietly(in);
        }
    }

    public static String readAssetText(Context context, String assetName) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            return readText(in);
        } finally {
            closeQuietly(in);
        }
    }

    // ---------------------------------------------------------------- images and downloads

    /**
     * Local file name under which the image at url is kept ("" for no url). The URL's hash keeps
     * same-named images of different folders apart.
     */
    public static String getImageFileName(String url) {
        if (url == null || url.equals("")) {
            return "";
        }
        return Integer.toHexString(url.hashCode()) + "_" + getFileName(url);
    }

    private static File imageDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }

    private static File resolveImage(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(imageDir(context), path);
    }

    /**
     * Downloads the image at url into the app's image folder as fileName.
     */
    public static boolean saveImage(Context context, String url, String fileName) {
        if (url == null || url.equals("") || fileName == null || fileName.equals("")) {
            return false;
        }
        return download(url, resolveImage(context, fileName));
    }

    /**
     * Downloads the subtitle at url to destPath. False when there is none or it fails.
     */
    public static boolean saveSubtitle(Context context, String url, String destPath) {
        if (url == null || url.equals("")) {
            return false;
        }
        return download(url, new File(destPath));
    }

    /**
     * Bitmap of an image saved by saveImage (file name) or at an absolute path; null when absent
     * or unreadable.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null || path.equals("")) {
            return null;
        }
        File file = resolveImage(context, path);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private static boolean download(String url, File dest) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(buildFileUrl(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(dest);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A URL usable by URL/HttpURLConnection and the players: spaces and non-ASCII characters are
     * percent-encoded as UTF-8, everything else (including existing escapes) is kept.
     */
    public static String buildFileUrl(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < url.length(); i++) {
                char c = url.charAt(i);
                if (c == ' ') {
                    sb.append("%20");
                } else if (c > 0x7e || c < 0x20) {
                    int end = i + 1;
                    if (Character.isHighSurrogate(c) && end < url.length()) {
                        end++;
                    }
                    for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                        sb.append(String.format("%%%02X", b & 0xff));
                    }
                    i = end - 1;
                } else {
                    sb.append(c);
                }
            }
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        return sb.toString();
    }

    /**
     * URL-decoded text of a link value; the text itself when it is not valid URL encoding.
     */
    public static String decodeText(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * A legacy name made comparable with new ones: trimmed and in Unicode composed form (old
     * devices stored decomposed Hangul).
     */
    public static String normalizeName(String name) {
        return Normalizer.normalize(name.trim(), Normalizer.Form.NFC);
    }

    // ---------------------------------------------------------------- device and network

    /**
     * The device's id sent to the servers: the Android id, else one random id kept in the
     * preferences.
     */
    public static String getDeviceId(Context context) throws UnsupportedEncodingException {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.equals("")) {
            id = getPreference(context, "PREF_KEY_DEVICE_ID", "");
            if (id.equals("")) {
                id = UUID.randomUUID().toString().replace("-", "");
                setPreference(context, "PREF_KEY_DEVICE_ID", id);
            }
        }
        return java.net.URLEncoder.encode(id, "UTF-8");
    }

    /**
     * Second id for servers that refuse the first (NOT_SUPPORT_DEVICE_MODEL): a name-based UUID of
     * the model and the device id.
     */
    public static String getAlternateDeviceId(Context context) throws UnsupportedEncodingException {
        String base = getDeviceModel() + getDeviceId(context);
        return UUID.nameUUIDFromBytes(base.getBytes("UTF-8")).toString();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * True when the device has no telephony, so it has no telephony id to offer.
     */
    public static boolean isSupportedDevice(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * False for a guest or other secondary user of the device.
     */
    public static boolean isPrimaryUser(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um == null || um.isSystemUser();
    }

    /**
     * Type of the active connected network: 1 Wi-Fi, 0 mobile (ConnectivityManager.TYPE_*), -1
     * when there is none.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != -1;
    }

    /**
     * Parameter for the DRM SDK's init: the device id it binds licences to.
     */
    public static String getNcgInitParam(Context context) throws UnsupportedEncodingException {
        return getDeviceId(context);
    }

    // ---------------------------------------------------------------- preferences

    public static String getPreference(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---------------------------------------------------------------- time and text

    /**
     * Format of the dates stored in the database and sent to the servers.
     */
    public static SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * Re-formats a date; a pattern ending in a quoted 'Z' is read as UTC. The value comes back
     * unchanged when it does not match inPattern.
     */
    public static String convertDate(String value, String inPattern, String outPattern) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.US);
            if (inPattern.endsWith("'Z'")) {
                in.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            Date date = in.parse(value);
            return new SimpleDateFormat(outPattern, Locale.US).format(date);
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * Milliseconds as "hh:mm:ss".
     */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The digits of text, "0" when it has none.
     */
    public static String extractNumber(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }

    /**
     * A log message as one logcat line: line breaks become spaces, cut to logcat's 4000 chars.
     */
    public static String toLogcatText(String message) {
        String line = message.replace("\r", " ").replace("\n", " ");
        return line.length() > 4000 ? line.substring(0, 4000) : line;
    }

    // ---------------------------------------------------------------- streams

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toString("UTF-8");
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
