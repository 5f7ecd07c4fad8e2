/*
 * Makes the stand-in art: one solid shape per missing image, in colours that tell things apart.
 * A drawable that the code only shows becomes an XML shape (res/drawable/NAME.xml); one that the
 * code decodes or casts as a bitmap, and the pictures in assets, become small image files of the
 * size that it needs. Run once from the project folder: java scripts/PlaceholderArt.java
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class PlaceholderArt {

    // name, form (oval, rect; "fill" fills the whole picture), colour, width and height (dp for shapes, pixels for files; "-" for no size)
    static final String[] SHAPES = {
        // toolbar, menus and dialogs
        "abc_ic_ab_back_mtrl_am_alpha oval 90A4AE 24", "back oval 90A4AE 24", "setting_orange oval FFB74D 24",
        "ic_action_toobar_arrow rect 90A4AE 16", "home_ic_arrow rect 90A4AE 16", "btn_confirm oval 81C784 24",
        "btn_home_download oval 64B5F6 24", "menu_download oval 64B5F6 24", "menu_map oval 4DB6AC 24",
        "btn_search_cancel oval E57373 24", "icon_tiny oval FFB74D 24", "btn_close rect 90A4AE 24",
        // play, pause, stop, last and next: one form and colour per state
        "btn_play oval 81C784 32", "btn_pause rect FFB74D 32", "listen oval AED581 32", "btn_playhistory oval 90A4AE 32",
        "icon_play_1 oval C8E6C9 24", "icon_play_2 oval A5D6A7 24", "icon_play_3 oval 81C784 24", "icon_play_4 oval 66BB6A 24",
        "play_over oval 81C784 40", "pause_over rect FFB74D 40", "re_play oval 81C784 40", "re_pause rect FFB74D 40",
        "re_play_normal_bc_image oval 81C784 40", "re_pause_normal_bc_image rect FFB74D 40", "re_middle oval E57373 40",
        "re_last rect 64B5F6 40", "re_last_disable rect E0E0E0 40", "re_next oval 7986CB 40", "re_next_disable oval E0E0E0 40",
        "bt_offlinemode_play oval 81C784 40", "btn_offling_pause rect FFB74D 40", "stop_notify rect E57373 32",
        "btn_total_downloading_continue oval 81C784 32", "btn_total_downloading_stop rect FFB74D 32",
        // faces of buttons that carry a word: light enough for dark text
        "xml_btn_re_play rect 81C784 48 32", "xml_btn_re_pause rect FFB74D 48 32", "xml_btn_re_stop rect E57373 48 32",
        "addfoot_play rect 81C784 48 32", "addfoot_norecord rect E57373 48 32",
        "rowplay rect 81C784 48 32", "rowinfo rect 64B5F6 48 32", "rowguide rect FFD54F 48 32", "rowcalib rect BA68C8 48 32",
        "bg_special_disease_circle_more_2 rect E0E0E0 48 32",
        "btn_forgetpwd_getcode_can_press rect 64B5F6 48 32", "btn_forgetpwd_getcode_cannot_press rect E0E0E0 48 32",
        "btn_forgetpwd_submit_can_press rect 81C784 48 32",
        "xml_btn_guidfootnote rect FFD54F 40", "xml_btn_guidfootphoto rect F06292 40", "xml_btn_guidfootrecord rect E57373 40",
        // the map guide's floating buttons
        "guide_more oval 7986CB 40", "guide_more_close rect 7986CB 40",
        "guide_autoplay_play oval 81C784 40", "guide_autoplay_pause rect FFB74D 40",
        "set_guide_autoplay_play oval DCE775 40", "set_guide_autoplay_pause rect FFD54F 40",
        "guide_foot oval A1887F 40", "guide_foot_close rect A1887F 40", "guide_foot_camera oval F06292 40",
        "guide_foot_start oval 4DB6AC 40", "guide_foot_stop rect E57373 40",
        "guide_foot_view oval 4DD0E1 40", "guide_foot_history oval 4FC3F7 40",
        "guide_show_foot oval DCE775 40", "guide_hide_foot oval E0E0E0 40",
        "guide_play_history oval BA68C8 40", "guide_route oval 4DB6AC 40", "guide_set oval 90A4AE 40",
        "guide_spot_list oval 64B5F6 40", "guide_spot_list2 rect 64B5F6 40", "guide_toilet oval 4FC3F7 40",
        "guide_truevoice_down oval FF8A65 40", "btn_guide_fixmap oval FFD54F 40",
        "btn_guide_loaction oval 64B5F6 40", "btn_guide_loaction_lastplay rect 64B5F6 40",
        "guide_location_1 oval E3F2FD 40", "guide_location_2 oval BBDEFB 40", "guide_location_3 oval 90CAF9 40",
        "guide_location_4 oval 64B5F6 40", "guide_location_5 oval 42A5F5 40", "guide_location_6 oval 2196F3 40",
        "guide_location_7 oval 1E88E5 40", "guide_location_8 oval 1976D2 40",
        "guide_location_gpsok oval 81C784 40", "guide_location_nogps oval E57373 40",
        "map_note_cn rect DCE775 120 40", "map_note_en rect FFF176 120 40",
        // indicators, faces, icons in lists
        "circle_selected oval 616161 8", "circle_unselected oval E0E0E0 8",
        "ic_circle_selected oval 616161 8", "ic_circle_unselect oval E0E0E0 8",
        "btn_user_not_login oval E0E0E0 56", "btn_user_userdefault oval 4DB6AC 56", "def_user oval B0BEC5 48",
        "ic_cannot_connect_server oval E57373 48",
        "loading_animation_big oval 64B5F6 48", "loading_animation_small oval FFB74D 24", "my_progress_indeterminate oval 64B5F6 32",
        "bt_contents_nav2 oval 4DB6AC 24", "ic_con_info oval 64B5F6 24", "ic_con_photo oval F06292 24",
        "ic_search_attractions oval 81C784 24", "ic_search_city oval 64B5F6 24",
        "ic_search_extension oval BA68C8 24", "ic_search_scenic oval FFD54F 24",
        "getposition oval 81C784 32", "getpositionnone oval E0E0E0 32", "m oval A1887F 32",
        "gwlogo rect 64B5F6 40", "zfblogo rect 4FC3F7 40", "more_fav_icon oval F06292 32", "btn_more_update oval 4DB6AC 32",
        // pictures the code only shows (those that stand for photos are dark enough for white text over them)
        "def_load rect ECEFF1 60", "def_load2 rect F3E5F5 60", "nomap rect 689F38 120 90", "nonetpics rect C62828 120 90",
        "pic rect 0288D1 120 90", "splash_bg rect CFD8DC 320 480",
        // backgrounds of rows and grid cells: no size of their own
        "gridselector rect FFE0B2 -", "drawable_view_adapter_ext_spot_selected rect FFECB3 -",
        "rounded_corners_pop_right_left rect BBDEFB -",
        // buttons and images in the added layouts that had nothing to show (colour/colour: enabled/disabled)
        "art_back oval 90A4AE 32", "art_close rect EF9A9A 32", "art_ok oval 81C784 32", "art_saved oval F06292 32",
        "art_play oval 81C784 48", "art_settings rect 9575CD 40", "art_search oval 4FC3F7 32", "art_routes rect 4DB6AC 32",
        "art_compass_arrow rect E57373 12 48", "art_like oval F06292 24", "art_comments rect 64B5F6 24",
        "art_place oval FFB74D 24", "art_more rect BDBDBD 24", "art_cover rect B2DFDB 160 96", "art_qa oval FFD54F 48",
        "art_navigate oval 4DB6AC 32", "art_show_on_map oval AED581 32", "art_prev rect 64B5F6 40", "art_next oval 7986CB 40",
        "art_new_story oval 81C784 48", "art_delete rect 757575 24", "art_share oval 4FC3F7 24",
        "art_take_photo oval F06292 64", "art_switch_camera oval 90A4AE 48", "art_retake rect FFB74D 48",
        "art_use_photo oval 81C784 48", "art_edit_info rect FFD54F 32", "art_selected oval 81C784 24",
        "art_move_up rect 64B5F6/E0E0E0 32", "art_move_down oval 7986CB/E0E0E0 32", "art_rotate oval BA68C8 32",
        "art_add_foot oval A1887F 40", "art_add_note rect FFD54F 40", "art_add_photo oval F06292 40", "art_add_record rect E57373 40",
    };

    // files the code decodes or casts as a bitmap: res/drawable/NAME.png, or a path under src/main
    static final String[] FILES = {
        "icon oval FF9800 48", "appicon oval FF9800 48", "circle_start oval 81C784 20", "circle_end oval E57373 20",
        "icon_place_holder fill FFE0B2 60", "icon_text_holder fill E1BEE7 60", "additem fill C8E6C9 80",
        "defaultpicture fill 607D8B 120 90", "default_no_pictrue fill 8D6E63 120 90", "cover2 fill 00796B 320 160",
        "youji oval A1887F 48", "offlinedownload oval 64B5F6 48", "audiolist oval 81C784 48",
        "autotour oval 4DB6AC 48", "simulator oval BA68C8 48", "qaalone oval FFD54F 48",
        "assets/appcover.jpg fill B2EBF2 320 180", "assets/mainresourse/top1.png fill 00838F 320 160",
        "assets/authorinformation/author.png oval 4DB6AC 72", "assets/img/sign_jd oval 1976D2 32",
    };

    static String shape(String[] f, String colour, String in, String ns) {
        StringBuilder x = new StringBuilder(in).append("<shape").append(ns)
            .append(f[1].equals("oval") ? " android:shape=\"oval\">\n" : ">\n")
            .append(in).append("    <solid android:color=\"#FF").append(colour).append("\" />\n");
        if (f[1].equals("rect")) {
            x.append(in).append("    <corners android:radius=\"4dp\" />\n");
        }
        if (!f[3].equals("-")) {
            x.append(in).append("    <size android:width=\"").append(f[3]).append("dp\" android:height=\"")
                .append(f.length > 4 ? f[4] : f[3]).append("dp\" />\n");
        }
        return x.append(in).append("</shape>\n").toString();
    }

    public static void main(String[] args) throws Exception {
        Path main = Path.of("src/main");
        Path drawable = main.resolve("res/drawable");
        for (String row : SHAPES) {
            String[] f = row.split(" ");
            String[] colours = f[2].split("/");
            String x = shape(f, colours[0], "", " xmlns:android=\"http://schemas.android.com/apk/res/android\"");
            if (colours.length > 1) {
                x = "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
                    + "    <item android:state_enabled=\"false\">\n" + shape(f, colours[1], "        ", "") + "    </item>\n"
                    + "    <item>\n" + shape(f, colours[0], "        ", "") + "    </item>\n</selector>\n";
            }
            Files.deleteIfExists(drawable.resolve(f[0] + ".png"));
            Files.writeString(drawable.resolve(f[0] + ".xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + x,
                StandardCharsets.UTF_8);
        }
        for (String row : FILES) {
            String[] f = row.split(" ");
            int w = Integer.parseInt(f[3]);
            int h = f.length > 4 ? Integer.parseInt(f[4]) : w;
            boolean jpg = f[0].endsWith(".jpg");
            BufferedImage img = new BufferedImage(w, h, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(f[2], 16)));
            if (f[1].equals("oval")) {
                g.fillOval(0, 0, w, h);
            } else {
                g.fillRect(0, 0, w, h);
            }
            g.dispose();
            File out = f[0].contains("/") ? main.resolve(f[0]).toFile() : drawable.resolve(f[0] + ".png").toFile();
            ImageIO.write(img, jpg ? "jpg" : "png", out);
        }
    }
}
