package app.galdarex;

import android.view.View;

import app.galdarex.entry.LocalEntry;

/**
 * 这段代码是一个 Android 应用中的 `DeleteClickListener` 类，它是一个自定义的 `View.OnClickListener` 实现类。
 *
 * `DeleteClickListener` 类的作用是处理点击事件，当用户点击删除按钮时触发处理逻辑。
 *
 * 在 `DeleteClickListener` 的构造函数中，通过传入的 `LocalItemAdapter` 和位置信息，将它们分别赋值给类内部的 `adapter` 和 `position` 变量。
 *
 * 在 `onClick()` 方法中，首先取出该位置对应项的文件夹 ID，并将其解析为整数。
 *
 * 接下来，通过 `LocalItemAdapter.getMode()` 方法判断当前适配器的模式。如果模式为 2，则调用 `adapter.showDeleteDialog()` 方法来展示删除对话框，并传入要删除的项的文件夹 ID 和位置。
 *
 * 如果当前模式不是 2，则不执行任何操作。
 *
 * 总结来说，这段代码的作用是在删除按钮被点击时，根据当前适配器的模式判断是否展示删除对话框，并将要删除的项的文件夹 ID 和位置传递给 `LocalItemAdapter` 进行处理。
 */
public class DeleteClickListener implements View.OnClickListener {
    public final LocalItemAdapter adapter;
    public final int position;

    public DeleteClickListener(LocalItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The folder ID is parsed before the mode check, so a non-numeric ID throws
        // NumberFormatException in every mode. Only mode 2 opens the delete dialog.
        int folderId = Integer.parseInt(((LocalEntry) LocalItemAdapter.getItems(adapter).get(position)).getFolderId());
        if (LocalItemAdapter.getMode(adapter) == 2) {
            adapter.showDeleteDialog(folderId, position);
        }
    }
}
