// Stand-in for the MMKV key-value store (its Android native library cannot load here): int values
// in a properties file under the app's files folder, kept across restarts. The one instance works
// as a multi-process one (the mode the app asks for): it reads the file again on every access, and
// lock() holds a file lock that excludes other processes (and this process's other threads) until
// unlock(). No encryption: cryptKey is not used.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static String rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();
    private final ReentrantLock threadLock = new ReentrantLock();
    private FileChannel lockChannel;
    private FileLock fileLock;

    private MMKV(File file) {
        this.file = file;
    }

    private void load() {
        values.clear();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        defaultInstance = null;
        return rootDir;
    }

    /**
     * mode and cryptKey are ignored, so even single-process mode rereads the file and takes the
     * file lock, unlike MMKV, which keeps single-process values in memory without an inter-process
     * lock.
     */
    public static synchronized MMKV defaultMMKV(int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        }
        return defaultInstance;
    }

    public void lock() {
        threadLock.lock();
        if (threadLock.getHoldCount() > 1) {
            return;
        }
        try {
            lockChannel = FileChannel.open(new File(file.getPath() + ".lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            fileLock = lockChannel.lock();
        } catch (IOException e) {
            threadLock.unlock();
            throw new IllegalStateException(e);
        }
    }

    public void unlock() {
        try {
            if (threadLock.getHoldCount() == 1) {
                fileLock.release();
                lockChannel.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            threadLock.unlock();
        }
    }

    public int getInt(String key, int defaultValue) {
        lock();
        try {
            load();
            String value = values.getProperty(key);
            return value == null ? defaultValue : Integer.parseInt(value);
        } finally {
            unlock();
        }
    }

    public boolean putInt(String key, int value) {
        lock();
        try {
            load();
            values.setProperty(key, Integer.toString(value));
            // Rewrites the whole properties file on every put, whereas MMKV appends each write to
            // its memory-mapped file.
            try (OutputStream out = new FileOutputStream(file)) {
                values.store(out, null);
                return true;
            }
        } catch (IOException e) {
            return false;
        } finally {
            unlock();
        }
    }
}
