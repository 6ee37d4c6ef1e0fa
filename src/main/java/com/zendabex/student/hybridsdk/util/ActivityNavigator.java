/*
 * Starts the activity a hybrid page asks for and plays the enter animation that matches its
 * TransitionType. The Class overload builds an intent and copies the extras into it, then passes
 * it to the Intent overload. That overload checks that the intent resolves, stores the transition
 * in the intent and starts it for a result when it has an Activity.
 */
package com.zendabex.student.hybridsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendabex.student.R;
import com.zendabex.student.hybridsdk.param.TransitionType;
import com.zendabex.student.utils.LogUtils;

/**
 * Opens the pages a hybrid page asks for, for a result (request code 1), with the page's transition.
 */
public class ActivityNavigator {

    /**
     * Every start from an Activity uses this code, so onActivityResult has to check for 1 to pick
     * up the opened page's result.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * The transition is put under this key, and TransitionType is an enum, so it travels as a
     * Serializable extra that the opened activity can read.
     */
    public static final String EXTRA_ANIMATION = "intent_extra_key_animation";

    public static void navigate(Context context, Class<? extends Activity> target, TransitionType transition, Bundle extras) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        navigate(context, intent, transition);
    }

    public static void navigate(Context context, Intent intent, TransitionType transition) {
        // Without a matching activity startActivity would throw ActivityNotFoundException; the
        // request is logged and dropped instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            LogUtils.e("no page for " + intent);
            return;
        }
        intent.putExtra(EXTRA_ANIMATION, transition);
        // Only an Activity can start for a result and override the pending transition; any other
        // Context needs FLAG_ACTIVITY_NEW_TASK and gets neither a result nor the custom animation.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, REQUEST_CODE);
            // overridePendingTransition must follow the start call directly to apply to this
            // launch.
            overrideTransition(activity, transition);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void overrideTransition(Activity activity, TransitionType transition) {
        // A null transition is treated like PUSH; NONE falls to the last branch, where 0 and 0
        // turn both animations off.
        if (transition == null || transition == TransitionType.PUSH) {
            activity.overridePendingTransition(R.anim.hybrid_right_in, R.anim.hybrid_left_out);
        } else if (transition == TransitionType.POP) {
            activity.overridePendingTransition(R.anim.hybrid_left_in, R.anim.hybrid_right_out);
        } else if (transition == TransitionType.PRESENT) {
            activity.overridePendingTransition(R.anim.hybrid_bottom_in, R.anim.hybrid_top_out);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }
}
