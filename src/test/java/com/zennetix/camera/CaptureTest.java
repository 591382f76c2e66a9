/*
 * Drives the camera flow end to end from the main screen, through Robolectric's shadow camera.
 * openCamera starts MainActivity, clicks the capture row, builds CameraActivity from the intent
 * that click fired and waits for the device report. shoot loads a generated JPEG into
 * AutoCaptureTest.PictureCamera, answers the focus calls around the shutter and waits for the
 * review bar. returnToMain passes the camera's result code back to the main screen. main and
 * cameraIntent are set by openCamera and read by returnToMain, so openCamera must run first in
 * each test. The tests then check the uploads recorded by server(), the flash mode, the mosaic
 * guide, the upload note and the daily upload limit.
 */
package com.zennetix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetix.Config;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.database.AssaysheetProvider;
import com.zennetix.database.DatabaseManager;
import com.zennetix.testing.AppTest;
import com.zennetix.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/**
 * Taking a sheet photo from the home tab, through Robolectric's stand-in camera. It shares the
 * auto capture test's set-up, so both run in one sandbox, which loads the native library once.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = AutoCaptureTest.PictureCamera.class)
public class CaptureTest extends AppTest {

    static {
        // Runs once when the class loads, before any test, so the camera list ShadowCamera reports
        // holds one back-facing camera at index 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Replaced by every openCamera call; returnToMain delivers the camera's result to this
     * activity.
     */
    private MainActivity main;
    /**
     * The exact intent main started for a result; returnToMain hands it back to receiveResult so
     * the result is matched to that request.
     */
    private Intent cameraIntent;

    /** Opens the camera from the home tab's capture row. */
    private CameraActivity openCamera() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_takePhoto).performClick();
        // Takes the intent the click started; the assertion fails the test if the capture row
        // opens anything other than CameraActivity.
        cameraIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        // Building from the same intent gives CameraActivity whatever extras the main screen put
        // in it.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // Every test starts only after the server has the device report, which
        // theDeviceIsReportedOnceWithItsCamera depends on.
        AutoCaptureTest.awaitDeviceReport(server());
        return camera;
    }

    /** Focus, then the shutter, then the picture to review. */
    private static void shoot(CameraActivity camera) throws Exception {
        // An 800 by 600 scene carrying WBC=12 and PLT=80; the upload test expects these to come
        // back as the exceptions 白细胞 偏高 and 血小板 偏低.
        AutoCaptureTest.PictureCamera.picture = AutoCaptureTest.jpeg(
                AutoCaptureTest.withCode(AutoCaptureTest.scene(800, 600, true, true), "WBC=12", "PLT=80"));
        // the preview focuses a second after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // A successful callback for the focus started by the preview.
        shadowOf(AutoCaptureTest.device(camera)).invokeAutoFocusCallback(true, AutoCaptureTest.device(camera));
        camera.findViewById(R.id.nb_button).performClick();
        // The condition already holds, so the wait adds nothing but its own pass before the second
        // focus callback.
        await(() -> true);
        // A second successful focus callback after the shutter; only then does the test wait for
        // the review bar layout_uiBarFindSheet.
        shadowOf(AutoCaptureTest.device(camera)).invokeAutoFocusCallback(true, AutoCaptureTest.device(camera));
        await(() -> camera.findViewById(R.id.layout_uiBarFindSheet).getVisibility() == View.VISIBLE);
    }

    /** Hands the camera's result back to the main screen, as the system does. */
    private void returnToMain(CameraActivity camera) {
        // Checked first, so the test fails here rather than delivering a result while the camera
        // is still open.
        assertTrue(camera.isFinishing());
        // Only the result code travels back; the data intent is null.
        shadowOf(main).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), null);
        await(() -> true);
    }

    private AssaysheetProvider sheets() {
        return new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
    }

    @Test
    public void uploadAndFinishShowsTheNewSheetOnTheSheetsTab() throws Exception {
        CameraActivity camera = openCamera();
        shoot(camera);
        // the name is covered, away from the values' code
        camera.findViewById(R.id.layout_mosaic).performClick();
        camera.findViewById(R.id.btn_mosaic).performClick();
        camera.findViewById(R.id.btn_upload).performClick();
        returnToMain(camera);
        // The sheet list must fill before it is checked for being the tab on show.
        await(() -> ((ListView) main.findViewById(R.id.lv_sheetList)).getAdapter().getCount() > 0);
        assertTrue(main.findViewById(R.id.lv_sheetList).isShown());
        // Waits both for the one upload and for the stored sheet to hold a server id above zero.
        await(() -> server().uploads().size() == 1 && sheets().selectAssaySheets().get(0).getAssaySheetId() > 0);
        // Without a login the upload record starts with "d:" and the device id, and is_cut=0; the
        // record itself is the failure message.
        assertTrue(server().uploads().get(0), server().uploads().get(0).startsWith("d:" + MainApplication.getDeviceId_2() + " is_cut=0"));
        assertEquals("[白细胞 偏高, 血小板 偏低]", com.zennetix.ui.assaysheet.SheetsTest.exceptionsOfTheNewestSheet().toString());
    }

    @Test
    public void torchMosaicGuideRetakeAndCancel() throws Exception {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.btn_flash).performClick();
        // The first click turns the torch on and the second turns the flash off again.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, AutoCaptureTest.device(camera).getParameters().getFlashMode());
        camera.findViewById(R.id.btn_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, AutoCaptureTest.device(camera).getParameters().getFlashMode());

        shoot(camera);
        // the first photo ever shows the guide to the name mosaic
        View guide = camera.findViewById(R.id.layout_mosaic);
        assertNotNull(guide);
        guide.performClick();
        // Clicking the guide removes it from the view tree, so the lookup finds nothing.
        assertNull(camera.findViewById(R.id.layout_mosaic));
        camera.findViewById(R.id.btn_mosaic).performClick();
        // btn_mosaic switches the label to 取消遮挡, and the retake below switches it back to 姓名遮挡.
        assertEquals("取消遮挡", ((TextView) camera.findViewById(R.id.tv_masaic)).getText().toString());

        // retake goes back to the preview, cancel then closes the camera
        camera.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_uiBarPreview).getVisibility());
        assertEquals("姓名遮挡", ((TextView) camera.findViewById(R.id.tv_masaic)).getText().toString());
        shoot(camera);
        assertNull("the guide shows once", camera.findViewById(R.id.layout_mosaic));
        // After a photo the first cancel is the retake back to the preview; the second one, from
        // the preview, closes the camera.
        camera.findViewById(R.id.btn_cancel).performClick();
        camera.findViewById(R.id.btn_cancel).performClick();
        assertTrue(camera.isFinishing());
        // Neither retake nor cancel sends anything.
        assertTrue(server().uploads().isEmpty());
    }

    @Test
    public void uploadAndContinueStaysOnTheCamera() throws Exception {
        CameraActivity camera = openCamera();
        shoot(camera);
        camera.findViewById(R.id.btn_next).performClick();
        // btn_next uploads but keeps the camera open on the preview for another photo.
        assertFalse(camera.isFinishing());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_uiBarPreview).getVisibility());
        await(() -> server().uploads().size() == 1);
        shoot(camera);
        camera.findViewById(R.id.btn_next).performClick();
        await(() -> server().uploads().size() == 2);
    }

    @Test
    public void theServersUploadNoteIsShownBeforeUploading() throws Exception {
        // The note is set before the camera opens, so upload shows it in a dialog and waits for
        // the positive button.
        server().setUploadNote("今晚系统维护，解读会慢一些", true);
        CameraActivity camera = openCamera();
        shoot(camera);
        camera.findViewById(R.id.btn_upload).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今晚系统维护，解读会慢一些", shadowOf(note).getMessage().toString());
        assertFalse(camera.isFinishing());
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(camera::isFinishing);
        await(() -> server().uploads().size() == 1);
    }

    @Test
    public void theTenthUploadOfTheDayIsTheLastForAUser() throws Exception {
        // Registering leaves a user logged in; with the last upload at the current time and a
        // count of 9, the next upload is the tenth of the day.
        register("13900000001", "secret1");
        Config.setLastUploadTime(System.currentTimeMillis());
        Config.setLoginUploadCount(9);

        CameraActivity camera = openCamera();
        shoot(camera);
        camera.findViewById(R.id.btn_upload).performClick();
        returnToMain(camera);
        // a logged-in upload belongs to the user
        await(() -> server().uploads().size() == 1);
        // A logged-in upload record starts with "u:" instead of the "d:" device form.
        assertTrue(server().uploads().get(0).startsWith("u:"));
        assertEquals(10, Config.getLoginUploadCount());

        camera = openCamera();
        shoot(camera);
        camera.findViewById(R.id.btn_upload).performClick();
        // The eleventh try is refused at once with RESULT_LOGIN_FIALD, and the main screen then
        // shows the limit message.
        assertEquals(MainActivity.RESULT_LOGIN_FIALD, shadowOf(camera).getResultCode());
        returnToMain(camera);
        assertEquals("您每天最多能上传10张哟，明天再来上传吧。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused photo never reaches the server.
        assertEquals(1, server().uploads().size());
    }

    @Test
    public void theDeviceIsReportedOnceWithItsCamera() throws Exception {
        CameraActivity camera = openCamera();
        // After the report, Config records it, and the second openCamera still finds the camera
        // mode on the server.
        await(() -> server().cameraMode(MainApplication.getDeviceId_2()) != null);
        assertTrue(Config.isReportDeviceInfo());
        camera.finish();
        openCamera();
        assertTrue(server().cameraMode(MainApplication.getDeviceId_2()) != null);
    }
}
