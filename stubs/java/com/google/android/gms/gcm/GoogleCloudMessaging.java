// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), which can't be had here.
// register gives a registration id made from the sender id and the package; a push arrives as
// an intent whose "message_type" extra (none for a plain message) gives its type.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0].length() == 0)
            throw new IOException("INVALID_SENDER");
        return "reg-" + senderIds[0] + "-" + context.getPackageName();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
