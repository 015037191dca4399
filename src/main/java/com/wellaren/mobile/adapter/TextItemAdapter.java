/*
 * Shows TextItem entries as rows containing only the item's name, inflating text_item for rows
 * that are not recycled.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.model.TextItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

public final class TextItemAdapter extends ArrayAdapter<TextItem>
{
    private List<TextItem> items;
    /**
     * Application context cast to ApplicationContext; used here only to get the layout inflater.
     */
    private ApplicationContext appContext;

    public TextItemAdapter(final Context context, final List<TextItem> items)
    {
        super(context, R.id.textItem, items);
        this.items = items;
        this.appContext = ((ApplicationContext) context.getApplicationContext());
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        try
        {
            if (convertView == null) 
            {
                LayoutInflater layoutInflater = (LayoutInflater) this.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.text_item, null);
            }
            
            // Items are read from the constructor's list by position; an out-of-range position or
            // a null entry throws, and the exception is logged below.
            final TextItem item = this.items.get(position);
            
            TextView nameTextView = (TextView) convertView.findViewById(R.id.textItemName);
            nameTextView.setText(item.name);
        } 
        catch (Exception ex)
        {
            // Logged and swallowed, so the view is returned even if the name was not set.
            ErrorLogger.log(ex);
        }
        return convertView;
    }    
}
