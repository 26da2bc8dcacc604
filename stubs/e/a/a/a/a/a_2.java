package e.a.a.a.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the newbie guide's builder: a(label), a(showCounts), a(page) adds a page and a()
 * builds the controller.
 */
public class a_2 {
    final Activity activity;
    String label;
    int showCounts = 1;
    final List<e.a.a.a.d.a_2> pages = new ArrayList<>();

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public a_2 a(String label) {
        this.label = label;
        return this;
    }

    public a_2 a(int showCounts) {
        this.showCounts = showCounts;
        return this;
    }

    public a_2 a(e.a.a.a.d.a_2 page) {
        pages.add(page);
        return this;
    }

    public f_2 a() {
        return new f_2(this);
    }
}
