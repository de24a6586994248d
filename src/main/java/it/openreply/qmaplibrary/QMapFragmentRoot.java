/*
 * Base map fragment that gives subclasses one Handler, bound to the constructing thread's Looper.
 */
package it.openreply.qmaplibrary;

import android.os.Handler;

import com.androidmapsextensions.SupportMapFragment;

public class QMapFragmentRoot extends SupportMapFragment {
    protected Handler mHandler = new Handler();
}
