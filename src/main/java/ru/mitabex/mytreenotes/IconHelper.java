/*
 * Turns named icons into tinted drawables or bitmaps and supplies the lists of icon names to
 * choose from. createIconBitmap calls loadIcon, which resolves "icon_" plus the name to a drawable
 * resource and tints it, then paints the result onto a new ARGB_8888 bitmap. getIconNames returns
 * a fixed group of names for a category number, all groups for 0, or, for 13, the distinct icon
 * names found by walking the current note's subtree through collectAllNoteNames and
 * collectNoteNames. The class keeps no state, and every list it returns is newly built.
 */
package ru.mitabex.mytreenotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

public final class IconHelper {

    /**
     * Renders the tinted icon into a new bitmap, or returns null when loadIcon yields no drawable.
     * The requested width and height are used only for drawables with a positive intrinsic size
     * that are not bitmap-backed, and there they must be positive, because Bitmap.createBitmap
     * throws IllegalArgumentException for zero or negative sizes. Example: a vector icon requested
     * at 48 by 48 gives a 48 by 48 bitmap, while a drawable with no intrinsic size gives a single
     * pixel.
     */
    public static Bitmap createIconBitmap(Context context, String iconName, String color, int width, int height) {

        Drawable drawable;
        Bitmap bitmap;

        // Null covers both an unknown icon name and a resource that fails to load, so this one
        // check handles both.
        drawable = loadIcon(context, iconName, color);
        if (drawable == null) {
            return null;
        }

        // A bitmap-backed drawable is drawn at its own bitmap's size, so width and height are not
        // applied in that case.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                width = bitmapDrawable.getBitmap().getWidth();
                height = bitmapDrawable.getBitmap().getHeight();
            }
        }

        // Drawables without a natural size, such as a plain colour fill, report -1 here, so the
        // requested size is ignored for them.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing, because a drawable's bounds start empty and nothing
        // would be painted. Matching the canvas size stretches the icon across the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;

    }

    /**
     * Depth-first walk that appends each descendant's icon name the first time it is seen,
     * skipping empty names. A null note starts the walk from the children of
     * MainApplication.getCurrentNote(). The starting note's own icon is never collected, only the
     * icons of notes below it. getIcon must not return null, since its length is read directly.
     * The contains check scans the whole list gathered so far on every addition.
     */
    private static void collectNoteNames(ArrayList<String> names, MyNote note) {

        String name;
        ArrayList<MyNote> notes;

        // Only the top-level call passes null; each recursive call passes the child it has just
        // read.
        if (note == null) {
            notes = MainApplication.getCurrentNote().getChildren();
            for (MyNote child : notes) {
                name = child.getIcon();
                // Example: children with icons "cat", "", "cat" and "dog" contribute "cat" and
                // "dog"; the empty name is skipped and the repeat is ignored.
                if (name.length() > 0 && !names.contains(name)) {
                    names.add(name);
                }
                // Recursing after the child's own name is added puts a parent's icon ahead of its
                // descendants' icons. Each tree level adds one stack frame.
                collectNoteNames(names, child);
            }
        } else {
            notes = note.getChildren();
            for (MyNote child : notes) {
                name = child.getIcon();
                if (name.length() > 0 && !names.contains(name)) {
                    names.add(name);
                }
                collectNoteNames(names, child);
            }
        }

    }

    /**
     * Looks up the drawable resource named "icon_" plus nameIcon in the app's own package and
     * returns it tinted with color. Returns null when no such resource exists or it cannot be
     * loaded. Example: nameIcon "cat" with color "#FF0000" resolves icon_cat and paints its
     * visible pixels red. color must be a string Color.parseColor accepts, or that call throws
     * IllegalArgumentException.
     */
    public static Drawable loadIcon(Context context, String nameIcon, String color) {

        String nameResIcon = "icon_" + nameIcon;
        Drawable drawable;

        // getIdentifier returns 0 for an unknown name. Because the lookup is by string at run
        // time, a listed name with no matching icon_ resource only shows up as a null result.
        int resID = context.getResources().getIdentifier(nameResIcon , "drawable", context.getPackageName());
        if (resID == 0) {
            return null;
        }

        drawable = AppCompatResources.getDrawable(context, resID);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource. wrap lets DrawableCompat tint it on older
            // platform levels as well.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, Color.parseColor(color));
            // SRC_IN keeps the icon's alpha shape and replaces its colours with the tint, so
            // transparent areas stay transparent.
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        }

        return drawable;

    }

    /**
     * Returns a new list of icon base names for a category. 13 gives the distinct icons used under
     * the current note, 1 to 12 each give one fixed group, and 0 joins all twelve groups in the
     * order 1 to 12. Any other value gives an empty list. The names are base names: loadIcon adds
     * the icon_ prefix itself.
     */
    public static ArrayList<String> getIconNames(int category) {

        ArrayList<String> names = new ArrayList<String>();

        // Returning early keeps the fixed groups below out of the collected note icons.
        if (category == 13) { // icons already used in notes
            return collectAllNoteNames();
        }

        // Group 1, with 28 entries for buildings, places and roads. Each block tests its own
        // number together with 0, so for category 0 every block runs and appends in source order.
        if (category == 0 || category == 1) {
            names.add("home3d");
            names.add("home2");
            names.add("cottage");
            names.add("house_sun");
            names.add("garage");
            names.add("store_24_hour");
            names.add("hospital_building");
            names.add("tower");
            names.add("urban");
            names.add("city");
            names.add("home");
            names.add("home_variant");
            names.add("home_map_marker");
            names.add("home_outline");
            names.add("bank");
            names.add("building");
            names.add("new_york");
            names.add("factory");
            names.add("castle");
            names.add("church");
            names.add("home3");
            names.add("routes");
            names.add("pillar");
            names.add("gate");
            names.add("bridge");
            names.add("highway");
            names.add("road");
            names.add("bricks");
        }
        // Group 2, with 19 entries for money, payment and currency; for category 0 these follow
        // group 1.
        if (category == 0 || category == 2) {
            names.add("coins");
            names.add("safebox");
            names.add("credit_cards");
            names.add("money_bag");
            names.add("wallet");
            names.add("cash");
            names.add("cash_100");
            names.add("cash_multiple");
            names.add("chart_areaspline");
            names.add("chart_bar");
            names.add("chart_line");
            names.add("square_inc_cash");
            names.add("currency_usd");
            names.add("currency_eur");
            names.add("currency_gbp");
            names.add("currency_rub");
            names.add("currency_inr");
            names.add("currency_try");
            names.add("currency_btc");
        }
        // Group 3, with 29 entries for animals and character figures.
        if (category == 0 || category == 3) {
            names.add("horse");
            names.add("dog");
            names.add("cat");
            names.add("cat2");
            names.add("bird");
            names.add("parrot");
            names.add("turtle");
            names.add("snail");
            names.add("lizard");
            names.add("snake");
            names.add("spider");
            names.add("rabbit");
            names.add("raccoon");
            names.add("ferret");
            names.add("guinea_pig");
            names.add("rat");
            names.add("hamster");
            names.add("bug");
            names.add("duck");
            names.add("fish");
            names.add("paw");
            names.add("ghost");
            names.add("linux");
            names.add("owl");
            names.add("cow");
            names.add("panda");
            names.add("pig");
            names.add("skull");
            names.add("snowman");
        }
        // Group 4, with 31 entries for food, drink and tableware.
        if (category == 0 || category == 4) {
            names.add("bread");
            names.add("chicken");
            names.add("beer");
            names.add("champagne");
            names.add("cake_candle");
            names.add("cake");
            names.add("cake_layered");
            names.add("candy");
            names.add("lollipop");
            names.add("cup2");
            names.add("coffee");
            names.add("cup");
            names.add("glass_mug");
            names.add("glass_flute");
            names.add("glass_tulip");
            names.add("martini");
            names.add("food_mix");
            names.add("food");
            names.add("food_fork_drink");
            names.add("food_variant");
            names.add("silverware");
            names.add("silverware_fork");
            names.add("silverware_spoon");
            names.add("silverware_variant");
            names.add("bowl");
            names.add("pot");
            names.add("pot_mix");
            names.add("kettle");
            names.add("food_apple");
            names.add("barley");
            names.add("bone");
        }
        // Group 5, with 29 entries for networking, storage and connection hardware.
        if (category == 0 || category == 5) {
            names.add("lan");
            names.add("lan_connect");
            names.add("lan_disconnect");
            names.add("lan_pending");
            names.add("account_network");
            names.add("security_network");
            names.add("server_network");
            names.add("wan");
            names.add("switch");
            names.add("sitemap");
            names.add("file_tree");
            names.add("import_branch");
            names.add("export_branch");
            names.add("server");
            names.add("database");
            names.add("import_database");
            names.add("export_database");
            names.add("ethernet");
            names.add("gamepad_variant");
            names.add("harddisk");
            names.add("led_off");
            names.add("led_on");
            names.add("chip");
            names.add("memory");
            names.add("usb");
            names.add("vpn");
            names.add("wan");
            names.add("barcode");
            names.add("qrcode");
        }
        // Group 6, with 23 entries for sky, weather and nature.
        if (category == 0 || category == 6) {
            names.add("sun2");
            names.add("sun");
            names.add("weather_sunny");
            names.add("moon");
            names.add("water");
            names.add("asterisk");
            names.add("cloud");
            names.add("earth");
            names.add("flower");
            names.add("leaf");
            names.add("nature");
            names.add("pine_tree");
            names.add("tree");
            names.add("terrain");
            names.add("island_palm");
            names.add("tent");
            names.add("theme_light_dark");
            names.add("weather_lightning");
            names.add("weather_night");
            names.add("weather_partlycloudy");
            names.add("weather_pouring");
            names.add("weather_snowy");
            names.add("weather_windy");
        }
        // Group 7, with 52 entries for faces, people, activities and hand gestures.
        if (category == 0 || category == 7) {
            names.add("emoticon");
            names.add("emoticon_cool");
            names.add("emoticon_neutral");
            names.add("emoticon_sad");
            names.add("face");
            names.add("child_face");
            names.add("boy");
            names.add("child_t_shirt");
            names.add("female_child");
            names.add("girl");
            names.add("baby");
            names.add("children");
            names.add("family_group");
            names.add("human_male_female");
            names.add("man");
            names.add("human_male");
            names.add("female");
            names.add("human_female");
            names.add("human");
            names.add("human_handsdown");
            names.add("human_handsup");
            names.add("walk");
            names.add("run");
            names.add("seat_recline_normal");
            names.add("account");
            names.add("account_multiple");
            names.add("voice");
            names.add("man_basket");
            names.add("man_shopping");
            names.add("worker");
            names.add("worker2");
            names.add("worker3");
            names.add("farmer");
            names.add("soldier");
            names.add("thief");
            names.add("repairer");
            names.add("man_tie");
            names.add("doctor");
            names.add("old_man");
            names.add("boy_reading");
            names.add("library");
            names.add("baby_stroller");
            names.add("call_center");
            names.add("cooking");
            names.add("man_toilet");
            names.add("hotel");
            names.add("seat_flat");
            names.add("nature_people");
            names.add("incognito");
            names.add("cursor_pointer");
            names.add("thumb_down");
            names.add("thumb_up");
        }
        // Group 8, with 16 entries for sports and exercise.
        if (category == 0 || category == 8) {
            names.add("bike");
            names.add("man_hike");
            names.add("man_lifting");
            names.add("man_boxing");
            names.add("man_skiing");
            names.add("football1");
            names.add("musculous");
            names.add("yoga");
            names.add("pool");
            names.add("swim");
            names.add("fishing");
            names.add("dumbbell");
            names.add("football2");
            names.add("soccer");
            names.add("tennis");
            names.add("racing_flags");
        }
        // Group 9, the largest group at 151 entries, covering general symbols, status marks,
        // arrows, sorting and formatting marks, and numbered boxes.
        if (category == 0 || category == 9) {
            names.add("help_circle");
            names.add("alert_circle");
            names.add("alert");
            names.add("lock");
            names.add("lock_open");
            names.add("lock_plus");
            names.add("shield");
            names.add("verified");
            names.add("security");
            names.add("email");
            names.add("send");
            names.add("at");
            names.add("web");
            names.add("check");
            names.add("check_all");
            names.add("certificate");
            names.add("seal");
            names.add("heart");
            names.add("heart_pulse");
            names.add("star");
            names.add("star_half");
            names.add("star_outline");
            names.add("block_helper");
            names.add("calendar");
            names.add("calendar_clock");
            names.add("clock");
            names.add("later");
            names.add("settings");
            names.add("custom_toolbar");
            names.add("bell");
            names.add("bell_off");
            names.add("bell_ring");
            names.add("box");
            names.add("box_marked");
            names.add("checkbox_blank_outline");
            names.add("checkbox_blank");
            names.add("checkbox_blank_circle_outline");
            names.add("checkbox_blank_circle");
            names.add("checkbox_marked_circle");
            names.add("pentagon");
            names.add("shape_plus");
            names.add("content_copy");
            names.add("content_paste");
            names.add("comment_outline");
            names.add("comment_text_outline");
            names.add("comment");
            names.add("forum");
            names.add("wechat");
            names.add("text_to_speech");
            names.add("eye");
            names.add("eye_off");
            names.add("flash");
            names.add("flash_off");
            names.add("volume_high");
            names.add("volume_off");
            names.add("gender_female");
            names.add("gender_male");
            names.add("crosshairs_gps");
            names.add("target");
            names.add("dice_5");
            names.add("hospital");
            names.add("image");
            names.add("map_marker");
            names.add("play_circle");
            names.add("plus_circle");
            names.add("yin_yang");
            names.add("contacts");
            names.add("tasks");
            names.add("pills");
            names.add("movie");
            names.add("music_note");
            names.add("oil_temperature");
            names.add("thermometer_lines");
            names.add("palette");
            names.add("puzzle");
            names.add("radioactive");
            names.add("recycle");
            names.add("school");
            names.add("script");
            names.add("sign_caution");
            names.add("tag");
            names.add("bookmark");
            names.add("crown");
            names.add("theater");
            names.add("creation");
            names.add("biohazard");
            names.add("diamond");
            names.add("dna");
            names.add("fingerprint");
            names.add("anchor");
            names.add("meteor");
            names.add("dots_vertical");
            names.add("share");
            names.add("timer_sand_empty");
            names.add("tooth");
            names.add("translate");
            names.add("itunes");
            names.add("access_point");
            names.add("wifi");
            names.add("rss");
            names.add("signal");
            names.add("pulse");
            names.add("sleep");
            names.add("spellcheck");
            names.add("add_plus");
            names.add("close");
            names.add("contrast");
            names.add("sigma");
            names.add("all_inclusive");
            names.add("power");
            names.add("table_large");
            names.add("select_copy_move");
            names.add("tune");
            names.add("tune_vertical");
            names.add("format_align_justify");
            names.add("template");
            names.add("format_list_bulleted");
            names.add("format_list_numbers");
            names.add("sort_alphabetical");
            names.add("sort");
            names.add("sort_ascending");
            names.add("sort_descending");
            names.add("keywords");
            names.add("arrow_down_drop_circle_outline");
            names.add("arrow_right_drop_circle_outline");
            names.add("refresh");
            names.add("autorenew");
            names.add("redo");
            names.add("undo");
            names.add("toolbar_scroll_left");
            names.add("toolbar_scroll_right");
            names.add("arrow_left");
            names.add("back_list");
            names.add("cursor_move");
            names.add("download");
            names.add("upload");
            names.add("arrow_down_bold");
            names.add("arrow_up_bold");
            names.add("facebook");
            names.add("vk");
            names.add("youtube");
            names.add("numeric_0_box");
            names.add("numeric_1_box");
            names.add("numeric_2_box");
            names.add("numeric_3_box");
            names.add("numeric_4_box");
            names.add("numeric_5_box");
            names.add("numeric_6_box");
            names.add("numeric_7_box");
            names.add("numeric_8_box");
            names.add("numeric_9_box");
        }
        // Group 10, with 37 entries for devices, electronics and machinery.
        if (category == 0 || category == 10) {
            names.add("cellphone_android");
            names.add("tablet_android");
            names.add("tablet_ipad");
            names.add("television");
            names.add("laptop");
            names.add("monitor");
            names.add("computer");
            names.add("mouse_variant");
            names.add("keyboard");
            names.add("printer");
            names.add("scanner");
            names.add("projector");
            names.add("camera");
            names.add("video");
            names.add("sd");
            names.add("sim");
            names.add("radio_handheld");
            names.add("watch");
            names.add("content_save");
            names.add("calculator");
            names.add("gauge");
            names.add("phone_classic");
            names.add("phone");
            names.add("phone_hangup");
            names.add("phone_log");
            names.add("phone_voip");
            names.add("remote");
            names.add("satellite_variant");
            names.add("radio");
            names.add("speaker");
            names.add("washing_machine");
            names.add("car_battery");
            names.add("radiator");
            names.add("water_pump");
            names.add("engine");
            names.add("gas_station");
            names.add("traffic_light");
        }
        // Group 11, with 94 entries for tools, containers, instruments and everyday objects.
        if (category == 0 || category == 11) {
            names.add("hammer");
            names.add("knife");
            names.add("wrench");
            names.add("screwdriver");
            names.add("shovel");
            names.add("box_cutter");
            names.add("broom");
            names.add("format_paint");
            names.add("scissors");
            names.add("brush");
            names.add("pencil");
            names.add("lead_pencil");
            names.add("pen");
            names.add("math_compass");
            names.add("key");
            names.add("key2");
            names.add("key3");
            names.add("paperclip");
            names.add("pin");
            names.add("magnify");
            names.add("microscope");
            names.add("binoculars");
            names.add("balloons");
            names.add("baby_buggy");
            names.add("basket");
            names.add("shopping_bag");
            names.add("briefcase2");
            names.add("briefcase");
            names.add("medical_bag");
            names.add("backpack");
            names.add("basket_fill");
            names.add("basket_unfill");
            names.add("wallet_travel");
            names.add("gift");
            names.add("treasure_chest");
            names.add("delete");
            names.add("delete_variant");
            names.add("beaker");
            names.add("flask_empty");
            names.add("flask");
            names.add("flask_outline");
            names.add("flask_empty_outline");
            names.add("test_tube");
            names.add("fridge_filled");
            names.add("filter");
            names.add("book");
            names.add("book_open_variant");
            names.add("feather");
            names.add("flag_outline_variant");
            names.add("flag_checkered");
            names.add("flag_variant");
            names.add("glasses");
            names.add("sunglasses");
            names.add("microphone_variant");
            names.add("microphone");
            names.add("guitar_electric");
            names.add("saxophone");
            names.add("piano");
            names.add("headphones");
            names.add("power_plug");
            names.add("battery_charging");
            names.add("flashlight");
            names.add("lamp");
            names.add("lightbulb");
            names.add("lightbulb_on");
            names.add("gavel");
            names.add("disk");
            names.add("fan");
            names.add("hook");
            names.add("bomb");
            names.add("pistol");
            names.add("rocket");
            names.add("sword");
            names.add("link_variant");
            names.add("spray");
            names.add("needle");
            names.add("stethoscope");
            names.add("oil");
            names.add("presentation");
            names.add("ruler");
            names.add("compass");
            names.add("weight");
            names.add("scale");
            names.add("scale_balance");
            names.add("speedometer");
            names.add("steering");
            names.add("trophy_variant");
            names.add("tshirt_crew");
            names.add("tie");
            names.add("hanger");
            names.add("smoking");
            names.add("umbrella");
            names.add("readability");
            names.add("sofa");
        }
        // Group 12, with 30 entries for vehicles and transport; for category 0 these come last.
        if (category == 0 || category == 12) {
            names.add("airplane");
            names.add("motorbike");
            names.add("car_repair");
            names.add("car2");
            names.add("car3");
            names.add("car4");
            names.add("taxi2");
            names.add("all_terrain");
            names.add("minibus");
            names.add("mixer_truck");
            names.add("delivery_truck");
            names.add("truck2");
            names.add("tractor");
            names.add("excavator");
            names.add("locomotive");
            names.add("train2");
            names.add("sea_ship");
            names.add("tank");
            names.add("jeepney");
            names.add("car");
            names.add("taxi");
            names.add("bus");
            names.add("subway_variant");
            names.add("train");
            names.add("tram");
            names.add("truck_trailer");
            names.add("truck");
            names.add("ambulance");
            names.add("ferry");
            names.add("parking");
        }

        // Category 0 returns all 539 entries. A category outside 0 to 12 matches no block, so the
        // result is an empty list rather than null.
        return names;

    }

    /**
     * Passing null makes the walk start from the current note; the caller gets a fresh list it may
     * change.
     */
    private static ArrayList<String> collectAllNoteNames() {

        ArrayList<String> names = new ArrayList<String>();
        collectNoteNames(names, null);
        return names;

    }

}
