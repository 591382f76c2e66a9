/*
 * Base class for end-to-end tests. Before each test it starts an ApiServer and points API.DOMAIN
 * at it. After each test it drains the app's executor pools, stops the server, disposes the
 * message manager and the database, and clears static fields through reflection. The order
 * matters: background work ends before the server and the state it uses go away. Helpers run the
 * main looper until a condition holds, record how a Task ended, register a user, and build JPEG
 * bytes whose comment segment holds given text.
 */
package com.zennetix.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennetix.controller.API;
import com.zennetix.controller.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Runs the app against its own stand-in server on loopback. The app's singletons live as long as the
 * test class loader, so they are cleared after each test and the next start builds them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private ApiServer server;

    protected ApiServer server() {
        return server;
    }

    /** A fresh server for each test. */
    @Before
    public void pointAppAtServer() throws Exception {
        server = ApiServer.start();
        // Set before the test body runs, so requests the app builds from API.DOMAIN go to this
        // test's server.
        API.DOMAIN = server.baseUrl();
    }

    @After
    public void clearAppSingletons() throws Exception {
        // let the app's background work end before its state goes
        String[][] pools = {
                {"com.zennetix.controller.AssaySheetController", "taskPool"},
                {"com.zennetix.framework.net.HttpClient", "shortRequestThreadPool"},
                {"com.zennetix.framework.net.HttpClient", "fileTransportThreadPool"},
        };
        // A pool is looked up only when its owning singleton exists, because a class whose
        // instance was never created has no pool to stop.
        for (String[] pool : pools) {
            Class<?> type = Class.forName(pool[0]);
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                Field field = type.getDeclaredField(pool[1]);
                field.setAccessible(true);
                java.util.concurrent.ExecutorService executor = (java.util.concurrent.ExecutorService) field.get(instance.get(null));
                // shutdown lets queued tasks finish without taking new ones, and awaitTermination
                // waits up to ten seconds for them.
                executor.shutdown();
                executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
            }
        }
        // Stopped only after the pools have drained, so work queued on them ran while the server
        // still answered.
        server.stop();
        com.zennetix.controller.MessageManager.getMessageManager().dispose();
        com.zennetix.database.DatabaseManager.dispose();
        // Each row names a class followed by one or more of its static fields to reset; the
        // AccountController and DatabaseManager rows each clear two fields.
        String[][] statics = {
                {"com.zennetix.controller.AccountController", "instance", "_hasLogin"},
                {"com.zennetix.controller.AssaySheetController", "instance"},
                {"com.zennetix.controller.MessageManager", "messageManager"},
                {"com.zennetix.controller.ConfigureManager", "configureManager"},
                {"com.zennetix.controller.FindHealthManager", "findHealthManager"},
                {"com.zennetix.controller.PushController", "instance"},
                {"com.zennetix.controller.SearchManager", "searchManager"},
                {"com.zennetix.framework.net.HttpClient", "instance"},
                {"com.zennetix.database.DatabaseManager", "sqliteDatabase", "openHelper"},
        };
        for (String[] entry : statics) {
            Class<?> type = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field field = type.getDeclaredField(entry[i]);
                field.setAccessible(true);
                // A boolean field goes back to false because a primitive cannot hold null; every
                // other listed field becomes null.
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        }
        // currentLoginUserId is handled apart from the list because it is set to an empty string
        // instead of null.
        Field user = Class.forName("com.zennetix.database.DatabaseManager").getDeclaredField("currentLoginUserId");
        user.setAccessible(true);
        user.set(null, "");
    }

    /** The text of one TextView in each of a list's or grid's rows. */
    public static java.util.List<String> rowTexts(android.widget.AdapterView<?> rows, int textId) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row view is built with a null convertView, so rows are read even when they
            // would be off screen.
            texts.add(((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A ten-second deadline by the wall clock. Each turn runs what is posted to the main
        // looper and then sleeps 5 ms so background threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle after the condition holds runs what was posted in the same step; await(()
        // -> true) therefore drains the main looper once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records how a Task ended. */
    public static class Result<T> extends Task<T> {
        /**
         * done is set on success, failure and finish alike, so await returns on any outcome; ok is
         * set only on success.
         */
        public boolean done, ok;
        public T value;
        public int code;
        public String message;

        @Override
        public void onTaskSuccess(T result) {
            value = result;
            ok = true;
            done = true;
        }

        @Override
        public void onTaskFaild(int errorCode, String errorMsg) {
            // After a failure, value stays null and ok stays false; code and message hold what the
            // task reported.
            code = errorCode;
            message = errorMsg;
            done = true;
        }

        @Override
        public void onTaskFinish() {
            done = true;
        }

        public Result<T> await() {
            AppTest.await(() -> done);
            return this;
        }
    }

    /** Registers a user with the SMS code the stand-in gateway returns; the user is logged in. */
    public static void register(String phone, String password) {
        com.zennetix.controller.AccountController account = com.zennetix.controller.AccountController.getInstance();
        Result<String> captcha = new Result<>();
        account.getCaptcha(phone, com.zennetix.controller.CaptchaType.Register, captcha);
        // the login starts a sync of the user's sheets; an upload made during it can be stored twice
        java.util.List<Object> synced = new java.util.ArrayList<>();
        // The listener only records that a refresh happened; what it was passed is not looked at.
        com.zennetix.controller.SheetRefreshListener listener = synced::add;
        com.zennetix.controller.AssaySheetController.getInstance().addSheetRefreshListener(listener);
        Result<com.zennetix.model.User> registered = new Result<>();
        // Only the digits of the captcha task's text are kept and used as the SMS code.
        account.register(phone, password, captcha.await().value.replaceAll("\\D", ""), registered);
        org.junit.Assert.assertTrue(registered.await().ok);
        // the profile is read right after the login
        await(() -> account.getLoginUser().signature != null && !synced.isEmpty());
        // Removed once the sync has been seen, so the list stops collecting during the calling
        // test.
        com.zennetix.controller.AssaySheetController.getInstance().removeSheetRefreshListener(listener);
    }

    /** A JPEG whose comment segment carries the given name=value lines. */
    public static byte[] sheetJpeg(String... lines) {
        // The bytes are laid out as the start marker FFD8, a comment segment FFFE with a two-byte
        // length, the text, and the end marker FFD9.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        // Lines are joined with \n and encoded as UTF-8, so non-ASCII values keep their bytes.
        byte[] text = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
        out.write(0xFF);
        out.write(0xFE);
        // The length counts its own two bytes but not the marker, high byte first: 10 bytes of
        // text give 12, written as 0x00 0x0C. The field holds at most 65535, so the text must stay
        // within 65533 bytes.
        out.write((text.length + 2) >> 8);
        out.write((text.length + 2) & 0xff);
        out.write(text, 0, text.length);
        out.write(0xFF);
        out.write(0xD9);
        return out.toByteArray();
    }
}
