/*
 * Shows ItemInfo entries as rows with three text lines (name, value, text) and a check box
 * reflecting enabled; SelectableClickListener, attached per row, writes the box state back to the
 * item and reports it through dataManager. All four widgets are rebound on every call so a
 * recycled row never keeps the previous item's values.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.holder.ItemInfo;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

public final class SelectableItemAdapter extends ArrayAdapter<ItemInfo>
{
    private List<ItemInfo> items;
    /**
     * Package-visible so SelectableClickListener can reach dataManager through the adapter.
     */
    ApplicationContext appContext;

    public SelectableItemAdapter(final Context context, final List<ItemInfo> items)
    {
        super(context, R.layout.selectable_item, items);

        this.items = items;
        // Cast of the application-wide context; this throws ClassCastException if the application
        // is not an ApplicationContext.
        this.appContext = ((ApplicationContext) context.getApplicationContext());
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        try
        {
            if (convertView == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.selectable_item2, null);
            }

            final TextView textViewLine1 = (TextView) convertView.findViewById(R.id.choiceTextViewLine1);
            final TextView textViewLine2 = (TextView) convertView.findViewById(R.id.choiceTextViewLine2);
            final TextView textViewLine3 = (TextView) convertView.findViewById(R.id.selectableTextViewLine3);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.choiceCheckBox);

            final ItemInfo item = items.get(position);
            textViewLine1.setText(item.name);
            textViewLine2.setText(item.value);
            textViewLine3.setText(item.text);
            checkBox.setChecked(item.enabled);
            // Replacing the listener on each bind ties the box to the item now at this position,
            // not the one it showed before recycling.
            checkBox.setOnClickListener(new SelectableClickListener(this, item, checkBox));
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }

        return convertView;
    }
    
}
