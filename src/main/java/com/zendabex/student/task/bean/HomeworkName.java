/*
 * Maps a homework type string to its Chinese display name. The constants hold mixed-case type
 * strings, and getName matches case-insensitively: watchvideo is checked first, anything else is
 * lowercased and looked up in HomeworkType.
 */
package com.zendabex.student.task.bean;

public class HomeworkName {

    public static final String TRUE_OR_FALSE = "TrueOrFalse";
    public static final String LISTEN_AND_FIND = "listenAndFind";

    public static final String DIALOGUE = "dialogue";
    public static final String REPEAT = "repeat";

    public static final String RECITATION = "recitation";

    public static final String REWRITE = "Rewrite";
    public static final String WORD_DICT = "WordDict";

    public static final String SPELL_WORDS = "spellWords";
    public static final String MATCH = "Match";


    public static String getName(String homeworkType) {
        String name = "";
        // Handled on its own because HomeworkType has no watchvideo constant, so valueOf would
        // reject it.
        if ("watchvideo".equalsIgnoreCase(homeworkType)) {
            name = "观看视频";
        } else {
            HomeworkType type;
            try {
                // Lowercasing lets the mixed-case constants match, e.g. SPELL_WORDS "spellWords"
                // becomes spellwords and selects that case; a null homeworkType throws
                // NullPointerException here, since only IllegalArgumentException is caught.
                type = HomeworkType.valueOf(homeworkType.toLowerCase());
            } catch (IllegalArgumentException e) {
                // Any string that is not a constant name after lowercasing returns the empty
                // string.
                return name;
            }
            switch (type) {
                case trueorfalse:
                    name = "判断对错";
                    break;
                case listenandfind:
                    name = "听句找图";
                    break;
                case dialogue:
                    name = "日常用语";
                    break;
                case repeat:
                    name = "逐句跟读";
                    break;
                case recitation:
                    name = "长段背诵";
                    break;
                case rewrite:
                    name = "听写句子";
                    break;
                case worddict:
                    name = "看图学词";
                    break;
                case spellwords:
                    name = "随机拼词";
                    break;
                case match:
                    name = "看图找句";
                    break;
                default:

            }
        }
        return name;
    }

}
