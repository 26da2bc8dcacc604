package e.a.a.a.d;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the newbie guide's page: j() is newInstance, a(view[, shape, round]) adds a
 * highlight, a(layout[, ids]) sets the layout, a(anim) and b(anim) the enter and exit animations.
 */
public class a_2 {
    public final List<View> highlights = new ArrayList<>();
    public final List<b_2.a_2> shapes = new ArrayList<>();
    public int layoutRes;
    public int[] clickToDismissIds = new int[0];
    public Animation enterAnimation;
    public Animation exitAnimation;

    public static a_2 j() {
        return new a_2();
    }

    public a_2 a(View view) {
        return a(view, b_2.a_2.RECTANGLE, 0);
    }

    public a_2 a(View view, b_2.a_2 shape, int round) {
        highlights.add(view);
        shapes.add(shape);
        return this;
    }

    public a_2 a(int layoutRes, int... clickToDismissIds) {
        this.layoutRes = layoutRes;
        this.clickToDismissIds = clickToDismissIds;
        return this;
    }

    public a_2 a(Animation animation) {
        enterAnimation = animation;
        return this;
    }

    public a_2 b(Animation animation) {
        exitAnimation = animation;
        return this;
    }
}
