/*
 * Drives MainActivity through Robolectric, with AppTest's server and reset around each test. One
 * test taps each bottom tab and checks that exactly one fragment is visible each time. The other
 * checks that once the activity is destroyed, reading feedback and a sheet refresh leave its badge
 * views as they were.
 */
package com.zennetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.MessageManager;
import com.zennetix.testing.AppTest;
import com.zennetix.ui.account.PersonCenterFragment;
import com.zennetix.ui.assaysheet.SheetListFragment;
import com.zennetix.ui.find.FindNewFragment2;
import com.zennetix.ui.home.TakePhotoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivityTest extends AppTest {

    /** The tab fragment that is showing. */
    private static Fragment shown(MainActivity activity) {
        // Fails if more than one fragment is visible while scanning, and returns null when all are
        // hidden.
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertTrue("one tab at a time", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    private static void tap(MainActivity activity, int iconId) {
        ((View) activity.findViewById(iconId).getParent()).performClick();
        await(() -> true);
    }

    @Test
    public void startsAndShowsEachTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One idle after setup, so the first tab's fragment is in place before the assertions.
        await(() -> true);
        assertTrue(shown(activity) instanceof TakePhotoFragment);
        tap(activity, R.id.iv_report);
        assertTrue(shown(activity) instanceof SheetListFragment);
        tap(activity, R.id.iv_find);
        assertTrue(shown(activity) instanceof FindNewFragment2);
        tap(activity, R.id.iv_account);
        assertTrue(shown(activity) instanceof PersonCenterFragment);
        tap(activity, R.id.iv_take_photo);
        assertTrue(shown(activity) instanceof TakePhotoFragment);
        // Four tabs were shown and going back to the first added nothing, so each tab's fragment
        // is made once and then hidden and shown.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aClosedActivityNoLongerTakesMessagesOrRefreshes() {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = started.get();
        await(() -> true);
        View redCircle = activity.findViewById(R.id.view_personCenterRedCircle);
        View unread = activity.findViewById(R.id.tv_notReadReportCount);
        // Both badges are made visible while the activity is still alive.
        activity.feedbackMessageCountChanged(1);
        activity.assaysheetMessageCountChanged(2);
        started.pause().stop().destroy();
        // Destroying the activity clears the static instance.
        assertNull(MainActivity.getInstance());
        MessageManager.getMessageManager().readFeedback();
        AtomicBoolean refreshed = new AtomicBoolean();
        AssaySheetController.getInstance().addSheetRefreshListener(sheets -> refreshed.set(true));
        AssaySheetController.getInstance().synchronizeSheetFromServer(false);
        // Waits for the refresh to reach listeners, so the sheet refresh has finished before the
        // badges are checked.
        await(refreshed::get);
        // The old views keep what was set before the destroy, so neither the read feedback nor the
        // refresh reached the destroyed activity.
        assertEquals(View.VISIBLE, redCircle.getVisibility());
        assertEquals(View.VISIBLE, unread.getVisibility());
    }
}
