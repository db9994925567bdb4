/*
 * Shows a list of NobatDehi records with one inflated nobatdehi_item row per entry. getCount sets
 * how many rows the list asks for, and getView fills five labels from the getters of the record at
 * that position. Rows are striped by position on the ParentItem card. getItem returns the record
 * itself, and getItemId is derived from it.
 */
package ir.evrerex.mardaninobatdehi.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.evrerex.mardaninobatdehi.Models.NobatDehi;
import ir.evrerex.mardaninobatdehi.R;

import java.util.ArrayList;
import java.util.List;

public class NobatAdapter extends BaseAdapter {
    private Context context;
    private List<NobatDehi> nobatlist ;

    public NobatAdapter(Context context, ArrayList<NobatDehi> nobatDehis) {
        this.context = context;
        this.nobatlist = nobatDehis;
    }

    @Override
    public int getCount() {
        return nobatlist.size();
    }

    @Override
    public NobatDehi getItem(int position) {
        return nobatlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so if equal records sit at positions 0 and 3,
        // position 3 reports id 0.
        return nobatlist.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating the layout for every row
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain all five label ids used below, because a missing one yields null
        // from findViewById and its setText call fails.
        View ItemView = inflater.inflate(R.layout.nobatdehi_item, null);

        NobatDehi item =nobatlist.get(position);

        TextView lblsho_nobat = ItemView.findViewById(R.id.lblsho_nobat);
        TextView lbltarikh = ItemView.findViewById(R.id.lbltarikh);
        TextView lblsaat = ItemView.findViewById(R.id.lblsaat);
        TextView lblpardakhtshodeh = ItemView.findViewById(R.id.lblpardakhtshodeh);
        TextView lblmozoo = ItemView.findViewById(R.id.lblMozoo);

        // String.valueOf turns these values into text; an int passed straight to setText would be
        // treated as a string resource id.
        lblsho_nobat.setText(String.valueOf(item.getSho_nobat()));
        lbltarikh.setText(item.getTarikh());
        lblsaat.setText(item.getSaat());
        lblpardakhtshodeh.setText(String.valueOf(item.getPardakhtshodeh()));
        lblmozoo.setText(item.getNamemozookhadamat());

        CardView parent_item = ItemView.findViewById(R.id.ParentItem);
        if (parent_item != null) {
            // Row 0 takes the first color, row 1 the second, and the two colors then alternate
            // down the list.
            if (position % 2 == 0) {
                parent_item.setBackgroundColor(Color.parseColor("#E1F5FE"));
            } else {
                parent_item.setBackgroundColor(Color.parseColor("#ffebee"));
            }
        }

        return ItemView;
    }
}
