package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.lifecycle.ListenerFragment;
import com.app.hubert.guide.lifecycle.V4ListenerFragment;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import app.guide.core.base.listener.LifecycleListener;
import app.guide.core.base.util.GuideLog;

/**
 * Stand-in for the newbie guide's controller: show() shows the pages one after another as an
 * overlay over the activity, each with its highlighted views cut out of a dim layer; a tap moves
 * on. A label shows at most its show count, counted in SharedPreferences. resetLabel() removes
 * the guide and resets the count.
 */
public class Controller implements LifecycleListener {
    private static final String TAG = "listener_fragment";
    private final Builder builder;
    private final SharedPreferences counts;
    private FrameLayout overlay;
    private int index;

    Controller(Builder builder) {
        this.builder = builder;
        counts = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    public void show() {
        int shown = counts.getInt(builder.label, 0);
        if (shown >= builder.showCounts || builder.pages.isEmpty() || overlay != null) {
            return;
        }
        counts.edit().putInt(builder.label, shown + 1).apply();
        addListenerFragment();
        index = 0;
        overlay = new Overlay(builder.activity);
        overlay.setOnClickListener(v -> next());
        ((ViewGroup) builder.activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage();
    }

    public void resetLabel() {
        remove();
        counts.edit().remove(builder.label).apply();
    }

    private void addListenerFragment() {
        Activity activity = builder.activity;
        if (activity instanceof FragmentActivity) {
            V4ListenerFragment fragment = new V4ListenerFragment();
            fragment.setListener(this);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        } else {
            ListenerFragment fragment = new ListenerFragment();
            fragment.setListener(this);
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    private void showPage() {
        GuidePage page = builder.pages.get(index);
        overlay.removeAllViews();
        View content = LayoutInflater.from(builder.activity).inflate(page.layoutRes, overlay, false);
        overlay.addView(content);
        for (int id : page.clickToDismissIds) {
            View v = content.findViewById(id);
            if (v != null) {
                v.setOnClickListener(x -> next());
            }
        }
        if (page.enterAnimation != null) {
            content.startAnimation(page.enterAnimation);
        }
        overlay.invalidate();
    }

    /**
     * The page changes at once: the page's exitAnimation is never played here, unlike the library,
     * which runs it before the next page or the removal.
     */
    private void next() {
        index++;
        if (overlay == null) {
            return;
        }
        if (index < builder.pages.size()) {
            showPage();
        } else {
            remove();
        }
    }

    private void remove() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onDestroy() {
        GuideLog.log("guide " + builder.label + " removed with its activity");
        remove();
    }

    /** Dims the screen but for the current page's highlighted views. */
    private class Overlay extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The dim color is fixed here, while the library lets each page set its own background
            // color.
            canvas.drawColor(0xB0000000);
            GuidePage page = builder.pages.get(Math.min(index, builder.pages.size() - 1));
            int[] own = new int[2];
            getLocationInWindow(own);
            for (int i = 0; i < page.highlights.size(); i++) {
                View v = page.highlights.get(i);
                if (v == null) {
                    continue;
                }
                int[] at = new int[2];
                v.getLocationInWindow(at);
                RectF r = new RectF(at[0] - own[0], at[1] - own[1], at[0] - own[0] + v.getWidth(), at[1] - own[1] + v.getHeight());
                // Only RECTANGLE is cut as a rectangle; CIRCLE and ROUND_RECTANGLE are cut as
                // ovals here, unlike the library, which draws a circle and a rounded rectangle.
                if (page.shapes.get(i) == HighLight.Shape.RECTANGLE) {
                    canvas.drawRect(r, clear);
                } else {
                    canvas.drawOval(r, clear);
                }
            }
        }
    }
}
