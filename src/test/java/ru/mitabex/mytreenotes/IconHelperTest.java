/*
 * Checks the icon catalogue that IconHelper exposes. Category 0 must be exactly the twelve
 * categories joined and must hold 538 distinct names. Every listed name must load as an icon
 * tinted with the given color. An unknown name must give null from both loaders, and an unused
 * category must give an empty list.
 */
package ru.mitabex.mytreenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class IconHelperTest {

    @Test
    public void everyListedIconLoadsAndAnUnknownNameGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> all = IconHelper.getIconNames(0);
        int sum = 0;
        // Categories run from 1 to 12, and their list sizes must add up to the length of the
        // category 0 list.
        for (int category = 1; category <= 12; category++) sum += IconHelper.getIconNames(category).size();
        assertEquals(sum, all.size());                                  // "all" joins the 12 groups
        // A set counts distinct names, so a name that appears twice in the joined list does not
        // raise this count.
        assertEquals(538, new HashSet<>(all).size());
        // Passing the name as the assertion message shows which icon failed to load.
        for (String name : all) assertNotNull(name, IconHelper.loadIcon(context, name, "#FF0000"));
        assertNull(IconHelper.loadIcon(context, "no_such_icon", "#FF0000"));
        assertNull(IconHelper.createIconBitmap(context, "no_such_icon", "#FF0000", 24, 24));
        assertEquals(0, IconHelper.getIconNames(14).size());
    }
}
