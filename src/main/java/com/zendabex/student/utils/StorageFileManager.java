/*
 * Resolves app-specific storage and cache directories, falling back to internal storage when
 * external storage is unavailable. It also moves files out of legacy directories on an RxJava io
 * thread and reports progress to a ProgressListener on the main thread. The migration first counts
 * files in every source that has a target, then moves them recursively, emitting a percentage
 * after each file. After handling each entry it deletes that entry's source directory.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 应用存储目录管理（分区存储：应用专属外部存储目录）
 */
public class StorageFileManager {

    private static StorageFileManager instance;

    private StorageFileManager() {
    }

    public static StorageFileManager getInstance() {
        if (instance == null) {
            instance = new StorageFileManager();
        }
        return instance;
    }

    public boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用专属外部存储中的目录，不存在则创建；外部存储不可用时使用内部存储
     */
    public File getExternalStorageDir(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to a same-named folder in internal files.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 应用专属外部缓存中的目录，不存在则创建；外部存储不可用时使用内部缓存
     */
    public File getExternalCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 把旧存储目录中的文件迁移到新目录。value 为 null 的旧目录直接删除。
     * 进度按已处理的文件数计算（0-100）。
     */
    public Disposable migrateExistingFilesFromLegacyStorageDir(final Map<File, File> migrateMap, final ProgressListener listener) {
        // onStart runs on the calling thread before any work. The returned Disposable lets the
        // caller stop the migration.
        listener.onStart();
        return Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                // Only sources with a target are counted, because sources with a null target are
                // deleted without emitting progress.
                int total = 0;
                for (Map.Entry<File, File> entry : migrateMap.entrySet()) {
                    if (entry.getValue() != null) {
                        total += countFiles(entry.getKey());
                    }
                }
                int[] done = new int[]{0};
                for (Map.Entry<File, File> entry : migrateMap.entrySet()) {
                    File from = entry.getKey();
                    File to = entry.getValue();
                    if (to != null && from.exists()) {
                        moveFiles(from, to, done, total, emitter);
                    }
                    // Runs for every entry, so a null-target source is deleted outright and a
                    // moved source loses its emptied tree. deleteQuietly ignores missing files.
                    org.apache.commons.io.FileUtils.deleteQuietly(from);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long progress) {
                        listener.onProgress(progress);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // Any exception thrown during the migration, such as a failed copy, ends
                        // the stream here, so onFinish is not called.
                        listener.onError();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
    }

    private int countFiles(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return 1;
        }
        int count = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                count += countFiles(child);
            }
        }
        return count;
    }

    private void moveFiles(File from, File to, int[] done, int total, ObservableEmitter<Long> emitter) throws IOException {
        if (from.isFile()) {
            // An existing target file is kept and the source copy is dropped, so files already in
            // the new location are never overwritten.
            if (!to.exists()) {
                org.apache.commons.io.FileUtils.copyFile(from, to);
            }
            from.delete();
            done[0]++;
            // Progress is done × 100 / total in long arithmetic, e.g. 3 of 8 files gives 37. A
            // total of zero reports 100 instead of dividing.
            emitter.onNext(total == 0 ? 100L : done[0] * 100L / total);
            return;
        }
        if (!to.exists()) {
            to.mkdirs();
        }
        // listFiles returns null for an unreadable directory, which is then skipped.
        File[] children = from.listFiles();
        if (children != null) {
            for (File child : children) {
                moveFiles(child, new File(to, child.getName()), done, total, emitter);
            }
        }
    }

    /**
     * 迁移进度回调（主线程）
     */
    public abstract static class ProgressListener {
        /**
         * Called synchronously from migrateExistingFilesFromLegacyStorageDir on the caller's
         * thread, before the migration starts.
         */
        protected abstract void onStart();

        /**
         * Percentage from 0 to 100, delivered on the main thread after each moved file.
         */
        protected abstract void onProgress(Long curProgress);

        /**
         * Called on the main thread after every entry is processed; not called when onError is.
         */
        protected abstract void onFinish();

        protected abstract void onError();
    }
}
