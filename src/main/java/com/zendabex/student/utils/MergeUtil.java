/*
 * Joins recordings stored as files and, for the asynchronous entry points, reports the outcome
 * through OnRequestListener on the main looper. WAV merging copies the first file whole and
 * appends only the sample bytes of each later file. It then patches the RIFF and data size fields
 * of the result at offsets found by resolveHeader. The two file-based XML merges cut each file at
 * its rec_paper element, keep the text before and after that element from one file, and join the
 * inner parts. They hand the pieces from the worker thread to the posted result through the
 * class-wide head, end and contentString fields.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MergeUtil {
    /**
     * Shared by both rec_paper merges: each run clears them, fills them on its worker thread, and
     * the runnable it posts reads them back to build and check the output.
     */
    private static String head = "";
    private static String end = "";
    private static String contentString = "";

    private static boolean isRiff(byte[] buffer, int offset) {
        return buffer[offset + 0] == 'R' && buffer[offset + 1] == 'I' && buffer[offset + 2] == 'F' && buffer[offset + 3] == 'F';
    }

    private static boolean isData(byte[] buffer, int offset) {
        return buffer[offset + 0] == 'd' && buffer[offset + 1] == 'a' && buffer[offset + 2] == 't' && buffer[offset + 3] == 'a';
    }

    /**
     * Matches the chunk id "fmt " including its trailing space; offset + 3 must be inside buffer.
     */
    private static boolean isFmt(byte[] buffer, int offset) {
        return buffer[offset + 0] == 'f' && buffer[offset + 1] == 'm' && buffer[offset + 2] == 't' && buffer[offset + 3] == ' ';
    }

    private static byte[] shortToByteArray(short data) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(data).array();
    }

    private static short byteArrayToShort(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * RIFF headers store integers little-endian, so this and byteArrayToInt use that order and
     * always work on exactly four bytes.
     */
    private static byte[] intToByteArray(int data) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data).array();
    }

    private static int byteArrayToInt(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Offsets, counted from the start of the file, and values read by resolveHeader;
     * dataInputStream is left open at dataOffset for the caller to read the samples and close.
     */
    static class Header {
        public int fileSizeOffset;
        public int fileSize;
        public int dataSizeOffset;
        public int dataSize;
        public int dataOffset;
        public FileInputStream dataInputStream;
    }

    /**
     * Walks the chunks in a fixed pattern: the 12-byte RIFF header, one chunk skipped whole, then
     * the data chunk. When the second chunk is fmt, that one is skipped as well and the next is
     * taken as data. Only the fmt id is compared. dataOffset is advanced by hand beside each read.
     * For RIFF/WAVE, a 16-byte fmt chunk, then data, it goes 12 + 8 + 16 = 36; +4 for the data id
     * gives dataSizeOffset 40, and +4 for its size gives dataOffset 44.
     */
    private static Header resolveHeader(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);

        byte[] word = new byte[4];
        byte[] buffer = new byte[1024 * 2];
        Header header = new Header();

        in.read(word);
        in.read(word);
        header.fileSizeOffset = 4;
        header.fileSize = byteArrayToInt(word);
        in.read(word);
        header.dataOffset = 12;

        // First chunk id and size; the body is read into buffer only to move past it.
        in.read(word);
        in.read(word);
        int len = byteArrayToInt(word);
        in.read(buffer, 0, len);
        header.dataOffset += 8 + len;

        in.read(word);
        header.dataOffset += 4;
        header.dataSizeOffset = header.dataOffset;
        // The extra 8 + len covers the fmt size field, its body and the following chunk id, so
        // dataSizeOffset again lands on a size field.
        if(isFmt(word, 0)) {
            in.read(word);
            len = byteArrayToInt(word);
            in.read(buffer, 0, len);
            header.dataOffset += 8 + len;

            in.read(word);
            header.dataSizeOffset = header.dataOffset;
        }

        // After this read the stream stands at the first sample byte, which dataOffset now equals.
        in.read(word);
        header.dataOffset += 4;
        header.dataSize = byteArrayToInt(word);

        header.dataInputStream = in;

        return header;
    }

    /**
     * The first file supplies the header and format unchanged; each later file adds everything
     * after its data chunk header, and formats are not compared. size counts all bytes written so
     * the header can be patched afterwards. An empty list returns before out is opened.
     */
    public static void mergeWav(List<File> fs, File out) throws IOException {
        if(fs.size() < 1) {
            return;
        }

        byte[] buffer = new byte[1024 * 2];

        FileInputStream in1 = new FileInputStream(fs.get(0));
        FileOutputStream fos = new FileOutputStream(out);

        int size = 0;
        while(true) {
            int len = in1.read(buffer);
            if(len <= -1) {
                break;
            }
            fos.write(buffer, 0, len);
            size += len;
        }
        in1.close();

        for(int i = 1; i < fs.size(); i++) {
            Header header = resolveHeader(fs.get(i));
            FileInputStream in2 = header.dataInputStream;
            while(true) {
                int len = in2.read(buffer);
                if(len <= -1) {
                    break;
                }
                fos.write(buffer, 0, len);
                size += len;
            }
            in2.close();
        }
        fos.flush();
        fos.close();

        // The merged file is parsed only for its offsets, so its stream is closed at once.
        // Example: a first file of 44 + 1000 bytes and a second with 500 data bytes give size
        // 1544, then 1500 after subtracting dataOffset 44. The RIFF size becomes 44 + 1500 - 8 =
        // 1536, which excludes the RIFF id and size field, and the data size becomes 1500.
        Header resultHeader = resolveHeader(out);
        resultHeader.dataInputStream.close();
        size -= resultHeader.dataOffset;
        RandomAccessFile raf = new RandomAccessFile(out, "rw");
        raf.seek(resultHeader.fileSizeOffset);
        raf.write(intToByteArray(resultHeader.dataOffset + size - 8), 0, 4);
        raf.seek(resultHeader.dataSizeOffset);
        raf.write(intToByteArray(size), 0, 4);
        raf.close();
    }


    /**
     * Checks, merges and reports on a new thread, posting every callback to the main looper. The
     * first missing path fails the call before any output is touched; onSuccess receives null. An
     * exception from creating or merging the output is reported with its toString as message and
     * description.
     */
    public static void mergeWav(final List<String> filePaths, final String tempFilePaths, final OnRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            final Handler mainHandler = new Handler(Looper.getMainLooper());

                final List<File> files = new ArrayList<>();
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = new File(filePaths.get(i));
                    if (!file.exists()) {
                        final ErrorResult errorResult = new ErrorResult();
                        // The message shows the 1-based position and path while setFileIndex keeps
                        // the 0-based index; the description is set only when FileErrorUtils has a
                        // non-empty entry for the path.
                        errorResult.setMessage("第"+(i+1)+"个音频文件不存在"+filePaths.get(i));
                        if(!TextUtils.isEmpty(FileErrorUtils.query(filePaths.get(i)))){
                            errorResult.setDesc(FileErrorUtils.query(filePaths.get(i)));
                        }
                        errorResult.setFileIndex(i);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(errorResult);
                            }
                        });
                        return;
                    }
                    files.add(file);
                }
                final File outFile = new File(tempFilePaths);
                if (outFile.exists()) {
                    outFile.delete();
                }
                try {
                    outFile.createNewFile();
                    MergeUtil.mergeWav(files, outFile);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(null);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ErrorResult errorResult = new ErrorResult();
                            errorResult.setMessage(e.toString());
                            errorResult.setDesc(e.toString());
                            listener.onFail(errorResult);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * The worker thread only posts a runnable, so XmlSerializerUtils.serializer and the listener
     * both run on the main thread; neither outcome carries error details.
     */
    public static void mergeXml(final List<String> filepaths, final String resultFilePath, final OnRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 序列化
                        boolean success = XmlSerializerUtils.serializer(filepaths, resultFilePath);
                        if (success) {
                            listener.onSuccess(null);
                        } else {
                            listener.onFail(null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * head and end come only from the file at index 0, and the inner part of every file that has
     * both markers is appended in list order. Files without the markers are skipped; if the first
     * lacks them, head and end stay empty and the call fails with onFail(null). No existence check
     * is made, and saving and the callback run on the main thread.
     */
    public static void mergeWordXmlByFile(final List<String> filepaths, final String resultFilePath, final OnRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            final Handler handler = new Handler(Looper.getMainLooper());
                head = "";
                end = "";
                contentString = "";
                for (int i = 0; i < filepaths.size(); i++) {
                    String content = FileUtils.fileToString(filepaths.get(i));
                    // startIndex is the '>' closing the opening tag and endIndex the '<' of the
                    // closing tag, since 1 is subtracted from the '/'. Example: for <rec_paper
                    // id='1'><q/></rec_paper> they are 17 and 22, giving head <rec_paper id='1'>,
                    // inner <q/> and end </rec_paper>. Without rec_paper, indexOf(">", -1)
                    // searches from the start; without the closing tag endIndex is -2 and the file
                    // is skipped.
                    int startIndex = content.indexOf(">", content.indexOf("rec_paper"));
                    int endIndex = content.indexOf("/rec_paper") - 1;
                    if (startIndex != -1 && endIndex >= 0) {
                        if (i == 0) {
                            head = content.substring(0, startIndex + 1);
                            end = content.substring(endIndex);
                        }
                        contentString += content.substring(startIndex + 1, endIndex);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(contentString) && !TextUtils.isEmpty(head) && !TextUtils.isEmpty(end)) {
                            FileUtils.stringSaveFile(head + contentString + end, resultFilePath);
                            listener.onSuccess(null);
                        } else {
                            listener.onFail(null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Cuts files like mergeWordXmlByFile, except that every path must exist, the first missing one
     * ending the call with its message and 0-based index. Also, head and end come from the first
     * file that has both markers, not strictly index 0.
     */
    public static void mergeXmlByFile(final List<String> filepaths, final String resultFilePath, final OnRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                head = "";
                end = "";
                contentString = "";
                for (int i = 0; i < filepaths.size(); i++) {
                    File file = new File(filepaths.get(i));
                    if (!file.exists()) {
                        final ErrorResult errorResult = new ErrorResult();
                        errorResult.setMessage("文件" + filepaths.get(i) + "不存在");
                        errorResult.setFileIndex(i);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(errorResult);
                            }
                        });
                        return;
                    }
                    String content = FileUtils.fileToString(filepaths.get(i));
                    int startIndex = content.indexOf(">", content.indexOf("rec_paper"));
                    int endIndex = content.indexOf("/rec_paper") - 1;
                    if (startIndex != -1 && endIndex >= 0) {
                        if (TextUtils.isEmpty(head) && TextUtils.isEmpty(end)) {
                            head = content.substring(0, startIndex + 1);
                            end = content.substring(endIndex);
                        }
                        contentString += content.substring(startIndex + 1, endIndex);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(contentString) && !TextUtils.isEmpty(head) && !TextUtils.isEmpty(end)) {
                            FileUtils.stringSaveFile(head + contentString + end, resultFilePath);
                            listener.onSuccess(null);
                        } else {
                            // The failure message holds whatever pieces were collected, so the
                            // empty one shows in the text.
                            ErrorResult errorResult = new ErrorResult();
                            errorResult.setMessage("xml合并内容\n" + head + contentString + end);
                            listener.onFail(errorResult);
                        }

                    }
                });
            }
        }).start();
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blur(Context context, Bitmap image, float blurRadius) {
        Bitmap outBitmap = Bitmap.createBitmap(image);
        final RenderScript rs = RenderScript.create(context);
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation input = Allocation.createFromBitmap(rs, image);
        final Allocation output = Allocation.createFromBitmap(rs, outBitmap);
        blur.setRadius(blurRadius);
        blur.setInput(input);
        blur.forEach(output);
        output.copyTo(outBitmap);
        rs.destroy();
        return outBitmap;
    }
}
