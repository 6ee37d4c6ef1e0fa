/*
 * Turns a speech evaluation XML string into a Result tree of sentences, words, syllables and
 * phones in one forward pass of an XmlPullParser. A start tag builds a new object from the tag's
 * attributes and keeps it in one local slot per level. The matching end tag appends that object to
 * the parent level's list, creating the list on first use, and clears the slot. Numbers go through
 * getInt and getFloat, which turn empty attributes into 0.
 */
package com.zendabex.student.resultxmlparse;

import android.text.TextUtils;
import android.util.Xml;

import com.zendabex.student.resultxmlparse.entity.Phone;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.resultxmlparse.entity.Syll;
import com.zendabex.student.resultxmlparse.entity.Word;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * 解析语音评测结果xml（xml_result / read_xxx / rec_paper / read_chapter / sentence / word / syll / phone）
 */
public class XmlResultParser {

    /**
     * Returns null for empty input, for any XML or I/O error and for any attribute that is not a
     * number, and also when no total tag was seen. For example, read_sentence > rec_paper >
     * read_chapter total_score="3.2" > sentence > word > syll > phone gives one Result scored 3.2
     * with one child at each level.
     */
    public Result parse(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(xml));
            Result result = null;
            Sentence sentence = null;
            Word word = null;
            Syll syll = null;
            Phone phone = null;
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // Every total tag reuses the same Result, so when several carry total_score,
                    // the last one read wins.
                    if (isTotalTag(name)) {
                        // 外层 read_xxx 只带语种等信息，rec_paper 里的 read_chapter/read_xxx 带总分
                        if (result == null) {
                            result = new Result();
                        }
                        readTotalResult(result, pullParser);
                    } else if ("sentence".equals(name)) {
                        // Each sentence start replaces the slot; its words are collected until the
                        // sentence end tag.
                        sentence = createSentence(pullParser);
                    } else if ("word".equals(name)) {
                        word = createWord(pullParser);
                    } else if ("syll".equals(name)) {
                        syll = createSyll(pullParser);
                    } else if ("phone".equals(name)) {
                        phone = createPhone(pullParser);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Phones outside a syll are dropped. The phone slot is not cleared here; the
                    // next phone start overwrites it.
                    if ("phone".equals(name)) {
                        if (syll != null) {
                            if (syll.phones == null) {
                                syll.phones = new ArrayList<>();
                            }
                            syll.phones.add(phone);
                        }
                    } else if ("syll".equals(name)) {
                        // A syll outside a word is discarded, but its slot is still cleared.
                        if (word != null) {
                            if (word.sylls == null) {
                                word.sylls = new ArrayList<>();
                            }
                            word.sylls.add(syll);
                        }
                        syll = null;
                    } else if ("word".equals(name)) {
                        if (sentence != null) {
                            if (sentence.words == null) {
                                sentence.words = new ArrayList<>();
                            }
                            sentence.words.add(word);
                        }
                        word = null;
                    } else if ("sentence".equals(name)) {
                        // Sentences met before the first total tag have no Result to join and are
                        // discarded.
                        if (result != null) {
                            if (result.sentences == null) {
                                result.sentences = new ArrayList<>();
                            }
                            result.sentences.add(sentence);
                        }
                        sentence = null;
                    }
                }
                // Text and other events also pass through the loop but match no branch, since only
                // START_TAG and END_TAG are handled.
                eventType = pullParser.next();
            }
            return result;
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isTotalTag(String name) {
        return "read_sentence".equals(name) || "read_chapter".equals(name)
                || "read_word".equals(name) || "read_syllable".equals(name);
    }

    private void readTotalResult(Result result, XmlPullParser pullParser) {
        // Only scored tags fill the Result; an unscored one leaves earlier values as they are
        // instead of resetting them to 0 and null.
        if (pullParser.getAttributeValue(null, "total_score") == null) {
            return;
        }
        result.beg_pos = getInt(pullParser, "beg_pos");
        result.end_pos = getInt(pullParser, "end_pos");
        result.time_len = getInt(pullParser, "time_len");
        result.content = pullParser.getAttributeValue(null, "content");
        result.total_score = getFloat(pullParser, "total_score");
        result.except_info = pullParser.getAttributeValue(null, "except_info");
        // Only the exact text "true" counts; any other value or a missing attribute gives false.
        result.is_rejected = "true".equals(pullParser.getAttributeValue(null, "is_rejected"));
    }

    private Sentence createSentence(XmlPullParser pullParser) {
        Sentence sentence = new Sentence();
        sentence.beg_pos = getInt(pullParser, "beg_pos");
        sentence.end_pos = getInt(pullParser, "end_pos");
        sentence.index = getInt(pullParser, "index");
        sentence.word_count = getInt(pullParser, "word_count");
        sentence.content = pullParser.getAttributeValue(null, "content");
        sentence.total_score = getFloat(pullParser, "total_score");
        return sentence;
    }

    /**
     * Absent attributes become 0 for numbers and null for content, so a partial word still parses.
     */
    private Word createWord(XmlPullParser pullParser) {
        Word word = new Word();
        word.beg_pos = getInt(pullParser, "beg_pos");
        word.end_pos = getInt(pullParser, "end_pos");
        word.index = getInt(pullParser, "index");
        word.global_index = getInt(pullParser, "global_index");
        word.content = pullParser.getAttributeValue(null, "content");
        word.total_score = getFloat(pullParser, "total_score");
        word.dp_message = getInt(pullParser, "dp_message");
        return word;
    }

    /**
     * Sylls carry no score; only their positions and content are read.
     */
    private Syll createSyll(XmlPullParser pullParser) {
        Syll syll = new Syll();
        syll.beg_pos = getInt(pullParser, "beg_pos");
        syll.end_pos = getInt(pullParser, "end_pos");
        syll.content = pullParser.getAttributeValue(null, "content");
        return syll;
    }

    private Phone createPhone(XmlPullParser pullParser) {
        Phone phone = new Phone();
        phone.beg_pos = getInt(pullParser, "beg_pos");
        phone.end_pos = getInt(pullParser, "end_pos");
        phone.content = pullParser.getAttributeValue(null, "content");
        phone.dp_message = getInt(pullParser, "dp_message");
        return phone;
    }

    /**
     * Trims before parsing, so " 12 " becomes 12. An empty or missing value gives 0, while text
     * such as "1.5" throws and ends the parse in parse's catch.
     */
    private int getInt(XmlPullParser pullParser, String attrName) {
        String val = pullParser.getAttributeValue(null, attrName);
        if (TextUtils.isEmpty(val)) {
            return 0;
        }
        return Integer.parseInt(val.trim());
    }

    /**
     * Follows the same rules as getInt but parses a float, so "3.5" gives 3.5f and a missing score
     * gives 0.
     */
    private float getFloat(XmlPullParser pullParser, String attrName) {
        String val = pullParser.getAttributeValue(null, attrName);
        if (TextUtils.isEmpty(val)) {
            return 0;
        }
        return Float.parseFloat(val.trim());
    }
}
