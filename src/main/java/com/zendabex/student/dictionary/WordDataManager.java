/*
 * Loads a dictionary JSON once and answers word lookups from it through static caches that live
 * for the whole process. loadJson parses the file into dictJson. getWordIndex builds a map from
 * word text to word ID out of the "wm" object, and getWord and attachWords build a map from word
 * ID to parsed Word out of the "g" object. A word lookup therefore goes from text to ID to Word,
 * while getKeywords and isKeyword read the "kw" array directly. Both maps ignore letter case on
 * their keys.
 */
package com.zendabex.student.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.zendabex.student.dictionary.bean.Word;
import com.zendabex.student.dictionary.bean.WordResp;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordDataManager {

    /**
     * Maps word ID to Word, filled lazily by getWord or attachWords. An empty map counts as not
     * built, so the next of those calls parses "g" again.
     */
    private static CaseInsensitiveMap wordCache;

    /**
     * Maps word text to word ID from "wm" and is built once by getWordIndex. Lookups ignore case,
     * so "Apple" and "apple" give the same ID.
     */
    private static CaseInsensitiveMap wordIndex;

    /**
     * Parsed dictionary, kept for the life of the process. It stays null when reading or parsing
     * fails, so the next caller tries again.
     */
    private static JSONObject dictJson;

    /**
     * A new_complex.json in the JSON cache directory takes precedence over the copy in assets.
     * Read or parse errors are printed, and the method then returns the null dictJson.
     */
    private static JSONObject loadJson(Context context) {
        if(null == dictJson) {
            File cacheFile = new File(Constants.getJsonCacheDirPath(context), "new_complex.json");
            try {
                InputStream json = null;
                if(!cacheFile.exists()) {
                    json = context.getAssets().open("new_complex.json");
                } else {
                    json = new FileInputStream(cacheFile);
                }
                String jsonContent = FileUtils.inputStreamToString(json);
                dictJson = new JSONObject(jsonContent);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dictJson;
    }

    /**
     * Turns the text into an ID through getWordIndex, then into a Word through wordCache. It
     * returns null when the index is unavailable, the text is not indexed, or the ID has no entry
     * in "g". Keys from "g" are trimmed before they are stored.
     */
    public static Word getWord(Context context, String wordString) {
        if(null == wordCache || wordCache.size() == 0) {
            wordCache = new CaseInsensitiveMap(new HashMap());
            JSONObject json = loadJson(context);
            if(null != json) {
                try {
                    JSONObject gl = json.optJSONObject("g");
                    if (null != gl) {
                        Iterator iterator = gl.keys();
                        while (iterator.hasNext()) {
                            String wordID = (String) iterator.next();
                            Word word = GsonUtils.fromJson(gl.getJSONObject(wordID).toString(), Word.class);
                            wordCache.put(wordID.trim(), word);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This local map hides the static field of the same name and holds whatever getWordIndex
        // returns, which may be null.
        Map<String, String> wordIndex = getWordIndex(context);
        if(null != wordIndex) {
            String wordID = wordIndex.get(wordString);
            if(!TextUtils.isEmpty(wordID)) {
                return (Word) wordCache.get(wordID);
            }
        }
        return null;
    }

    /**
     * Does the same text lookup as getWord without the Word step. It returns null when the word is
     * not indexed or the dictionary did not load.
     */
    public static String getWordId(Context context, String wordString) {
        Map<String, String> wordIndex = getWordIndex(context);
        if(null != wordIndex) {
            return wordIndex.get(wordString);
        }
        return null;
    }

    /**
     * Sets each response's Word in place from its word ID and returns the same list. An ID that is
     * not in "g" sets a null Word, and a null or empty list comes back unchanged.
     */
    public static List<WordResp> attachWords(Context context, List<WordResp> words) {
        if(null == wordCache || wordCache.size() == 0) {
            wordCache = new CaseInsensitiveMap(new HashMap());
            JSONObject json = loadJson(context);
            if(null != json) {
                try {
                    JSONObject gl = json.optJSONObject("g");
                    if (null != gl) {
                        Iterator iterator = gl.keys();
                        while (iterator.hasNext()) {
                            String wId = (String) iterator.next();
                            Word w = GsonUtils.fromJson(gl.getJSONObject(wId).toString(), Word.class);
                            wordCache.put(wId.trim(), w);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(null != words && words.size() > 0) {
            for(WordResp wr : words) {
                wr.setWord((Word) wordCache.get(wr.getWordId()));
            }
        }
        return words;
    }

    /**
     * Builds a new list from "kw" on every call, in array order. The list is empty when the
     * dictionary or the array is missing.
     */
    public static List<String> getKeywords(Context context) {
        List<String> keywords = new ArrayList<String>();
        JSONObject json = loadJson(context);
        if(null != json) {
            JSONArray kwJa = json.optJSONArray("kw");
            if(null != kwJa) {
                for(int i=0; i<kwJa.length(); i++) {
                    keywords.add(kwJa.optString(i));
                }
            }
        }
        return keywords;
    }

    /**
     * Synchronized so that parallel callers build the index once. The field is set only after the
     * dictionary loads, and a missing "wm" still leaves an empty map, so later calls do not retry.
     */
    private static synchronized Map<String, String> getWordIndex(Context context) {
        if(null == wordIndex) {
            JSONObject json = loadJson(context);
            if(null == json) {
                return null;
            }
            JSONObject wm = json.optJSONObject("wm");
            wordIndex = new CaseInsensitiveMap(new HashMap());
            if(null != wm) {
                Iterator iterator = wm.keys();
                while (iterator.hasNext()) {
                    String word = (String) iterator.next();
                    wordIndex.put(word, wm.opt(word));
                }
            }
        }
        return wordIndex;
    }

    /**
     * True only when the index holds a non-null ID for the word, with case ignored.
     */
    public static synchronized boolean isWordIndexed(Context context, String word) {
        Map<String, String> index = getWordIndex(context);
        if(null != index) {
            return null != index.get(word);
        }
        return false;
    }

    /**
     * Checks the word as given and in lowercase against a list that is case-sensitive. For
     * example, "Apple" matches a "kw" entry "apple", but "apple" does not match an entry "Apple".
     */
    public static synchronized boolean isKeyword(Context context, String word) {
        JSONObject json = loadJson(context);
        if(null != json) {
            JSONArray kwJa = json.optJSONArray("kw");
            List<String> keywords = new ArrayList<String>();
            if(null != kwJa) {
                for(int i=0; i<kwJa.length(); i++) {
                    keywords.add(kwJa.optString(i));
                }
            }
            return keywords.contains(word) || keywords.contains(word.toLowerCase());
        }
        return false;
    }
}
