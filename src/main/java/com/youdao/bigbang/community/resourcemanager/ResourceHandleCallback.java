package com.youdao.bigbang.community.resourcemanager;

/**
 * Told when ResourceManager starts and finishes unpacking the bundled resources (INIT) or
 * applying downloaded ones (UPDATE); both calls come on the main thread.
 */
public interface ResourceHandleCallback {

    enum State {
        INIT, UPDATE
    }

    void onRMHandlerStart(State state);

    void onRMHandlerFinish(State state);
}
