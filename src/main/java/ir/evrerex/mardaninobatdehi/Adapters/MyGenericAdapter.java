/*
 * Binds a list of arbitrary model objects to rows of one layout using reflection. For each row it
 * inflates the layout, walks every declared field of that row's model, and writes the field's
 * value as text into the TextView whose tag equals the field name, in the asset font. Fields with
 * no matching tag are skipped, and TextViews with no matching field keep their inflated text. Rows
 * are striped by position when the layout has a ParentItem card.
 */
package ir.evrerex.mardaninobatdehi.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.evrerex.mardaninobatdehi.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MyGenericAdapter<T> extends BaseAdapter {
    Context context;
    ArrayList<T> list;
    /**
     * The layout resource inflated for every row; its TextView tags must match model field names
     * for any value to appear.
     */
    int ItemLayout;

    public MyGenericAdapter(Context context, ArrayList<T> list, int layout) {
        this.context = context;
        this.list = list;
        this.ItemLayout = layout;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View ItemView = inflater.inflate(ItemLayout, null);

        T model = list.get(position);
        // getDeclaredFields covers only fields declared on the model's own class, not those
        // inherited from a superclass.
        Field[] fields = model.getClass().getDeclaredFields();

        // Fill every TextView whose tag matches a field name of the model
        for (int i = 0; i < fields.length; i++) {

            TextView txt = ItemView.findViewWithTag(fields[i].getName());

            if (txt != null) {

                try {
                    // String.valueOf renders a null field as the text "null" and a number in its
                    // decimal form.
                    txt.setText(String.valueOf(fields[i].get(model)));
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BYEKAN.TTF");
                    txt.setTypeface(tf);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // The card is optional, so layouts without a ParentItem view are left unstriped.
        CardView parent_item = ItemView.findViewById(R.id.ParentItem);
        if (parent_item != null) {
            // Even positions (0, 2, 4) get the first color and odd ones get the second.
            if (position % 2 == 0) {
                parent_item.setBackgroundColor(Color.parseColor("#E1F5FE"));
            } else {
                parent_item.setBackgroundColor(Color.parseColor("#ffebee"));
            }
        }
        return ItemView;
    }
}
