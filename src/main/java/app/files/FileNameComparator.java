package app.files;

import com.ixsatec.fragment.LocalFragment;

import java.io.File;
import java.util.Comparator;

/**
 * 这段代码是一个 Android 应用中的 `FileNameComparator` 类，它实现了 `Comparator` 接口，用于比较两个文件的名称。
 *
 * `FileNameComparator` 类的作用是根据文件名对文件列表进行排序。
 *
 * 该类持有一个 `LocalFragment` 对象作为参数，并在构造函数中将其赋值给类内部的 `fragment` 变量。
 *
 * 在 `compare()` 方法中，首先尝试将文件名解析为整数类型。如果解析成功，则比较两个解析后的整数值的大小。
 *
 * 如果第二个文件名对应的整数值大于第一个文件名对应的整数值，则返回 1，表示第一个文件应该排在第二个文件之后。
 * 如果第二个文件名对应的整数值小于第一个文件名对应的整数值，则返回 -1，表示第一个文件应该排在第二个文件之前。
 * 如果两个文件名对应的整数值相等，则返回 0，表示两个文件的顺序没有变化。
 *
 * 值得注意的是，在 `catch` 块中使用了 `Throwable` 类型来捕获可能发生的异常。
 *
 * 总结来说，这段代码的作用是根据文件名的整数值对文件列表进行自定义排序，以实现按照文件名的数字顺序进行排列。
 */
public class FileNameComparator implements Comparator<File> {

    public final LocalFragment fragment;

    public FileNameComparator(LocalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(File file1, File file2) {
        // Sorts in descending numeric order: "10" comes before "9". A name that is not numeric, or
        // is out of int range, comes after the numbers, and such names sort by name.
        try {
            int filename1 = Integer.parseInt(file1.getName());
            int filename2 = Integer.parseInt(file2.getName());
            if (filename2 > filename1) {
                return 1;
            } else if (filename2 < filename1) {
                return -1;
            }
        } catch (Throwable throwable) {
            // 文件名不是数字时排在数字之后
            int numeric = Boolean.compare(isNumber(file2), isNumber(file1));
            return numeric != 0 ? numeric : file1.getName().compareTo(file2.getName());
        }
        return 0;
    }

    private static boolean isNumber(File file) {
        try {
            Integer.parseInt(file.getName());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
