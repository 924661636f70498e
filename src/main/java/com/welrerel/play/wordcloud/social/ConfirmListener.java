package com.welrerel.play.wordcloud.social;

import android.os.Bundle;

public interface ConfirmListener {
    public void onCancel(Bundle RVal);
    public void onConfirm(Bundle RVal);
}
