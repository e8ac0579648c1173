/*
 * Captures this process's logcat output into SDK-Log.log inside an SDK-Log directory, placed on
 * external storage when it is mounted and in app-private files otherwise. A lazily created
 * singleton records the process id and the directory. startLogging launches one background thread
 * that appends each non-empty line containing that pid, prefixed with TimeUtil.now(), and
 * stopLogging asks the thread to end. The log file is deleted and recreated each time a new thread
 * is built, so every session starts with an empty log.
 */
package com.game.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatHelper {
    private static LogcatHelper instance = null;
    private LogcatThread logcatThread = null;
    /**
     * Static, so it holds the directory chosen by the most recent initLogDir call.
     */
    private static String logDir;
    private int pid;

    public void initLogDir(Context context) {
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "SDK-Log";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "SDK-Log";
        }

        File f = new File(logDir);
        if (!f.exists()) {
            // mkdirs creates any missing parent folders; its result is not checked.
            f.mkdirs();
        }
    }

    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }


    private LogcatHelper(Context context) {
        initLogDir(context);
        pid = android.os.Process.myPid();
    }

    public void startLogging() {
        // Only one capture thread exists at a time; calling this while one is running does
        // nothing.
        if (null == logcatThread) {
            logcatThread = new LogcatThread(String.valueOf(pid), logDir);
            logcatThread.start();
        }
    }

    /**
     * Clears the field immediately so startLogging can start a new thread, even though the old
     * thread ends only after its next readLine returns.
     */
    public void stopLogging() {
        if (logcatThread != null) {
            logcatThread.requestStop();
            logcatThread = null;
        }
    }

    private class LogcatThread extends Thread {
        private BufferedReader reader = null;
        /**
         * volatile, so the stop request set from another thread is seen by the read loop.
         */
        private volatile boolean running = true;
        String command = null;
        private String pidFilter;
        private FileOutputStream logStream = null;
        private Process process;

        public LogcatThread(String pid, String dir) {
            pidFilter = pid;
            try {
                File file = new File(dir, "SDK-Log.log");
                if (file.exists()) {
                    LogUtil.getInstance("-----LogcatHelper-----").d("文件存在");
                    file.delete();
                }
                // If the file cannot be opened, logStream stays null and the thread still runs but
                // writes nothing.
                logStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            command = "logcat  | grep \"(" + pidFilter + ")\"";
        }

        public void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line = null;
                // running is checked before each blocking readLine and again after it, so a stop
                // takes effect at the next line or at the end of output.
                while (running && (line = reader.readLine()) != null) {
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Only lines containing the pid text are written, each stamped with the
                    // current time.
                    if (logStream != null && line.contains(pidFilter)) {
                        logStream.write((TimeUtil.now() + "  " + line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The logcat process is destroyed on every exit path, including an IOException
                // thrown by exec.
                if (process != null) {
                    process.destroy();
                    process = null;
                }

                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (logStream != null) {
                    try {
                        logStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    logStream = null;
                }
            }
        }
    }
}
