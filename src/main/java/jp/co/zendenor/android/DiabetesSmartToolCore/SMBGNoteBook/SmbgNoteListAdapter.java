/*
 * Adapts a list of NoteRecord rows to a RecyclerView. Each row shows an optional photo thumbnail,
 * a type icon, memo and label text, a pending notice and a sync marker, and the list can be
 * filtered by memo text. items is what is displayed and allItems is the unfiltered source; both
 * start as the same list object. The filter replaces items and refreshes the view. Taps and long
 * presses are routed to onItemClick and onItemLongClick with the record id; both throw
 * NullPointerException here, so clicks reach working code only where a subclass overrides them.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.db.MealRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class SmbgNoteListAdapter extends RecyclerView.Adapter<NoteViewHolder> implements Filterable {
    private Context context;
    private ArrayList<NoteRecord> items;
    private ArrayList<NoteRecord> allItems;
    private Point itemSize;
    private int imageSize;
    private MealRecord imageHelper;

    public SmbgNoteListAdapter(Context ctx, Point size, int imgSize, ArrayList<NoteRecord> data) {
        this.context = ctx;
        this.items = data;
        this.allItems = data;
        this.itemSize = size;
        this.imageSize = imgSize;
        this.imageHelper = new MealRecord();
    }

    /**
     * Decodes the full image as RGB_565 (2 bytes per pixel), then shrinks it to maxWidth if it is
     * wider, keeping its aspect ratio. Example: 800x600 with maxWidth 200 gives scale 4.0 and a
     * 200x150 result; a 150-wide image is returned unscaled. Any exception, such as from null data
     * or a zero maxWidth that yields a 0x0 target, returns null.
     */
    private Bitmap decodeScaledBitmap(int maxWidth, byte[] imageData) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

            float scale = (float)bitmap.getWidth() / maxWidth;
            if (scale > 1.0f) {
                int newWidth = (int)(options.outWidth / scale);
                int newHeight = (int)(options.outHeight / scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
            }
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(jp.co.zendenor.android.DiabetesSmartToolCore.R.layout.note_list_item, parent, false);
        final NoteViewHolder holder = new NoteViewHolder(itemView);
        // Placeholder listeners; onBindViewHolder replaces both for every bound row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        NoteRecord note = items.get(position);
        // Resets every view to VISIBLE because a recycled holder may still carry GONE or INVISIBLE
        // from the row it showed before.
        holder.typeIcon.setVisibility(View.VISIBLE);
        holder.flagIcon.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.VISIBLE);
        holder.valueText.setVisibility(View.VISIBLE);
        holder.memoText.setVisibility(View.VISIBLE);
        holder.photoIcon.setVisibility(View.VISIBLE);
        // The pending notice is sized 10 px smaller than an item in each dimension; the photo view
        // takes the full item size.
        holder.memoText.setLayoutParams(new LinearLayout.LayoutParams(itemSize.x - 10, itemSize.y - 10));
        holder.typeIcon.setLayoutParams(new LinearLayout.LayoutParams(itemSize.x, itemSize.y));

        Bitmap bitmap = decodeScaledBitmap(itemSize.x, note.getPhoto());
        // The photo shows only when it decodes and the note is not pending; otherwise, GONE
        // removes its space from the row.
        if (bitmap != null && !note.isPending()) {
            holder.typeIcon.setImageBitmap(bitmap);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        // A missing type icon becomes INVISIBLE, keeping its space so the row layout stays
        // aligned.
        Bitmap flagBitmap = MealRecord.loadScaledIcon(context, note.getTypeCode(), imageSize, true);
        if (flagBitmap != null) {
            holder.flagIcon.setImageBitmap(flagBitmap);
        } else {
            holder.flagIcon.setVisibility(View.INVISIBLE);
        }

        // The memo goes into timeText and the label into valueText; a null value hides the view
        // but keeps its space.
        if (note.getMemo() != null) {
            holder.timeText.setText(note.getMemo());
        } else {
            holder.timeText.setVisibility(View.INVISIBLE);
        }

        if (note.getLabel() != null) {
            holder.valueText.setText(note.getLabel());
        } else {
            holder.valueText.setVisibility(View.INVISIBLE);
        }

        if (!note.isPending()) {
            holder.memoText.setVisibility(View.GONE);
        } else {
            holder.memoText.setVisibility(View.VISIBLE);
            holder.memoText.setText(context.getResources().getString(StringIds.pendingNotice));
        }

        // The marker view is shown only for synced notes; INVISIBLE keeps the row width unchanged.
        if (note.isSynced()) {
            holder.photoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.photoIcon.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than capturing the bind position, so the
                // id matches the row currently in that slot after filtering or moves.
                int pos = holder.getAdapterPosition();
                onItemClick(v, pos, items.get(pos).getRecordId());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                onItemLongClick(v, pos, items.get(pos).getRecordId());
                return false;
            }
        });
    }

    void onItemClick(View view, int position, int id) {
        throw null;
    }

    void onItemLongClick(View view, int position, int id) {
        throw null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Case-insensitive substring match on the memo, run through Android's Filter, which calls
     * performFiltering off the main thread and publishResults on it. Example: constraint "Lunch"
     * becomes "lunch" and matches a memo "after LUNCH walk". An empty constraint restores
     * allItems, and records with a null memo never match a non-empty one.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint.toString().toLowerCase();
                ArrayList<NoteRecord> filtered;
                if (text.isEmpty()) {
                    filtered = allItems;
                } else {
                    ArrayList<NoteRecord> result = new ArrayList<>();
                    for (NoteRecord record : allItems) {
                        if (record.getMemo() != null && record.getMemo().toLowerCase().contains(text)) {
                            result.add(record);
                        }
                    }
                    filtered = result;
                }

                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only items is replaced; allItems keeps the full list, so each new constraint
                // filters from the complete data.
                items = (ArrayList<NoteRecord>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
