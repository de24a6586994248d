/*
 * Binds an array of drawable names to square image cells for a grid, and tints the cell whose name
 * equals the selected one. Each cell's click handler only passes its icon name to the listener.
 * The highlight moves only when setSelected stores a new name, which rebinds every visible cell.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import it.lorravio.fragment.wizard.AddAddressFragment.IconSelectListener;
import it.open.androidlab.util.Logger;

/**
 * The favourite-address icons of one grid page, by drawable name. A tap reports the icon to the
 * listener; the selected icon is drawn on a tinted background.
 */
public class AddressIconAdapter extends BaseAdapter {

	private final Context context;
	private final String[] icons;
	private final IconSelectListener listener;
	private String selected;

	public AddressIconAdapter(Context context, String[] icons, IconSelectListener listener, String selected) {
		this.context = context;
		this.icons = icons;
		this.listener = listener;
		this.selected = selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			// 64 dp is converted to pixels and used for both sides, so every cell is square
			// whatever the screen density.
			int size = (int) Logger.dpToPx(context, 64);
			view.setLayoutParams(new AbsListView.LayoutParams(size, size));
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		final String icon = icons[position];
		view.setImageResource(Logger.getDrawableId(context, icon));
		// The comparison calls equals on the icon, so a null selection highlights nothing. An
		// alpha of 0x40 gives a tint of about 25% opacity.
		view.setBackgroundColor(icon.equals(selected) ? Color.argb(0x40, 0x00, 0x5c, 0xa9) : Color.TRANSPARENT);
		// The listener is set again on every bind, so a recycled cell reports the icon it now
		// shows, not the one it first held.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onIconSelected(icon);
				}
			}
		});
		return view;
	}
}
