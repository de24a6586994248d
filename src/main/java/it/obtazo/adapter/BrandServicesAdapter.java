/*
 * Feeds a list of rows, each showing one or two brand logos loaded by Universal Image Loader. Each
 * item is a pair: the left logo comes from first and the right from second. A null second makes
 * the row show a single centred logo. Rows are recycled through a ViewHolder stored as the row's
 * tag, so each branch of getView resets the gravity, margin and visibility that the other branch
 * changes.
 */
package it.obtazo.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.obtazo.R;
import it.openreply.qmaplibrary.net.model.ServiziBrandBean;

import java.util.List;

public class BrandServicesAdapter extends BaseAdapter {

    private Context mContext;
    private List<Pair<ServiziBrandBean, ServiziBrandBean>> mList;
    /**
     * Read once from a dimension resource and used as the left container's left margin in two-logo
     * rows.
     */
    private float mViewMargin;
    private DisplayImageOptions mOptions;
    /**
     * defaultIcon is shown for a brand without a logo URL (the leading "Carburanti" entry) or whose logo fails.
     */
    public BrandServicesAdapter(Context context, int defaultIcon, List<Pair<ServiziBrandBean, ServiziBrandBean>> list){
        // Loaded logos are cached in memory. defaultIcon is shown both for an empty URI and for a
        // failed load.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(defaultIcon).showImageOnFail(defaultIcon).build();
        mViewMargin = context.getResources().getDimension(R.dimen.brand_services_negative_margin);
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position returns 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent. The lookups run only for new rows; recycled rows reuse
            // the holder stored in their tag.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_service_area_brand_services, null);
            holder = new ViewHolder();
            holder.leftLogo = (ImageView) convertView.findViewById(R.id.left_logo);
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.left_logo_container);
            holder.rightLogo = (ImageView) convertView.findViewById(R.id.right_logo);
            holder.rightContainer = (LinearLayout) convertView.findViewById(R.id.right_logo_container);
            holder.emptyView = convertView.findViewById(R.id.empty_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // first is dereferenced without a null check. The image is set on every bind so a recycled
        // row never keeps an earlier logo.
        ImageLoader.getInstance().displayImage(mList.get(position).first.getImg(), holder.leftLogo, mOptions);

        if(mList.get(position).second == null){
            // Single-logo row: the left logo is centred with no margin, and the right container
            // and spacer are removed from the layout.
            holder.leftContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            ((LinearLayout.LayoutParams)holder.leftContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
            holder.rightContainer.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.GONE);
        }
        else{
            // Two-logo row: the left alignment and margin are restored and the spacer and right
            // container are shown again, undoing the single-logo branch if this view was recycled
            // from such a row.
            holder.leftContainer.setGravity(Gravity.LEFT);
            ((LinearLayout.LayoutParams)holder.leftContainer.getLayoutParams()).setMargins((int) mViewMargin, 0, 0, 0);
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.rightContainer.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mList.get(position).second.getImg(), holder.rightLogo, mOptions);
        }

        return convertView;
    }

    /**
     * Caches the child views looked up once per inflated row.
     */
    private static class ViewHolder{
        private ImageView leftLogo;
        private ImageView rightLogo;
        private LinearLayout leftContainer;
        private LinearLayout rightContainer;
        private View emptyView;
    }
}
