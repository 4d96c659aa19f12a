package com.quarador.android;

/**
 * The framework's text sizes, in sp, read by the framework's own dialogs.
 */
public class UIManager {

    private static UIManager instance = null;

    public int FontSize15 = 15;
    public int FontSize16 = 16;
    public int FontSize17 = 17;

    public static synchronized UIManager getInstance() {
        if (instance == null) {
            instance = new UIManager();
        }
        return instance;
    }
}
