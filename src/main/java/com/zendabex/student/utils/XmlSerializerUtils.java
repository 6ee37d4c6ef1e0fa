/*
 * Merges the scored results of several recordings into one XML file. serializer reads each path in
 * resList as text, parses it with XmlResultParser, and streams every sentence it finds through
 * writeSentence, which nests writeWord, writeSyll and writePhone in turn, so the output mirrors
 * the parsed sentence, word, syllable and phone tree inside one fixed set of wrapper elements. All
 * writers share one XmlSerializer, so each must close its own tag before returning to its caller.
 * The method returns false only when an IOException escapes its own body; the nested writers catch
 * theirs.
 */
package com.zendabex.student.utils;

import android.util.Xml;

import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Phone;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.resultxmlparse.entity.Syll;
import com.zendabex.student.resultxmlparse.entity.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/********************
 * Xml序列化生成Xml
 */

public class XmlSerializerUtils {

    public static boolean serializer(List<String> resList, String pathStr) {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            File file = new File(pathStr);
            // An existing file at pathStr is deleted and recreated, so its earlier content is lost
            // even if writing later fails.
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null,false);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "xml_result");
            serializer.startTag(null, "read_sentence");

            // Attributes must follow their startTag directly, before any child tag is opened, so
            // these come before rec_paper.
            serializer.attribute(null, "lan", "en");
            serializer.attribute(null, "type", "study");
            serializer.attribute(null, "version", "");
            serializer.startTag(null, "rec_paper");
            serializer.startTag(null, "read_chapter ");
            XmlResultParser xmlResultParser=new XmlResultParser();
            // Sentences from all files are appended in resList order under the one chapter
            // element; a file whose parse yields no sentence list adds nothing.
            for(int i =0;i<resList.size();i++){
                String content=FileUtils.fileToString(resList.get(i));
                Result result=xmlResultParser.parse(content);
                if(result.sentences!=null){
                    for(int i1=0;i1<result.sentences.size();i1++){
                        Sentence item=result.sentences.get(i1);
                        writeSentence(serializer,item);
                    }
                }
            }
            // End tags must close in exact reverse of the opening order and use the same names as
            // the start tags.
            serializer.endTag(null, "read_chapter ");
            serializer.endTag(null, "rec_paper");
            serializer.endTag(null, "read_sentence");
            serializer.endTag(null, "xml_result");
            serializer.endDocument();
            // flush pushes buffered output into fos before the stream is closed.
            serializer.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes one sentence element and then its words as child elements. An IOException here is
     * printed and swallowed, so serializer carries on with the next sentence and can still return
     * true.
     */
    private static void writeSentence(XmlSerializer serializer,Sentence item){
        try {
            serializer.startTag(null, "sentence");
            // The + "" turns numeric fields into decimal text and a null field into the text
            // "null"; content is passed through unchanged.
            serializer.attribute(null, "beg_pos", item.beg_pos + "");
            serializer.attribute(null, "end_pos", item.end_pos + "");
            serializer.attribute(null, "index", item.index + "");
            serializer.attribute(null, "total_score", item.total_score + "");
            serializer.attribute(null, "word_count", item.word_count + "");
            serializer.attribute(null, "content", item.content);
            if(item.words!=null){
                for (int n = 0;n<item.words.size();n++){
                    Word item2 = item.words.get(n);
                    writeWord(serializer,item2);
                }
            }
            serializer.endTag(null, "sentence");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern one level down: word attributes first, then each syllable as a child element
     * via writeSyll.
     */
    private static void writeWord(XmlSerializer serializer,Word item2){

        try {
            serializer.startTag(null, "word");
            serializer.attribute(null, "beg_pos", item2.beg_pos + "");
            serializer.attribute(null, "content", item2.content + "");
            serializer.attribute(null, "dp_message", item2.dp_message + "");
            serializer.attribute(null, "end_pos", item2.end_pos + "");
            serializer.attribute(null, "global_index", item2.global_index + "");
            serializer.attribute(null, "index", item2.index + "");
            serializer.attribute(null, "total_score", item2.total_score + "");
            if(item2.sylls!=null){
                for (int i = 0;i<item2.sylls.size();i++){
                    Syll item3 = item2.sylls.get(i);
                    writeSyll(serializer,item3);
                }
            }
            serializer.endTag(null, "word");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeSyll(XmlSerializer serializer,Syll item3){

        try {
            serializer.startTag(null, "syll");
            serializer.attribute(null, "beg_pos", item3.beg_pos+ "");
            serializer.attribute(null, "content", item3.content+ "");
            serializer.attribute(null, "end_pos", item3.end_pos+ "");
            if(item3.phones!=null){
                for (int j=0;j<item3.phones.size();j++){
                    Phone item4 = item3.phones.get(j);
                    writePhone(serializer,item4);
                }
            }
            serializer.endTag(null, "syll");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone is the leaf level: attributes only and no children, so its tag closes at once.
     */
    private static void writePhone(XmlSerializer serializer,Phone item4){
        try {
            serializer.startTag(null, "phone");
            serializer.attribute(null, "beg_pos",item4.beg_pos+"");
            serializer.attribute(null, "content",item4.content+"");
            serializer.attribute(null, "dp_message",item4.dp_message+"");
            serializer.attribute(null, "end_pos",item4.end_pos+"");
            serializer.endTag(null, "phone");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
