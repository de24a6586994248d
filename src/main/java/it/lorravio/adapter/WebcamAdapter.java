/*
 * Shows webcams and ADS containers in one list through the WebcamItem wrapper. The wrapper exposes
 * a name, a placeholder URL, a stored timestamp and the wrapped object. getView binds only the
 * name and the image. WebcamTimeComparator sorts wrappers by timestamp, and getData hands the
 * original Webcam or container back to callers.
 */
package it.lorravio.adapter;

import android.content.Context;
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
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;

import java.util.Comparator;
import java.util.List;

/**
 * Favourite webcams and favourite ADS containers in one list: one row each, with its name and
 * placeholder image (a container shows its first camera's).
 */
public class WebcamAdapter extends ArrayAdapter<WebcamAdapter.WebcamItem> {

	private final LayoutInflater inflater;

	public WebcamAdapter(Context context, List<WebcamItem> items) {
		super(context, R.layout.item_list_webcam_ads_container, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built only when a row is inflated; recycled rows already carry it in their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_webcam_ads_container, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_webcam);
			holder.name = (TextView) convertView.findViewById(R.id.textView_webcam_name);
			convertView.setTag(holder);
		}

		WebcamItem item = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.name.setText(item.getName());
		// The default drawable is set first, so a recycled row never keeps the previous item's
		// image. It stays when the item has no placeholder URL.
		holder.image.setImageResource(R.drawable.ic_webcam_placeholder);
		if (!StringUtils.isEmpty(item.getPlaceholder())) {
			ImageLoader.getInstance().displayImage(item.getPlaceholder(), holder.image, G.OPT_DISPLAY_NO_CACHE);
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
	}

	/**
	 * One row: a favourite webcam or a favourite ADS container, with the time it was stored.
	 */
	public static abstract class WebcamItem {

		public abstract Object getData();

		public abstract long getTimestamp();

		/**
		 * Package-private abstract methods can only be overridden by classes in this package, so
		 * only subclasses declared here can implement WebcamItem.
		 */
		abstract String getName();

		abstract String getPlaceholder();
	}

	public static class PlainWebcamItem extends WebcamItem {

		private final Webcam webcam;

		public PlainWebcamItem(Webcam webcam) {
			this.webcam = webcam;
		}

		@Override
		public Object getData() {
			return webcam;
		}

		@Override
		public long getTimestamp() {
			return webcam.getTimestamp();
		}

		@Override
		String getName() {
			return webcam.getName();
		}

		@Override
		String getPlaceholder() {
			return webcam.getPlaceholder();
		}
	}

	public static class AdsWebcamItem extends WebcamItem {

		private final WebcamADSContainer container;

		public AdsWebcamItem(WebcamADSContainer container) {
			this.container = container;
		}

		@Override
		public Object getData() {
			return container;
		}

		@Override
		public long getTimestamp() {
			return container.getTimestamp();
		}

		@Override
		String getName() {
			return container.getName();
		}

		@Override
		String getPlaceholder() {
			List<Webcam> cameras = container.getTelecamere();
			// A null or empty camera list gives a null placeholder. getView treats that as no
			// image and leaves the default drawable.
			return cameras == null || cameras.isEmpty() ? null : cameras.get(0).getPlaceholder();
		}
	}

	/**
	 * Newest stored first.
	 */
	public static class WebcamTimeComparator implements Comparator<WebcamItem> {

		@Override
		public int compare(WebcamItem item1, WebcamItem item2) {
			// The arguments are swapped to give descending order. Timestamps 100 and 200 give
			// Long.compare(200, 100) = 1, so the item with 200 sorts first. Long.compare also
			// avoids the overflow that subtracting the two values could cause.
			return Long.compare(item2.getTimestamp(), item1.getTimestamp());
		}
	}
}
