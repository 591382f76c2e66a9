package com.zennetix.ui;

import static org.junit.Assert.assertTrue;

import com.zennetix.R;
import com.zennetix.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void startsAndShowsEachTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> true);
        activity.findViewById(R.id.iv_report).performClick();
        await(() -> true);
        activity.btnReport_Click(null);
        activity.btnFind_Click(null);
        activity.btnAccount_Click(null);
        activity.btnTakePhoto_Click(null);
        await(() -> true);
        assertTrue(activity.getSupportFragmentManager().getFragments().size() == 4);
    }
}
