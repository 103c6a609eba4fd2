// Stand-in for the device's media provider (Robolectric has none): keeps the rows that the app
// inserts in memory, deletes them by "column=?" and answers queries and types for them.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1L);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only a selection of the form column=? with one argument is understood here, whereas the
        // platform's media provider accepts full SQL where clauses.
        String column = selection.substring(0, selection.indexOf('='));
        int deleted = 0;
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            ContentValues row = it.next();
            if (selectionArgs[0].equals(row.getAsString(column))) {
                row.clear();
                deleted++;
            }
        }
        return deleted;
    }

    private ContentValues row(Uri uri) {
        int id = (int) ContentUris.parseId(uri);
        return id >= 1 && id <= rows.size() && rows.get(id - 1).size() > 0 ? rows.get(id - 1) : null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues row = row(uri);
        if (row == null) {
            return new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        }
        String[] columns = row.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = row.get(columns[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are ignored and report zero rows here, whereas the platform's media provider
        // writes the values to the matching rows.
        return 0;
    }
}
