/*
 * Numeric wheel adapter that shows each value in a light Avenir typeface, loaded once from assets
 * in the constructor. getItem lets NumericWheelAdapter build or reuse the row, then sets the
 * typeface on its text view on every call, so new and reused rows alike get it.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import it.obtazo.R;

public class LightFontWheelAdapter extends NumericWheelAdapter {

    private Typeface lightTypeface;

    public LightFontWheelAdapter(Context context, int itemResource, int itemTextResources) {
        super(context, itemResource, itemTextResources);

        lightTypeface = Typeface.createFromAsset(context.getAssets(), "font/AvenirLTStd-Light.otf");
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        final View parentView = super.getItem(index, cachedView, parent);
        final TextView textView = (TextView) parentView.findViewById(R.id.text);
        textView.setTypeface(lightTypeface);
        return parentView;
    }
}
