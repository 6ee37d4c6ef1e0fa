/*
 * Wraps commons-io and java.util.zip file operations as static helpers. Most catch IOException,
 * print it, and report failure through the return value (false or an empty string) instead of
 * throwing. Writes and copies create missing parent folders and overwrite existing files. zip and
 * unZip handle whole directory trees, and unZip refuses any entry that would land outside its
 * target folder.
 */
package com.zendabex.student.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 读取文件内容，失败返回空字符串
     */
    public static String readFile(File file) {
        try {
            // An empty file and a failed read both give "", so callers cannot tell them apart.
            return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String fileToString(String path) {
        return readFile(new File(path));
    }

    public static String inputStreamToString(InputStream inputStream) {
        try {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on every path, so callers must not reuse it.
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * 保存字符串到文件，目录不存在则创建
     */
    public static boolean stringSaveFile(String content, String path) {
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean stringSaveFile(String content, String dir, String fileName) {
        return stringSaveFile(content, new File(dir, fileName).getAbsolutePath());
    }

    public static boolean inputStreamSaveFile(InputStream inputStream, String path) {
        try {
            // commons-io closes inputStream after the copy.
            org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, new File(path));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(File src, File dest) {
        try {
            org.apache.commons.io.FileUtils.copyFile(src, dest);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // Deletes directories recursively and never throws; it returns false when nothing was
        // deleted or the delete failed.
        return org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
    }

    public static boolean removeFile(String path) {
        return deleteFile(path);
    }

    public static boolean removeFile(String dir, String fileName) {
        return deleteFile(new File(dir, fileName).getAbsolutePath());
    }

    public static void removeFileList(List<String> paths) {
        for (String path : paths) {
            deleteFile(path);
        }
    }

    /**
     * 删除目录中的所有文件，保留目录本身
     */
    public static void removeAllFileInDir(String dir) {
        clearFolder(new File(dir));
    }

    /**
     * 清空文件夹（保留文件夹本身）
     */
    public static void clearFolder(File folder) {
        File[] children = folder.listFiles();
        // listFiles gives null for a missing path or a plain file, and then there is nothing to
        // do.
        if (children == null) {
            return;
        }
        for (File child : children) {
            org.apache.commons.io.FileUtils.deleteQuietly(child);
        }
    }

    /**
     * 多个文件或目录的总大小，单位 MB
     */
    public static double getFileSize(String... paths) {
        long size = 0;
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                // sizeOf counts a directory's contents recursively; missing paths add nothing.
                size += org.apache.commons.io.FileUtils.sizeOf(file);
            }
        }
        // Converts bytes to megabytes, e.g. 1572864 bytes gives 1.5.
        return size / 1024.0 / 1024.0;
    }

    /**
     * 压缩文件或目录
     */
    public static boolean zip(String srcPath, String zipPath) {
        File src = new File(srcPath);
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)))) {
            // Entry names start with the source's own name, so zipping a folder a that holds b.txt
            // yields the entries a/ and a/b.txt.
            zipEntry(out, src, src.getName());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void zipEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An explicit entry with a trailing slash keeps empty folders in the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    zipEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            IOUtils.copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * 解压到目录
     */
    public static boolean unZip(String zipPath, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            String destPath = dest.getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Canonical paths resolve "..", so an entry such as ../x ends up outside destDir.
                // It then fails the prefix test, and the whole unzip ends with false, keeping the
                // files already written.
                if (!out.getCanonicalPath().startsWith(destPath + File.separator)) {
                    throw new IOException("zip entry outside of target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are created here because an entry may come before its folder
                    // entry, or have none.
                    out.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(out)) {
                        // Copies only the current entry, because ZipInputStream reports end of
                        // stream at the end of each entry.
                        IOUtils.copy(in, fos);
                    }
                }
                in.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
