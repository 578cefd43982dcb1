/*
 * Loads an SMI subtitle script into a native SmiSubLib and returns the subtitle text for a
 * playback time. loadScript creates a fresh library on every call. A local path is read
 * synchronously, while a path starting with "http" starts UrlLoadTask, which downloads the text in
 * the background and feeds it to the library on the UI thread. The loaded flag records whether the
 * library accepted the script, and getTimeString returns an empty string until it is set.
 */
package com.privofen.smartnetsync.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.privofen.jni.SmiSubLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SmiSubtitleLoader {
    private Context context = null;

    private SmiSubLib smiLib;
    private boolean loaded;

    /**
     * lib captures the outer smiLib when the task is created. A download that finishes after a
     * later loadScript call therefore fails the identity check in onPostExecute and is dropped.
     */
    public class UrlLoadTask extends AsyncTask<Void, Void, Void> {
        private String encoding;
        private String url;
        public String result;
        private boolean succeeded;
        private SmiSubLib lib = smiLib;

        UrlLoadTask(String url, String enc) {
            this.url = url;
            this.encoding = enc;
        }

        /**
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Void doInBackground(Void... unused) {
            HttpURLConnection uc = null;
            BufferedReader br = null;
            try {
                URL u = new URL(this.url);
                uc = (HttpURLConnection) u.openConnection();

                // Only HTTP 200 counts; any other code leaves succeeded false and result null, so
                // onPostExecute loads nothing.
                if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    br = new BufferedReader(
                            new InputStreamReader(uc.getInputStream()));
                    StringBuffer sb = new StringBuffer();

                    int data;
                    // Reads one character at a time until read returns -1 at end of stream.
                    do {
                        data = br.read();
                        if (data == -1) {
                            break;
                        } else {
                            sb.append((char) data);
                        }
                    } while (true);

                    br.close();
                    this.result = sb.toString();
                    this.succeeded = true;
                }
            } catch (MalformedURLException e) {
                SyncLogger.logException(context, "EXCEPTION", e);
            } catch (IOException e) {
                SyncLogger.logException(context, "EXCEPTION", e);
            } finally {
                // Runs on every path: it closes the reader if it was opened (a second close after
                // the explicit one is harmless) and always disconnects.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        SyncLogger.logException(context, "EXCEPTION", e);
                    }
                }
                if (uc != null) {
                    uc.disconnect();
                }
            }
            return null;
        }

        /**
         * Updating results on the UI thread.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Also skips empty or missing bodies, leaving loaded false so getTimeString keeps
            // returning "".
            if (lib == smiLib && this.succeeded && this.result != null && this.result.length() > 0) {
                loaded = smiLib.inputStringSmiScript(result);
            }
        }

    }

    public SmiSubtitleLoader(Context ctx) {
        this.context = ctx;
    }

    /**
     * readLine drops line terminators, so lines are joined back with "\n".
     */
    private String readFileText(String filePath, String encoding) throws IOException
    {
        // The file is decoded with the given charset name; an unknown name surfaces as an
        // IOException subtype.
        File file = new File(filePath);
        BufferedReader inf = new BufferedReader( new InputStreamReader(new FileInputStream(file), encoding));

        String infText = "";
        String temp = null;

        while ((temp = inf.readLine()) != null)
        {
            infText += temp + "\n";
        }
        inf.close();
        return infText;
    }

    public String getTimeString(long timeMills) {
        String result = "";
        // Both a library and an accepted script are needed; otherwise the empty default is
        // returned.
        if (smiLib != null && loaded) {
            result = smiLib.getStringForTime(timeMills);
        }
        return result;
    }

    @SuppressLint("NewApi")
    public boolean loadScript(String smiPath)
    {
        boolean result = false;
        try {
            // Replacing the library and clearing loaded stops subtitles from any previous script
            // until the new one is accepted.
            smiLib = new SmiSubLib();
            loaded = false;
            // Any path beginning with "http", https included, takes the asynchronous download
            // branch.
            if (smiPath.startsWith("http")) {
                UrlLoadTask tsk = new UrlLoadTask(smiPath, "UTF8");
                // From HONEYCOMB on, executeOnExecutor with THREAD_POOL_EXECUTOR lets the download
                // run in parallel with other AsyncTasks; older versions use plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    tsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    tsk.execute();
                }
            }
            else {
                String scriptString = readFileText(smiPath, "UTF8");
                // An empty file returns false at once. A non-empty file returns true even when the
                // library rejects it, in which case loaded stays false.
                if (scriptString != null && scriptString.length() >= 1)
                    loaded = smiLib.inputStringSmiScript(scriptString);
                else
                    return false;
            }
            // For URLs, true only means the download was started, not that the script loaded.
            result = true;
        } catch (Exception ex) {
            SyncLogger.logException(context, "EXCEPTION", ex);
        }
        return result;
    }

}
