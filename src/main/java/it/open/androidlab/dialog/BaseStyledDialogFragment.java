/*
 * Dialog base with a translucent, titleless style that inflates a subclass-chosen layout and then
 * passes it to a hook. onCreate sets the style and creates a Handler on the thread that creates
 * the fragment. onCreateView stores the inflated view in mContentView before calling
 * onDialogInflated.
 */
package it.open.androidlab.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseStyledDialogFragment extends BaseDialogFragment {

    protected Handler mHandler;

    protected BaseStyledDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A resource id of zero, the default, skips inflation, so the method returns whatever
        // mContentView already holds, null on a first creation.
        if (getContentResourceId() != 0) {
            mContentView = inflater.inflate(getContentResourceId(), container, false);
            onDialogInflated(mContentView);
        }
        return mContentView;
    }

    protected int getContentResourceId() {
        return 0;
    }

    protected void onDialogInflated(View v) {
    }

}
