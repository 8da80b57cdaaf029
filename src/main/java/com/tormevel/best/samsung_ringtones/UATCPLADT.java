/*
 * Feeds an autocomplete dropdown with ringtone suggestions. Its Filter asks DLService for at most
 * MAX_RESULTS matches and skips a query equal to the previous one. publishResults either swaps in
 * the new list and refreshes, or marks the data invalid while keeping the old list.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UATCPLADT extends BaseAdapter implements Filterable {

    private static final int MAX_RESULTS = 5;
    private Context mContext;
    private String lastKeySearch = "";
    private List<Ringtone> resultList = new ArrayList<>();

    public UATCPLADT(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Ringtone getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLastKeySearch(String lastKeySearch) {
        this.lastKeySearch = lastKeySearch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dropdown_item_line, parent, false);
        }
        TextView item = ((TextView) convertView.findViewById(R.id.text_display));
        item.setText(getItem(position).getName());
        // The typeface is loaded from the asset file again on every bind.
        item.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                "fonts/MYRIADPRO-BOLDSEMICN_0.OTF"));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Example: filtering "ab" searches and stores "ab". A second "ab" matches, so it
                // clears lastKeySearch and returns no results, and a third "ab" searches again.
                if (constraint != null && constraint.length() > 0
                        && !lastKeySearch.equals(constraint.toString())) {
                    lastKeySearch = constraint.toString();
                    List<Ringtone> ringtones = findRingtone(mContext, constraint.toString());
                    filterResults.values = ringtones;
                    filterResults.count = ringtones.size();
                } else {
                    lastKeySearch = "";
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // With zero or no results the previous list stays in place, and the dropdown
                    // is only told that its data is invalid.
                    resultList = (List<Ringtone>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private List<Ringtone> findRingtone(Context context, String name) {
        return DLService.getSuggestion(name, MAX_RESULTS);
    }
}
