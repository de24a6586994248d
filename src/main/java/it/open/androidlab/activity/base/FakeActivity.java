/*
 * Sets an empty layout and finishes right away in onCreate, so launching it opens and closes a
 * screen with no user input.
 */
package it.open.androidlab.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import it.open.androidlab.Resources2;

public class FakeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources2.Layout.lab_empty);
        finish();
    }

}
