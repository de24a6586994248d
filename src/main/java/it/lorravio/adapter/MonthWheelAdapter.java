/*
 * Wheel adapter listing the default locale's month names, each capitalised and shown in a light
 * Avenir typeface. The names are read from DateFormatSymbols once, at construction. getItemsCount
 * trims an empty final entry, getItemText capitalises the first letter, and getItem applies the
 * typeface to the row built by the base class.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import it.lorravio.truck.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class MonthWheelAdapter extends AbstractWheelTextAdapter {

    private Typeface typeface;
    private String[] monthNames;

    public MonthWheelAdapter(Context context) {
        super(context, R.layout.item_day_year_wheel, it.obtazo.R.id.text);

        typeface = Typeface.createFromAsset(context.getAssets(), "font/AvenirLTStd-Light.otf");
        monthNames = new DateFormatSymbols(Locale.getDefault()).getMonths();
    }

    @Override
    public int getItemsCount() {
        // getMonths returns 13 entries, with the last one empty for the Gregorian calendar, so the
        // count here is 12. A calendar with a real thirteenth month keeps all 13.
        return monthNames[monthNames.length - 1].isEmpty() ? monthNames.length - 1 : monthNames.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        final View parentView = super.getItem(index, cachedView, parent);
        final TextView textView = (TextView) parentView.findViewById(it.obtazo.R.id.text);
        textView.setTypeface(typeface);
        return parentView;
    }

    @Override
    protected CharSequence getItemText(int index) {
        String month = monthNames[index];

        if (month.length() >= 1) {
            // Example: "gennaio" becomes "Gennaio". An empty name is returned unchanged.
            month = month.substring(0, 1).toUpperCase(Locale.getDefault()) + month.substring(1);
        }

        return month;
    }
}
