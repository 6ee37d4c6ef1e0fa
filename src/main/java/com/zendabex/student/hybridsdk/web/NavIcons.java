package com.zendabex.student.hybridsdk.web;

import com.zendabex.student.R;

/**
 * The icons a hybrid page can put on the navigation bar, by name.
 */
public class NavIcons {

    public static final String BACK = "back";
    public static final String CLOSE = "close";
    public static final String SHARE = "share";
    public static final String PHONE = "phone";
    public static final String MORE = "more";

    public static class IconResolver {

        /**
         * @return the drawable of the icon named iconName, 0 for an unknown name
         */
        public static int resolve(String iconName) {
            if (iconName == null) {
                return 0;
            }
            switch (iconName) {
                case BACK:
                    return R.drawable.hybrid_nav_back;
                case CLOSE:
                    return R.drawable.hybrid_nav_close;
                case SHARE:
                    return R.drawable.hybrid_nav_share;
                case PHONE:
                    return R.drawable.hybrid_nav_phone;
                case MORE:
                    return R.drawable.hybrid_nav_more;
                default:
                    return 0;
            }
        }
    }
}
