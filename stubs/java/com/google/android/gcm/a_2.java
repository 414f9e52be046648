// Stand-in for the GCM push intent service base (shortened name a_2): hands registration and message intents to the subclass.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public abstract class a_2 extends IntentService {
    protected a_2(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    // registered
    protected abstract void c(Context context, String registrationId);

    // unregistered
    protected abstract void d(Context context, String registrationId);

    // unrecoverable error
    public abstract void b(Context context, String errorId);

    // message received
    protected abstract void a(Context context, Intent intent);

    // messages deleted on the server
    protected abstract void a(Context context, int total);

    // recoverable error: true asks for a new registration
    protected boolean a(Context context, String errorId) {
        return true;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = this;
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            c(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            if (GCMRegistrar.DELETED_MESSAGES.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
                String total = intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED);
                try {
                    a(context, Integer.parseInt(total));
                } catch (NumberFormatException ignored) {
                    // a count that is missing or not a number is dropped
                }
            } else {
                a(context, intent);
            }
        }
    }
}
