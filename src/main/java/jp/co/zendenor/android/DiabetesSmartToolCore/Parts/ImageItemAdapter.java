/*
 * ArrayAdapter that draws each ImageItem as a row with a thumbnail scaled to the display width and
 * a title. getView and getDropDownView both go through getItemView and differ only in how the
 * title wraps. The adapter keeps its own copy of the item array, taken at construction.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ImageItemAdapter extends ArrayAdapter<ImageItem> {
	private LayoutInflater inflater;
	private ImageItem[] items;
	private Context context;
	private Display display;
	private WindowManager windowManager;
	
	public ImageItemAdapter (Context context, int resource, ImageItem[] objects){
		super( context, resource, objects );
		
		this.context = context;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// clone makes a shallow copy of the array, so the ImageItem objects, and the bitmaps they
		// keep, are shared with the caller.
		this.items =  new ImageItem[objects.length];
		this.items = objects.clone();
		
		windowManager = (WindowManager)context.getSystemService (Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
	}
	
	/**
	 * A new row is inflated on every call and convertView is not read. Repeated calls still decode
	 * each image only once because ImageItem keeps its decoded bitmap.
	 */
	public View getItemView( int position, View convertView, ViewGroup parent , boolean dropFlg){
		View		view;
		TextView	textView;
		ImageView	imageView;
		LinearLayout layThb;
		
		view		= this.inflater.inflate(LayoutIds.imageItemRow, parent , false );
		
        layThb	= (LinearLayout)view.findViewById(ViewIds.layThumbnail);
        
        // Lookup view for data population
        imageView	= (ImageView)view.findViewById(ViewIds.imgThumbnail);
        
        try{
        	// Items without bytes hide the thumbnail entirely rather than showing an empty frame.
        	if( items[position].getData() == null ){
        		imageView.setVisibility( View.GONE );
        	}else{
                imageView.setVisibility( View.VISIBLE );

                Bitmap bmp;

                imageView.setImageBitmap( null );
                // Uses the display width as the scaling bound. When loadBitmap returns null, the
                // view is left visible with no image.
                bmp = items[position].loadBitmap( display.getWidth() );

                imageView.setImageBitmap( bmp );

        	}
		}catch( OutOfMemoryError e ){
            Toast.makeText(context,"OutOfMemoryError",Toast.LENGTH_LONG).show();
            imageView.setVisibility( View.GONE );
        } catch( Exception e ){
        	imageView.setVisibility( View.GONE );
        }
        
        textView	= (TextView)view.findViewById(ViewIds.txtTitle);
        // When dropFlg is true (the drop-down list) the title wraps. When it is false the title
        // stays on one horizontally scrolling line.
        if( dropFlg ) {
            textView.setHorizontallyScrolling(false);
        }
        else{
            textView.setHorizontallyScrolling(true);
        }
        textView.setText( items[position].getTitle() );
        
    	return view;
		
	}
	
	@Override
	public View getDropDownView( int position, View convertView, ViewGroup parent){
		return this.getItemView( position, convertView, parent, true );
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		return this.getItemView( position, convertView, parent, false );
	}

}
