/*
 * Builds map cluster icons. The constructor decodes one base bitmap per configured threshold and
 * sets up a shared Paint for the count text. getClusterOptions picks the first bitmap whose
 * threshold is above the cluster's marker count, draws that count centred on a copy, and caches
 * the result by count. ClusterUIOptions holds icons, thresholds and text style, putting defaults
 * in place of unset arguments. The Paint, bounds rectangle and ClusterOptions are reused on every
 * call, so each call returns the same ClusterOptions with only its icon replaced.
 */
package it.openreply.qmaplibrary;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.List;

public class ClusterOptionsProviderImpl implements ClusterOptionsProvider {

    /**
     * Holds at most 128 distinct cluster sizes; LruCache drops the least recently used size beyond
     * that.
     */
    private LruCache<Integer,BitmapDescriptor> cache = new LruCache<>(128);
    private Paint paint;
    private ClusterUIOptions mUIOptions;
    /**
     * Scratch rectangle filled by getTextBounds and reused by every call.
     */
    private Rect bounds = new Rect();
    private ClusterOptions clusterOptions;
    private Bitmap[] baseBitmaps;

    public ClusterOptionsProviderImpl(Resources resources, ClusterUIOptions clusterUIOptions) {
        clusterOptions = new ClusterOptions().anchor(0.5f, 0.5f); //icon centered on the cluster position.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUIOptions = clusterUIOptions == null ? new ClusterUIOptions() : clusterUIOptions;
        // baseBitmaps matches clusterIcons and clusterCountDistincts index for index, and
        // ClusterUIOptions makes sure those two arrays have the same length.
        baseBitmaps = new Bitmap[mUIOptions.clusterIcons.length];
        for (int i = 0; i < mUIOptions.clusterIcons.length; i++) {
            baseBitmaps[i] = BitmapFactory.decodeResource(resources, mUIOptions.clusterIcons[i]);
        }
        paint.setColor(mUIOptions.color);
        paint.setTextAlign(mUIOptions.align);
        paint.setTextSize(resources.getDimension(mUIOptions.textSizeResId));
        if (mUIOptions.textTypeface != null){
            paint.setTypeface(mUIOptions.textTypeface);
        }
    }

    public ClusterOptionsProviderImpl(Resources resources) {
        this(resources,null);
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        // Icons are cached by cluster size.
        int clusterSize = markers.size();
        BitmapDescriptor bit = cache.get(clusterSize);
        if (bit == null) {
            // Thresholds are tried in index order. With the defaults, a cluster of 42 is not below
            // 10 but is below 100, so it gets the second icon. The last default threshold is
            // Integer.MAX_VALUE, so every smaller size finds an icon.
            for (int i = 0; true; i++) {//increment the icon based on markers list size.
                Bitmap baseBit = baseBitmaps[i];
                if (clusterSize < mUIOptions.clusterCountDistincts[i]) {
                    // Drawing goes onto a mutable ARGB_8888 copy, so the decoded base bitmap stays
                    // blank for later sizes.
                    baseBit = baseBit.copy(Bitmap.Config.ARGB_8888, true);
                    String text = String.valueOf(clusterSize);
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    final float x = baseBit.getWidth() / 2F;
                    // bounds.top is negative above the baseline. Example: icon height 40, top -12,
                    // bottom 0 gives baseline (40+12-0)/2 = 26, plus the margin adjustment.
                    final float y = ((baseBit.getHeight() - bounds.top - bounds.bottom) / 2F) + mUIOptions.topMarginAdjstment;
                    new Canvas(baseBit).drawText(text, x, y, paint);
                    bit = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(baseBit);
                    // Keyed by marker count, so later clusters of the same size reuse this
                    // descriptor without drawing again.
                    cache.put(clusterSize, bit);
                    break;
                }
            }
        }
        return clusterOptions.icon(bit);
    }

    /**
     * UI Options for managing cluster.
     */
    public static class ClusterUIOptions {
        private static final int[] DEF_ICONS = new int[]{
                R.drawable.m1,
                R.drawable.m2,
                R.drawable.m3,
                R.drawable.m4,
                R.drawable.m5};
        private static final int DEF_COLOR = Color.WHITE;
        private static final Paint.Align DEF_ALIGN = Paint.Align.CENTER;
        /**
         * Pairs with DEF_ICONS by index: sizes below 10 use m1, below 100 use m2, and so on up to
         * m5.
         */
        private static final int[] DEF_COUNT = new int[]{10, 100, 1000, 10000, Integer.MAX_VALUE};
        private static final int DEF_TOP_MARGIN_ADJUSTMENT = 0;
        private static final int DEF_TEXT_SIZE_RES_ID = R.dimen.text_size;
        private final int[] clusterIcons;
        private final int[] clusterCountDistincts;
        private final int color;
        private final Paint.Align align;
        private final int textSizeResId;
        private final int topMarginAdjstment;
        private final Typeface textTypeface;

        /**
         * Every argument is passed as its "unset" value, so every default applies.
         */
        public ClusterUIOptions() {
            this(null, null, Color.TRANSPARENT, null, 0, 0, null);
        }

        public ClusterUIOptions(int[] clusterIcons, int[] clusterCountDistinct, int textColor, Paint.Align textAlign, int textSizeResId, int topMarginAdjstment, Typeface typeface) {
            this.clusterIcons = (clusterIcons == null ? DEF_ICONS : clusterIcons);
            this.clusterCountDistincts = (clusterCountDistinct == null ? DEF_COUNT : clusterCountDistinct);
            // Color.TRANSPARENT means unset here, so a fully transparent text colour cannot be
            // chosen; it becomes white.
            this.color = (textColor == Color.TRANSPARENT ? DEF_COLOR : textColor);
            this.align = (textAlign == null ? DEF_ALIGN : textAlign);
            // Zero or negative resource ids fall back to R.dimen.text_size.
            this.textSizeResId = (textSizeResId <= 0 ? DEF_TEXT_SIZE_RES_ID : textSizeResId);
            // Zero maps to DEF_TOP_MARGIN_ADJUSTMENT, which is itself zero, so every value ends up
            // unchanged.
            this.topMarginAdjstment = (topMarginAdjstment == 0 ? DEF_TOP_MARGIN_ADJUSTMENT : topMarginAdjstment);
            this.textTypeface = typeface;
            // getClusterOptions reads both arrays with the same index, so a length mismatch is
            // rejected here, at construction.
            if (this.clusterIcons.length != this.clusterCountDistincts.length) {
                throw new RuntimeException("clusterIcons and clusterCountDistincts should have the same length (default 5).");
            }
        }
    }
}
