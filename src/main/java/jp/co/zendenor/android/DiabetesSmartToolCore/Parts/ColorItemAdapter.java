/*
 * Supplies the closed and drop-down rows for a widget listing ColorLabelItem entries. getView and
 * getDropDownView both hand off to buildView. buildView inflates a new row from the
 * color_item_spinner layout, paints the bar in the item's color and puts the item's describe()
 * text in the label. The two paths differ only in how the label treats long text.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ColorItemAdapter extends ArrayAdapter<ColorLabelItem> {

    private Context context;
    private LayoutInflater inflater;
    private ColorLabelItem[] items;

    public ColorItemAdapter( Context p_context, int nResource, ColorLabelItem[] p_objects ) {

        super( p_context, nResource, p_objects );

        this.context = p_context;

        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        items = new ColorLabelItem[ p_objects.length ];

        // clone gives the adapter its own array, so later changes to the caller's array slots do
        // not change which items are drawn. The copy is shallow, so the ColorLabelItem objects
        // themselves are shared.
        items = p_objects.clone();
    }

    public View buildView( int position, View convertView, ViewGroup parent, boolean bIsDropDown ) {

        final View view = inflater.inflate( LayoutIds.color_item_spinner, parent, false );

        LinearLayout linearLayout = (LinearLayout) view.findViewById( ViewIds.color_item_layout );

        TextView colorbar = (TextView) view.findViewById( ViewIds.color_bar );

        // position must lie in 0 to items.length - 1, or the array access throws.
        colorbar.setBackgroundColor( items[position].getColor() );

        TextView label = (TextView) view.findViewById( ViewIds.color_label );

        // In the drop-down list horizontal scrolling is off, so a long label wraps onto more
        // lines. In the closed view it stays on one line.
        if( bIsDropDown == true ) {

            label.setHorizontallyScrolling( false );

        } else {

            label.setHorizontallyScrolling( true );
        }

        label.setText( items[position].describe() );

        return view;
    }

    @Override
    public View getDropDownView( int position, View convertView, ViewGroup parent ) {
        return buildView( position, convertView, parent, true );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        return buildView( position, convertView, parent, false );
    }

}
