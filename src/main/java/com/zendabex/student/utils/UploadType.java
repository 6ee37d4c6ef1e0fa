/*
 * Collects string constants naming the kinds of upload; each constant's value equals its own name.
 */
package com.zendabex.student.utils;

public interface UploadType {

    String homework = "homework";

    String dub_video = "dub_video";

    String act = "act";

    String dub_comment = "dub_comment";

    String avatar = "avatar";

    String feedback = "feedback";

    String exam = "exam";

    String error = "error";

    String practice = "practice";

}
