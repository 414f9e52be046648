// Stand-in for the old support-library notification helper (shortened name t, builder b): hands the work to Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class t {
    private t() {
    }

    public static class b {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public b(Context context) {
            int icon = context.getApplicationInfo().icon;
            builder = new Notification.Builder(context)
                    .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon);
        }

        // content intent
        public b a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        // when
        public b a(long when) {
            builder.setWhen(when);
            return this;
        }

        // text: used as title, text and ticker
        public b a(CharSequence text) {
            builder.setContentTitle(text).setContentText(text).setTicker(text);
            return this;
        }

        // build
        public Notification a() {
            return builder.build();
        }
    }
}
