/*
 * Tests AppDatabase and the size and duration formatting. Each test first writes through the real
 * classes and then reads the results back. The saved lists and favourites go through AppDatabase
 * tables named by string. Sizes are checked by writing files of exact lengths and reading the
 * labels that VideoListLoader gives them.
 */
package com.fenteno.viddownloaderfb;

import android.support.v4.app.FragmentActivity;

import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.helper.DurationFormatter;
import com.fenteno.viddownloaderfb.helper.VideoItem;
import com.fenteno.viddownloaderfb.helper.VideoListLoader;
import com.fenteno.viddownloaderfb.model.FavoriteItem;
import com.fenteno.viddownloaderfb.model.GroupItem;
import com.fenteno.viddownloaderfb.model.VideoInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens rest on: the saved lists and favourites, and how sizes and durations are
 * shown.
 */
public class RulesTest extends Phone {

    /**
     * Maps items to their names in list order, so order can be compared as plain strings.
     */
    private static List<String> names(List<FavoriteItem> items) {
        List<String> names = new ArrayList<>();
        for (FavoriteItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void savedListsKeepTheirOrderPerTable() {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        // initialize() is called before the first save in this test.
        db.initialize();
        db.saveItems(asList(new FavoriteItem("Zoe", "z.jpg", "https://m.facebook.com/zoe", false),
                new FavoriteItem("Adam", "a.jpg", "https://m.facebook.com/adam", false)), "Friends");
        db.saveItems(asList(new FavoriteItem("Cooking Page", "c.jpg", "https://m.facebook.com/cooking", false)), "Likes");
        db.saveGroups(asList(new GroupItem("Hikers", "https://m.facebook.com/groups/111", false)), "Groups");

        List<FavoriteItem> friends = db.getItems("Friends");
        // Rows come back in the order they were saved, not sorted: Zoe before Adam.
        assertEquals(asList("Zoe", "Adam"), names(friends));
        assertEquals("https://m.facebook.com/adam", friends.get(1).getUrl());
        assertEquals(2, db.getCount("Friends"));
        List<GroupItem> groups = new ArrayList<>();
        // getGroups fills the list it is given and returns that same list object.
        assertTrue(groups == db.getGroups(groups));
        assertEquals("Hikers", groups.get(0).getName());

        db.deleteAll("Friends");
        // deleteAll empties only the named table; the Likes row below survives.
        assertEquals(0, db.getCount("Friends"));
        assertEquals(asList("Cooking Page"), names(db.getItems("Likes")));

        db.save(new VideoInfo("t.jpg", "/video_redirect/?src=x.mp4", "Beach", "Public", "1 May"));
        db.clearAll();
        // clearAll empties the Likes and Groups tables and the favourites, so the sum is 0.
        assertEquals(0, db.getCount("Likes") + db.getCount("Groups") + db.getFavorites().size());
    }

    @Test
    public void favouritesKeepWhetherTheyAreLinksOrFiles() {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        // This item is read back as a link even though setLink was never called.
        db.save(new VideoInfo("t.jpg", "/video_redirect/?src=x.mp4", "Beach", "Public", "1 May"));
        VideoInfo file = new VideoInfo(null, "/sdcard/clip.mp4", "clip", "11KB", "1:05");
        file.setLink(false);
        db.save(file);

        List<VideoInfo> favorites = db.getFavorites();
        // Favourites come back in save order, and each keeps its link flag after the round trip.
        assertEquals("Beach", favorites.get(0).getTitle());
        assertTrue(favorites.get(0).isLink());
        assertEquals("/sdcard/clip.mp4", favorites.get(1).getUrl());
        assertFalse(favorites.get(1).isLink());
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        // 65000 ms is 65 s, which is 1 minute 5 seconds, so "1:05" with no hour part.
        assertEquals("1:05", DurationFormatter.formatDuration(65000));
        // 3725000 ms is 3725 s: 1 hour, 2 minutes and 5 seconds.
        assertEquals("1:02:05", DurationFormatter.formatDuration(3725000));
    }

    /**
     * Sizes are cut to whole KB, MB or GB; exactly 1024 KB stays in KB.
     */
    @Test
    public void sizesAreShownInWholeUnits() throws Exception {
        // Byte sizes: 1536 gives 1.5 KB, cut to "1KB"; 2^20 is exactly 1024 KB and stays "1024KB";
        // 5·2^20 gives "5MB"; 3·2^30 gives "3GB".
        long[] sizes = {1536, 1L << 20, 5L << 20, 3L << 30};
        File folder = DownloadTest.folder();
        folder.mkdirs();
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(folder, "clip" + i + ".mp4");
            // setLength extends each new file to the wanted size without writing any data.
            try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
                sparse.setLength(sizes[i]);
            }
            // Each file is one second older than the one before it, which gives them distinct
            // modification times; the sizes are expected in this same order.
            file.setLastModified(1700000000000L - i * 1000L);
        }
        List<String> shown = new ArrayList<>();
        // The activity is built but not set up; it is only passed to the loader.
        for (VideoItem video : new VideoListLoader().loadVideos(Robolectric.buildActivity(FragmentActivity.class).get())) {
            shown.add(video.getSize());
        }
        assertEquals(asList("1KB", "1024KB", "5MB", "3GB"), shown);
    }
}
