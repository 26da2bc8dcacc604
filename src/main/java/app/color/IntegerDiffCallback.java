/*
 * Compares color integers by value, so identity and content are the same test, and two equal
 * colors count as the same item.
 */
package app.color;

import android.support.v7.util.DiffUtil;

public final class IntegerDiffCallback extends DiffUtil.ItemCallback<Integer> {
    
    @Override
    public boolean areItemsTheSame(Integer oldItem, Integer newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(Integer oldItem, Integer newItem) {
        return oldItem.equals(newItem);
    }

}
