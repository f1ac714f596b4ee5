package com.drarovex.sdk.search;

/**
 * Stand-in for the word-search SDK entry (a Kotlin object, hence INSTANCE). The SDK's dictionary
 * service can't be reached from here, so every lookup reports that failure to the callback.
 */
public final class JuDianSearchManager {

    public static final JuDianSearchManager INSTANCE = new JuDianSearchManager();

    // the code the callback gets when the word service can't be reached
    private static final int CODE_UNREACHABLE = -1;

    private JuDianSearchManager() {
    }

    public final void sdkGetWordInfoByModules(String word, WordSearchInfoCallback callback, String modules) {
        callback.onFailed(CODE_UNREACHABLE, "查词服务不可用：" + word);
    }
}
