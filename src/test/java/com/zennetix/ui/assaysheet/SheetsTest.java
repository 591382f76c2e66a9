/*
 * Drives the sheets tab of MainActivity under Robolectric: photos are uploaded through
 * AssaySheetController, synced, and the list's rows, pages and dialogs are clicked and read back.
 * The upload helper sends one photo at a time and waits for its update callback. openSheetsTab and
 * refreshed build a fresh activity into the shared field main, and every view helper (list, rows,
 * top, open, back) reads from that field, so one of them must run first. Pages are found through
 * the support fragment manager, whose last fragment is taken as the page on top. synced reads a
 * private flag of the controller by reflection to wait out a running sync.
 */
package com.zennetix.ui.assaysheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TimePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.MessageManager;
import com.zennetix.controller.SheetListener;
import com.zennetix.database.AssaysheetProvider;
import com.zennetix.database.DatabaseManager;
import com.zennetix.model.User;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.SearchResultItem;
import com.zennetix.testing.AppTest;
import com.zennetix.ui.MainActivity;
import com.zennetix.ui.SeeBigPictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Sheet jobs from the sheets tab, against the stand-in server. */
public class SheetsTest extends AppTest {

    /**
     * The activity every view helper reads; openSheetsTab assigns a new one each time, so views
     * taken from an earlier activity no longer belong to the one on screen.
     */
    MainActivity main;

    /** Uploads photos whose comment carries the given values, as the album does. */
    static void upload(String[]... photos) throws Exception {
        // Filled by onSheetUpdate, so its size counts the sheets the controller has reported back
        // since this call; it is read by the wait below and by the upload time.
        final List<AssaySheet> done = new ArrayList<>();
        // A listener is added on each call and not removed, so listeners from earlier calls also
        // keep receiving updates.
        AssaySheetController.getInstance().addSheetListener(new SheetListener() {
            @Override
            public void onUploadSheet(AssaySheet sheet) {
            }

            @Override
            public void onSheetUpdate(AssaySheet sheet) {
                done.add(sheet);
            }
        });
        // Photos go one at a time: each loop pass waits for its own update before the next file is
        // written.
        for (String[] lines : photos) {
            File file = File.createTempFile("sheet", ".jpg");
            // The JPEG bytes come from sheetJpeg, built from the given lines, e.g. {"WBC=12",
            // "PLT=80"}.
            Files.write(file.toPath(), sheetJpeg(lines));
            AssaySheet sheet = new AssaySheet();
            sheet.setImageFilePath(file.getPath());
            // Adding done.size() keeps upload times apart even within one millisecond: a first
            // upload at t gets t, and a second at t or later gets at least t + 1.
            sheet.setUploadTime(System.currentTimeMillis() + done.size());
            sheet.setFromTag(3);
            AssaySheetController.getInstance().uploadSheet(sheet);
            // Copied into a final local because the lambda cannot read the changing size directly;
            // with no updates yet, count is 1 and the wait lasts until the first update arrives.
            final int count = done.size() + 1;
            await(() -> done.size() == count);
        }
    }

    /** Pulls the list to refresh, waits for the sync, and opens the tab anew (it lists the synced sheets). */
    SheetListFragment refreshed(SheetListFragment sheets) throws Exception {
        // Runs the same refresh a pull on the list would start.
        sheets.onRefresh();
        // The condition is already true, so this call only passes through await itself and waits
        // on no state.
        await(() -> true);
        synced();
        // The new activity replaces main, so list() and rows() read the reopened tab, which lists
        // what the sync stored.
        SheetListFragment fresh = openSheetsTab();
        await(() -> list().getAdapter().getCount() > 0);
        return fresh;
    }

    SheetListFragment openSheetsTab() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_report).getParent()).performClick();
        await(() -> true);
        // The sheets tab is taken to be the second fragment in the manager's list; this index
        // depends on the order in which the activity adds its fragments.
        return (SheetListFragment) main.getSupportFragmentManager().getFragments().get(1);
    }

    ListView list() {
        // Resolved from main on each call, so it always follows the current activity.
        return main.findViewById(R.id.lv_sheetList);
    }

    /** The text of each list row: headers, placeholders and sheet titles. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        // getView with a null convertView inflates a fresh row for each position instead of
        // reusing one.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list());
            TextView text = row.findViewById(R.id.tv_name);
            // Rows of different kinds hold their text in different views, so tv_name, tv_note and
            // tv_summary are tried in that order; a row with none of them would fail on the read
            // below.
            if (text == null) {
                text = row.findViewById(R.id.tv_note);
            }
            if (text == null) {
                text = row.findViewById(R.id.tv_summary);
            }
            rows.add(text.getText().toString());
        }
        return rows;
    }

    Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The last fragment added counts as the page on top; open and the tests use it to find the
        // page a click pushed.
        return fragments.get(fragments.size() - 1);
    }

    /** Clicks the i-th row of the list and returns the page it opens. */
    Fragment open(int row) {
        // Counted before the click so the wait can spot exactly one new fragment.
        int before = main.getSupportFragmentManager().getFragments().size();
        // Clicks a freshly inflated view of the row, so the row's own click handler runs rather
        // than the list's item click.
        list().getAdapter().getView(row, null, list()).performClick();
        await(() -> main.getSupportFragmentManager().getFragments().size() == before + 1);
        return top();
    }

    /** Waits until no sync of the list is running, so the rows hold the synced sheets. */
    static void synced() throws Exception {
        // The flag is private, so it is read by reflection; it is true while a sync from the
        // server runs.
        Field running = AssaySheetController.class.getDeclaredField("synchronizingFromServer");
        running.setAccessible(true);
        await(() -> {
            try {
                return !running.getBoolean(AssaySheetController.getInstance());
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so the access failure is wrapped in
                // an unchecked one.
                throw new IllegalStateException(e);
            }
        });
    }

    void back() {
        // Goes through the activity's back handling, which pops the page on top when one is
        // pushed.
        main.onBackPressed();
        await(() -> true);
    }

    /** Once the newest sheet is uploaded and synced, a new sheets tab opens it on its exceptions. */
    public static List<String> exceptionsOfTheNewestSheet() throws Exception {
        // Reads the local database directly, without going through the list.
        AssaysheetProvider local = new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
        // The newest sheet comes first in selectAssaySheets, and a positive id means the server
        // has answered its upload.
        await(() -> local.selectAssaySheets().get(0).getAssaySheetId() > 0);
        // Started explicitly so the sheet's server state reaches the local list before the tab is
        // opened.
        AssaySheetController.getInstance().synchronizeSheetFromServer(true);
        synced();
        // A new instance is made because this method is static; its openSheetsTab sets that
        // instance's own main, so the helpers below read the new activity.
        SheetsTest tab = new SheetsTest();
        tab.openSheetsTab();
        // Row 1 must show the text that marks a sheet waiting for confirmation before it is
        // opened.
        await(() -> tab.rows().size() > 1 && "需确认异常指标".equals(tab.rows().get(1)));
        ListView exceptions = tab.open(1).getView().findViewById(R.id.lv_exceptionList);
        // The exception rows fill in after the page opens, so they are awaited before being
        // returned.
        await(() -> tab.exceptionRows(exceptions).size() > 0);
        return tab.exceptionRows(exceptions);
    }

    @Test
    public void listIsGroupedAndEachSheetOpensByItsState() throws Exception {
        // Three photos: one with a hospital and two values, one with a line that is not an
        // indicator, and one with a B-ultrasound line.
        upload(new String[] {"hospital=第一医院", "WBC=12", "PLT=80"}, new String[] {"nothing=1"},
                new String[] {"B超=胎儿发育正常"});
        refreshed(openSheetsTab());
        // Five rows: two group headers plus three sheets, as the next assertion spells out.
        await(() -> rows().size() == 5);
        assertEquals("[未完成化验单, 需确认异常指标, 已完成化验单, 无异常指标, 无异常指标]", rows().toString());
        // Row 1 is the sheet that still needs its exceptions confirmed, so it opens the edit page.
        assertTrue(open(1) instanceof SheetEditFragmentOn);
        back();
        // the unreadable photo and the B-ultrasound report (uploaded in the same second)
        List<String> opened = new ArrayList<>();
        // Rows 3 and 4 can come in either order, so the names of the pages they open are collected
        // and checked together.
        opened.add(open(3).getClass().getSimpleName());
        back();
        opened.add(open(4).getClass().getSimpleName());
        back();
        assertTrue(opened.toString(), opened.contains("Type_B_UltrasonicDetailFragment")
                && opened.contains("AssaysheetExceptionsListFragment"));
        // a new upload is analysing until the next sync
        upload(new String[] {"ALT=80"});
        // No refresh is done here; the list gains the new sheet straight from the upload, making
        // six rows.
        await(() -> rows().size() == 6);
        assertEquals("正在解读,请稍后", rows().get(1));
        // A sheet in this state opens the analysing page instead of the edit page.
        assertTrue(open(1) instanceof SheetAnalysisingFragment);
        back();
    }

    /**
     * Picks an indicator in the exception dialog by searching for it, and a status. An edit's
     * dialog opens with the old name, whose search may answer after a later one and refill the
     * list, so its results are awaited before typing.
     */
    static void pick(String search, int statusBox) {
        // The dialog is the one most recently shown, which is the one the add or edit click just
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_name);
        ListView results = dialog.findViewById(R.id.lv_searchResult);
        String prefilled = name.getText().toString();
        if (!prefilled.isEmpty()) {
            await(() -> leads(results, prefilled));
        }
        name.setText(search);
        await(() -> leads(results, search));
        // Picks the first result; the position is passed with a null view and a zero id.
        results.performItemClick(null, 0, 0);
        // statusBox is the id of the status checkbox to tick, such as R.id.cb_itemUp or
        // R.id.cb_itemDown.
        dialog.findViewById(statusBox).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    /** Whether the first search result's Chinese or English name holds the text. */
    static boolean leads(ListView results, String text) {
        // An empty list leads with nothing, so no text matches.
        if (results.getAdapter().getCount() == 0) {
            return false;
        }
        SearchResultItem first = (SearchResultItem) results.getAdapter().getItem(0);
        // Both names are searched at once, e.g. a name "白细胞" with en_name "WBC" gives "白细胞WBC",
        // which holds "WBC".
        return (first.name + first.en_name).contains(text);
    }

    List<String> exceptionRows(ListView exceptions) {
        List<String> rows = new ArrayList<>();
        // Footer views are left out: an adapter count of 3 with one footer gives two exception
        // rows, and position 2 is then the footer.
        for (int i = 0; i < exceptions.getAdapter().getCount() - exceptions.getFooterViewsCount(); i++) {
            View row = exceptions.getAdapter().getView(i, null, exceptions);
            // Each row reads as its name and status joined by a space, e.g. "白细胞 偏高".
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_status)).getText());
        }
        return rows;
    }

    @Test
    public void exceptionsAreAddedEditedDeletedAndConfirmed() throws Exception {
        // Two values the sheet is expected to flag, one high and one low, as the assertion below
        // shows.
        upload(new String[] {"WBC=12", "PLT=80"});
        refreshed(openSheetsTab());
        await(() -> rows().size() == 4 && "需确认异常指标".equals(rows().get(1)));
        Fragment edit = open(1);
        ListView exceptions = edit.getView().findViewById(R.id.lv_exceptionList);
        await(() -> exceptionRows(exceptions).size() == 2);
        // The upload's values come back as two flagged exceptions, one high and one low.
        assertEquals("[白细胞 偏高, 血小板 偏低]", exceptionRows(exceptions).toString());

        // add through the indicator search; a name typed after a pick drops that pick
        exceptions.getAdapter().getView(2, null, exceptions).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ListView results = add.findViewById(R.id.lv_searchResult);
        ((EditText) add.findViewById(R.id.et_name)).setText("PLT");
        await(() -> leads(results, "PLT"));
        results.performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.et_name)).setText("ALT");
        add.findViewById(R.id.cb_itemUp).performClick();
        add.findViewById(R.id.btn_sure).performClick();
        await(() -> "请选择异常指标".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isShowing());
        // A second add on the same dialog, this time with the pick made after the last typing.
        pick("ALT", R.id.cb_itemUp);
        await(() -> exceptionRows(exceptions).size() == 3);
        // edit the first: another name and status
        exceptions.getAdapter().getView(0, null, exceptions).findViewById(R.id.btn_edit).performClick();
        pick("中性", R.id.cb_itemDown);
        await(() -> exceptionRows(exceptions).get(0).equals("中性粒细胞百分比 偏低"));
        // delete the second
        exceptions.getAdapter().getView(1, null, exceptions).findViewById(R.id.btn_delete).performClick();
        await(() -> exceptionRows(exceptions).size() == 2);
        assertEquals("[中性粒细胞百分比 偏低, 谷丙转氨酶 偏高]", exceptionRows(exceptions).toString());

        // Confirming the edited sheet opens its exception list page.
        edit.getView().findViewById(R.id.btnConfirm).performClick();
        // The page is awaited both as the top fragment and with its view created, since the view
        // is read right after.
        await(() -> top() instanceof AssaysheetExceptionsListFragment && top().getView() != null);
        // the edited card tells of its new indicator
        assertTrue(cards().contains("中性粒细胞百分比偏低 中性粒细胞是白细胞的一种。"));
        back();
        // finished, and still finished after the next sync
        await(() -> "无未完成化验单".equals(rows().get(1)));
        // The refresh reopens the tab, so the new main shows the server's copy of the sheet.
        refreshed((SheetListFragment) main.getSupportFragmentManager().getFragments().get(1));
        // The sheet stays in the finished group after the sync, listed by its exception count.
        assertEquals("[未完成化验单, 无未完成化验单, 已完成化验单, 2项异常指标]", rows().toString());
    }

    /** The open exception list's rows after its header: the summary, then a card each. */
    List<String> cards() {
        ListView indicators = top().getView().findViewById(R.id.lv_indicatorList);
        // More than two rows means the header, the summary and at least one card have been bound.
        await(() -> indicators.getAdapter() != null && indicators.getAdapter().getCount() > 2);
        List<String> cards = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < indicators.getAdapter().getCount(); i++) {
            View row = indicators.getAdapter().getView(i, null, indicators);
            TextView name = row.findViewById(R.id.tv_exceptionName);
            // The summary row has no name view, so it reads as its summary alone; cards read as
            // name, a space, then the summary.
            cards.add((name == null ? "" : name.getText() + " ")
                    + ((TextView) row.findViewById(R.id.tv_exceptionSummary)).getText());
        }
        return cards;
    }

    /** A finished sheet with two exceptions, opened from the list. */
    AssaysheetExceptionsListFragment finishedSheet() throws Exception {
        // The hospital line gives this sheet a hospital name on top of its two flagged values.
        upload(new String[] {"hospital=第二医院", "WBC=12", "PLT=80"});
        refreshed(openSheetsTab());
        await(() -> rows().size() == 4 && "需确认异常指标".equals(rows().get(1)));
        Fragment edit = open(1);
        // Three adapter entries are the two exceptions plus the add footer.
        await(() -> ((ListView) edit.getView().findViewById(R.id.lv_exceptionList)).getAdapter().getCount() == 3);
        edit.getView().findViewById(R.id.btnConfirm).performClick();
        await(() -> top() instanceof AssaysheetExceptionsListFragment && top().getView() != null);
        return (AssaysheetExceptionsListFragment) top();
    }

    @Test
    public void exceptionListDetailShareAndFeedback() throws Exception {
        // A registered account comes first, so the sheet and its feedback belong to that user.
        register("13700000001", "secret1");
        AssaysheetExceptionsListFragment list = finishedSheet();
        ListView indicators = list.getView().findViewById(R.id.lv_indicatorList);
        await(() -> indicators.getAdapter() != null && indicators.getAdapter().getCount() > 2);
        TextView count = list.getView().findViewById(R.id.tv_exceptionCount);
        assertEquals("2项异常指标", count.getText().toString());
        // the summary names what the flagged indicators point to
        assertTrue(cards().get(0), cards().get(0).startsWith("您可能有细菌感染，因为白细胞偏高，建议"));

        // an indicator's detail, and its jump menu
        View row = null;
        // The first row that has a reason button is used, since rows without one, such as the
        // summary, cannot open a detail.
        for (int i = 0; row == null && i < indicators.getAdapter().getCount(); i++) {
            View candidate = indicators.getAdapter().getView(i, null, indicators);
            if (candidate.findViewById(R.id.btn_exceptionReason) != null) {
                row = candidate;
            }
        }
        row.findViewById(R.id.btn_exceptionReason).performClick();
        await(() -> top() instanceof AssaysheetExceptionDetailFragment && top().getView() != null);
        View detail = top().getView();
        detail.findViewById(R.id.btn_leftMenu).performClick();
        // The menu lives in a popup window, so it is taken from the application's latest popup
        // rather than from the page.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_menuList);
        assertTrue(menu.getAdapter().getCount() >= 2);
        // Clicks the last item of the menu.
        menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
        // Returns from the detail page to the exception list.
        back();

        // share sends the sheet's page through the system's share sheet
        list.getView().findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, and the intent being shared is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds a link to the sheet's page on the server the app talks to.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server().baseUrl() + "share/sheets?codeid="));

        // the sheet's feedback chat
        list.getView().findViewById(R.id.btn_meesage).performClick();
        // The feedback page is awaited once it is on top and its view exists.
        await(() -> top() instanceof AssaysheetFeedbackFragment && top().getView() != null);
        AssaysheetFeedbackFragment chat = (AssaysheetFeedbackFragment) top();
        EditText input = chat.getView().findViewById(R.id.et_feedbackContent);
        // The greeting must be in the chat before anything is sent.
        await(() -> chatTexts().contains("若对解读有疑问，请告诉我们"));
        input.setText("白细胞高要紧吗");
        // Sending goes through the keyboard's send action on the input field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // once the general feedback is sent too, the sheet's chat still starts with its greeting
        await(() -> "留言成功".equals(ShadowToast.getTextOfLatestToast()) && chatTexts().contains("白细胞高要紧吗"));
        assertEquals("若对解读有疑问，请告诉我们", chatTexts().get(0));
        back();
        // the reply's red dot comes with the next message poll
        MessageManager messageManager = MessageManager.getMessageManager();
        // The poll task is private, so it is read by reflection and run at once instead of waiting
        // for its timer.
        Field task = MessageManager.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        ((java.util.TimerTask) task.get(messageManager)).run();
        // The poll yields one feedback entry for the sheet.
        await(() -> messageManager.getAssaysheetFeedback().size() == 1);
        // The first back leaves the chat and this one leaves the exception list, so open(3) below
        // clicks the finished sheet in the list.
        back();
        open(3);
        await(() -> top().getView() != null);
        // The red dot on the reopened sheet's page marks the unread reply.
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.view_feedbackRedCircle).getVisibility());
        // the reopened chat shows the question and its reply after the greeting
        top().getView().findViewById(R.id.btn_meesage).performClick();
        await(() -> top() instanceof AssaysheetFeedbackFragment && top().getView() != null);
        // Three messages: the greeting, the question and the reply.
        await(() -> chatTexts().size() == 3);
        assertEquals("若对解读有疑问，请告诉我们", chatTexts().get(0));
        assertEquals("白细胞高要紧吗", chatTexts().get(1));
    }

    /** The texts of the open chat's messages. */
    List<String> chatTexts() {
        // rowTexts gathers the tv_content text of each chat row.
        return rowTexts(top().getView().findViewById(R.id.lv_feedbackChat), R.id.tv_content);
    }

    @Test
    public void categoriesSamplingTimePhotosAndDelete() throws Exception {
        AssaysheetExceptionsListFragment list = finishedSheet();
        // the sheet's photo from the list's header
        ListView indicators = list.getView().findViewById(R.id.lv_indicatorList);
        await(() -> indicators.getAdapter() != null && indicators.getAdapter().getCount() > 2);
        // Row 0 is the list's header, which holds the button that shows the photo.
        indicators.getAdapter().getView(0, null, indicators).findViewById(R.id.btn_showAssaySheet).performClick();
        await(() -> top() instanceof SheetImageFragment);
        back();
        // Two backs leave the photo and then the exception list, back to the sheets tab.
        back();
        // The unreadable photo gives a second sheet, so the list has five rows.
        upload(new String[] {"nothing=1"});
        refreshed((SheetListFragment) main.getSupportFragmentManager().getFragments().get(1));
        await(() -> rows().size() == 5);

        // sheets by category, from the home tab's "my paper reports"
        ((View) main.findViewById(R.id.iv_take_photo).getParent()).performClick();
        await(() -> true);
        main.findViewById(R.id.ll_first).performClick();
        await(() -> top() instanceof AllSheetFragment && top().getView() != null);
        GridView categories = top().getView().findViewById(R.id.gv_assaySheetCategory);
        // Two categories: one from the read sheet and one for the unreadable photo.
        await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        View first = categories.getAdapter().getView(0, null, categories);
        assertEquals("血常规", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("未分类", ((TextView) categories.getAdapter().getView(1, null, categories)
                .findViewById(R.id.tv_name)).getText().toString());
        categories.performItemClick(first, 0, 0);
        await(() -> top() instanceof AssayListByCategoryFragment && top().getView() != null);
        ListView byYear = top().getView().findViewById(R.id.lv_assay_list);
        // Two entries in this list; the one at position 1 carries the button that edits the
        // sampling time.
        await(() -> byYear.getAdapter().getCount() == 2);
        byYear.getAdapter().getView(1, null, byYear).findViewById(R.id.btn_editTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.day)).updateDate(2016, 2, 8);
        ((TimePicker) picker.findViewById(R.id.time)).setCurrentHour(9);
        ((TimePicker) picker.findViewById(R.id.time)).setCurrentMinute(30);
        // the edit is followed by a sync of the list
        final List<Object> synced = new ArrayList<>();
        // Registered before the confirm click so a refresh that follows it quickly is not missed.
        AssaySheetController.getInstance().addSheetRefreshListener(synced::add);
        picker.findViewById(R.id.btn_sure).performClick();
        await(() -> !synced.isEmpty());
        // Built in the default time zone, like the picker's time, so both give the same
        // millisecond value to compare.
        java.util.Calendar sampled = new java.util.GregorianCalendar(2016, 2, 8, 9, 30);
        await(() -> {
            // selectAssaySheets().get(0) is the newest sheet, checked against the database rather
            // than the screen.
            AssaySheet sheet = new AssaysheetProvider(DatabaseManager.getSqliteDatabase()).selectAssaySheets().get(0);
            return sheet.getSamplingTime() == sampled.getTimeInMillis();
        });
        back();

        // uncategorised photos open in the big picture
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        await(() -> top() instanceof NotCategoryAssaySheetFragment && top().getView() != null);
        GridView photos = top().getView().findViewById(R.id.gv_assaySheet);
        await(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_assaySheet).performClick();
        // Tapping a photo starts the big-picture activity, checked through the activity's next
        // started intent.
        assertEquals(SeeBigPictureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        back();
        // Two backs leave the photo grid and the category page.
        back();

        // delete by a long press, confirmed, here and on the server
        ((View) main.findViewById(R.id.iv_report).getParent()).performClick();
        await(() -> true);
        // The list is awaited with its five rows, and then the sync is waited out, so the long
        // press hits a settled list.
        await(() -> rows().size() == 5);
        synced();
        // Row 3 is a sheet row; a long press on it opens the delete confirmation.
        list().getAdapter().getView(3, null, list()).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await(() -> rows().size() == 4);
        assertTrue(list().isShown());
        // Two photos were uploaded, and once the delete reaches the server one upload remains.
        await(() -> server().uploads().size() == 1);
    }

    @Test
    public void indicatorSearchScreensWorkWhenOpened() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search page is pushed directly on a plain activity, without going through the sheets
        // tab.
        main.getController().pushFragment(new SearchIndicatorFragment());
        await(() -> top() instanceof SearchIndicatorFragment && top().getView() != null);
        View search = top().getView();
        ViewGroup hot = search.findViewById(R.id.mtv_hotsearch);
        // The hot list is filled with eight entries.
        await(() -> hot.getChildCount() == 8);

        EditText input = search.findViewById(R.id.et_search);
        input.setText("wbc");
        ListView tips = search.findViewById(R.id.lv_autoTipList);
        // One suggestion appears for "wbc" before the search is sent.
        await(() -> tips.getAdapter().getCount() == 1);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> top() instanceof SearchIndicatorDetailFragment && top().getView() != null);
        ListView results = top().getView().findViewById(R.id.lv_indicatorList);
        View row = results.getAdapter().getView(0, null, results);
        // Clicking the row opens its detail text, which loads in after the click.
        row.performClick();
        TextView detail = row.findViewById(R.id.tv_content);
        // The detail shows the reference range from the indicator's data.
        await(() -> detail.getText().toString().contains("参考范围：3.5～9.5"));
        back();

        // the search is in the history (newest first), the most searched leads the hot list
        SearchIndicatorFragment second = new SearchIndicatorFragment();
        main.getController().pushFragment(second);
        // The second page counts as ready once it is on top, has a view and its hot list is
        // filled.
        await(() -> top() == second && second.getView() != null
                && ((ViewGroup) second.getView().findViewById(R.id.mtv_hotsearch)).getChildCount() == 8);
        View again = second.getView();
        // After the search, the searched indicator leads the hot list.
        assertEquals("白细胞", ((TextView) ((ViewGroup) again.findViewById(R.id.mtv_hotsearch)).getChildAt(0)).getText().toString());
        ListView history = again.findViewById(R.id.lv_historySearch);
        await(() -> history.getAdapter().getCount() == 1);
        again.findViewById(R.id.tv_clear_history).performClick();
        // Clearing empties the list at once, with no wait.
        assertEquals(0, history.getAdapter().getCount());
        // The history is also gone from the database, read newest first with a limit of 10.
        assertTrue(new com.zennetix.database.IndicatorSearchProvider(DatabaseManager.getSqliteDatabase())
                .selectSearchHistory(com.zennetix.database.SortType.DESC, 10).isEmpty());
    }

    @Test
    public void demoSheetWhenEmptyAndNoExceptionPage() throws Exception {
        openSheetsTab();
        // With no sheets, the tab shows its empty layout, which holds the demo sheet.
        await(() -> main.findViewById(R.id.layout_noReport).isShown());
        main.findViewById(R.id.layout_demoAssaySheet).performClick();
        await(() -> top() instanceof AssaysheetExceptionsListFragment && top().getView() != null);
        ListView demo = top().getView().findViewById(R.id.lv_indicatorList);
        await(() -> demo.getAdapter() != null && demo.getAdapter().getCount() > 2);
        // The demo sheet shows two exceptions.
        assertEquals("2项异常指标", ((TextView) top().getView().findViewById(R.id.tv_exceptionCount)).getText().toString());
        back();

        // a sheet whose indicators are all normal: confirmed with none, it opens the no-exception page
        upload(new String[] {"WBC=5", "PLT=200"});
        refreshed((SheetListFragment) main.getSupportFragmentManager().getFragments().get(1));
        await(() -> rows().size() == 4 && "需确认异常指标".equals(rows().get(1)));
        Fragment edit = open(1);
        // With every value normal there are no exceptions to confirm, so the page shows its
        // no-exception layout.
        await(() -> edit.getView().findViewById(R.id.layout_noException).isShown());
        edit.getView().findViewById(R.id.btnConfirm).performClick();
        await(() -> top() instanceof AssaysheetExceptionsListFragment);
        back();
        await(() -> "无未完成化验单".equals(rows().get(1)));
        // Row 3 is the confirmed sheet, which now opens the no-exception page.
        assertTrue(open(3) instanceof NoExceptionFragment);
    }

    @Test
    public void guestSheetsAreClearedAtLogout() throws Exception {
        register("13700000002", "secret1");
        upload(new String[] {"WBC=12"});
        // Logging out clears the user's sheets from the local database.
        AccountController.getInstance().logout();
        await(() -> new AssaysheetProvider(DatabaseManager.getSqliteDatabase()).selectAssaySheets().isEmpty());
        // the user's sheet is back after the next login
        Result<User> login = new Result<>();
        AccountController.getInstance().login("13700000002", "secret1", login);
        // Result collects the login callback, and await blocks until it answers.
        assertTrue(login.await().ok);
        // The sheet comes back into the local database from the server after login.
        await(() -> new AssaysheetProvider(DatabaseManager.getSqliteDatabase()).selectAssaySheets().size() == 1);
    }

    @Test
    public void confirmAndDeleteFailuresKeepTheSheet() throws Exception {
        upload(new String[] {"WBC=12"});
        refreshed(openSheetsTab());
        await(() -> rows().size() == 4 && "需确认异常指标".equals(rows().get(1)));
        Fragment edit = open(1);
        // Points the API domain at a local address where the connection fails, so the confirm
        // below ends in the network-error toast.
        com.zennetix.controller.API.DOMAIN = "http://127.0.0.1:9/";
        edit.getView().findViewById(R.id.btnConfirm).performClick();
        await(() -> "网络错误,确认失败!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The failed confirm leaves the edit page on top.
        assertTrue(top() instanceof SheetEditFragmentOn);
        back();
        synced();
        // After the sync settles, a long press on row 1 asks to delete the sheet, and the request
        // fails on the same bad domain.
        list().getAdapter().getView(1, null, list()).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("网络"));
        // The sheet is still listed after the failed delete, so the row count stays at four.
        assertEquals(4, rows().size());
    }
}
