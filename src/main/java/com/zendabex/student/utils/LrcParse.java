/*
 * Parses timed script text into LRC entries and groups them into pages of ContentSelectBean. parse
 * reads UTF-8 lines that start with a [min:sec] or [min:sec:ms] timestamp and may have a
 * (page){role}text tail, then fills each entry's duration from the next entry's time. parseAssets
 * and the path overload only open a stream for parse and return an empty list if opening fails.
 * parseToContent then walks the parsed list in order, collecting consecutive entries of one page
 * and summing their text lengths.
 */
package com.zendabex.student.utils;

import android.content.Context;

import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.video.bean.LRC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LrcParse {

    /**
     * Returns every entry parsed before the first malformed line; an exception there is caught and
     * printed, stops reading and also skips the duration pass, so in that case no entry gets a
     * duration.
     */
    public static List<LRC> parse(InputStream input) {
        List<LRC> l = new ArrayList<LRC>();
        InputStreamReader isr = null;
        BufferedReader bfr = null;
        try {
            isr = new InputStreamReader(input, "utf-8");
            bfr = new BufferedReader(isr);
            String tempStr = "";
            while ((tempStr = bfr.readLine()) != null) {
                if ("".equals(tempStr.trim()))
                    continue;
                LRC l1 = new LRC();
                // The timestamp lies between the first character and the first "]". For example,
                // "[01:02.50]" gives 60000 + 2500 = 62500 ms, and "[01:02:30]" gives 60000 + 2000
                // + 30 = 62030 ms, because the third field is added as raw milliseconds.
                String[] s1 = tempStr.substring(1, tempStr.indexOf("]")).split(":");
                int minTime = Integer.parseInt(s1[0]) * 60 * 1000;
                int secTime;
                secTime = (int) (Double.parseDouble(s1[1]) * 1000);
                if (s1.length > 2) {
                    //有毫秒的
                    l1.setTime((int) (minTime + secTime + Double.parseDouble(s1[2])));
                } else {
                    //没有毫秒的
                    l1.setTime(minTime + secTime);
                }
                // Page, role and text are read only when the line has both "}" and "(". For
                // example, "[00:05.00](3){Tom} Hi" yields page 3, role "Tom" and content "Hi\r";
                // empty braces "{}" leave the role unset.
                if (tempStr.indexOf("}") != -1 && tempStr.indexOf("(") != -1) {
                    l1.setPage(Integer.parseInt(tempStr.substring(tempStr.indexOf("(") + 1, tempStr.indexOf(")"))));
                    if (tempStr.indexOf("}") - tempStr.indexOf("{") != 1) {
                        l1.setRole(tempStr.substring(tempStr.indexOf("{") + 1, tempStr.indexOf("}")).trim());
                    }
                    l1.setContent(tempStr.substring(tempStr.indexOf("}") + 1).trim() + "\r");
                }
                l.add(l1);
            }

            // Each entry's duration is the gap to the next entry's start; the last entry's
            // duration is never set here.
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) l.get(i - 1).setDuration(l.get(i).getTime() - l.get(i - 1).getTime());
            }

            bfr.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again here has no effect after the close above, but it covers the path where
            // an exception skipped that close.
            if (isr != null) {
                try {
                    bfr.close();
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return l;
    }

    /**
     * Opens an asset by its path inside the assets folder; if it cannot be opened, the empty list
     * is returned.
     */
    public static List<LRC> parseAssets(Context ctx, String path) {
        List<LRC> l = new ArrayList<LRC>();
        try {

            l = parse(ctx.getResources().getAssets().open(path));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * A missing file gives an empty list rather than an exception.
     */
    public static List<LRC> parse(Context ctx, String path) {
        List<LRC> l = new ArrayList<LRC>();

        File file = new File(path);
        try {
            l = parse(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return l;
    }

    //切割句子，将同一分页的句子放到同一个ContentSelectBean中
    public static ArrayList<ContentSelectBean> parseToContent(List<LRC> lrcList) {
        ArrayList<ContentSelectBean> lrcContentList = new ArrayList<>();
        List<LRC> temp = new ArrayList<>();
        // -1 means no page has been taken yet, so the first entry's page becomes the current one.
        int curPage = -1;
        int length = 0;
        for (int i = 0; i < lrcList.size(); i++) {
            LRC lrc = lrcList.get(i);
            if (curPage == -1) {
                curPage = lrc.getPage();
            }
            // Entries with page -1 never join a group; unless such an entry is the last one, it is
            // skipped without closing the current group.
            if (lrc.getPage() != -1 && lrc.getPage() == curPage) {
                temp.add(lrc);
                length += lrc.getContent().length();//getContent()取出的结果最后面包含\r
                if (i != lrcList.size() - 1) {
                    continue;
                }
                //最后一句
                lrcContentList.add(toContent(temp, length));
            } else {
                if (lrc.getPage() == -1 && i != lrcList.size() - 1) {
                    continue;
                }

                // A page change closes the current group, whose time spans from its first entry to
                // the start of the entry opening the next page. That entry is appended only
                // briefly to read its time; e.g. page 1 lines at 0 and 3000 ms followed by a page
                // 2 line at 5000 ms give page 1 a time of 5000.
                ContentSelectBean content = new ContentSelectBean();
                content.setContents(temp);
                content.setLength(length);
                content.setPage(temp.get(0).getPage());
                temp.add(lrc);
                content.setTime(temp.get(temp.size() - 1).getTime() - temp.get(0).getTime());
                temp.remove(lrc);

                lrcContentList.add(content);


                // The entry that caused the close starts the next group and carries its own text
                // length.
                temp = new ArrayList<LRC>();
                temp.add(lrc);
                curPage = lrc.getPage();
                length = lrc.getPage() != -1 ? lrc.getContent().length() : 0;
                // The final group is closed through toContent, whose time spans only its own
                // entries, e.g. page 2 lines at 5000 and 8000 ms give 3000.
                if (i == lrcList.size() - 1 && lrc.getPage() != -1) {
                    //最后一句
                    lrcContentList.add(toContent(temp, length));
                }
                continue;
            }
            length = 0;
        }
        return lrcContentList;
    }

    //一个分页的句子，时长从第一句到最后一句
    private static ContentSelectBean toContent(List<LRC> sentences, int length) {
        // sentences needs at least one entry, since page and start time come from its first
        // element; length is stored as passed, not recounted.
        ContentSelectBean content = new ContentSelectBean();
        content.setContents(sentences);
        content.setLength(length);
        content.setPage(sentences.get(0).getPage());
        content.setTime(sentences.get(sentences.size() - 1).getTime() - sentences.get(0).getTime());
        return content;
    }
}
