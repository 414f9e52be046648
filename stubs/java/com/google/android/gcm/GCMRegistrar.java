// Stand-in for the GCM registrar: makes a local token and delivers it, and pushed messages, to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String EXTRA_TOTAL_DELETED = "total_deleted";
    static final String DELETED_MESSAGES = "deleted_messages";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("no sender id");
        // The token is made locally at random and handed straight to the app's service; GCM's
        // registrar instead asks the GCM servers, which send the registration id back.
        String token = "APA91" + UUID.randomUUID().toString().replace("-", "");
        context.startService(serviceIntent(context, ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, token));
    }

    public static void deliverMessage(Context context, Bundle extras) {
        Intent intent = serviceIntent(context, ACTION_RECEIVE);
        if (extras != null) intent.putExtras(extras);
        context.startService(intent);
    }

    public static void deliverDeletedCount(Context context, int total) {
        context.startService(serviceIntent(context, ACTION_RECEIVE)
                .putExtra(EXTRA_MESSAGE_TYPE, DELETED_MESSAGES)
                .putExtra(EXTRA_TOTAL_DELETED, String.valueOf(total)));
    }

    private static Intent serviceIntent(Context context, String action) {
        String pkg = context.getPackageName();
        return new Intent(action).setClassName(pkg, pkg + ".GCMIntentService");
    }
}
