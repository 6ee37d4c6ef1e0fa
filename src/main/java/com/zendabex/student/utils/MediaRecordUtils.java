/*
 * Records mono 16-bit PCM from the microphone with AudioRecord and streams it to a cache file on a
 * background thread. Once recording ends, it makes that file playable as WAV by writing a 44-byte
 * header in front of the samples. startRecord opens the recorder, starts the writer thread and
 * begins a Handler loop. stopRecord clears the shared volatile isRecording flag, which ends the
 * writer loop, and releases the recorder, which ends the Handler loop. The Handler loop reports
 * volume every 100 ms, sends a seconds countdown after 20 s and stops at MAX_LENGTH; raw buffers
 * can also be streamed out through OnRecordingListener.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.iflytek.cloud.util.VolumeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class MediaRecordUtils {
    private final String TAG = "MediaRecord";

    private long startTime;
    private long endTime;
    /**
     * Volatile because startRecord and stopRecord write it on one thread while the writer thread
     * polls it.
     */
    private volatile boolean isRecording;//录音状态
    private String filePath;
    /**
     * In milliseconds; updateMicStatus stops the recording once this much time has passed since
     * startTime.
     */
    public static final int MAX_LENGTH = 30000;//最大录音时长

    private int audioSource = MediaRecorder.AudioSource.MIC;//麦克风
    public int audioRate = 44100;//设置采样率,44100是目前的标准,但是某些设备仍然支持22050,16000,11025
    private int audioChannel = AudioFormat.CHANNEL_IN_MONO;//设置录音的声道，CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//音频编码,量化精度
    private AudioRecord recorder;
    /**
     * Computed once at field initialisation from the default rate, channel and format, so a later
     * change to the public audioRate does not resize it; it sizes both the AudioRecord buffer and
     * each read.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(audioRate, audioChannel, audioFormat);//录音最小buffer大小

    /**
     * new Handler() binds to the Looper of the constructing thread, so instances must be created
     * on a thread that has one, and updateMicStatus runs on that thread.
     */
    private final Handler mHandler = new Handler();
    OnVolumeChangeListener listener;
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    private int BASE = 1;
    /**
     * Delay in milliseconds between updateMicStatus runs.
     */
    private int SPACE = 100;

    byte[] noteArray;
    OutputStream os;
    public String outFilePath;
    public String inFilePath;

    /**
     * Both temporary paths are fixed names in the "pcms" cache directory, so every instance and
     * every recording reuses and overwrites the same comment.pcm and comment.wav.
     */
    public MediaRecordUtils(File file, Context context) {
        filePath = file.getAbsolutePath();
        WeakReference<Context> c = new WeakReference<>(context);
        //创建录音临时文件,录音结束后再转成wav文件
        inFilePath = new File(StorageFileManager.getInstance().getExternalCacheDir(
                c.get(), "pcms"), "comment.pcm").getAbsolutePath();//录音临时文件
        outFilePath = new File(StorageFileManager.getInstance().getExternalCacheDir(
                c.get(), "pcms"), "comment.wav").getAbsolutePath();//转换后的wav文件
    }

    /**
     * Leaves inFilePath and outFilePath null; both are public and are opened when recording and
     * converting, so they need values before startRecord.
     */
    public MediaRecordUtils() {
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 開始錄音 使用AudioRecord類
     */
    public void startRecord() {
        // Set before the writer thread starts, so the thread enters its loop at once.
        isRecording = true;

        // stopRecord releases and nulls the recorder, so each new session builds a fresh
        // AudioRecord here.
        if (recorder == null) {
            recorder = new AudioRecord(audioSource, audioRate, audioChannel, audioFormat, bufferSize);//自定义录音刷新渲染，用audioData数组实时存放录音buffer
        }
        noteArray = new byte[bufferSize];
        //清空文件
        try {
            os = new FileOutputStream(inFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            recorder.startRecording();//开始录音
            new Thread(new Runnable() {//创建线程去存放文件
                @Override
                public void run() {
                    writeData();
                }
            }).start();
            // Taken after the writer thread is launched; the countdown, the timeout and the
            // duration returned by stopRecord are all measured from here.
            startTime = System.currentTimeMillis();
            // First direct run; updateMicStatus then posts itself again every SPACE ms.
            updateMicStatus();
            LogUtils.e("startTime" + startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 結束錄音
     */
    public long stopRecord() {
        // When not recording, nothing is stopped and the previous endTime - startTime is returned
        // again, which is 0 before any recording.
        if (isRecording) {
            try {
                isRecording = false;
                if (recorder == null) {
                    return 0;
                }
                endTime = System.currentTimeMillis();
                LogUtils.e("endTime" + endTime);
                // Releasing and nulling the recorder also ends the updateMicStatus loop at its
                // next run.
                recorder.stop();
                recorder.release();
                recorder = null;
                LogUtils.e("Time" + (endTime - startTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return endTime - startTime;

    }

    /**
     * 录音同时存放文件
     */
    public void writeData() {
        // Runs on the writer thread until isRecording turns false, then flushes, closes and
        // converts the file, so the WAV is written on this thread after stopRecord has returned,
        // not inside it.
        noteArray = new byte[bufferSize];
        try {
            os = new BufferedOutputStream(new FileOutputStream(inFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Local copy of the recorder, so stopRecord setting the field to null does not affect the
        // reference this loop reads from.
        final AudioRecord rec = recorder;
        while (isRecording) {
            int ret = rec.read(noteArray, 0, bufferSize);  //录音数据
            if (listener != null) {
                // Volume is computed over the whole buffer and multiplied by 3; the same listener
                // is also called from updateMicStatus on the Handler's thread, so it receives
                // calls from two threads.
                listener.volumeChange(VolumeUtil.computeVolume(noteArray, bufferSize) * 3);
            }
            // Only the ret bytes actually read go to the file, but sendData receives the whole
            // reused noteArray, which the next read overwrites, so a listener that keeps the data
            // has to copy it first.
            if (ret > 0) {
                try {
                    os.write(noteArray, 0, ret);
                    if (onRecordingListener != null) {
                        onRecordingListener.sendData(noteArray);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (os != null) {
            try {
                os.flush();
                os.close();
                // Conversion reads the finished pcm file, so it has to follow flush and close; an
                // IOException from either skips the conversion without any report.
                convertWaveFile();

            } catch (IOException e) {
            }
        }
    }

    /**
     * Each run sends a fixed volume: 20 * log10(20) ≈ 26.02, divided by 1.5 and truncated, gives
     * 17.
     */
    private void updateMicStatus() {
        if (recorder != null) {
            double db = 20 * Math.log10(20);// 分贝
            if (listener != null) {
                listener.volumeChange((int) (db / 1.5));
            }
            // From 20 s on, the remaining seconds are rounded, e.g. 20400 ms elapsed gives (30000
            // - 20400) / 1000 = 9.6, sent as 10.
            if (System.currentTimeMillis() - startTime >= 20 * 1000) {
                if (onTimeCountListener != null) {
                    onTimeCountListener.onTimeCount(Math.round((MAX_LENGTH - (System.currentTimeMillis() - startTime)) / 1000f));
                }
            }
            // At MAX_LENGTH the recording stops, and OnTimeOutListener receives the duration in ms
            // that stopRecord returns.
            if (System.currentTimeMillis() - startTime >= MAX_LENGTH) {
                if (onTimeOutListener != null) {
                    onTimeOutListener.onTimeout(stopRecord());
                } else {
                    stopRecord();
                }
            }
            // Posted again even after a stop; the next run finds recorder null and posts nothing
            // further, which ends the loop.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }


    /**
     * 给录音得到的pcm临时文件加上wav头，转换成可以播放的wav文件。
     */
    public void convertWaveFile() {
        // byteRate = 16 bits * 44100 Hz * 1 channel / 8 = 88200 bytes per second; channels is 1 to
        // match CHANNEL_IN_MONO.
        long longSampleRate = audioRate;
        int channels = 1;
        long byteRate = 16 * audioRate * channels / 8;
        byte[] data = new byte[bufferSize];
        try {
            FileInputStream in = new FileInputStream(inFilePath);
            FileOutputStream out = new FileOutputStream(outFilePath);
            // The pcm file size in bytes becomes the size of the data chunk.
            long totalAudioLen = in.getChannel().size();
            // The RIFF size counts everything after its own 8 bytes, which is the remaining 36
            // header bytes plus the audio data.
            long totalDataLen = totalAudioLen + 36;
            WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
            int len;
            // Copies the samples after the header in chunks of bufferSize bytes.
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 这里提供一个头信息。插入这些信息就可以得到可以播放的文件。
     * 为我为啥插入这44个字节，这个还真没深入研究，不过你随便打开一个wav
     * 音频的文件，可以发现前面的头文件可以说基本一样哦。每种格式的文件都有 自己特有的头文件。
     */
    private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
                                     long totalDataLen, long longSampleRate, int channels, long byteRate)
            throws IOException {
        // Multi-byte fields are stored little-endian by shifting and masking, e.g. a sample rate
        // of 44100 = 0xAC44 is written as 0x44, 0xAC, 0x00, 0x00; only the low 32 bits of each
        // length are kept.
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff);// 数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';//WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt ' 块
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // format = 1为PCM编码
        header[21] = 0;
        header[22] = (byte) channels;// 通道数
        header[23] = 0;
        header[24] = (byte) (longSampleRate & 0xff);//采样率，每个通道的播放速度
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);//音频数据传送速率,采样率*通道数*采样深度/8
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        header[32] = (byte) (1 * 16 / 8); // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8
        header[33] = 0;
        header[34] = 16; // 每个样本的数据位数
        header[35] = 0;
        header[36] = 'd';//data
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        out.write(header, 0, 44);
    }


    OnTimeCountListener onTimeCountListener;

    public void setOnTimeCountListener(OnTimeCountListener onTimeCountListener) {
        this.onTimeCountListener = onTimeCountListener;
    }

    /**
     * Receives the remaining whole seconds, from 10 down to 0, on each 100 ms tick of the last 10
     * s, so the same value repeats across several ticks.
     */
    public interface OnTimeCountListener {
        void onTimeCount(int mTimeCount);
    }

    OnTimeOutListener onTimeOutListener;

    public void setOnTimeOutListener(OnTimeOutListener onTimeOutListener) {
        this.onTimeOutListener = onTimeOutListener;
    }

    /**
     * Receives the recording duration in milliseconds that stopRecord returns.
     */
    public interface OnTimeOutListener {
        void onTimeout(long lNetTime);
    }


    /**
     * Called from the writer thread with the computed volume and from the Handler's thread with
     * the fixed value 17.
     */
    public interface OnVolumeChangeListener {
        void volumeChange(int i);
    }

    OnRecordingListener onRecordingListener;

    public OnRecordingListener getOnRecordingListener() {
        return onRecordingListener;
    }

    public void setOnRecordingListener(OnRecordingListener onRecordingListener) {
        this.onRecordingListener = onRecordingListener;
    }

    /**
     * sendData runs on the writer thread with the full bufferSize-length array.
     */
    public interface OnRecordingListener {
        void sendData(byte[] bytes);
    }

    /**
     * Checks the elapsed time against MAX_LENGTH and stops the recording once it is exceeded.
     * Otherwise it sleeps 100 ms and calls writeData, which loops on its own until isRecording is
     * false, so the time check repeats only after that call returns.
     */
    class WriteThread implements Runnable {

        @Override
        public void run() {
            while (isRecording) {
                if (System.currentTimeMillis() - startTime > MAX_LENGTH) {
                    LogUtils.e("超时了");
                    stopRecord();
                    break;
                } else {
                    LogUtils.e("在录音了" + (System.currentTimeMillis() - startTime));
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    writeData();
                }
            }
        }
    }
}
