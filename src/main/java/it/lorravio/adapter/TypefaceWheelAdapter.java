/*
 * Extends a numeric wheel adapter so that each item view's text uses a chosen typeface. The first
 * constructor loads a Helvetica font from the assets. The second passes a font name on to the
 * superclass and leaves the typeface field null, which getItem then passes to setTypeface.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.obtazo.R;

public class TypefaceWheelAdapter extends antistatic.spinnerwheel.adapters.NumericWheelAdapter {
    private Typeface typeface;

    public TypefaceWheelAdapter(Context context, int items, int textViewResourceId) {
        super(context, items, textViewResourceId);
        // Typeface.createFromAsset throws at construction if the font asset is missing.
        typeface = Typeface.createFromAsset(context.getAssets(), "font/Helvetica_Reg.ttf");
    }

    public TypefaceWheelAdapter(FragmentActivity context, int items, int textViewResourceId, String fontName) {
        super(context, items, textViewResourceId, fontName);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        // The item view must contain a TextView with id R.id.text, or findViewById returns null
        // and the setTypeface call throws.
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setTypeface(typeface);
        return view;
    }
}
