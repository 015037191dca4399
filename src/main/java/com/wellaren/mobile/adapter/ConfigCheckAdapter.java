/*
 * Shows ConfigItem entries as rows with title, subtitle, an optional note and a check box;
 * ConfigClickListener, attached per row, stores the box state back into the item and reports it to
 * dataManager. getView rebinds every widget from the current item on each call, because rows are
 * recycled and keep whatever the previous item left in them.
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
import com.wellaren.mobile.model.ConfigItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

public final class ConfigCheckAdapter extends ArrayAdapter<ConfigItem>
{
    private List<ConfigItem> items;
    /**
     * Package-visible so ConfigClickListener can reach appContext.dataManager.
     */
    ApplicationContext appContext;

    public ConfigCheckAdapter(final Context context, final List<ConfigItem> items)
    {
        super(context, R.layout.config_item, items);

        this.items = items;
        this.appContext = ((ApplicationContext)context.getApplicationContext());
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        try
        {
            if (convertView == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.config_item2, null);
            }

            final TextView line1TextView = (TextView) convertView.findViewById(R.id.choiceTextViewLine1);
            final TextView line2TextView = (TextView) convertView.findViewById(R.id.choiceTextViewLine2);
            final TextView line3TextView = (TextView) convertView.findViewById(R.id.choiceTextViewLine3);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.choiceCheckBox);

            final ConfigItem config = items.get(position);
            line1TextView.setText(config.getTitle());
            line2TextView.setText(config.getSubtitle());

            // A null, empty or whitespace-only note hides the third line entirely (GONE, so it
            // takes no space); for example a note of "  " trims to length 0 and is hidden.
            if ((config.getNote() == null) || (config.getNote().trim().length() <= 0))
            {
                line3TextView.setVisibility(View.GONE);
            }
            else
            {
                line3TextView.setText(config.getNote());
                // Visibility is set back explicitly because a recycled row may have hidden this
                // line for an earlier item.
                line3TextView.setVisibility(View.VISIBLE);
            }

            checkBox.setChecked(config.isChecked());
            checkBox.setOnClickListener(new ConfigClickListener(this, config, checkBox));
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }

        return convertView;
    }
}
