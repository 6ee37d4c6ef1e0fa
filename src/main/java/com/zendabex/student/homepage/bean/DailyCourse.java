/*
 * A simple value holder pairing a title with a rangeIndex. Both are set together in the
 * constructor and can be changed later through the setters.
 */
package com.zendabex.student.homepage.bean;

public class DailyCourse {
       private int rangeIndex;
       private String title;

       /**
        * There is no no-argument constructor, so every instance is created with both values
        * supplied.
        */
       public DailyCourse(String title,int rangeIndex){
           this.title=title;
           this.rangeIndex=rangeIndex;
       }

       public int getRangeIndex() {
           return rangeIndex;
       }

       public String getTitle() {
           return title;
       }

       public void setRangeIndex(int rangeIndex) {
           this.rangeIndex = rangeIndex;
       }

       public void setTitle(String title) {
           this.title = title;
       }
}
