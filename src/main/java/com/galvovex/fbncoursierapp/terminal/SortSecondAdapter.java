/*
 * Binds each row exactly as SortAdapter does and then hides its letter header, so every row shows
 * only a name and the list needs no grouping by letter.
 */
package com.galvovex.fbncoursierapp.terminal;

import android.view.View;
import android.view.ViewGroup;

import com.galvovex.fbncoursierapp.R;

import java.util.List;

/**
 * Lists SortModel names as plain rows, without letter headers.
 */
public class SortSecondAdapter extends SortAdapter {

    public SortSecondAdapter(List<SortModel> list) {
        super(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.tv_sort_letter).setVisibility(View.GONE);
        return view;
    }
}
