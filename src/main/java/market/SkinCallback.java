package market;

/**
 * Implemented by the skin's activity: names the theme for the start prompt and hears when the
 * prompt has opened the keyboard.
 */
public interface SkinCallback {
    String getThemeName();

    /**
     * Called only after launchAction reports that the keyboard's action started.
     */
    void onThemeChanged();
}
