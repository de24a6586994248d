/*
 * Marks a component that supplies its own custom action bar view.
 */
package it.obtazo.activity.interfaces;

import android.view.View;

import it.open.androidlab.activity.base.Marker;

public interface ActionBarCustomInterface extends Marker {
    public View getActionBarCustom();
}
