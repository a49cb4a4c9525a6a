/*
 * Caches the views of one list row so an adapter can fill them without searching the row again.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class NoteViewHolder extends RecyclerView.ViewHolder {
    public ImageView typeIcon;
    public ImageView flagIcon;
    public TextView timeText;
    public TextView valueText;
    public TextView memoText;
    public ImageView photoIcon;
    
    /**
     * Each lookup runs once here, and the generic findViewById needs no casts. A field is null if
     * the row layout lacks that id.
     */
    public NoteViewHolder(View view) {
        super(view);
        typeIcon = view.findViewById(ViewIds.rowTypeIcon);
        flagIcon = view.findViewById(ViewIds.rowFlagIcon);
        timeText = view.findViewById(ViewIds.rowTimeText);
        valueText = view.findViewById(ViewIds.rowValueText);
        memoText = view.findViewById(ViewIds.rowMemoText);
        photoIcon = view.findViewById(ViewIds.rowPhotoIcon);
    }
}
