/*
 * Forwards a support-library fragment's start, stop, view-destroy and destroy callbacks to a
 * LifecycleListener, logging start and destroy, after the framework's own handling runs.
 */
package com.app.hubert.guide.lifecycle;

import android.support.v4.app.Fragment;

import app.guide.core.base.listener.LifecycleListener;
import app.guide.core.base.util.GuideLog;

public class V4ListenerFragment extends Fragment {

    public LifecycleListener listener;

    /**
     * Must be set before the fragment starts, because every callback below calls listener without
     * a null check.
     */
    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        GuideLog.log("onDestroy: ");
        listener.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        GuideLog.log("onStart: ");
        listener.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        listener.onStop();
    }


}
