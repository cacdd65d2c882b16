/*
 * Shows a fixed string array as a single-choice list, where each row has a label and a radio
 * button that is checked only for the row at selectedIndex. The super constructor gets no data, so
 * getCount and getItem read the array directly and return 0 and null when it is null. getView
 * reuses recycled rows through a ViewHolder kept in the view tag.
 */
package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public class TalkListAdapter extends ArrayAdapter<String> {

    static class ViewHolder {
        TextView label;
        RadioButton radioButton;
    }

    int layoutResource;
    Context context;
    String[] items;
    int selectedIndex;

    public TalkListAdapter(Context context, int layoutResource, String[] items, int selectedIndex) {
        super(context, layoutResource);

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public String getItem(int index) {
        // An index past the end returns null instead of throwing; only the upper bound is checked.
        return items != null && index < items.length ? items[index] : null;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        View view = convertView;

        ViewHolder holder;

        // A recycled row already carries its holder in its tag, so the inflate and lookups are
        // skipped for it.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layoutResource, null);

            holder = new ViewHolder();
            holder.label = (TextView)view.findViewById(R.id.speakListItemName);
            holder.radioButton = (RadioButton)view.findViewById(R.id.speakListItemChecked);

            view.setTag(holder);
        }
        else {
        	holder = (ViewHolder)view.getTag();
        }

        if (index < items.length) {
            holder.label.setText(items[index]);
            // Set on every bind, so a recycled row that was checked for an earlier index is
            // cleared.
            holder.radioButton.setChecked(index == selectedIndex);
        }

        return view;
    }

    /**
     * An out-of-range index is ignored, and no change is signalled, so the caller must refresh the
     * list to redraw the radio buttons.
     */
    public void setSelected(int index) {
        if (index < items.length) {
            this.selectedIndex = index;
        }
    }

}
