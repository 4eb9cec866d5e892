/*
 * Supplies an ExpandableListView with contact names as groups and their numbers as children. The
 * constructor's lists stay the full set, and filterData builds new shown lists from them. Every
 * count and getter reads only the shown lists, so the view changes only when filterData calls
 * notifyDataSetChanged.
 */
package com.example.sarvesh.litecontacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One group a name, its children being that name's numbers; names.get(i) pairs with numbers.get(i).
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final List<String> allNames;
    private final List<List<String>> allNumbers;
    // What the list shows since the last filterData
    private List<String> names;
    private List<List<String>> numbers;
    private final Context context;

    /**
     * names and allNames begin as the same list, so everything shows until the first filter.
     * numbers needs at least as many entries as names, or filterData's allNumbers.get(i) throws.
     */
    public ExpandableListAdapter(List<String> names, List<List<String>> numbers, Context context) {
        this.allNames = names;
        this.allNumbers = numbers;
        this.names = names;
        this.numbers = numbers;
        this.context = context;
    }

    /**
     * Keeps the contacts whose name contains the query, ignoring case. A null or empty query
     * brings the whole list back.
     */
    public void filterData(String query) {
        // These are new lists, not cleared ones. Before the first filter, names is the very object
        // held in allNames, so clearing it would erase the full set.
        names = new ArrayList<>();
        numbers = new ArrayList<>();
        String lowerQuery = query == null ? null : query.toLowerCase();
        for (int i = 0; i < allNames.size(); i++) {
            // For query "AN", lowerQuery is "an": "Ann" becomes "ann" and is kept, while "bob" is
            // dropped.
            if (lowerQuery == null || allNames.get(i).toLowerCase().contains(lowerQuery)) {
                names.add(allNames.get(i));
                numbers.add(allNumbers.get(i));
            }
        }
        // Without this the view keeps the old group count and may ask for positions that no longer
        // exist.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return names.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return numbers.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return names.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return numbers.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which shift whenever filterData removes rows, so hasStableIds must
        // stay false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reuses convertView when the view offers one and inflates only otherwise. Both layouts used
     * hold a TextView with id text1, and value must be a String or the cast throws.
     */
    private View text(int layout, Object value, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) value);
        return convertView;
    }
}
