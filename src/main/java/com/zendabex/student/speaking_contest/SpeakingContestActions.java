/*
 * Intent extra keys and action values that tell the web view activity what to do after a contest
 * dubbing.
 */
package com.zendabex.student.speaking_contest;

public class SpeakingContestActions {

    public static final String ACTION_SCHEME="speaking_contest_action_scheme";

    public static final String ACTION_DATA="speaking_contest_action_data";

    public static final String REFRESH_PART="refresh_part";

    public static final String BACK_HOME="back_home";

}
