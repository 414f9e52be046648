// Stand-in for the GCM push intent service base (shortened name a_2): hands registration and message intents to the subclass.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public abstract class a_2 extends IntentService {
    private final String[] senderIds;

    protected a_2(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
        this.senderIds = senderIds.clone();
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
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (registrationId != null) {
                c(context, registrationId);
            } else if (unregistered != null) {
                d(context, unregistered);
            } else if (error != null) {
                if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error) && a(context, error)) {
                    GCMRegistrar.register(context, senderIds);
                } else {
                    b(context, error);
                }
            }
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
