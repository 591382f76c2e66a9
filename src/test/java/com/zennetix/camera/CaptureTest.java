package com.zennetix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.database.AssaysheetProvider;
import com.zennetix.database.DatabaseManager;
import com.zennetix.testing.AppTest;
import com.zennetix.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/** Taking a sheet photo from the home tab, through Robolectric's stand-in camera. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CaptureTest extends AppTest {

    static {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Opens the camera from the home tab's capture row. */
    static ActivityController<CameraActivity> openCamera(MainActivity main) {
        main.findViewById(R.id.ll_takePhoto).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    /** Focus, then the shutter, then the picture. */
    static void shoot(CameraActivity camera) throws Exception {
        // the preview focuses a second after it starts
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        shadowOf(device(camera)).invokeAutoFocusCallback(true, device(camera));
        Camera device = device(camera);
        camera.findViewById(R.id.nb_button).performClick();
        await(() -> true);
        shadowOf(device).invokeAutoFocusCallback(true, device);
        await(() -> camera.findViewById(R.id.layout_uiBarFindSheet).getVisibility() == View.VISIBLE);
    }

    /** The camera the screen opened. */
    static Camera device(CameraActivity camera) throws Exception {
        java.lang.reflect.Field view = CameraActivity.class.getDeclaredField("cameraView");
        view.setAccessible(true);
        java.lang.reflect.Field device = CameraView.class.getDeclaredField("camera");
        device.setAccessible(true);
        return (Camera) device.get(view.get(camera));
    }

    @Test
    public void manualCaptureUploadsAndShowsTheSheetsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_takePhoto).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        CameraActivity camera = openCamera(main).get();
        shoot(camera);
        camera.findViewById(R.id.btn_upload).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(camera).getResultCode(), null);
        // the sheets tab shows the new sheet once the server has it
        await(() -> main.findViewById(R.id.lv_sheetList) != null
                && ((ListView) main.findViewById(R.id.lv_sheetList)).getAdapter().getCount() > 0);
        await(() -> new AssaysheetProvider(DatabaseManager.getSqliteDatabase()).selectAssaySheets().get(0).getAssaySheetId() > 0);
        assertTrue(main.findViewById(R.id.lv_sheetList).isShown());
    }
}
