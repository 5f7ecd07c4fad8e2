/*
 * Groups app-wide settings as nested classes of an interface, so each is implicitly public and
 * static: screen metrics that stay at their zero defaults until assigned, thumbnail counts and
 * storage path strings, and category name strings.
 */
package com.alnora.yndl.happytour.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface MyDefinition {
    class SCREEN {
        /**
         * These fields are static and not final, so they hold process-wide values that any code
         * may overwrite.
         */
        public static int sizeflags = 1;
        public static double width = 0;
        public static double height = 0;
        public static double density = 0;
    }

    class ADTYPE {

    }

    class ThumbImages {
        public final static int number = 60;
        public final static int zipnumber = 3;
        public final static String ThumbSavePath = "/sdcard/jjwallpapers" + File.separator;
        public static String thumbpath = "com.jjwallpaper.xxx/thumb";
        public static String zippath = "com.jjwallpaper.xxx/zip";
        public static String judgepath = "com.jjwallpaper.xxx/judge";
        /**
         * A single shared mutable list, and nothing here guards concurrent access, so every caller
         * reads and changes the same instance.
         */
        public static List<Integer> thumb_list = new ArrayList<Integer>();
        public static boolean bSingleAlbum = true;
    }

    class Category {
        public final static String othe = "other";
        public final static String character = "character";
        public final static String scenery = "scenery";
    }
}
