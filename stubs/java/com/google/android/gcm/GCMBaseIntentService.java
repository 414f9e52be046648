// Stand-in for the GCM push intent service base: hands registration and message intents to the subclass.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    public abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onDeletedMessages(Context context, int total);

    // true asks for a new registration
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Only registration and receive intents are handled; onError, onUnregistered and
        // onRecoverableError are never called here, whereas GCM's base service calls them for
        // failed or removed registrations.
        if (intent == null) return;
        Context context = this;
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            if (GCMRegistrar.DELETED_MESSAGES.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
                String total = intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED);
                try {
                    onDeletedMessages(context, Integer.parseInt(total));
                } catch (NumberFormatException ignored) {
                    // a count that is missing or not a number is dropped
                }
            } else {
                onMessage(context, intent);
            }
        }
    }
}
