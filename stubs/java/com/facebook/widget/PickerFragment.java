// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

/**
 * The real PickerFragment also offers selection-change and data-change listeners; this one keeps
 * only the error, Done and filter hooks.
 */
public abstract class PickerFragment<T> extends Fragment {
    public interface OnErrorListener {
        void onError(PickerFragment<?> fragment, FacebookException error);
    }

    public interface OnDoneButtonClickedListener {
        void onDoneButtonClicked(PickerFragment<?> fragment);
    }

    public interface GraphObjectFilter<T> {
        boolean includeItem(T graphObject);
    }

    OnErrorListener onErrorListener;
    OnDoneButtonClickedListener onDoneButtonClickedListener;
    GraphObjectFilter<T> filter;

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener onDoneButtonClickedListener) {
        this.onDoneButtonClickedListener = onDoneButtonClickedListener;
    }

    public void setFilter(GraphObjectFilter<T> filter) {
        this.filter = filter;
    }

    public abstract void loadData(boolean forceReload);
}
