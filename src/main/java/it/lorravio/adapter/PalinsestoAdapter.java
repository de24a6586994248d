/*
 * Binds section items to rows that show a title and up to two info entries, laid out by each
 * item's style string. getView recycles a row or builds one through createRow, whose holder caches
 * seven text views. It then branches on "multiline", "doubleline" or "mixed", and each branch
 * shows, hides and aligns a different set of those views. Any other style leaves the info views as
 * the recycled row last had them. Because rows are reused, each branch sets the visibility of the
 * views it relies on instead of trusting the inflated defaults.
 */
package it.lorravio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.lorravio.model.PalinsestoSectionItem;
import it.lorravio.model.PalinsestoSectionItemInfo;
import it.lorravio.truck.R;
import it.open.androidlab.ui.base.TextViewCustomFont;

import java.util.List;

public  class PalinsestoAdapter extends BaseAdapter {

    private List<PalinsestoSectionItem> items;

    public PalinsestoAdapter(List<PalinsestoSectionItem> items) {

        this.items = items;

    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Positions past the end return null instead of throwing, and getView checks for that null
        // before binding. With 3 items, position 3 gives null.
        return position > items.size() - 1 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids never tell two items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = createRow(parent.getContext());
        }

        // When getItem yields null, the row is returned without any rebinding.
        PalinsestoSectionItem sectionItem = (PalinsestoSectionItem) getItem(position);

        PalinsestoViewHolder pViewHolder = (PalinsestoViewHolder) convertView.getTag();
        if (sectionItem != null){

            // A null title leaves the title text the row already had, which on a recycled row is
            // the earlier item's title.
            if (sectionItem.getItemTitle() != null)
                pViewHolder.title.setText(sectionItem.getItemTitle());

            List<PalinsestoSectionItemInfo> itemInfoList = sectionItem.getItemInfos();

            // In multiline mode each info pairs its subtitle in an A view with its text in the
            // matching B view, all left-aligned, and both Text2 views are hidden.
            if (sectionItem.getStyle().equals("multiline")) {

                pViewHolder.info1Text2.setVisibility(View.GONE);
                pViewHolder.info2Text2.setVisibility(View.GONE);

                if (itemInfoList.size() >= 1) {

                    pViewHolder.info1B.setText(itemInfoList.get(0).getItemText());
                    pViewHolder.info1A.setText(itemInfoList.get(0).getItemSubtitle());

                    pViewHolder.info1A.setGravity(Gravity.LEFT);
                    pViewHolder.info1B.setGravity(Gravity.LEFT);
                    pViewHolder.info1B.setVisibility(View.VISIBLE);
                }

                // With fewer than two infos the second pair is hidden, so a recycled row does not
                // keep the second entry of an earlier item. With exactly one info, only the first
                // pair is filled.
                if (itemInfoList.size() >= 2) {

                    pViewHolder.info2A.setGravity(Gravity.LEFT);
                    pViewHolder.info2B.setGravity(Gravity.LEFT);

                    pViewHolder.info2A.setVisibility(View.VISIBLE);
                    pViewHolder.info2B.setVisibility(View.VISIBLE);

                    pViewHolder.info2B.setText(itemInfoList.get(1).getItemText());
                    pViewHolder.info2A.setText(itemInfoList.get(1).getItemSubtitle());
                }
                else {

                    pViewHolder.info2A.setVisibility(View.GONE);
                    pViewHolder.info2B.setVisibility(View.GONE);
                }


            } else if (sectionItem.getStyle().equals("doubleline")) {
                // Doubleline uses only the first info. It puts the subtitle in info1A and the text
                // in info2B, both right-aligned, and hides info1B, info2A and both Text2 views. It
                // reads index 0 directly, so such an item must carry at least one info.
                pViewHolder.info1A.setText(itemInfoList.get(0).getItemSubtitle());
                pViewHolder.info2B.setText(itemInfoList.get(0).getItemText());

                pViewHolder.info1A.setGravity(Gravity.RIGHT);
                pViewHolder.info2B.setGravity(Gravity.RIGHT);

                pViewHolder.info2A.setVisibility(View.GONE);
                pViewHolder.info1B.setVisibility(View.GONE);
                pViewHolder.info2B.setVisibility(View.VISIBLE);
                pViewHolder.info1Text2.setVisibility(View.GONE);
                pViewHolder.info2Text2.setVisibility(View.GONE);

            } else if (sectionItem.getStyle().equals("mixed")) {

                // In mixed mode each of up to two infos fills its A view with the subtitle, its B
                // view with the text and its Text2 view with the second text. Only info1A gets its
                // gravity set here (left), so the other views keep whatever alignment the recycled
                // row last had.
                if (itemInfoList.size() >= 1) {
                    pViewHolder.info1Text2.setVisibility(View.VISIBLE);
                    pViewHolder.info1B.setVisibility(View.VISIBLE);
                    pViewHolder.info1Text2.setText(itemInfoList.get(0).getItemText2());
                    pViewHolder.info1B.setText(itemInfoList.get(0).getItemText());
                    pViewHolder.info1A.setText(itemInfoList.get(0).getItemSubtitle());

                    pViewHolder.info1A.setGravity(Gravity.LEFT);
                }

                if (itemInfoList.size() >= 2) {

                    pViewHolder.info2Text2.setVisibility(View.VISIBLE);
                    pViewHolder.info2A.setVisibility(View.VISIBLE);
                    pViewHolder.info2B.setVisibility(View.VISIBLE);

                    pViewHolder.info2Text2.setText(itemInfoList.get(1).getItemText2());
                    pViewHolder.info2B.setText(itemInfoList.get(1).getItemText());
                    pViewHolder.info2A.setText(itemInfoList.get(1).getItemSubtitle());
                }
                else {
                    pViewHolder.info2Text2.setVisibility(View.GONE);
                    pViewHolder.info2A.setVisibility(View.GONE);
                    pViewHolder.info2B.setVisibility(View.GONE);
                }

            }

        }

        return convertView;
    }


    /**
     * Inflates with a null parent, which is why the lint warning is suppressed; the root's XML
     * layout parameters are therefore not resolved against a parent. The holder is stored as the
     * view's tag so getView can read it back.
     */
    @SuppressLint("InflateParams")
	private View createRow(Context context) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.item_list_my_way_palinsesto_row, null);

        PalinsestoViewHolder pViewHolder = new PalinsestoViewHolder();
        pViewHolder.title = (TextViewCustomFont) convertView.findViewById(R.id.textView_my_way_palinsesto_itemTitle);
        pViewHolder.info1A = (TextViewCustomFont) convertView.findViewById(R.id.textView_my_way_palinsesto_info1A);
        pViewHolder.info1B = (TextViewCustomFont) convertView.findViewById(R.id.textView_my_way_palinsesto_info1B);
        pViewHolder.info1Text2 = (TextViewCustomFont) convertView.findViewById(R.id.textView_my_way_palinsesto_info1_text2);
        pViewHolder.info2A = (TextViewCustomFont) convertView.findViewById(R.id.textView_my_way_palinsesto_info2A);
        pViewHolder.info2B = (TextViewCustomFont) convertView.findViewById(R.id.textView_my_way_palinsesto_info2B);
        pViewHolder.info2Text2 = (TextViewCustomFont) convertView.findViewById(R.id.textView_my_way_palinsesto_info2_text2);


        convertView.setTag(pViewHolder);


        return convertView;
    }

    /**
     * Holds the row's seven text views, found once so that binding avoids repeated lookups. The
     * digits 1 and 2 pick the first or second info entry, and A, B and Text2 are the three slots
     * each entry can fill.
     */
    private static class PalinsestoViewHolder {

        public TextViewCustomFont title;
        public TextViewCustomFont info1A;
        public TextViewCustomFont info1B;
        public TextViewCustomFont info1Text2;
        public TextViewCustomFont info2A;
        public TextViewCustomFont info2B;
        public TextViewCustomFont info2Text2;

    }
}
