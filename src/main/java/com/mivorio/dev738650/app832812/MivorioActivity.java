/*
 * Screens build themselves in a fixed order. onCreate applies the theme, and a subclass calls
 * initContent after super.onCreate to get its layout, then the optional toolbar, then the title,
 * then the banner. The abstract hooks decide each of those parts.
 */
package com.mivorio.dev738650.app832812;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the app's screens: applies the theme, sets the content, the toolbar, the title and the
 * banner through hooks that each screen answers.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be in place before the window is made
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    protected void initContent() {
        // The layout must be set first, because the toolbar lookup below searches it and the title
        // then goes to the toolbar once that is the action bar.
        setContentLayout();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        }
        setTitle(getActivityTitle());
        if (isBannerAdEnabled()) {
            loadAdBanner();
        }
    }

    protected boolean isMainActivity() {
        return false;
    }

    public abstract String[] getActivityClassNames();

    protected abstract String getSectionName();

    protected abstract String getActivityTitle();

    protected abstract boolean isBannerAdEnabled();

    protected abstract void setContentLayout();

    // The app is built with no ad network, so there is no banner to load
    public void loadAdBanner() {
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    protected int getThemeStyle() {
        return ThemeUtils.getThemeId(this);
    }

    public static class BannerAdSettings {

        // adNetwork names the ad network the app is built with; "none" means no banner
        public boolean isEnabled(Context context, String adNetwork) {
            // A null adNetwork counts as enabled, because only the exact string "none" turns the
            // banner off.
            return !"none".equals(adNetwork);
        }
    }
}
