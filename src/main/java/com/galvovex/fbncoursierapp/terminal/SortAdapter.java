/*
 * Feeds a ListView with rows of SortModel names and shows a row's letter header only at the first
 * position of that letter, as found by getPositionForSection. The list must therefore be grouped
 * by letter, as PinyinComparator's order is, for each header to appear once. The adapter keeps the
 * caller's list itself, and updateListView swaps in a new one and redraws.
 */
package com.galvovex.fbncoursierapp.terminal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;

import java.util.List;

/**
 * Lists SortModel names; the first row of each letter carries that letter as a header.
 */
public class SortAdapter extends BaseAdapter {
    private List<SortModel> list;

    public SortAdapter(List<SortModel> list) {
        this.list = list;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the ViewHolder stored in its
        // tag spares the findViewById calls on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
            holder = new ViewHolder();
            holder.tv_sort_letter = (TextView) convertView.findViewById(R.id.tv_sort_letter);
            holder.tv_sort_name = (TextView) convertView.findViewById(R.id.tv_sort_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        String letter = model.getSortLetters();
        // With B rows at positions 3 to 5, getPositionForSection('B') returns 3, so only row 3
        // shows the B header; sortLetters must be non-empty for charAt(0).
        holder.tv_sort_letter.setVisibility(position == getPositionForSection(letter.charAt(0)) ? View.VISIBLE : View.GONE);
        holder.tv_sort_letter.setText(letter);
        holder.tv_sort_name.setText(model.getName());
        return convertView;
    }

    /**
     * @return the first position whose letter is section, or -1 if there is none
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tv_sort_letter;
        TextView tv_sort_name;
    }
}
