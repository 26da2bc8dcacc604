/*
 * Binds a list of LocalEntry records to RecyclerView cards, each showing a time label and an image
 * loaded from the entry's path, sized to fit within half the available width. A row collapses to
 * GONE when its list slot or bitmap is missing. Each bind attaches new delete, share and image
 * click listeners that capture the row position and read the entry's folder id back through
 * getItems. The delete path goes through showDeleteDialog, whose confirm button deletes the folder
 * on disk and then calls removeItem, keeping the list and the rows in step.
 */
package app.galdarex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.galdarex.entry.LocalEntry;
import util.ImageLoader;

import com.ixsatec.App;
import com.ixsatec.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * LocalItemAdapter  是一个适配器类，用于在 RecyclerView 中显示本地图像列表。
 *
 * 1. LocalItemAdapter 类的构造函数接受一个 ArrayList<LocalEntry> 类型的参数 items，它存储了要显示的图像数据的相关信息。
 * 其中 LocalEntry 是自定义的数据类型，包含了图像在本地的效果图的时间和地址等信息。
 *
 * 2. 在创建 ViewHolder 的方法中，根据给定的 ViewGroup，通过 LayoutInflater 创建与 item 相关联的视图。
 * 这里使用 R.layout.local_rv_item_layout 布局文件来构建视图，以便展示图像和相关信息。
 *
 * 3. 在绑定 ViewHolder 的方法中，根据位置将图像数据绑定到相应的视图上。首先，从 items 中获取当前位置对应的 LocalEntry 对象，
 * 并从中提取时间和图片路径信息。然后，使用 ImageLoader 类提供的方法加载图像并设置相应的视图属性。
 * 图片高度不超过屏幕高度的一半。
 *
 * 4. 在获取数量的方法中，返回 items 的数量，以便 RecyclerView 在测量和布局时使用。
 *
 * 5. 在 ItemViewHolder 内部类中，定义了每个 item 视图的容器，包括 CardView、ImageView、TextView、ImageButton 等视图。
 * 这些视图用于展示图像和相关操作按钮。
 *
 * 总结而言，LocalItemAdapter 是一个将本地图像列表显示在 RecyclerView 中的适配器类。
 * 它负责将 LocalEntry 对象的数据绑定到 RecyclerView 的 item 视图上，以便展示图像和相关信息。
 */
public class LocalItemAdapter extends RecyclerView.Adapter<LocalItemAdapter.ItemViewHolder> {

    /**
     * The list is shared with the click listeners and changed in place by removeItem; null is
     * treated as empty.
     */
    public ArrayList<LocalEntry> items;
    public Context context;
    /**
     * The constructor value replaces the default. It is passed to ImageLoader.loadBitmap, and the
     * delete button opens its dialog only in mode 2.
     */
    public int mode = 1;
    /**
     * Width in pixels that the image size is worked out from.
     */
    public int availableWidth;
    public OnItemActionListener itemClickListener = null;
    public OnItemActionListener shareListener = null;
    /**
     * Each callback gets the clicked view, its position and the entry's folder id. A null callback
     * makes the matching click do nothing.
     */
    public OnItemActionListener imageClickListener = null;

    public LocalItemAdapter(ArrayList<LocalEntry> items, Context context, int availableWidth, int mode) {
        this.items = items;
        this.context = context;
        this.availableWidth = availableWidth;
        this.mode = mode;
    }

    /**
     * Returns the raw list, so callers cast elements to LocalEntry themselves.
     */
    public static ArrayList getItems(LocalItemAdapter adapter) {
        return adapter.items;
    }

    public static int getMode(LocalItemAdapter adapter) {
        return adapter.mode;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.local_rv_item_layout, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Positions beyond the list, or a null list, hide the card instead of throwing.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (items == null || position >= items.size()) {
            holder.cardView.setVisibility(View.GONE);
            return;
        }

        holder.timeText.setText(items.get(position).getTime());
        // A null bitmap hides the card. The time text is already set at that point, but the row is
        // not shown.
        Bitmap img = ImageLoader.loadBitmap(items.get(position).getPath(), mode);

        if (img == null) {
            holder.cardView.setVisibility(View.GONE);
            return;
        }

        holder.shareButton.setVisibility(View.GONE);

        // 设置图片长宽
        android.view.ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
        // The subtraction and halving happen in int arithmetic before conversion to float. For
        // example, availableWidth 1081 gives 1051 / 2 = 525.
        float width = (availableWidth - 30) / 2;
        int displayWidth = (int) width;
        // The scale keeps the aspect ratio. A 1000×2000 bitmap at width 525 gives scale 0.525 and
        // height 1050.
        float scale = (width + 0.0f) / img.getWidth();
        int displayHeight = (int) (img.getHeight() * scale);

        // Tall images are capped at half the screen height and their width shrinks to match. With
        // screenHeight 1920, the 1000×2000 bitmap becomes 960 high and 1000 * 960 / 2000 = 480
        // wide.
        if (displayHeight > App.getInstance().screenHeight / 2) {
            displayHeight = App.getInstance().screenHeight / 2;
            displayWidth = img.getWidth() * displayHeight / img.getHeight();
        }
        lp.height = displayHeight;
        lp.width = displayWidth;
        holder.imageView.setLayoutParams(lp);

        // 按指定尺寸加载图片
        Glide.with(context).load(img).override(lp.width, lp.height).into(holder.imageView);

        // New listeners are made on every bind, so each one holds the position from the most
        // recent bind of this holder.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
        holder.shareButton.setOnClickListener(new ShareClickListener(this, position));
        holder.imageView.setOnClickListener(new ImageClickListener(this, position));

        // 模式处理
        if (mode == 1) {
            holder.shareButton.setVisibility(View.GONE);
        }
        // Holders are recycled, so a card hidden on an earlier bind must be made visible again
        // here.
        holder.cardView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items ==null?0:items.size();
    }

    /**
     * Looks up the card, image, time text, delete button and share button once per inflated row
     * view.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView;
        TextView timeText;
        ImageButton deleteButton, shareButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            imageView = (ImageView) itemView.findViewById(R.id.rv_img);
            timeText = (TextView) itemView.findViewById(R.id.local_rv_time);
            deleteButton = (ImageButton) itemView.findViewById(R.id.local_rv_delete);
            shareButton = (ImageButton) itemView.findViewById(R.id.local_rv_share);
        }
    }

    /**
     * Implemented by callers to receive item actions along with the entry's folder id as a string.
     */
    public interface OnItemActionListener {
        void onItemAction(View view, int position, String folderId);
    }

    public void setItemClickListener(OnItemActionListener l) {
        itemClickListener = l;
    }

    public void setImageClickListener(OnItemActionListener l) {
        imageClickListener = l;
    }

    /**
     * After removal, rows from the position onward are rebound so their listeners capture the
     * shifted positions. Removing position 2 from five items rebinds from 2, covering the
     * remaining 4.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    /**
     * The confirm button deletes the entry's folder on disk and then removes the row. The cancel
     * button does nothing. Both labels and the title are fixed strings.
     */
    public void showDeleteDialog(int folderId, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u662f\u5426\u5220\u9664\u6b64\u52fe\u7ebf\u8bb0\u5f55\uff1f").setIcon(R.drawable.logosmall)
                .setPositiveButton("\u5220\u9664", new DeleteConfirmListener(this, folderId, position));
        builder.setNegativeButton("\u53d6\u6d88", new DeleteCancelListener(this));
        builder.show();
    }
}
