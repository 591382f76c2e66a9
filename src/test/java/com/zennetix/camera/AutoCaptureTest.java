/*
 * Drives auto capture end to end under Robolectric with native graphics. Synthetic scenes are
 * drawn as bitmaps and fed to the camera preview as NV21 frames, and the shadowed camera's
 * takePicture returns a prepared JPEG. The tests then check whether the sheet is found, whether a
 * blur warning appears and which is_cut value the upload carries. Private fields of CameraActivity
 * and CameraView are read by reflection, so renaming those fields breaks these tests.
 */
package com.zennetix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.zennetix.R;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.testing.AppTest;
import com.zennetix.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Auto capture: the native border finder on preview frames, the crop and the blur warning. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AutoCaptureTest.PictureCamera.class)
public class AutoCaptureTest extends AppTest {

    /** The stand-in camera, taking the picture the test has put in front of it. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Set before each shot. It is static because Robolectric creates the shadow itself.
         */
        static byte[] picture;
        @RealObject Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, at once and on the calling thread, so the picture
            // arrives before takePicture returns.
            jpeg.onPictureTaken(picture, real);
        }
    }

    static {
        // Registering camera 0 as back-facing gives the activity a camera to open; this runs once,
        // when the class loads.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A light sheet on a dark table; lines of "text" make it sharp. */
    static Bitmap scene(int width, int height, boolean sheet, boolean sharp) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 30, 30));
        if (sheet) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(235, 235, 235));
            // e.g. 1280 by 960 gives margins of 80 and 60, so the sheet spans 80 to 1200 across
            // and 60 to 900 down.
            float mx = width / 16f, my = height / 16f;
            canvas.drawRect(mx, my, width - mx, height - my, paint);
            if (sharp) {
                paint.setColor(Color.BLACK);
                // At a height of 960, bars 6 px tall every 24 px from y 120 up to 840 give the
                // sharp edges. Without them the sheet is one flat area.
                for (float y = my * 2; y < height - my * 2; y += height / 40f) {
                    canvas.drawRect(mx * 2, y, width - mx * 2, y + height / 160f, paint);
                }
            }
        }
        return bitmap;
    }

    /** The sheet with its values printed as a QR code in its lower right, away from the name. */
    static Bitmap withCode(Bitmap scene, String... lines) throws Exception {
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<>();
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        // A size of 0 by 0 lets the encoder return the code at its own module count. The UTF-8
        // hint is needed for the Chinese value.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(
                String.join("\n", lines), com.google.zxing.BarcodeFormat.QR_CODE, 0, 0, hints);
        // e.g. a height of 960 gives 9 px per module.
        int module = scene.getHeight() / 100;
        // Places the code's lower right corner at seven eighths of each side, e.g. at 1120, 840 on
        // a 1280 by 960 scene.
        int left = scene.getWidth() * 7 / 8 - code.getWidth() * module;
        int top = scene.getHeight() * 7 / 8 - code.getHeight() * module;
        Canvas canvas = new Canvas(scene);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The white background is drawn first so that unset modules and the margin read as light.
        canvas.drawRect(left, top, left + code.getWidth() * module, top + code.getHeight() * module, paint);
        paint.setColor(Color.BLACK);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    canvas.drawRect(left + x * module, top + y * module, left + (x + 1) * module, top + (y + 1) * module, paint);
                }
            }
        }
        return scene;
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The preview frame in NV21, the camera's preview format. */
    static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        // NV21 is a full Y plane followed by a half-size interleaved chroma plane, so 640 by 480
        // gives 460800 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int r = (argb[i] >> 16) & 0xff, g = (argb[i] >> 8) & 0xff, b = argb[i] & 0xff;
            // Integer BT.601 luma. Because + binds tighter than >>, the whole sum is shifted. e.g.
            // the sheet's 235 gray gives 218, the table's 30 gives 42, and pure white gives 235.
            yuv[i] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
        }
        // A value of 128 in every chroma byte means no color, so the frame is the gray image
        // alone.
        java.util.Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
        return yuv;
    }

    /**
     * The camera screen opened by the current test, set in openInAutoMode.
     */
    private CameraActivity camera;

    /** The camera the screen opened. */
    static Camera device(CameraActivity camera) throws Exception {
        // Reads CameraActivity's cameraView and then that view's camera field, both private.
        Field view = CameraActivity.class.getDeclaredField("cameraView");
        view.setAccessible(true);
        Field device = CameraView.class.getDeclaredField("camera");
        device.setAccessible(true);
        return (Camera) device.get(view.get(camera));
    }

    /**
     * The first camera reports the device on a thread of its own, and the reply sets the take mode,
     * which drops a shot that is waiting for focus; this waits until that reply is handled.
     */
    static void awaitDeviceReport(standin.ApiServer server) {
        // Done when the server holds a mode for this device id and no thread is running code in an
        // inner class of ConfigureManager.
        await(() -> server.cameraMode(com.zennetix.MainApplication.getDeviceId_2()) != null
                && Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                        .anyMatch(frame -> frame.getClassName().startsWith(ConfigureManager.class.getName() + "$"))));
    }

    private Camera device() throws Exception {
        return device(camera);
    }

    /** Opens the camera from the home tab and turns auto capture on. */
    private void openInAutoMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_takePhoto).performClick();
        // The take-photo click starts the camera for a result; its intent is reused so the screen
        // gets the same extras.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Waiting first keeps the report's reply from resetting the mode after the switch below.
        awaitDeviceReport(server());
        camera.findViewById(R.id.btn_take_mode).performClick();
        // The label now offers manual mode, which confirms that auto mode is on.
        assertEquals("切手动拍", ((android.widget.TextView) camera.findViewById(R.id.tv_take_mode)).getText().toString());
        // Advances the main looper's clock by 1.1 s so that tasks delayed up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Answers the focus request made on opening with success.
        shadowOf(device()).invokeAutoFocusCallback(true, device());
        await(() -> true);
    }

    /** Shows the scene to the preview until the camera asks to focus, then lets it shoot. */
    private void capture(boolean sharp) throws Exception {
        // The picture must be in place before the shot. The sharp one also carries a QR code with
        // the values the app reads back.
        PictureCamera.picture = jpeg(sharp ? withCode(scene(1280, 960, true, true), "ALT=80", "hospital=第三医院")
                : scene(1280, 960, true, false));
        // The preview frame is always a sharp sheet, so detection succeeds in both cases and only
        // the taken picture differs.
        byte[] frame = nv21(scene(640, 480, true, true));
        Camera device = device();
        shadowOf(device).invokePreviewCallback(frame);
        // the sheet was found and held still: the camera focuses to take the picture
        Field view = CameraActivity.class.getDeclaredField("cameraView");
        view.setAccessible(true);
        Field shoot = CameraView.class.getDeclaredField("focusFinishTakePhoto");
        shoot.setAccessible(true);
        Object cameraView = view.get(camera);
        // Waits until the view has marked that focusing should end in a shot and the device has
        // been asked to focus.
        await(() -> {
            try {
                return shoot.getBoolean(cameraView) && shadowOf(device).hasRequestedAutoFocus();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // Reporting focus success lets the view take the picture.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        // The find-sheet bar becoming visible marks the result screen.
        await(() -> camera.findViewById(R.id.layout_uiBarFindSheet).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSteadySheetIsCapturedCroppedAndUploaded() throws Exception {
        openInAutoMode();
        capture(true);
        // A sharp picture must not raise the blur dialog.
        assertNull("no blur warning", ShadowAlertDialog.getLatestAlertDialog());
        camera.findViewById(R.id.btn_upload).performClick();
        await(() -> server().uploads().size() == 1);
        // A sharp cropped photo is sent with is_cut=1; the assertion message is the upload itself,
        // shown if the check fails.
        assertTrue(server().uploads().get(0), server().uploads().get(0).contains("is_cut=1"));
        // the cropped photo is read
        assertEquals("[谷丙转氨酶 偏高]", com.zennetix.ui.assaysheet.SheetsTest.exceptionsOfTheNewestSheet().toString());
    }

    @Test
    public void aBlurredSheetIsWarnedAbout() throws Exception {
        openInAutoMode();
        capture(false);
        assertEquals("化验单模糊,继续上传可能影响解读,建议重新拍摄化验单！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Uploading despite the warning sends is_cut=2.
        camera.findViewById(R.id.btn_upload).performClick();
        await(() -> server().uploads().size() == 1);
        assertTrue(server().uploads().get(0), server().uploads().get(0).contains("is_cut=2"));
    }

    @Test
    public void aFrameWithoutASheetFindsNothing() throws Exception {
        openInAutoMode();
        // A dark frame with no sheet in it.
        shadowOf(device()).invokePreviewCallback(nv21(scene(640, 480, false, false)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> true);
        // With nothing found, the camera is not asked to focus and the preview bar stays visible.
        assertFalse(shadowOf(device()).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_uiBarPreview).getVisibility());
    }
}
