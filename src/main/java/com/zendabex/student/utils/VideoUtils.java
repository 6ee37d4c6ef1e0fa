/*
 * Joins, muxes and re-encodes media files for the app and checks the music volume. The joining and
 * muxing methods read MP4 or raw AAC inputs with mp4parser, pick tracks by their handler type, and
 * write a new MP4 through DefaultMp4Builder. wavToM4a encodes one WAV file to AAC with MediaCodec
 * and writes it through MediaMuxer. wavToM4aList hands each WAV to FFmpeg one at a time. Every
 * long operation reports its outcome through SuccessOrErrorListener, but each method reports on a
 * different thread: the calling thread, the main looper, or a worker thread.
 */
package com.zendabex.student.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.zendabex.student.ffmpeg.FfmpegCommands;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VideoUtils {

    /**
     * 音视频合成
     *
     * @param mp4List  全部的MP4文件集合
     * @param mOutPath 动态合并的MP4文件的输出路径
     */
    public static void appendMp4List(List<String> mp4List, String mOutPath) throws IOException {
        // Every input is parsed before any track is examined, so an unreadable path throws
        // IOException before the output file is opened.
        List<Movie> movieList = new ArrayList<>();
        for (String i : mp4List) {
            movieList.add(MovieCreator.build(i));
        }
        List<Track> videoTracks = new LinkedList<>();
        List<Track> audioTracks = new LinkedList<>();

        // Only "soun" and "vide" handlers are collected; any other track type is dropped, and
        // tracks keep the order of mp4List, so clips are joined in list order.
        for (Movie m : movieList) {
            for (Track t : m.getTracks()) {
                if ("soun".equals(t.getHandler())) {
                    audioTracks.add(t);
                }
                if ("vide".equals(t.getHandler())) {
                    videoTracks.add(t);
                }
            }
        }
        Movie result = new Movie();
        // AppendTrack plays its tracks back to back, so all audio becomes one track and all video
        // another; an empty kind adds no track, and an empty mp4List yields a movie with no
        // tracks.
        if (audioTracks.size() > 0) {
            result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }
        if (videoTracks.size() > 0) {
            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }

        // The whole movie box tree is built in memory first and then streamed into the output
        // file's channel.
        Container out = new DefaultMp4Builder().build(result);
        RandomAccessFile ram = new RandomAccessFile(String.format(mOutPath), "rw");
        FileChannel fc = ram.getChannel();
        out.writeContainer(fc);
        fc.close();
    }

    /**
     * AAC作为音频，视频作为原始视频
     */
    public static void muxAacMp4(String audioFile, String videoFile,
                                 String outFile, SuccessOrErrorListener listener) {
        try {
            // The audio file is read as a raw AAC stream rather than parsed as an MP4 container.
            AACTrackImpl a = new AACTrackImpl(new FileDataSourceImpl(audioFile));
            Movie v = MovieCreator.build(videoFile);
            Track t = null;
            // When the video file holds several video tracks, the last one found is the one kept.
            for (Track tr : v.getTracks()) {
                if ("vide".equals(tr.getHandler())) {
                    t = tr;
                }
            }

            // The video track is added before the AAC track, which sets the order of tracks in the
            // output.
            Movie result = new Movie();
            result.addTrack(t);
            result.addTrack(a);

            Container out2 = new DefaultMp4Builder().build(result);
            FileOutputStream fos = new FileOutputStream(new File(outFile));
            out2.writeContainer(fos.getChannel());
            fos.close();
            // Callbacks run on the caller's thread, and any exception, not only an I/O one, ends
            // in error().
            listener.success();
        } catch (Exception e) {
            e.printStackTrace();
            listener.error();
        }
    }

    public static void muxM4AMp4(String audioFile, String videoFile,
                                 String outFile, final SuccessOrErrorListener listener) {
        try {
            //音频
            Track t1 = null;
            Track t2 = null;
            // If the audio file has several sound tracks, the last one found is the one used; the
            // same holds for video below.
            Movie m1 = MovieCreator.build(audioFile);
            for (Track t : m1.getTracks()) {
                if ("soun".equals(t.getHandler())) {
                    t1 = t;
                }
            }

            //视频
            Movie m2 = MovieCreator.build(videoFile);
            for (Track t : m2.getTracks()) {
                if ("vide".equals(t.getHandler())) {
                    t2 = t;
                }
            }

            Movie result = new Movie();
            result.addTrack(t2);
            result.addTrack(t1);
            Container muxMp4 = new DefaultMp4Builder().build(result);
            FileOutputStream fos = new FileOutputStream(new File(outFile));
            muxMp4.writeContainer(fos.getChannel());
            fos.close();
            // Success and error are posted to the main looper, so the listener can touch the UI
            // even when this method runs on a worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.success();
                }
            });
        } catch (IOException e) {
            // Only IOException is caught here; other runtime exceptions reach the caller and the
            // listener is not called.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.error();
                }
            });
            e.printStackTrace();
        }
    }

    public static void volumeIsLow(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Multiplying by 1.0 forces floating-point division; with a maximum of 15, a volume of 7
        // gives 0.47 and shows the toast, while 8 gives 0.53 and does not.
        if (streamVolume * 1.0 / streamMaxVolume < 0.5) {
            ToastUtils.show(context, "目前音量较小，请开大音量。");
        }
    }

    /**
     * Callback for the asynchronous media methods; exactly one of the two is expected per run, on
     * whatever thread the method names.
     */
    public interface SuccessOrErrorListener {
        void success();

        void error();
    }

    //wav编码为m4a
    public static final String COMPRESSED_AUDIO_FILE_MIME_TYPE = "audio/mp4a-latm";
    /**
     * Settings for the AAC encoder in wavToM4a: a 64 kbps bit rate at 44.1 kHz, a 96000-byte read
     * buffer for WAV data, and a timeout passed to each dequeue call.
     */
    public static final int COMPRESSED_AUDIO_FILE_BIT_RATE = 64000; // 64kbps
    public static final int SAMPLING_RATE = 44100;
    public static final int BUFFER_SIZE = 96000;
    public static final int CODEC_TIMEOUT_IN_MS = 5000;

    @SuppressLint("WrongConstant")
    public static void wavToM4a(final Context context, final String wavFile, final String destFile, final SuccessOrErrorListener listener) {
        // All encoding runs on a new thread, so this method returns at once and the listener is
        // called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // MediaCodec and MediaMuxer need API 18, so older systems get error() and a toast
                // before any file is touched.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    listener.error();
                    ToastUtils.show(context, "请将系统版本升级到4.3以上");
                    return;
                }
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                MediaCodec mediaEnc = null;

                try {
                    File wavfile = new File(wavFile);
                    FileInputStream inputStream = new FileInputStream(wavfile);

                    File mp4file = new File(destFile);
                    // Any old output is removed first, so MediaMuxer writes into a new file.
                    if (mp4file.exists()) {
                        mp4file.delete();
                    }
                    MediaMuxer mux = new MediaMuxer(mp4file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    /*
                     * Since API 18 (Android 4.3) MediaCodec is available. DO NOT USE THIS
                     * CLASS BEFORE API 18 !
                     *
                     * You basically use MediaCodec like that:
                     *
                     * 1- Create a MediaFormat
                     * 2- Create for encoder the encoder codec type by
                     * MediaCodec.createEncoderByType ("audio/mp4a-latm") you will pass
                     * through a surface, a bytebuffer or a buffer queue
                     * 3- configure this MediaFormat into your MediaCodec instance
                     * 4- start encoding
                     * 5- feed it with input buffers (PCM data read from the wav file)
                     * 6- get the aac frames back from output buffers of the encoder
                     * 7- write it to a file.
                     */
                    // 1- create encoding mediaformat
                    MediaFormat mediaFormat = MediaFormat.createAudioFormat(
                            COMPRESSED_AUDIO_FILE_MIME_TYPE, SAMPLING_RATE, 2);
                    // Asks for stereo AAC-LC at 64 kbps, with input buffers of up to 16384 bytes
                    // per queued chunk.
                    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                            MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                            COMPRESSED_AUDIO_FILE_BIT_RATE);
                    mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);


                    // 2- create the encoder
                    mediaEnc = MediaCodec.createEncoderByType(COMPRESSED_AUDIO_FILE_MIME_TYPE);
                    // 3- configure: running it as encoder, and provide it with the desired mediaformat
                    mediaEnc.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // 4- start
                    mediaEnc.start();

                    MediaCodec.BufferInfo bufferInfo;

                    // To talk to the codec we use inputBuffers and outputBuffers sets
                    ByteBuffer[] inputBuffers = mediaEnc.getInputBuffers();
                    ByteBuffer[] outputBuffers = mediaEnc.getOutputBuffers();

                    int outq;
                    int inq;

                    bufferInfo = new MediaCodec.BufferInfo();

                    // This holds a placeholder until INFO_OUTPUT_FORMAT_CHANGED supplies the real
                    // index from mux.addTrack.
                    int mTrackIndex = 0;
                    byte[] buf = new byte[BUFFER_SIZE];
                    int len;

                    boolean sawEOS = false;
                    int totalRead = 0;

                    // Tracks the time, in microseconds, stamped on the next input buffer, derived
                    // from the total bytes fed so far.
                    double presentationTimeus = 0;

                    while (true) {
                        // 5- get input buffers from the encoder
                        inq = 0;
                        // Keeps filling free input buffers until the codec has none free (dequeue
                        // returns -1) or end of stream has been queued.
                        while (inq != -1 && !sawEOS) {
                            // feed the encoder with the input pcm
                            inq = mediaEnc.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);
                            if (inq >= 0) {
                                ByteBuffer bb = inputBuffers[inq];
                                bb.clear();

                                // Each read is capped at the input buffer's limit, so one read
                                // never overfills the codec buffer.
                                len = inputStream.read(buf, 0, bb.limit());
                                String info = "Readed " + len;

                                // At the end of the file, an empty buffer flagged END_OF_STREAM
                                // tells the encoder to flush; sawEOS stops further input.
                                if (len == -1) {
                                    mediaEnc.queueInputBuffer(inq, 0, 0, (long) presentationTimeus, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    sawEOS = true;
                                } else {
                                    totalRead += len;
                                    bb.put(buf, 0, len);

                                    mediaEnc.queueInputBuffer(inq, 0, len, (long) presentationTimeus, 0);
                                    // Bytes are divided by 4 to get frames; for example 176400
                                    // bytes gives 44100 frames, and 1000000 × 44100 / 44100 =
                                    // 1000000 µs, one second. The math is long integer, so any
                                    // fraction of a microsecond is dropped.
                                    presentationTimeus = 1000000L * (totalRead / 4) / SAMPLING_RATE;
                                }
                            }
                        }

                        // 7- Get result from the encoder
                        outq = 0;
                        // Drains every output buffer that is ready and stops at -1 (try again
                        // later), then goes back to feeding input.
                        while (outq != -1) {
                            outq = mediaEnc.dequeueOutputBuffer(bufferInfo,
                                    CODEC_TIMEOUT_IN_MS);
                            if (outq >= 0) {
                                ByteBuffer bb = outputBuffers[outq];
                                // 8- Add the AAC frame into the muxer
                                bb.position(bufferInfo.offset);
                                bb.limit(bufferInfo.offset + bufferInfo.size);

                                // Codec config buffers are skipped because the muxer already took
                                // that data from the output format when the track was added.
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && bufferInfo.size != 0) {
                                    // The codec config data was pulled out
                                    // and fed to the muxer when we got
                                    // the INFO_OUTPUT_FORMAT_CHANGED status.
                                    // Release it without writing.
                                    mediaEnc.releaseOutputBuffer(outq, false);
                                } else {
                                    // writeSampleData needs a started muxer, which is why the
                                    // track is added and the muxer started in the format-changed
                                    // branch before any frames arrive.
                                    mux.writeSampleData(mTrackIndex, outputBuffers[outq], bufferInfo);
                                    mediaEnc.releaseOutputBuffer(outq, false);
                                }

                            } else if (outq == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                // The encoder reports its real output format once, before the
                                // first encoded frame; only then can the muxer track be created
                                // and the muxer started.
                                MediaFormat outformat = mediaEnc.getOutputFormat();

                                LogUtils.e("Output format changed - " + outformat);
                                // 6- Create and start the muxer using the output
                                // format of the encoder
                                mTrackIndex = mux.addTrack(outformat);
                                mux.start();

                            } else if (outq == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                // Only logged; the outputBuffers array fetched before the loop is
                                // still the one used for later buffers.
                                LogUtils.e("Output buffers changed during encode!");
                            } else if (outq == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                // NO OP
                            } else {
                                LogUtils.e("Unknown return code from dequeueOutputBuffer - " + outq);
                            }

                        }

                        // Progress is bytes consumed over the WAV file size; for example 500000 of
                        // 1000000 bytes logs 50.
                        double progress = (float) totalRead / wavfile.length();
                        LogUtils.e("Conversion % - " + (int) Math.round(progress * 100.0));
                        // The loop ends once the shared bufferInfo carries END_OF_STREAM; the
                        // muxer must be stopped and released for the MP4 to be finished before
                        // success is reported.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // end of the stream
                            inputStream.close();
                            mux.stop();
                            mux.release();

                            listener.success();
                            return;
                        }
                    }


                } catch (FileNotFoundException e1) {
                    listener.error();
                } catch (IOException io) {
                    listener.error();
                } finally {
                    // The encoder is released on every exit, whether success, error or early
                    // return.
                    if (mediaEnc != null) {
                        mediaEnc.release();
                    }
                }
            }
        }).start();

    }

    public static void wavToM4aList(final Context context, final List<String> wavFile, final SuccessOrErrorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Converts only the first remaining file, then calls itself again for the rest, so
                // files are converted one after another, never in parallel.
                Iterator<String> iterator = wavFile.iterator();
                if (iterator.hasNext()) {
                    final String next = iterator.next();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The output goes next to the input with every ".wav" in the path
                            // replaced by ".aac"; a path without ".wav" would target the input
                            // path itself.
                            String[] mergeCommands = FfmpegCommands.buildWavToAacCommand(next, next.replace(".wav", ".aac"));
                            // A non-zero FFmpeg exit code stops the whole chain at once and
                            // reports error(), leaving the unconverted names in the list.
                            if (RxFFmpegInvoke.getInstance().runCommand(mergeCommands, null) != 0) {
                                listener.error();
                                return;
                            }
                            LogUtils.e("handle audio onEnd...");
                            // Removing the finished name from the caller's list is what moves the
                            // recursion on; remove drops the first match, which is the element
                            // just taken.
                            wavFile.remove(next);
                            wavToM4aList(context, wavFile, listener);
                        }
                    }).start();
                } else {
                    // An empty list, at the start or after the last file, ends the chain with a
                    // single success() on a worker thread.
                    listener.success();
                }
            }
        }).start();

    }
}
