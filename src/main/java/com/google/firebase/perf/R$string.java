/*
 * Maps string resource names to fixed integer identifiers, so code can refer to a string by field
 * name instead of by number. Each field is a static final int compile-time constant, so code that
 * reads one copies its value when compiled. With only static fields and a private constructor, the
 * class has no state to create or change.
 */
package com.google.firebase.perf;

public final class R$string {
    /**
     * The abc_ entries take consecutive identifiers, each one higher than the last, from this
     * field through the toolbar collapse entry.
     */
    public static final int abc_action_bar_home_description = 0x7f100019;
    public static final int abc_action_bar_up_description = 0x7f10001a;
    public static final int abc_action_menu_overflow_description = 0x7f10001b;
    public static final int abc_action_mode_done = 0x7f10001c;
    public static final int abc_activity_chooser_view_see_all = 0x7f10001d;
    public static final int abc_activitychooserview_choose_application = 0x7f10001e;
    public static final int abc_capital_off = 0x7f10001f;
    public static final int abc_capital_on = 0x7f100020;
    public static final int abc_menu_alt_shortcut_label = 0x7f100021;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f100022;
    public static final int abc_menu_delete_shortcut_label = 0x7f100023;
    public static final int abc_menu_enter_shortcut_label = 0x7f100024;
    public static final int abc_menu_function_shortcut_label = 0x7f100025;
    public static final int abc_menu_meta_shortcut_label = 0x7f100026;
    public static final int abc_menu_shift_shortcut_label = 0x7f100027;
    public static final int abc_menu_space_shortcut_label = 0x7f100028;
    public static final int abc_menu_sym_shortcut_label = 0x7f100029;
    public static final int abc_prepend_shortcut_label = 0x7f10002a;
    public static final int abc_search_hint = 0x7f10002b;
    public static final int abc_searchview_description_clear = 0x7f10002c;
    public static final int abc_searchview_description_query = 0x7f10002d;
    public static final int abc_searchview_description_search = 0x7f10002e;
    public static final int abc_searchview_description_submit = 0x7f10002f;
    public static final int abc_searchview_description_voice = 0x7f100030;
    public static final int abc_shareactionprovider_share_with = 0x7f100031;
    public static final int abc_shareactionprovider_share_with_application = 0x7f100032;
    public static final int abc_toolbar_collapse_description = 0x7f100033;
    /**
     * The three entries below are not adjacent to the block above or to each other, so their
     * values leave gaps.
     */
    public static final int common_google_play_services_unknown_issue = 0x7f10015f;
    public static final int search_menu_title = 0x7f100456;
    public static final int status_bar_notification_info_overflow = 0x7f1004c6;

    /**
     * Blocks instances; fields are read statically.
     */
    private R$string() {
    }
}
