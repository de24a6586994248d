/*
 * Lists webcams by name, loading each image through Universal Image Loader from the webcam's
 * placeholder address, or using a bundled drawable when there is none. Item ids come from each
 * Webcam's hashCode and are declared stable. Rows are recycled with a ViewHolder built in
 * createItemView.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import it.lorravio.truck.R;
import it.obtazo.internal.constants.G;
import it.openreply.qmaplibrary.net.model.Webcam;

import java.util.List;
import java.util.Map;

public class WebcamAdsContainerAdapter extends ArrayAdapter<Webcam> {

	public static final String TAG = WebcamAdsContainerAdapter.class.getSimpleName();
	
	private final Map<String, Bitmap> bitmapCache;
	private LayoutInflater inflater;

	public WebcamAdsContainerAdapter(Context context, List<Webcam> ads, Map<String, Bitmap> bitmapCache) {
		super(context, R.layout.item_list_webcam_ads_container, ads);
		this.bitmapCache = bitmapCache;
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids tell the list that an id keeps naming the same item across data changes,
		// which here relies on Webcam.hashCode staying constant for each item.
		return true;
	}

	@Override
	public long getItemId(int position) {
		Webcam item = getItem(position);
		// The int hash is widened to long, so two webcams with equal hashes share an id.
		return item.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = createItemView();
		}

		Webcam data = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.name.setText(data.getName());
        // load the image bypassing the cache
        if (!StringUtils.isEmpty(data.getPlaceholder())) {
            ImageLoader.getInstance().displayImage(data.getPlaceholder(), holder.image, G.OPT_DISPLAY_NO_CACHE);
        } else {
            // Cancels any pending load for this recycled ImageView, so an earlier request cannot
            // replace the placeholder afterward.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageResource(R.drawable.ic_webcam_placeholder);
        }
		
		return convertView;
	}

	private View createItemView() {
		// The holder is created together with the view, so every row this adapter inflates carries
		// one in its tag.
		View view = getInflater().inflate(R.layout.item_list_webcam_ads_container, null);

		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.image_webcam);
		holder.name = (TextView) view.findViewById(R.id.textView_webcam_name);

		view.setTag(holder);
		return view;
	}

	private LayoutInflater getInflater() {
		// The inflater is created on first use and then reused.
		if(inflater == null) {
			inflater = LayoutInflater.from(getContext());
		}
		return inflater;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
	}
}
