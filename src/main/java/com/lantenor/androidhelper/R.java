package com.lantenor.androidhelper;

public final class R {

    public static final class string {

        public static final int permission_name_calendar = 0x7f050001;

        public static final int permission_name_camera = 0x7f050002;

        public static final int permission_name_contacts = 0x7f050003;

        public static final int permission_name_location = 0x7f050004;

        public static final int permission_name_microphone = 0x7f050005;

        public static final int permission_name_phone = 0x7f050006;

        public static final int permission_name_sensors = 0x7f050007;

        public static final int permission_name_sms = 0x7f050008;

        public static final int permission_name_storage = 0x7f050009;

        public static final int app_name = 0x7f05000a;

        public static final int bluetooth_device_connected = 0x7f05000b;

        public static final int bluetooth_device_disconnected = 0x7f05000c;

        public static final int bluetooth_not_enable = 0x7f05000d;

        public static final int click_to_measure = 0x7f05000e;

        public static final int connect_chicken_wing = 0x7f05000f;

        public static final int connected = 0x7f050010;

        public static final int no_measure_line_select = 0x7f050011;

        public static final int not_support_ble = 0x7f050012;

        public static final int title = 0x7f050013;

        public static final int unconnected = 0x7f050014;
    }

    public static final class layout {

        public static final int activity_android_helper = 0x7f030000;

        public static final int activity_android_main = 0x7f030001;

        public static final int activity_main = 0x7f030002;

        public static final int dlg_frag_device_list = 0x7f030003;

        public static final int item_device_list = 0x7f030004;

        public static final int part_dlg_title = 0x7f030005;
    }

    public static final class id {

        public static final int imageID = 0x7f090000;

        public static final int lv_devices = 0x7f090001;

        public static final int tv_device_name = 0x7f090002;

        public static final int tv_device_address = 0x7f090003;

        public static final int tv_title = 0x7f090004;

        public static final int iv_close = 0x7f090005;
    }

    public static final class drawable {

        public static final int exit_price_info = 0x7f020001;

        public static final int ic_launcher = 0x7f020002;

        public static final int ic_launcher_background = 0x7f020003;

        public static final int order_dlg_radius_bg = 0x7f020004;

        public static final int title_shape = 0x7f020005;
    }

    public static final class dimen {

        public static final int order_dlg_item_height = 0x7f080000;

        public static final int order_dlg_width = 0x7f080001;

        public static final int order_dlg_width2 = 0x7f080002;

        public static final int standard_text_size_body = 0x7f080003;

        public static final int standard_text_size_button = 0x7f080004;

        public static final int standard_text_size_caption = 0x7f080005;

        public static final int standard_text_size_display1 = 0x7f080006;

        public static final int standard_text_size_menu = 0x7f080007;

        public static final int standard_text_size_subhead = 0x7f080008;

        public static final int standard_text_size_title = 0x7f080009;
    }

    public static final class color {

        public static final int colorAccent = 0x7f070000;

        public static final int colorPrimary = 0x7f070001;

        public static final int colorPrimaryDark = 0x7f070002;

        public static final int order_dlg_bg = 0x7f070003;
    }

    public static final class xml {

        public static final int file_paths = 0x7f040000;
    }

    public static final class style {

        public static final int permission_PermissionActivity = 0x7f060002;
    }
}
