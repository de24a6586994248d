/*
 * Shows saved destinations as single-TextView rows, plus one trailing placeholder row for adding
 * an entry. getCount reports one more row than there are items, and getItem returns null for that
 * last position. getView uses that null to choose between a labelled destination row and the
 * placeholder. Each row's text mixes two typefaces that the constructor loads once from assets,
 * and row views are reused through a holder kept in the view tag.
 */
package it.lorravio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.lorravio.data.SavedDestination;
import it.obtazo.R;
import it.open.androidlab.ui.base.TextViewCustomFont;
import it.open.androidlab.ui.util.CustomTypefaceSpan;
import it.open.androidlab.util.Logger;

import java.util.List;

public class FavoriteAddressAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SavedDestination> items;

    private Typeface regularTypeface;
    private Typeface boldTypeface;

    public FavoriteAddressAdapter(Context context, List<SavedDestination> items) {
        this.items = items;

        regularTypeface = Typeface.createFromAsset(context.getAssets(), "font/helvetica-neue-regular.otf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "font/helvetica-neue-bold.otf");

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // one extra row for the empty entry
        return items == null ? 1 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Example: with three items, positions 0 to 2 return destinations and position 3 returns
        // null. With a null list, position 0 is the only row and returns null.
        return items == null || position > items.size() - 1 ? null : items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = createView(parent.getContext());
        }
        // The tag is always a holder here, because createView sets it on every view it builds and
        // only those views come back as recycled rows.
        FavoriteAddressHolder holder = (FavoriteAddressHolder) v.getTag();

        SavedDestination destination = (SavedDestination) getItem(position);
        if (destination != null) {
            String addressString = null;
            if (destination.getDisplayName() != null) {
                addressString = destination.getLabel() + " " + destination.getDisplayName();
            } else {
                addressString = destination.getLabel() + " " + parent.getContext().getString(R.string.wizard_empty_label);
            }
            Spannable spannable = new SpannableString(addressString);
            // The label is bold and everything from the separating space onward is regular. For
            // label "Home" and display name "Via Po", the text "Home Via Po" is bold over 0 to 4
            // and regular over 4 to 11.
            spannable.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, destination.getLabel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new CustomTypefaceSpan("", regularTypeface), destination.getLabel().length(), addressString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.addressView.setText(spannable);
            // The start drawable is looked up from the destination's note through
            // Logger.getDrawableId, and the other three sides are cleared to 0.
            holder.addressView.setCompoundDrawablesWithIntrinsicBounds(Logger.getDrawableId(parent.getContext(), destination.getNote()), 0, 0, 0);
        } else if (destination == null) {
            // The placeholder row shows the empty-label string with a flag icon at the start and
            // an add icon at the end.
            holder.addressView.setText(parent.getContext().getString(R.string.wizard_empty_label));
            holder.addressView.setCompoundDrawablesWithIntrinsicBounds(it.lorravio.truck.R.drawable.ico_flag_0_avvio, 0,
                    it.lorravio.truck.R.drawable.bt_add, 0);
        }

        return v;
    }

    @SuppressLint("InflateParams")
    private View createView(Context context) {
        // Inflating without a parent is why the lint warning is suppressed; the root's layout
        // params from the XML are then not applied by a parent.
        View convertView = inflater.inflate(it.lorravio.truck.R.layout.item_list_favorite_address, null);
        FavoriteAddressHolder holder = new FavoriteAddressHolder();
        holder.addressView = (TextViewCustomFont) convertView.findViewById(it.lorravio.truck.R.id.fav_address_item);
        convertView.setTag(holder);
        return convertView;
    }

    private static class FavoriteAddressHolder {
        public TextViewCustomFont addressView;
    }
}
