/*
 * Binds a list of Category objects to rows that show each category's name, reusing a recycled row
 * when the list supplies one and inflating category_item otherwise.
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
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

public final class CategoryAdapter extends ArrayAdapter<Category>
{
    /**
     * The list given to the constructor; getView indexes it directly by position.
     */
    private List<Category> categories;
    private ApplicationContext appContext;

    public CategoryAdapter(final ApplicationContext appContext, final List<Category> categories)
    {
        super(appContext, R.layout.category_item, categories);

        this.categories = categories;
        this.appContext = appContext;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        try
        {
            if (convertView == null)
            {
                // Inflating with a null root means the layout's own root parameters are not
                // resolved against the list that will hold the row.
                LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.category_item, null);
            }

            final Category item = categories.get(position);
            // A null entry leaves the row untouched, so a recycled row keeps the name it showed
            // before.
            if (item != null)
            {
                TextView categoryTitle = (TextView) convertView.findViewById(R.id.categoryItemCategoryTitle);
                categoryTitle.setText(item.getName());
            }
        }
        catch (Exception ex)
        {
            // Any failure while binding is logged and swallowed; the row is still returned so the
            // list keeps drawing.
            ErrorLogger.log(ex);
        }
        return convertView;
    }
}
