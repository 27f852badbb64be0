/*
 * Robolectric tests for SGF record files: a file opened from another app, a record saved by the
 * page, the MySgfActivity library with its folders, picking a record for the page, and
 * MySgfFolderActivity. Files live under MySgf/<user> on external storage, while the library reads
 * rows from the app's Room database, which off queries on a worker thread. RecyclerView rows are
 * reached with list, which waits for an adapter, and row, which lays out the list so a row's
 * holder exists.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavia.xlhybird.room.EquipType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Opened .sgf file, record saved from the page, record library, teacher's pick, folder picker.
 */
public class RecordsTest extends AppTest {
    private static final String RECORD = "(;GM[1]PB[黑方]PW[白方];B[pd])";

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This user name picks the folder userFolder returns.
        sp().setKeyUserString("amy");
    }

    private static File userFolder() {
        return new File(Environment.getExternalStorageDirectory(), "MySgf/amy");
    }

    /**
     * Room refuses the main thread.
     */
    private static <T> T off(Callable<T> work) {
        try {
            // Each call starts a new single-thread executor and blocks on the result; any failure,
            // including one thrown by the work, becomes an AssertionError.
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<EquipType> files(String path) {
        return off(() -> MyApplication.mAppDatabase.equipTypeDao().getTypeOneAll(path));
    }

    private static void insertFile() {
        off(() -> MyApplication.mAppDatabase.equipTypeDao().insert(new EquipType(1, "a.sgf", "home", RECORD)));
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The adapter may be set after loading finishes, so it is polled for.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(RecyclerView list, int position, int id) {
        // Drains posted work, then measures the list at a fixed 480 by 2000 so the holder at
        // position exists; id 0 returns the whole row view.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOpenedGbkFileIsReadCopiedAndListed() throws Exception {
        // where a chat app keeps a received file: the manifest's filter has to match past the dots
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.chat/files/对局.sgf");
        file.getParentFile().mkdirs();
        // Written in GBK; the bridge string must still equal RECORD, so main decodes it, and the
        // copy in the user folder keeps the original bytes.
        Files.write(file.toPath(), RECORD.getBytes(Charset.forName("GBK")));
        configured();
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        // The intent has to resolve to MainActivity through the manifest.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(RECORD, bridge(main).getString());
        // Confirming the dialog copies the file and adds a home row named after it, with its text
        // as content.
        click((AlertDialog) ShadowDialog.getLatestDialog());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(userFolder(), "对局.sgf").toPath()));
        waitFor(() -> files("home").size() == 1);
        assertEquals("对局.sgf", files("home").get(0).getName());
        assertEquals(RECORD, files("home").get(0).getContent());
    }

    @Test
    public void thePageSavesARecordInsideTheUserFolder() throws Exception {
        MainActivity main = main();
        bridge(main).sgfSaveInAPP(RECORD, "a.sgf");
        waitFor(() -> !PageShadow.SENT.isEmpty());
        assertEquals(RECORD, new String(Files.readAllBytes(new File(userFolder(), "a.sgf").toPath()), StandardCharsets.UTF_8));
        assertTrue(PageShadow.SENT.get(0).startsWith("window.sgfSaveInAPPOk('"));

        // A name that climbs out of the user folder is refused with 文件保存失败, and nothing is written
        // beside it.
        bridge(main).sgfSaveInAPP(RECORD, "../b.sgf");
        assertEquals("文件保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(userFolder().getParentFile(), "b.sgf").exists());
    }

    @Test
    public void theLibraryAddsMovesOpensAndDeletes() {
        configured();
        insertFile();
        Activity library = Robolectric.buildActivity(MySgfActivity.class,
                new Intent().putExtra("path", "home")).setup().get();
        RecyclerView list = list(library, R.id.rv);

        library.findViewById(R.id.button).performClick();
        // Confirming an empty name is refused with 名称不能为空; the second try names the folder 定式.
        click((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        library.findViewById(R.id.button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(ask.getWindow().getDecorView()).setText("定式");
        click(ask);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The new folder takes position 0 with view type 2, so the file moves to position 1.
        assertEquals(2, list.getAdapter().getItemViewType(0));

        // open, then move the file into the folder through the folder list
        row(list, 1, 0).performClick();
        // Opening a file starts sgf:1111 with its text in the sgf extra, the form MainActivity
        // reads in sgfDataOpensTheRecordPage.
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals("sgf:1111", open.getDataString());
        assertEquals(RECORD, open.getStringExtra("sgf"));
        row(list, 1, R.id.img_move).performClick();
        Intent pick = shadowOf(library).getNextStartedActivityForResult().intent;
        Activity folders = Robolectric.buildActivity(MySgfFloderActivity.class, pick).setup().get();
        // The folder picker lists 定式 at row 0; its result, relayed to the library, moves the file
        // there and leaves only the folder in the list.
        row(list(folders, R.id.floder_rv), 0, 0).performClick();
        shadowOf(library).receiveResult(pick, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        waitFor(() -> files("定式").size() == 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, files("home").size());

        // a deleted folder takes its files with it
        row(list, 0, R.id.tv_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0 && files("定式").isEmpty());
        assertTrue(off(() -> MyApplication.mAppDatabase.equipTypeDao().getTypeTwoAll("home")).isEmpty());
    }

    private static EditText findEdit(View view) {
        // Depth-first search for the first EditText among the dialog's views; null when there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    @Test
    public void theTeachersPickReachesThePage() {
        configured();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sgf:2222")).putExtra("isFromMy", true)).setup();
        MainActivity main = controller.get();
        insertFile();
        bridge(main).getMyChipFile();
        // Tapping a row in the library that getMyChipFile opens finishes the library; once main
        // resumes it calls selectChipFileContent and hands the page the row's text.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity library = Robolectric.buildActivity(MySgfActivity.class, intent).setup().get();
        row(list(library, R.id.rv), 0, 0).performClick();
        assertTrue(library.isFinishing());
        controller.pause().resume();
        assertTrue(PageShadow.SENT.contains("window.selectChipFileContent()"));
        assertEquals(RECORD, bridge(main).getString());
    }

    @Test
    public void theFolderPickerWalksDownAndConfirms() {
        File deep = new File(userFolder(), "棋谱/定式");
        // mkdirs must succeed, so the folders are new to this test.
        assertTrue(deep.mkdirs());
        Activity picker = Robolectric.buildActivity(MySgfFolderActivity.class).setup().get();
        RecyclerView list = list(picker, R.id.floder_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        // Each tap on row 0 goes one level down, first to 棋谱 and then to 定式; the confirm button
        // returns code 321 with that folder's absolute path in folder_path.
        row(list, 0, 0).performClick();
        row(list, 0, 0).performClick();
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(321, shadowOf(picker).getResultCode());
        assertEquals(deep.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("folder_path"));
    }
}
