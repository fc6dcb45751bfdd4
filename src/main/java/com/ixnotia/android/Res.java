/*
 * Re-exports selected ids from the app's generated R class, plus the launch activity class, as
 * constants in fixed nested classes. Code in com.ixnotia.android can then reference the
 * notification layout, icons and strings without importing that R class.
 */
package com.ixnotia.android;

import com.welvotra.android.bpdaily.R;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

public final class Res
{
    public final static Class<?> launchActivityCls = UnityPlayerNativeActivity.class;

    public static final class id {
        public static final int notification_contentView = R.id.notification_contentView;
    }

    public static final class layout {
        public static final int notification = R.layout.notification;
    }

    public static final class drawable {
        /**
         * Taken from mipmap resources even though it sits in the drawable group.
         */
        public static final int app_icon = R.mipmap.app_icon;
        public static final int ic_notification_small = R.drawable.ic_notification_small;
    }

    public static final class string {
        public static final int app_name = R.string.app_name;

        public static final int tip_waiting = R.string.tip_waiting;

        public static final int dlg_iab_ok = R.string.dlg_iab_ok;
        public static final int dlg_iab_notice = R.string.dlg_iab_notice;
        public static final int dlg_iab_not_support = R.string.dlg_iab_not_support;

        public static final int default_notification_channel_id = R.string.default_notification_channel_id;
        public static final int default_notification_channel_name = R.string.default_notification_channel_name;

        /**
         * Refers to a string resource, not a drawable, despite its icon-like name.
         */
        public static final int ic_color_notification_small = R.string.ic_color_notification_small;
    }
}
