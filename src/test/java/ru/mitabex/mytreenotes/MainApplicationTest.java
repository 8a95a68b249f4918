/*
 * Checks what the application sets up before any screen exists: two notification channels and
 * pending job 0. It also checks what the first MainActivity start adds: a new database file whose
 * tree has a root note with id ROOT at level 0.
 */
package ru.mitabex.mytreenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void firstStartMakesChannelsJobAndTheDefaultDatabaseWithRoot() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("ru.mitabex.mytreenotes.CHANEL_REMINDER"));
        assertNotNull(manager.getNotificationChannel("ru.mitabex.mytreenotes.CHANEL_ARCHIVES"));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(0));   // reminder job
        File database = new File(context.getFilesDir(), "MyTreeNotes.mtnt");
        // No database exists beforehand, so the file checked afterwards was written by the
        // activity's first start.
        assertTrue(!database.exists());

        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(database.length() > 56);
        // The loaded tree's top node is the root, with id ROOT and level 0.
        assertEquals("ROOT", MainApplication.getCurrentNote().getId());
        assertEquals(0, MainApplication.getCurrentNote().getLevel());
    }
}
