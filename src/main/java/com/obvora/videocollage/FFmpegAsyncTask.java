/*
 * Runs a prepared command array as an external process in the background while a progress dialog
 * is shown, then reports to a listener on the UI thread. Callers must call setCommandStrings
 * before execute. The process's error output is merged into its standard output, and the output is
 * read line by line until it ends. setTerminate(true) ends that loop at the next line read. Result
 * 0 calls onFFmpegCompleted, 1 calls onError, and 2 calls neither.
 */
package com.obvora.videocollage;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorritia.videocollage.closeutils.CloseUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FFmpegAsyncTask extends AsyncTask<String, Integer, Long> {

    private String filePath = "", commandStrings[];
    private Context rootActivity;
    private ProgressDialog progressDialog;
    private OnFFmpegCompleteListener listener;

    /**
     * volatile so a write from the UI thread is seen by the background loop.
     */
    private volatile boolean isTerminate = false;

    public FFmpegAsyncTask(Context activity, OnFFmpegCompleteListener completeListener) {
        this.rootActivity = activity;
        this.listener = completeListener;
    }

    public void setCommandStrings(String[] commandStrings) {
        this.commandStrings = commandStrings;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(rootActivity, "", "Waiting...");
    }

    /**
     * Runs the command and drains its output.
     * Returns 0 on completion, 1 on error, 2 when terminated.
     */
    @Override
    protected Long doInBackground(String... params) {
        isTerminate = false;
        ProcessBuilder processBuilder = new ProcessBuilder(commandStrings);
        // Merging both streams means a single reader drains everything the process writes.
        processBuilder.redirectErrorStream(true);

        Process process = null;
        try {
            process = processBuilder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process == null) {
            return 1L;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String s = ""; s != null; ) {
                try {
                    s = bufferedReader.readLine();
                    // Reading continues to end of stream. A line read after termination is
                    // requested returns 2 at once, without waiting for exit.
                    if (s == null || !isTerminate) {
                        continue;
                    }
                    return 2L;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1L;
                }

            }
            // End of output; a nonzero exit status is an error.
            if (process.waitFor() != 0) {
                return 1L;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 1L;
        } finally {
            // Runs on every return path after the process starts, closing the reader and
            // destroying the process.
            CloseUtils.closeIO(bufferedReader);
            process.destroy();
        }

        return 0L;
    }


    @Override
    protected void onPostExecute(Long type) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Result 2 (terminated) falls through both checks, so no callback runs.
        if (type == 0) {
            // Passes whatever setFilePath stored; the default is an empty string.
            listener.onFFmpegCompleted(filePath);
        }
        if (type == 1) {
            listener.onError();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTerminate(boolean terminate) {
        isTerminate = terminate;
    }

    public static interface OnFFmpegCompleteListener {
        public void onFFmpegCompleted(String filePath);

        public void onError();
    }
}
