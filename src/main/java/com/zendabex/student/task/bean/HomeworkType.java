/*
 * Constant names are all lowercase so HomeworkName.getName can find them with valueOf on
 * lowercased input.
 */
package com.zendabex.student.task.bean;

public enum HomeworkType {
     worddict,match,trueorfalse,rewrite,spellwords,dialogue,listenandfind,repeat,recitation
}
