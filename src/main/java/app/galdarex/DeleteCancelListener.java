package app.galdarex;

import android.content.DialogInterface;

/**
 * 这段代码是一个 Android 应用中的 `DeleteCancelListener` 类，它是一个自定义的 `DialogInterface.OnClickListener` 实现类。
 *
 * `DeleteCancelListener` 类的作用是处理删除确认对话框中的取消按钮点击事件。
 *
 * 在 `DeleteCancelListener` 的构造函数中，通过传入的 `LocalItemAdapter` 将其赋值给类内部的 `adapter` 变量。
 *
 * 在 `onClick()` 方法中，当用户点击对话框上的“取消”按钮时，方法体为空，表示不执行任何操作。
 *
 * 总结来说，这段代码的作用是在用户点击删除确认对话框中的“取消”按钮时，不进行任何操作，即取消删除操作。
 */
public class DeleteCancelListener implements DialogInterface.OnClickListener {
    public final LocalItemAdapter adapter;

    public DeleteCancelListener(LocalItemAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The body stays empty because AlertDialog already dismisses itself when any of its buttons is
     * clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
