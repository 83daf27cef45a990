package com.jalnezo.analogy;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background_color=0x7f060000;
        public static final int widget_background_color=0x7f060001;
        public static final int marker_color=0x7f060002;
        public static final int text_color=0x7f060003;
        public static final int highlight_text_color=0x7f060004;
    }
    public static final class drawable {
        public static final int bg_10px=0x7f020000;
        public static final int h00=0x7f020001;
        public static final int h004x4=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int m00=0x7f020004;
        public static final int m004x4=0x7f020005;
    }
    public static final class id {
        public static final int about_table=0x7f080000;
        public static final int buttonOK=0x7f080001;
        public static final int outer=0x7f080002;
        public static final int inner=0x7f080003;
        public static final int myClockView=0x7f080004;
        public static final int aboutView=0x7f080005;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int large_widget=0x7f030001;
        public static final int main=0x7f030002;
        public static final int widget_main=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int menu_twenty_four_hour=0x7f070001;
        public static final int menu_twelve_hour=0x7f070002;
        public static final int menu_show_seconds=0x7f070003;
        public static final int menu_do_not_show_seconds=0x7f070004;
        public static final int menu_full_screen=0x7f070005;
        public static final int menu_not_full_screen=0x7f070006;
        public static final int menu_landscape=0x7f070007;
        public static final int menu_portrait=0x7f070008;
        public static final int menu_preferences=0x7f070009;
        public static final int menu_about=0x7f07000a;
        public static final int menu_settings=0x7f07000b;
        public static final int about_text=0x7f07000c;
        public static final int about_text_jesson=0x7f07000d;
        public static final int about_text_stephen=0x7f07000e;
        public static final int about_text_link_jalnezo_com=0x7f07000f;
        public static final int about_text_link_saw2th_co_uk=0x7f070010;
        public static final int about_copyright=0x7f070011;
        public static final int about_ok=0x7f070012;
        public static final int settings_heading=0x7f070013;
        public static final int settings_twenty_four_hour=0x7f070014;
        public static final int settings_landscape=0x7f070015;
        public static final int settings_show_seconds=0x7f070016;
        public static final int settings_full_screen=0x7f070017;
        public static final int settings_cancel=0x7f070018;
        public static final int twenty_four_hour=0x7f070019;
        public static final int landscape=0x7f07001a;
        public static final int show_seconds=0x7f07001b;
        public static final int full_screen=0x7f07001c;
        public static final int time_display_settings=0x7f07001d;
        public static final int format_display_settings=0x7f07001e;
        public static final int widget_name=0x7f07001f;
        public static final int large_widget=0x7f070020;
        public static final int widget_size_summary=0x7f070021;
        public static final int widget_size_key=0x7f070022;
        public static final int widget_size=0x7f070023;
        public static final int widget_settings=0x7f070024;
        public static final int widget_size_dialog_title=0x7f070025;
        public static final int widget_name_4x4=0x7f070026;
    }
    public static final class xml {
        public static final int analogy_widget=0x7f040000;
        public static final int preferences=0x7f040001;
    }
    public static final class array {
        public static final int widget_size_array_values=0x7f050000;
        public static final int widget_size_array_entries=0x7f050001;
    }
}
