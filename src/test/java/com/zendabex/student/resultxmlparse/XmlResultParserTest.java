/*
 * Feeds XmlResultParser hand-built XML results and checks the Result tree it returns: first the
 * result's scores and flags, then its sentences, words, syllables and phones. The helpers nest
 * strings in the order the parser reads them. result wraps an outer tag around rec_paper and a
 * chapter, and word writes one word tag with its syllables, so each test sets only the attributes
 * and body it checks.
 */
package com.zendabex.student.resultxmlparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendabex.student.resultxmlparse.entity.Phone;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.resultxmlparse.entity.Syll;
import com.zendabex.student.resultxmlparse.entity.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlResultParserTest {

    /**
     * attrs is pasted in as written, so it must already be a run of name="value" pairs.
     */
    private static String chapter(String attrs, String body) {
        return "<read_chapter " + attrs + ">" + body + "</read_chapter>";
    }

    /**
     * outer names the tag between xml_result and rec_paper: read_sentence, read_word or
     * read_chapter in these tests. lan, type and version are fixed.
     */
    private static String result(String outer, String chapter) {
        return "<?xml version=\"1.0\" ?><xml_result><" + outer + " lan=\"en\" type=\"study\" version=\"7,0,0,1024\">"
                + "<rec_paper>" + chapter + "</rec_paper></" + outer + "></xml_result>";
    }

    /**
     * global_index and index both repeat beg, so they are not sequence numbers here. An empty
     * sylls gives a word with no syll children.
     */
    private static String word(String content, int beg, int end, String score, int dp, String sylls) {
        return "<word beg_pos=\"" + beg + "\" content=\"" + content + "\" dp_message=\"" + dp + "\" end_pos=\"" + end
                + "\" global_index=\"" + beg + "\" index=\"" + beg + "\" total_score=\"" + score + "\">" + sylls + "</word>";
    }

    /**
     * Gives hello two syllables whose spans meet, 10-30 and 30-60. The second syll has no symbol
     * and its phones have no dp_message, and its ow phone must still be read.
     */
    private static final String HELLO_SYLLS =
            "<syll beg_pos=\"10\" content=\"hh ah\" end_pos=\"30\" symbol=\"hh ah\">"
                    + "<phone beg_pos=\"10\" content=\"hh\" dp_message=\"0\" end_pos=\"18\"/>"
                    + "<phone beg_pos=\"18\" content=\"ah\" dp_message=\"16\" end_pos=\"30\"/></syll>"
                    + "<syll beg_pos=\"30\" content=\"l ow\" end_pos=\"60\"><phone beg_pos=\"30\" content=\"l\" end_pos=\"40\"/>"
                    + "<phone beg_pos=\"40\" content=\"ow\" end_pos=\"60\"/></syll>";

    @Test
    public void sentenceResult_readsChapterScoresAndTheTreeBelowIt() {
        // The chapter's total_score of 3.812 becomes the result's score. word_count 4 counts the
        // real words, while the first sentence holds three word tags because of the leading sil.
        String xml = result("read_sentence", chapter(
                "accuracy_score=\"3.5\" beg_pos=\"0\" content=\"hello world. good day\" end_pos=\"250\" except_info=\"0\""
                        + " fluency_score=\"3.1\" integrity_score=\"5\" is_rejected=\"false\" total_score=\"3.812\" word_count=\"4\"",
                "<sentence beg_pos=\"0\" content=\"hello world\" end_pos=\"120\" index=\"0\" total_score=\"3.6\" word_count=\"2\">"
                        + word("sil", 0, 10, "0", 0, "")
                        + word("hello", 10, 60, "4.25", 0, HELLO_SYLLS)
                        + word("world", 60, 120, "0", 16, "")
                        + "</sentence>"
                        + "<sentence beg_pos=\"120\" content=\"good day\" end_pos=\"250\" index=\"1\" total_score=\"4.0\" word_count=\"2\">"
                        + word("good", 120, 180, "4.0", 0, "") + word("day", 180, 250, "4.0", 0, "")
                        + "</sentence>"));

        Result result = new XmlResultParser().parse(xml);

        assertEquals(3.812f, result.total_score, 0.0001f);
        assertEquals("0", result.except_info);
        assertFalse(result.is_rejected);
        assertEquals("hello world. good day", result.content);
        assertEquals(250, result.end_pos);
        assertEquals(2, result.sentences.size());

        Sentence first = result.sentences.get(0);
        assertEquals("hello world", first.content);
        assertEquals(2, first.word_count);
        assertEquals(3.6f, first.total_score, 0.0001f);
        // There are three words, not the two of word_count, because the sil tag is kept as a word;
        // hello is therefore at index 1 and world at 2.
        assertEquals(3, first.words.size());
        assertEquals(1, result.sentences.get(1).index);

        Word hello = first.words.get(1);
        assertEquals("hello", hello.content);
        assertEquals(4.25f, hello.total_score, 0.0001f);
        assertEquals(10, hello.beg_pos);
        assertEquals(60, hello.end_pos);
        assertEquals(2, hello.sylls.size());
        Syll syll = hello.sylls.get(0);
        assertEquals("hh ah", syll.content);
        assertEquals(2, syll.phones.size());
        Phone phone = syll.phones.get(1);
        assertEquals("ah", phone.content);
        assertEquals(16, phone.dp_message);
        assertEquals("ow", hello.sylls.get(1).phones.get(1).content);

        Word world = first.words.get(2);
        assertEquals(16, world.dp_message);
        // world was written with no syll tags, so its sylls list stays null rather than empty, and
        // code reading sylls must check for null.
        assertNull(world.sylls);
    }

    @Test
    public void wordAndChapterResults_takeTheScoresOfTheInnerTotalTag() {
        String body = "<sentence beg_pos=\"0\" content=\"apple\" end_pos=\"80\" index=\"0\" total_score=\"4.6\" word_count=\"1\">"
                + word("apple", 0, 80, "4.6", 0, "") + "</sentence>";
        // For read_word, the score is taken from the inner read_word tag, 4.6.
        Result wordResult = new XmlResultParser().parse(result("read_word",
                "<read_word beg_pos=\"0\" content=\"apple\" end_pos=\"80\" except_info=\"0\" total_score=\"4.6\">" + body + "</read_word>"));
        assertEquals(4.6f, wordResult.total_score, 0.0001f);
        assertEquals("apple", wordResult.sentences.get(0).words.get(0).content);

        // The chapter's total_score of 2.5 differs from the sentence's 4.6, which shows that the
        // score comes from the read_chapter tag.
        Result chapterResult = new XmlResultParser().parse(result("read_chapter",
                chapter("content=\"apple\" end_pos=\"80\" except_info=\"0\" total_score=\"2.5\"", body)));
        assertEquals(2.5f, chapterResult.total_score, 0.0001f);
        assertEquals(1, chapterResult.sentences.size());
    }

    @Test
    public void rejectedResult_keepsExceptInfoAndRejectFlag() {
        Result result = new XmlResultParser().parse(result("read_sentence", chapter(
                "beg_pos=\"0\" content=\"good morning\" end_pos=\"90\" except_info=\"28676\" is_rejected=\"true\" total_score=\"0.4\"",
                "<sentence beg_pos=\"0\" content=\"good morning\" end_pos=\"90\" index=\"0\" total_score=\"0.4\" word_count=\"2\">"
                        + word("good", 0, 40, "0.8", 0, "") + word("morning", 40, 90, "0", 128, "") + "</sentence>")));

        assertTrue(result.is_rejected);
        // except_info is kept as a string, and a rejected result is still parsed in full rather
        // than returned as null.
        assertEquals("28676", result.except_info);
        assertEquals(128, result.sentences.get(0).words.get(1).dp_message);
    }

    @Test
    public void emptyOrBrokenXml_givesNull() {
        // An empty string and XML whose read_chapter is never closed both give null rather than an
        // exception, so callers must check the result.
        assertNull(new XmlResultParser().parse(""));
        assertNull(new XmlResultParser().parse("<xml_result><read_chapter total_score=\"3\"></xml_result>"));
    }
}
