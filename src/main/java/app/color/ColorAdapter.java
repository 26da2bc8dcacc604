/*
 * Shows a list of color integers as a grid of square ColorView cells and passes taps and long
 * presses to one OnColorClickListener. ListAdapter diffs each submitted list with
 * IntegerDiffCallback. onCreateViewHolder builds each cell and its listeners once, and
 * onBindViewHolder only pushes the item's color into the cell.
 */
package app.color;

import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ColorAdapter extends ListAdapter<Integer, ColorAdapter.ColorViewHolder> {

    public final static DiffUtil.ItemCallback<Integer> diffCallback = new IntegerDiffCallback();
    /**
     * This field is read when a click happens, so replacing it also changes the target for cells
     * that already exist.
     */
    public OnColorClickListener listener;

    public interface OnColorClickListener {
        void onColorClick(int color);
        boolean onColorLongClick(int color);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        public ColorView colorView;

        public ColorViewHolder(ColorView colorView) {
            super(colorView);
            this.colorView = colorView;
        }

        public static ColorView getColorView(ColorViewHolder viewHolder) {
            return viewHolder.colorView;
        }
    }

    public ColorAdapter(OnColorClickListener listener) {
        super(diffCallback);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder viewHolder, int i) {
        ColorViewHolder.getColorView(viewHolder).setColor(getItem(i));
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ColorView colorView = new ColorView(viewGroup.getContext());
        // The handlers read the color back from the view rather than capturing a position, so a
        // rebound cell reports the color it currently shows.
        colorView.setOnClickListener((View view) -> listener.onColorClick(((ColorView) view).getColor()));
        colorView.setOnLongClickListener((View view) -> listener.onColorLongClick(((ColorView) view).getColor()));
        // The cell side is a third of the parent's height, so a 300 px tall grid gives 100 by 100
        // cells, and a parent under 3 px tall gives 0-sized cells.
        int w = viewGroup.getHeight() / 3;
        colorView.setLayoutParams(new GridLayoutManager.LayoutParams(w, w));

        return new ColorViewHolder(colorView);
    }

}
