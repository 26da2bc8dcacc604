package app.galdarex;

import android.view.View;

import app.galdarex.entry.LocalEntry;

/**
 * 这段代码是一个 Android 应用中的 `ShareClickListener` 类，它是一个自定义的 `View.OnClickListener` 实现类。
 *
 * `ShareClickListener` 类的作用是处理点击事件，当用户点击分享按钮时触发处理逻辑。
 *
 * 在 `ShareClickListener` 的构造函数中，通过传入的 `LocalItemAdapter` 和位置信息，将它们分别赋值给类内部的 `adapter` 和 `position` 变量。
 *
 * 在 `onClick()` 方法中，如果 `adapter` 中的 `shareListener` 不为空，则获取该位置对应项的文件夹 ID，并将视图、位置和文件夹 ID 传递给监听器。
 *
 * 值得注意的是，在 `ShareClickListener` 中使用了 `LocalItemAdapter.getItems()` 方法来获取项列表，以便获取指定位置的项和文件夹 ID。
 *
 * 总结来说，这段代码的作用是在分享按钮被点击时，获取点击的项的文件夹 ID，并将其传递给相应的监听器进行处理。
 */
public class ShareClickListener implements View.OnClickListener {
    public final LocalItemAdapter adapter;
    public final int position;

    public ShareClickListener(LocalItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The entry is looked up only when a share listener is set, using the position captured
        // when the row was bound.
        if (adapter.shareListener != null) {
            adapter.shareListener.onItemAction(v, position,
                    ((LocalEntry) LocalItemAdapter.getItems(adapter).get(position)).getFolderId());
        }
    }
}
