package com.elnora.yxc.web.interaction;

/**
 * The app's bridge to its web pages.
 */
public class HybridPlugin {
    /**
     * Set when the account list page has handed back the chosen account; LoginActivity.onResume
     * then finishes the sign-in.
     */
    public static boolean isFromAccountAssistant;
}
