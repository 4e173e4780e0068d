package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the phone's media provider (authority "media"), which Robolectric lacks. A query by
 * "DATA = ?" answers one row for an existing file: _ID, DISPLAY_NAME, DATA, SIZE (the file's
 * length) and DURATION in ms, read from the mp4 header (moov/mvhd), 0 when it has none. A missing
 * file gives no row.
 */
public class MediaStoreProvider extends ContentProvider {
    private int nextId = 1;

    /**
     * Registers it for authority "media", as the phone has it.
     */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION});
        File file = new File(selectionArgs[0]);
        if (file.isFile()) {
            cursor.addRow(new Object[]{nextId++, file.getName(), file.getPath(), file.length(), duration(file)});
        }
        return cursor;
    }

    /**
     * The mvhd box's duration over its time scale, in ms.
     */
    static long duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long moov = find(in, 0, in.length(), "moov");
            long mvhd = moov < 0 ? -1 : find(in, moov + 8, moov + readInt(in, moov), "mvhd");
            if (mvhd < 0) {
                return 0;
            }
            in.seek(mvhd + 8);
            boolean v1 = in.read() == 1;
            in.skipBytes(v1 ? 19 : 11);
            long scale = in.readInt() & 0xffffffffL;
            long units = v1 ? in.readLong() : in.readInt() & 0xffffffffL;
            return scale == 0 ? 0 : units * 1000 / scale;
        } catch (IOException e) {
            return 0;
        }
    }

    private static long readInt(RandomAccessFile in, long at) throws IOException {
        in.seek(at);
        return in.readInt() & 0xffffffffL;
    }

    /**
     * The offset of the first box of the type between from and to, or -1.
     */
    private static long find(RandomAccessFile in, long from, long to, String type) throws IOException {
        for (long at = from; at + 8 <= to; ) {
            long size = readInt(in, at);
            byte[] name = new byte[4];
            in.readFully(name);
            if (new String(name, "US-ASCII").equals(type)) {
                return at;
            }
            if (size < 8) {
                return -1;
            }
            at += size;
        }
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
