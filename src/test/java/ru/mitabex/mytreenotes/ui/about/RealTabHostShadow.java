package ru.mitabex.mytreenotes.ui.about;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and adds no tab views to the TabWidget.
 * These empty shadows replace it and its TabSpec shadow, so the framework's code runs as on a
 * device.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
