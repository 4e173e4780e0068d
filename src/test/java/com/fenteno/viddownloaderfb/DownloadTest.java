/*
 * Robolectric tests that drive the download screens end to end, using the helpers of Phone.
 * Robolectric records started services without running them, so each test takes the recorded
 * Intent and runs the service itself with buildService and startCommand. The first two tests open
 * DownloadingActivity before any download, so its receiver is registered when the progress and
 * completion broadcasts arrive. The third test copies the sample file into the downloads folder
 * and checks listing, favouriting and deleting.
 */
package com.fenteno.viddownloaderfb;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.helper.DownloadService;
import com.fenteno.viddownloaderfb.helper.DownloadStarter;
import com.fenteno.viddownloaderfb.helper.VideoDeleteService;
import com.fenteno.viddownloaderfb.ui.DownloadingActivity;
import com.fenteno.viddownloaderfb.ui.DownloadsActivity;
import com.fenteno.viddownloaderfb.ui.FavoriteActivity;
import com.fenteno.viddownloaderfb.ui.OnlineVideosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading a video, the Downloading screen, and the Downloads list with its choices.
 */
public class DownloadTest extends Phone {
    /**
     * This sample file is what the downloads are compared against by length, and what the listing
     * test copies into the folder.
     */
    static final File VIDEO = new File(SITE, "video.mp4");

    /**
     * A new File is built on each call, under external storage, for the folder where the tests
     * expect downloads.
     */
    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "VidDownloaderForFB/videos");
    }

    @Test
    public void aVideoAndALinkQueuedMeanwhileAreDownloaded() {
        Application app = RuntimeEnvironment.getApplication();
        login();
        // Opened first so that its receiver is registered before the service broadcasts anything.
        DownloadingActivity downloading = open(DownloadingActivity.class);
        Intent intent = new Intent(app, OnlineVideosActivity.class)
                .putExtra("friendsPageUrl", "https://m.facebook.com/pagevideos").putExtra("Type", "Friends");
        ListView list = (ListView) open(OnlineVideosActivity.class, intent).findViewById(R.id.listViewVideos);
        settle();
        tap(list, 0);
        choose(R.id.download);

        // The phone runs the service that the choice started.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Running the service by hand is what makes the first download happen at all under
        // Robolectric.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

        // While it runs, a second link goes to its queue instead of starting it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DownloadService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        tap(list, 1);
        choose(R.id.download);
        // A null here shows that the second choice started no service of its own.
        assertNull(shadowOf(app).getNextStartedService());
        settle();

        File[] files = folder().listFiles();
        assertTrue(files.length > 0);
        for (File file : files) {
            // A name must be eight digits, an underscore and six digits, optionally followed by an
            // underscore and a number, and must end in .mp4.
            assertTrue(file.getName().matches("\\d{8}_\\d{6}(_\\d+)?\\.mp4"));
            assertEquals(VIDEO.length(), file.length());
        }
        // After completion the file line still holds the last progress broadcast, 2 of 2, while
        // the percent line holds the done message.
        assertEquals("File 2 of 2", ((TextView) downloading.findViewById(R.id.textView2)).getText().toString());
        assertEquals(app.getString(R.string.downloads_complete), ((TextView) downloading.findViewById(R.id.textView1)).getText().toString());
        assertEquals(100, ((ProgressBar) downloading.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void aFailedDownloadIsReportedAsFailed() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadingActivity downloading = open(DownloadingActivity.class);
        new DownloadStarter().startDownload("https://m.facebook.com/gone.mp4", app);
        // The service is run the same way as in the first test, this time for a link that fails.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        settle();
        String failed = app.getString(R.string.downloads_failed, 1);
        assertEquals(failed, ((TextView) downloading.findViewById(R.id.textView1)).getText().toString());
        // The failure appears both on the screen and as a toast with the same text.
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsAreListedNewestFirstDeletedAndKeptAsFavourites() throws Exception {
        folder().mkdirs();
        File older = new File(folder(), "20260101_100000.mp4");
        File newer = new File(folder(), "20260102_100000.mp4");
        Files.copy(VIDEO.toPath(), older.toPath());
        Files.copy(VIDEO.toPath(), newer.toPath());
        // Only the order of the two modification times matters here: the newer file must be listed
        // first.
        older.setLastModified(1700000000000L);
        newer.setLastModified(1800000000000L);

        ActivityController<DownloadsActivity> controller = Robolectric.buildActivity(DownloadsActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView);
        // Rows are compared by file name without the .mp4 extension.
        assertEquals(asList("20260102_100000", "20260101_100000"), rows(list));
        TextView size = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView2);
        // The expected "11KB" depends on the size of VIDEO, so changing the sample file changes
        // this value.
        assertEquals("11KB", size.getText().toString());

        // Row 1 is the older file. It becomes the favourite that is checked at the end.
        tap(list, 1);
        choose(R.id.fav);
        tap(list, 0);
        // The phone turns while the sheet is shown: the sheet comes back on the new screen.
        DownloadsActivity screen = controller.recreate().get();
        list = (ListView) screen.findViewById(R.id.listView);
        choose(R.id.delete);
        // Only the older file is left in the recreated screen's list.
        assertEquals(asList("20260101_100000"), rows(list));
        Intent delete = shadowOf(screen).getNextStartedService();
        assertEquals(newer.getPath(), delete.getStringExtra("FileDelete"));
        Robolectric.buildService(VideoDeleteService.class, delete).create().startCommand(0, 1);
        // Polls up to 100 times at 20 ms each, about two seconds, for the file to disappear,
        // instead of expecting it gone as soon as startCommand returns.
        for (int i = 0; i < 100 && newer.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(newer.exists());

        ListView favorites = (ListView) open(FavoriteActivity.class).findViewById(R.id.listView);
        assertEquals(asList("20260101_100000"), rows(favorites));
        tap(favorites, 0);
        // A favourite made from a downloaded file offers only Play and Share.
        assertEquals(asList("Play", "Share"), choices());
        choose(R.id.play);
        // Play opens the stored path as a file URI.
        assertEquals(Uri.fromFile(older).toString(), nextStarted().getDataString());
    }
}
