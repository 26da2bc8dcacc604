package com.app.hubert.guide.model;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the newbie guide's page: its highlighted views, its layout with the ids that move
 * on, and its enter and exit animations.
 */
public class GuidePage {
    public final List<View> highlights = new ArrayList<>();
    public final List<HighLight.Shape> shapes = new ArrayList<>();
    public int layoutRes;
    public int[] clickToDismissIds = new int[0];
    public Animation enterAnimation;
    public Animation exitAnimation;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view) {
        return addHighLight(view, HighLight.Shape.RECTANGLE, 0);
    }

    /**
     * The round argument is ignored here, so no rounded corners are ever drawn; the library uses
     * it as the corner radius of ROUND_RECTANGLE.
     */
    public GuidePage addHighLight(View view, HighLight.Shape shape, int round) {
        highlights.add(view);
        shapes.add(shape);
        return this;
    }

    public GuidePage setLayoutRes(int layoutRes, int... clickToDismissIds) {
        this.layoutRes = layoutRes;
        this.clickToDismissIds = clickToDismissIds;
        return this;
    }

    public GuidePage setEnterAnimation(Animation animation) {
        enterAnimation = animation;
        return this;
    }

    public GuidePage setExitAnimation(Animation animation) {
        exitAnimation = animation;
        return this;
    }
}
