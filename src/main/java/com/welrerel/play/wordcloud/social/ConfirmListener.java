/*
 * Callback pair for the dialog fragments, each handed back the request Bundle that the dialog was
 * created with.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;

public interface ConfirmListener {
    public void onCancel(Bundle request);
    public void onConfirm(Bundle request);
}
