/*
 * Binds a list of maps (keys "ItemImage", "ItemTitle", "ItemInfor") to rows that each show an icon
 * or marker, a title and info text, with at most one row expanded at a time. selectedPosition
 * records the expanded row. Each row's own click listener toggles it and collapses every other row
 * by walking holders, the list of every ViewHolder ever created. The list itself treats rows as
 * disabled and receives no data-set notifications, so row clicks are the only interaction.
 * setItems must be called before the list asks for a count, because getCount dereferences items.
 */
package com.evberex.telematic;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InforAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<HashMap<String, Object>> items;
    /**
     * Grows by one for each newly inflated row and never shrinks. Recycled rows keep their
     * existing holder.
     */
    private List<ViewHolder> holders;
    /**
     * Holds -1 when no row is expanded.
     */
    private int selectedPosition = -1;// 选中的位置  

    public InforAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        holders = new ArrayList<ViewHolder> ();
    }

    /**
     * Stores the reference as given. Observer registration is a no-op, so later changes are not
     * pushed to the list.
     */
    public void setItems(List<HashMap<String, Object>> items) {
        this.items = items;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * With every row disabled, the list's own item click never fires, and clicks come only from
     * the listener set in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Observers are dropped, so notifyDataSetChanged reaches no one.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Out-of-range positions hand back convertView untouched, which may be null.
        if ((position < 0 )|| (position >= items.size())) {
            return convertView;
        }

        ViewHolder holder = null;
        View currentView = null;
        // A new row is inflated and its holder is recorded so that later clicks can collapse it.
        if (convertView == null) {
            holder = new ViewHolder();
            currentView = this.inflater.inflate(R.layout.item_infor, null);
            holder.itemLayout = (RelativeLayout) currentView
                    .findViewById(R.id.rl_itemid);
            holder.titleView = (TextView) currentView
                    .findViewById(R.id.itemTitle);
            holder.inforView = (TextView) currentView
                    .findViewById(R.id.itemInfor);
            holder.imageView = (ImageView) currentView
                    .findViewById(R.id.itemImage);
            holder.identificationView = (TextView) currentView
                    .findViewById(R.id.itemIdentification);
            holder.arrowView = (ImageView) currentView
                    .findViewById(R.id.itemSign);
            currentView.setTag(holder);
            holders.add(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            currentView = convertView;
        }

        // A missing map or image entry returns the view as it is, possibly still showing an
        // earlier item's content.
        if (items.get(position) == null||items.get(position).get("ItemImage") == null) {
            return currentView;
        }

        // Updated on every bind because recycled views move between positions, and the click
        // listener reads this value.
        holder.position = position;
        // An ItemImage of -1 or below shows the identification text and clears the icon. Any other
        // value is used as a drawable resource id.
        if ((Integer)items.get(position).get("ItemImage") <= -1 ) {
            holder.identificationView.setVisibility(View.VISIBLE);
            holder.imageView.setBackgroundDrawable(null);
        }else{
            holder.identificationView.setVisibility(View.GONE);
            holder.imageView.setBackgroundResource((Integer) items.get(position).get("ItemImage"));
        }
        holder.titleView.setText((String) items.get(position).get("ItemTitle"));
        holder.inforView.setText((String) items.get(position).get("ItemInfor"));
        // Rebinding restores the expanded or collapsed look from selectedPosition, so scrolling
        // keeps the state.
        if(position == selectedPosition){
            holder.inforView.setSingleLine(false);
            holder.arrowView.setBackgroundResource(R.drawable.chery_mobile_diagnosis_arrow_up);
        }else{
            holder.inforView.setSingleLine(true);
            holder.arrowView.setBackgroundResource(R.drawable.chery_mobile_diagnosis_arrow_down);
        }
        // Example: row 2 is expanded. Tapping row 2 sets -1 and collapses it. Tapping row 5 sets
        // 5, expands it and collapses every other tracked holder, including row 2.
        currentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Reads the holder from the tag so the position is the one current at click time,
                // not at bind time.
                ViewHolder holderTmp = (ViewHolder) v.getTag();
                if (holderTmp.position == selectedPosition) {
                    selectedPosition = -1;
                    holderTmp.inforView.setSingleLine(true);
                    holderTmp.arrowView.setBackgroundResource(R.drawable.chery_mobile_diagnosis_arrow_down);
                }else {
                    selectedPosition = holderTmp.position;
                    holderTmp.inforView.setSingleLine(false);
                    holderTmp.arrowView.setBackgroundResource(R.drawable.chery_mobile_diagnosis_arrow_up);
                    for (int i = 0; i < holders.size(); i++) {
                        if (holders.get(i).position != selectedPosition) {
                            holders.get(i).inforView.setSingleLine(true);
                            holders.get(i).arrowView.setBackgroundResource(R.drawable.chery_mobile_diagnosis_arrow_down);
                        }
                    }
                }   
            }});
        return currentView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Reports non-empty even when items has no entries.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    public final class ViewHolder{
        public int position;
        public RelativeLayout itemLayout = null;
        public TextView titleView = null;
        public TextView inforView = null;
        public ImageView imageView = null;
        public TextView identificationView = null;
        public ImageView arrowView = null;
    }

}
