/*
 * Four lifecycle callbacks, all of which every implementer must supply.
 */
package app.guide.core.base.listener;

/**
 * What the guide's listener fragments report of their host's lifecycle.
 */
public interface LifecycleListener {
    void onStart();

    void onStop();

    void onDestroyView();

    void onDestroy();
}
