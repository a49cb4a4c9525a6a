/*
 * Shows a medicine photo in a dialog with no title bar, lets the user turn it in quarter turns,
 * and hands a bitmap back through ImageSelectListener tagged with the medicine index. The caller
 * must set the source bitmap and the window width and height before the dialog is shown, because
 * onCreate reads them to size the window and draw the first image. Each rotate click turns the
 * working bitmap further. OK returns the working bitmap and Cancel returns the untouched source;
 * both then dismiss the dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import app.glucose3.ImageSelectListener;

public class MedicinePicDialog extends Dialog
{
   private ImageSelectListener listener;
   private ImageView picImage;
   private Button rotateLeftButton;
   private Button rotateRightButton;


   /**
    * Source picture, never rotated, so Cancel can return it as it was.
    */
   private Bitmap originalBitmap;
   /**
    * Working picture; each rotation replaces it with a newly built bitmap.
    */
   private Bitmap bitmap;

   private int width;
   private int height;
   private Button okButton;
   private Button cancelButton;
   /**
    * Quarter-turn step read by rotateBitmap: -1 for left, 1 for right, 0 to redraw without
    * turning.
    */
   private int rotation;
   private int medicineIndex;

   public MedicinePicDialog( Context context, ImageSelectListener listener, int medicineIndex )
   {
      super( context, StyleRes.dialogStyle);
     this.listener = listener;
     this.medicineIndex = medicineIndex;
   }

   public void setHeight(int height)
   {
      this.height = height;
   }

   public void setOriginalBitmap(Bitmap bitmap)
   {
      this.originalBitmap = bitmap;
      // The working bitmap starts as the same object as the source, so pressing OK without
      // rotating returns the source picture.
      this.bitmap = this.originalBitmap;
   }

   public void setWidth(int width)
   {
      this.width = width;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(LayoutIds.medicinenote_medicineinput_picdialog);
      initViews();
   }

   private void initViews()
   {
      try
      {
         // Width and height stay 0 unless the setters ran before the dialog was shown.
         getWindow().setLayout(width, height);

         picImage = (ImageView)findViewById(ViewIds.imgPic);

         rotateLeftButton = (Button)findViewById( ViewIds.btnRotateLeft );
         rotateLeftButton.setOnClickListener( new View.OnClickListener()
         {
            @Override
            public void onClick( View view )
            {
               rotation = -1;
               rotateBitmap();
            }
         } );

         rotateRightButton = (Button)findViewById( ViewIds.btnRotateRight );
         rotateRightButton.setOnClickListener( new View.OnClickListener()
         {
            @Override
            public void onClick( View view )
            {
               rotation = 1;
               rotateBitmap();
            }
         } );

         okButton = (Button)findViewById( ViewIds.btnOK );
         okButton.setOnClickListener( new View.OnClickListener()
         {
            @Override
            public void onClick( View view )
            {
               listener.onImageSelected(medicineIndex, bitmap );
               dismiss();
            }
         } );

         cancelButton = (Button)findViewById( ViewIds.btnCancel );
         cancelButton.setOnClickListener( new View.OnClickListener()
         {
            @Override
            public void onClick( View view )
            {
               listener.onImageSelected( medicineIndex, originalBitmap );
               dismiss();
            }
         } );

         // Zero quarter turns only puts the starting bitmap into the ImageView, so the picture
         // appears before any rotate click.
         rotation = 0;
         rotateBitmap();
      }
      catch(Exception ex)
      {
      }
   }

   // Rotates the current bitmap by the given number of quarter turns (-1, 0 or 1)
   private void rotateBitmap()
   {
      try
      {
         // Each call turns the already-turned bitmap, so clicks add up: two right clicks give 90
         // and then 180 degrees from the source, and a left click followed by a right click
         // returns to the start.
         Matrix m = new Matrix();
         m.postRotate(rotation * 90);
         // The size comes from the current bitmap, so one that is already turned, with width and
         // height swapped, is still rotated whole; the final true turns on filtering.
         bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
         picImage.setImageBitmap( bitmap );
      }
      catch ( Exception ex)
      {
      }
   }
}
