// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
// The dialog shows the request's message; Send completes with a request id, Cancel as cancelled.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, com.facebook.FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * session and action are dropped, so every dialog looks alike, where the real builder uses
         * them to load the action's web page.
         */
        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    private static int requestCount = 0;

    private WebDialog(final Builder builder) {
        super(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(builder.context);
        message.setText(builder.parameters.getString("message"));
        layout.addView(message);
        Button send = new Button(builder.context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Bundle values = new Bundle();
                // The request id is this process's running count from 1, not an id the service
                // hands back.
                values.putString("request", String.valueOf(++requestCount));
                builder.listener.onComplete(values, null);
            }
        });
        layout.addView(send);
        Button cancel = new Button(builder.context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                builder.listener.onComplete(new Bundle(), new FacebookOperationCanceledException("Cancelled"));
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
