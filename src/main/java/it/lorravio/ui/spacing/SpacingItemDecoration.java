package it.lorravio.ui.spacing;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds horizontal spacing between items, with a separate spacing for the first and last item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
	private final int spacing;
	private final int edgeSpacing;

	public SpacingItemDecoration(int spacing, int edgeSpacing)
	{
		this.spacing = spacing;
		this.edgeSpacing = edgeSpacing;
	}

	/**
	 * Only the left and right offsets are set. A single item gets edgeSpacing on both sides. The
	 * adapter must be set, or getItemCount fails.
	 */
	@Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		int position = parent.getChildLayoutPosition(view);

		outRect.left = position == 0 ? edgeSpacing : spacing;
		outRect.right = position == parent.getAdapter().getItemCount() - 1 ? edgeSpacing : spacing;
	}
}
