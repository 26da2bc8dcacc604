/*
 * Helpers for listing saved items. formatTime turns a millisecond timestamp into a short date
 * label relative to today. loadBitmap picks a file inside an item's directory based on a numeric
 * type, decodes it through App.decodeScaledBitmap with 700 and 700 as arguments, and for some
 * types deletes the directory or the bad file when decoding fails.
 */
package util;

import android.graphics.Bitmap;

import com.ixsatec.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ImageLoader {

        public static String formatTime(long time) {
                String text;
                // With integer division, only times of at least 1,500,100,000,000 ms get a date
                // label. Anything smaller, including 0 or a negative value, gets a fixed fallback
                // string.
                if (time / 100000000 > 15000) {
                        // Labels are compared as formatted year-month-day strings, so equal
                        // strings mean the same calendar day in the default time zone.
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
                        Calendar calendar = Calendar.getInstance();
                        // The Calendar starts at now, and stepping back one day and then another
                        // gives yesterday and the day before.
                        calendar.add(Calendar.DATE, -1);
                        Date date1 = calendar.getTime();
                        calendar.add(Calendar.DATE, -1);
                        Date date2 = calendar.getTime();
                        // The same Calendar is then reused to hold the target time.
                        calendar.setTimeInMillis(time);
                        Date date3 = calendar.getTime();
                        text = format1.format(date3);
                        String newDate = format1.format(new Date());
                        String yesterday = format1.format(date1);
                        String last = format1.format(date2);
                        // Today shows only HH:mm, while yesterday and the day before each get a
                        // fixed prefix in front of HH:mm.
                        if (text.equals(newDate)) {
                                text = new SimpleDateFormat("HH:mm").format(date3);
                        } else if (text.equals(yesterday)) {
                                text = "\u6628\u5929 " + new SimpleDateFormat("HH:mm").format(date3);
                        } else if (text.equals(last)) {
                                text = "\u524d\u5929 " + new SimpleDateFormat("HH:mm").format(date3);
                        } else {
                                SimpleDateFormat format2 = new SimpleDateFormat("yyyy\u5e74");
                                String store = format2.format(new Date());
                                String data = format2.format(new Date(time));
                                // The year pattern is the prefix of the full pattern, so when the
                                // years match, substring(data.length()) strips the year part and
                                // leaves only month and day.
                                if (data.equals(store)) {
                                        return text.substring(data.length());
                                }
                                return text;
                        }
                } else {
                        // This is a fixed fallback label for times below the threshold.
                        text = "\u672a\u77e5";
                }
                return text;
        }

        /**
         * Returns null when nothing decodes, when a decode throws, or when type is not 1 to 4.
         */
        public static Bitmap loadBitmap(String path, int type) {
                Bitmap bitmap = null;
                File file;
                File file2;
                // Type 4 reads shilidata. A missing file or a throwing decode deletes the whole
                // item directory and returns null.
                if (type == 4) {
                        file = new File(path + "/shilidata");
                        if (!file.exists()) {
                                App.getInstance().deleteRecursive(new File(path));
                                return null;
                        }
                        try {
                                bitmap = App.getInstance().decodeScaledBitmap(file, 700, 700);
                                if (bitmap == null) {
                                        // A null decode here also deletes the directory, but it
                                        // still falls through and returns the null bitmap.
                                        App.getInstance().deleteRecursive(new File(path));
                                }

                        } catch (Throwable e) {
                                App.getInstance().deleteRecursive(new File(path));
                                return null;
                        }
                } else if (type == 2) {
                        // Type 2 reads only data and never deletes anything.
                        file2 = new File(path + "/data");
                        if (!file2.exists()) {
                                return null;
                        }
                        try {
                                bitmap = App.getInstance().decodeScaledBitmap(file2, 700, 700);
                        } catch (Throwable e) {
                                return null;
                        }
                } else if (type == 3) {
                        // Type 3 prefers data3. A bad data3 file is deleted on its own, and the
                        // code falls back to data2, then data6.
                        File data3File = new File(path + "/data3");
                        Bitmap data3Bitmap = null;
                        if (data3File.exists()) {
                                try {
                                        data3Bitmap = App.getInstance().decodeScaledBitmap(data3File, 700, 700);
                                        if (data3Bitmap == null) {
                                                // A null decode counts as bad too, and removing the
                                                // file makes later calls go straight to the
                                                // fallbacks.
                                                App.getInstance().deleteRecursive(new File(path + "/data3"));
                                        }
                                } catch (Throwable e) {
                                        App.getInstance().deleteRecursive(new File(path + "/data3"));
                                }
                        }
                        if (data3Bitmap == null) {
                                File data2File = new File(path + "/data2");
                                File data6File = new File(path + "/data6");
                                if (!data2File.exists() && !data6File.exists()) {
                                        // When neither fallback exists, bitmap stays null.
                                        bitmap = data3Bitmap;
                                } else if (data2File.exists()) {
                                        try {
                                                bitmap = App.getInstance().decodeScaledBitmap(data2File, 700, 700);
                                        } catch (Throwable e) {
                                                // Fallback failures return null without deleting
                                                // anything.
                                                return null;
                                        }
                                } else {
                                        try {
                                                bitmap = App.getInstance().decodeScaledBitmap(data6File, 700, 700);
                                        } catch (Throwable e) {
                                                return null;
                                        }
                                }
                        } else {
                                bitmap = data3Bitmap;
                        }
                } else if (type != 1) {
                        // Any type other than 1 to 4 ends here.
                        return null;
                } else {
                        // Type 1 uses the same data3-first rule as type 3, but its fallbacks are
                        // data and data2.
                        File data3File = new File(path + "/data3");
                        Bitmap data3Bitmap = null;
                        if (data3File.exists()) {
                                try {
                                        data3Bitmap = App.getInstance().decodeScaledBitmap(data3File, 700, 700);
                                        if (data3Bitmap == null) {
                                                App.getInstance().deleteRecursive(new File(path + "/data3"));
                                        }
                                } catch (Throwable e) {
                                        App.getInstance().deleteRecursive(new File(path + "/data3"));
                                }
                        }
                        if (data3Bitmap == null) {
                                File dataFile = new File(path + "/data");
                                File data2File = new File(path + "/data2");
                                if (!dataFile.exists() && !data2File.exists()) {
                                        bitmap = data3Bitmap;
                                } else if (!dataFile.exists() || (data2File.exists() && dataFile.lastModified() <= data2File.lastModified())) {
                                        try {
                                                bitmap = App.getInstance().decodeScaledBitmap(data2File, 700, 700);
                                        } catch (Throwable e) {
                                                return null;
                                        }
                                } else {
                                        try {
                                                bitmap = App.getInstance().decodeScaledBitmap(dataFile, 700, 700);
                                        } catch (Throwable e) {
                                                return null;
                                        }
                                }
                        } else {
                                bitmap = data3Bitmap;
                        }
                }
                return bitmap;
        }
}
