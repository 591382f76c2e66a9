/*
 * Robolectric tests of the home screen and the photo album. The first test checks that home rows
 * come from the server, open the right page, and still show after API.DOMAIN is pointed at a port
 * with no server. The second test fills external storage with three files in two folders and
 * exposes them through Photos, which it registers under the "media" authority. It then checks
 * folder filtering, the size limit when ticking photos, and that two uploads reach the server.
 */
package com.zennetix.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.testing.AppTest;
import com.zennetix.ui.MainActivity;
import com.zennetix.ui.assaysheet.AllSheetFragment;
import com.zennetix.ui.find.FindWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTest {

    /** The phone's photo index, as the album reads it. */
    public static class Photos extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider. The test clears
         * it first so entries from an earlier run don't appear.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and order. Every query returns one DATA
            // column with one row per path, in the order the paths were added.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider supports only queries. The other operations return null or 0 and change
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String photo(File dir, String name, byte[] bytes) throws Exception {
        // Creates the folder if needed and returns the written file's path, which is the value
        // Photos serves.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    @Test
    public void rowsComeFromTheServerAreKeptAndOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView second = main.findViewById(R.id.tv_second_title);
        // Waits for the second row's title, which must come from the server.
        await(() -> "颈椎健康评测".equals(second.getText().toString()));
        assertEquals("看懂血常规", ((TextView) main.findViewById(R.id.tv_third_title)).getText().toString());

        main.findViewById(R.id.ll_second).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(FindWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("TakePhotoFragment_Third", page.getStringExtra("whereFrom"));
        // The second row is a review, so its URL is apiv1_review with c=0.
        assertEquals(server().baseUrl() + "apiv1_review?aid=1&c=0", page.getStringExtra("url"));

        main.findViewById(R.id.ll_first).performClick();
        await(() -> main.getSupportFragmentManager().getFragments().get(
                main.getSupportFragmentManager().getFragments().size() - 1) instanceof AllSheetFragment);

        // with the server gone, the saved rows are shown
        API.DOMAIN = "http://127.0.0.1:9/";
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView fourth = again.findViewById(R.id.tv_fourth_title);
        await(() -> "空腹抽血的讲究".equals(fourth.getText().toString()));
    }

    private static ListView folderList() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_folderList);
    }

    @Test
    public void albumPhotosAreTickedWithinTheLimitsAndUploaded() throws Exception {
        // External storage must be mounted before the album can read the files below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        Photos.paths.clear();
        Photos.paths.add(photo(new File(root, "DCIM"), "a.jpg", sheetJpeg("WBC=11")));
        // A 1048576-byte file, the one photo the album must refuse as too large.
        Photos.paths.add(photo(new File(root, "DCIM"), "big.jpg", new byte[1048576]));
        Photos.paths.add(photo(new File(root, "Download"), "b.jpg", sheetJpeg("PLT=100")));
        // Registering under "media", the MediaStore authority, makes the album's image queries
        // reach Photos.
        Robolectric.setupContentProvider(Photos.class, "media");

        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gv_album);
        await(() -> grid.getAdapter().getCount() == 3);

        // the folders popup shows one folder
        album.findViewById(R.id.tv_folderName).performClick();
        ListView folders = folderList();
        // Three rows for two folders. Row 2 narrows the grid to one photo and row 0 brings back
        // all three.
        assertEquals(3, folders.getAdapter().getCount());
        folders.performItemClick(null, 2, 2);
        await(() -> grid.getAdapter().getCount() == 1);
        album.findViewById(R.id.tv_folderName).performClick();
        folders = folderList();
        folders.performItemClick(null, 0, 0);
        await(() -> grid.getAdapter().getCount() == 3);

        // Each cell is ticked by clicking a view fresh from the adapter. Ticking big.jpg shows the
        // size toast and leaves it unticked, so the count reads 2.
        for (int i = 0; i < 3; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        await(() -> true);
        assertEquals("文件过大无法上传!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) album.findViewById(R.id.tv_selectPhotoCount)).getText().toString());

        album.findViewById(R.id.btn_upload).performClick();
        assertTrue(album.isFinishing());
        // Upload finishes the album with result code 2. The two accepted photos then reach the
        // server.
        assertEquals(2, shadowOf(album).getResultCode());
        await(() -> server().uploads().size() == 2);
        assertTrue(server().uploads().get(0).contains("is_cut=3"));
    }
}
