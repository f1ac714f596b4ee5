package com.selmero.reader.mvp;

/**
 * Hooks of the window plugin (com.selmero.reader.window.LifeCycle, loaded by name) into a
 * fragment's lifecycle.
 */
public interface WindowLifeCycle {

    void start(BaseFragment<?> fragment);

    void stop(BaseFragment<?> fragment);

    void bind(BaseFragment<?> fragment);

    void destroy(BaseFragment<?> fragment);

    void pause(BaseFragment<?> fragment);

    void resume(BaseFragment<?> fragment);
}
