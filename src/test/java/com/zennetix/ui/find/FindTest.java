/*
 * Robolectric tests that drive MainActivity's find tab against the server that AppTest provides.
 * They check the tab titles, paging of the hot list and the channel lists with no repeated aid,
 * opening and sharing articles and evaluations, and the channel editor popup, whose edits must
 * reach the server and still be there in a freshly built activity. openFindTab must run first in
 * every test, because it sets the main and find fields that pager, tabs and pageList read. aids
 * turns any list adapter into the aids of its article rows, so tests can compare counts and
 * repeats.
 */
package com.zennetix.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zennetix.R;
import com.zennetix.framework.widget.PullToRefreshListView;
import com.zennetix.framework.widget.pulltorefresh.library.PullToRefreshBase;
import com.zennetix.model.find.ArticleCategory;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.testing.AppTest;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.MainActivity;
import com.zennetix.ui.adapter.HealthEvaluationImgsAdapter;
import com.zennetix.ui.adapter.HealthNewsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Find tab jobs, against the stand-in server. */
public class FindTest extends AppTest {

    /**
     * Set by openFindTab and read by every helper. Calling openFindTab again replaces both with a
     * new activity and fragment, which the restart check at the end of the channel test depends
     * on.
     */
    MainActivity main;
    FindNewFragment2 find;

    void openFindTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_find).getParent()).performClick();
        await(() -> true);
        // The find fragment is taken as the second fragment the manager holds. If the tabs add
        // fragments in another order, this cast fails.
        find = (FindNewFragment2) main.getSupportFragmentManager().getFragments().get(1);
    }

    ViewPager pager() {
        return main.findViewById(R.id.mViewPager);
    }

    List<String> tabs() {
        List<String> titles = new ArrayList<>();
        // Titles are read again from the pager's adapter on every call, so each call reflects
        // edits made since the last one.
        for (int i = 0; i < pager().getAdapter().getCount(); i++) {
            titles.add(pager().getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** The list on the find tab's page at index. */
    PullToRefreshListView pageList(int index) {
        try {
            // Reaches FindNewFragment2's private field by its name. Renaming that field makes
            // every pageList call throw the IllegalStateException below, which wraps the
            // reflective error.
            java.lang.reflect.Field pages = FindNewFragment2.class.getDeclaredField("pageViewList");
            pages.setAccessible(true);
            // The index is the page's position in the pager, the same number passed to
            // setCurrentItem.
            return (PullToRefreshListView) ((List<?>) pages.get(find)).get(index);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> aids(ListAdapter adapter) {
        List<String> aids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows that are not FindArticleListInfo are skipped. That is why adapter counts below
            // run one above the article counts, such as eleven rows for a page of ten.
            if (item instanceof FindArticleListInfo) {
                aids.add(((FindArticleListInfo) item).aid);
            }
        }
        return aids;
    }

    @Test
    public void recommendAndChannelPagesArePagedWithoutRepeats() throws Exception {
        openFindTab();
        assertEquals("[推荐, 评测, 生活, 健身, 美容, 女性]", tabs().toString());
        ListView evaluations = main.findViewById(R.id.lv_hotspot_evaluate);
        ListView hot = main.findViewById(R.id.lv_hotspot_news);
        // Both lists fill asynchronously. The wait ends when the server's data has produced three
        // evaluations and five hot items.
        await(() -> evaluations.getAdapter() != null && evaluations.getAdapter().getCount() == 3
                && hot.getAdapter() != null && hot.getAdapter().getCount() == 5);
        assertTrue(evaluations.getAdapter() instanceof HealthEvaluationImgsAdapter);
        // pulling up past the last hot item asks for more and repeats none
        find.onPullUpToRefresh(null);
        await(() -> true);
        // Only distinct aids are counted, so the pull may add rows but must bring no aid beyond
        // the five already shown.
        assertEquals(5, new HashSet<>(aids(hot.getAdapter())).size());

        // a channel's page loads when first shown, ten at a time
        pager().setCurrentItem(2);
        // Page 2 is 生活 in the tab order asserted above. It has no rows until it is first shown,
        // then it fills to eleven adapter rows.
        await(() -> pageList(2).getRefreshableView().getAdapter().getCount() == 11);
        PullToRefreshListView life = pageList(2);
        assertTrue(((android.widget.HeaderViewListAdapter) life.getRefreshableView().getAdapter()).getWrappedAdapter() instanceof HealthNewsAdapter);
        find.onPullUpToRefresh(life);
        // The second pull grows the adapter from 11 to 14 rows. Thirteen distinct aids then means
        // ten from the first page plus three new ones, none of which repeats the first page.
        await(() -> life.getRefreshableView().getAdapter().getCount() == 14);
        Set<String> seen = new HashSet<>(aids(life.getRefreshableView().getAdapter()));
        assertEquals(13, seen.size());
        // the evaluation channel lists evaluations
        pager().setCurrentItem(1);
        // Page 1 is the 评测 channel. Four rows means three evaluations plus the one extra row.
        await(() -> pageList(1).getRefreshableView().getAdapter().getCount() == 4);
        assertTrue(((android.widget.HeaderViewListAdapter) pageList(1).getRefreshableView().getAdapter())
                .getWrappedAdapter() instanceof HealthEvaluationImgsAdapter);

        // a category's own news and evaluation lists load when opened, five at a time
        HealthNewsListFragment news = new HealthNewsListFragment();
        HealthEvaluationImgsFragment reviews = new HealthEvaluationImgsFragment();
        // Both list fragments get an ArticleCategory under the "entity" argument: cateid 5 named
        // 生活 for the news list, and cateid 3 named 评测 for the evaluations. They are pushed through
        // the activity's controller rather than the pager.
        for (BaseFragment list : new BaseFragment[] {news, reviews}) {
            ArticleCategory category = new ArticleCategory();
            category.cateid = list == news ? "5" : "3";
            category.name = list == news ? "生活" : "评测";
            Bundle args = new Bundle();
            args.putSerializable("entity", category);
            list.setArguments(args);
            main.getController().pushFragment(list);
        }
        // The wait passes only once both fragments have views and their lists hold three
        // evaluation aids and five news aids.
        await(() -> reviews.getView() != null && aids(((PullToRefreshListView) reviews.getView()
                .findViewById(R.id.lv_evaluation)).getRefreshableView().getAdapter()).size() == 3
                && aids(((PullToRefreshListView) news.getView().findViewById(R.id.lv_news))
                .getRefreshableView().getAdapter()).size() == 5);
    }

    @Test
    public void articlesAndEvaluationsOpenAndShare() throws Exception {
        openFindTab();
        ListView hot = main.findViewById(R.id.lv_hotspot_news);
        await(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 5);
        // Taps the first hot row. The click is performed with a null view.
        hot.performItemClick(null, 0, 0);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(server().baseUrl() + "apiv1_article/detail?aid=21", article.getStringExtra("url"));
        FindWebViewActivity page = Robolectric.buildActivity(FindWebViewActivity.class, article).setup().get();
        WebView web = page.findViewById(R.id.wv_find);
        assertEquals(server().baseUrl() + "apiv1_article/detail?aid=21", shadowOf(web).getLastLoadedUrl());
        // share from the action bar
        page.findViewById(R.id.actionbar_right_two).performClick();
        // The started intent carries the actual share intent in EXTRA_INTENT, as a chooser does,
        // so the text is read from that inner intent.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("aid=21&c=1"));
        // and from the page's own share link, which is not loaded
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://cpshare/?title=%E6%84%9F%E5%86%92&summary=%E8%A1%80%E5%B8%B8%E8%A7%84&pics=x"));
        share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("血常规"));

        // an evaluation opens its review page
        ListView evaluations = main.findViewById(R.id.lv_hotspot_evaluate);
        await(() -> evaluations.getAdapter() != null && evaluations.getAdapter().getCount() > 0);
        evaluations.performItemClick(null, 0, 0);
        Intent review = shadowOf(main).getNextStartedActivity();
        // The URL doubles as the failure message, so a mismatch shows what was actually sent.
        assertTrue(review.getStringExtra("url"), review.getStringExtra("url").startsWith(server().baseUrl() + "apiv1_review?aid="));
        assertEquals("HealthEvaluationImgsFragment", review.getStringExtra("whereFrom"));
    }

    /** The channel editor's popup, opened from the "+" button. */
    PopupWindow openEditor() {
        main.findViewById(R.id.btn_tabMore).performClick();
        await(() -> true);
        // The popup is taken from the application shadow as the latest one shown, so each call
        // returns the editor just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void channelsAreEditedSavedSentAndKept() throws Exception {
        openFindTab();
        PopupWindow editor = openEditor();
        View content = editor.getContentView();
        GridView mine = content.findViewById(R.id.gv_mySelect);
        GridView all = content.findViewById(R.id.gv_allChanel);
        assertEquals("[推荐, 评测, 生活, 健身, 美容, 女性]", rowTexts(mine, R.id.tv_name).toString());
        assertEquals("[母婴, 男性, 疾病, 老年]", rowTexts(all, R.id.tv_name).toString());

        // btn_modify is clicked once before the edits and once after. The edits below only take
        // effect on the second click.
        content.findViewById(R.id.btn_modify).performClick();
        // tap: 母婴 in, 健身 out
        all.performItemClick(null, 0, 0);
        // Position 3 of the selected grid is 健身.
        mine.performItemClick(null, 3, 3);
        // drag: 老年 dropped outside the selected grid comes in
        View cell = all.getAdapter().getView(2, null, all);
        all.getOnItemLongClickListener().onItemLongClick(all, cell, 2, 2);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (-500, -500) ends the drag outside the selected grid.
        all.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -500, -500, 0));
        assertEquals("[推荐, 评测, 生活, 美容, 女性, 母婴, 老年]", rowTexts(mine, R.id.tv_name).toString());
        content.findViewById(R.id.btn_modify).performClick();
        await(() -> tabs().size() == 7);
        assertEquals("[推荐, 评测, 生活, 美容, 女性, 母婴, 老年]", tabs().toString());
        // The server's record for this device id must equal this exact list, so the save is
        // checked end to end.
        await(() -> "0,3,5,7,8,9,12".equals(server().selectedChannels(com.zennetix.MainApplication.getDeviceId_2())));

        // a second edit: 老年 out
        editor = openEditor();
        editor.getContentView().findViewById(R.id.btn_modify).performClick();
        ((GridView) editor.getContentView().findViewById(R.id.gv_mySelect)).performItemClick(null, 6, 6);
        editor.getContentView().findViewById(R.id.btn_modify).performClick();
        await(() -> tabs().size() == 6);

        // a cancelled edit changes nothing: 女性 out, then cancel
        editor = openEditor();
        editor.getContentView().findViewById(R.id.btn_modify).performClick();
        ((GridView) editor.getContentView().findViewById(R.id.gv_mySelect)).performItemClick(null, 4, 4);
        editor.getContentView().findViewById(R.id.btn_cancel).performClick();
        await(() -> true);
        assertEquals("[推荐, 评测, 生活, 美容, 女性, 母婴]", tabs().toString());

        // jump to a channel from the editor: its page loads once
        editor = openEditor();
        ((GridView) editor.getContentView().findViewById(R.id.gv_mySelect)).performItemClick(null, 2, 2);
        await(() -> pager().getCurrentItem() == 2);
        await(() -> aids(pageList(2).getRefreshableView().getAdapter()).size() >= 10);
        // Twenty rounds of a 10 ms sleep followed by a wait leave time for a second, unwanted load
        // to arrive before the rows are counted.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            await(() -> true);
        }
        List<String> shown = aids(pageList(2).getRefreshableView().getAdapter());
        // Exactly ten rows, all distinct, shows the page loaded once. The list is the failure
        // message.
        assertEquals(shown.toString(), 10, new HashSet<>(shown).size());
        assertEquals(10, shown.size());

        // kept after a restart
        openFindTab();
        assertEquals("[推荐, 评测, 生活, 美容, 女性, 母婴]", tabs().toString());
    }
}
