package com.zendabex.student.hybridsdk.param;

import java.util.ArrayList;
import java.util.List;

/**
 * The page sets the items of the native navigation bar of its web view (webViewHash).
 */
public class NavConfigEvent {
    public int webViewHash;
    public ArrayList<NavItem> left = new ArrayList<>();
    public ArrayList<NavItem> right = new ArrayList<>();
    public List<CenterItem> center = new ArrayList<>();

    /**
     * A button on a side: a text label, or else an icon by name; a tap calls back the page.
     */
    public static class NavItem extends CallbackEvent {
        public String label;
        public String iconName;
        public String contentDescription;
    }

    /**
     * The title area; a tap calls back the page.
     */
    public static class CenterItem extends CallbackEvent {
        public String title;
        public String subtitle;
        public String iconName;
        public String textColor;
    }
}
