package com.seltaro.photoaibum;

public final class R {
    public static final class anim {
        public static final int crafter_album_select = 0x7f040000;
    }
    public static final class color {
        public static final int album_navigation_bg = 0x7f090002;
        public static final int white = 0x7f090003;
    }
    public static final class drawable {
        public static final int crafter_album_cb_normal = 0x7f020005;
        public static final int crafter_album_no = 0x7f020006;
        public static final int crafter_album_pselect_bg = 0x7f020007;
        public static final int crafter_album_yes = 0x7f020008;
        public static final int crafter_cguide_lastarrow_yes = 0x7f020009;
        public static final int crafter_cguide_lastarrow_yes_selected = 0x7f02000a;
        public static final int crafter_cguide_lastarrow_yes_selector = 0x7f02000b;
        public static final int crafter_photoalbum_ok_bt = 0x7f02000c;
        public static final int ic_launcher = 0x7f02001e;
        public static final int nx_default_middle = 0x7f02009a;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int crafter_photo_bigpic = 0x7f030002;
        public static final int crafter_photoalbum = 0x7f030003;
        public static final int crafter_photoalbum_grideview = 0x7f030004;
        public static final int crafter_photoalbum_gridview_item = 0x7f030005;
        public static final int crafter_photoalbum_item = 0x7f030006;
    }
    public static final class menu {
        public static final int main = 0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f07000a;
        public static final int app_name = 0x7f070009;
        public static final int hello_world = 0x7f07000b;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
    public static final class id {
        public static final int album_gridview = 0x7f050013;
        public static final int bt_album_list_back = 0x7f050012;
        public static final int bt_photo_list_back = 0x7f050016;
        public static final int btn_sure = 0x7f05001a;
        public static final int iv_album_total_bg = 0x7f05001c;
        public static final int iv_show_big_pic = 0x7f050010;
        public static final int photo_gridview = 0x7f050018;
        public static final int photo_img_view = 0x7f05001e;
        public static final int photo_select = 0x7f05001f;
        public static final int photoalbum_item_image = 0x7f050020;
        public static final int photoalbum_item_name = 0x7f050021;
        public static final int rl_album_top = 0x7f050015;
        public static final int rl_albums_top = 0x7f050011;
        public static final int rl_shuju = 0x7f050014;
        public static final int rl_total_select = 0x7f05001b;
        public static final int tv_album_name = 0x7f050017;
        public static final int tv_album_total_select = 0x7f05001d;
        public static final int action_settings = 0x7f0503ba;
        public static final int ll_bottom = 0x7f050019;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060005;
        public static final int activity_vertical_margin = 0x7f060006;
    }
}
