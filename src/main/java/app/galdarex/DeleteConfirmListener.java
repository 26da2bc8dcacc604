package app.galdarex;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Index;

import java.io.File;

/**
 * 这段代码是一个 Android 应用中的 `DeleteConfirmListener` 类，它是一个自定义的 `DialogInterface.OnClickListener` 实现类。
 *
 * `DeleteConfirmListener` 类的作用是处理删除确认对话框中的按钮点击事件。
 *
 * 在 `DeleteConfirmListener` 的构造函数中，通过传入的 `LocalItemAdapter`、文件夹 ID 和位置信息，将它们分别赋值给类内部的 `adapter`、`folderId` 和 `position` 变量。
 *
 * 在 `onClick()` 方法中，通过 `App.getInstance()` 获取应用的实例，调用 `deleteRecursive()` 方法来删除对应的文件夹目录。
 *
 * 在删除文件夹后，通过 `adapter.removeItem()` 方法从适配器中移除对应位置的项，从而实现刷新显示。
 *
 * 值得注意的是，在 `DeleteConfirmListener` 中使用了 `App` 类和自定义的文件操作方法来进行实际的文件删除操作。
 *
 * 总结来说，这段代码的作用是在用户点击删除确认对话框中的“删除”按钮时，删除对应的文件夹，并更新适配器中的项以反映删除操作。
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final LocalItemAdapter adapter;
    public final int folderId;
    public final int position;

    public DeleteConfirmListener(LocalItemAdapter adapter, int folderId, int position) {
        this.adapter = adapter;
        this.folderId = folderId;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The folder is deleted on disk before the row leaves the list. For example, folderId 17
        // gives Index.getFilesRoot() + "//valrivel/17/". The which argument is ignored.
        App.getInstance().deleteRecursive(new File(Index.getFilesRoot() + "//valrivel/" + folderId + "/"));
        adapter.removeItem(position);
    }
}
