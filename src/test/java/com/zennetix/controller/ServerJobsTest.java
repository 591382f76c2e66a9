/*
 * Checks the smaller server jobs through their controllers: feedback chat, paged articles, icons
 * and status messages, the message poll and the push client id. chatsShownBy attaches a listener
 * that records every chat list FeedbackManager shows, so a test can wait for the n-th list. The
 * poll test reads MessageManager's private timerTask by reflection and runs it directly instead of
 * waiting for the timer. Each test waits on the server's or controller's state rather than on
 * fixed delays.
 */
package com.zennetix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.igexin.sdk.PushManager;
import com.zennetix.MainApplication;
import com.zennetix.model.FeedbackChat;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.testing.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

/** Feedback, find, configuration, message and push jobs through their controllers. */
public class ServerJobsTest extends AppTest {

    /** Each chat list the manager shows, in order. */
    private static List<List<FeedbackChat>> chatsShownBy(FeedbackManager manager) {
        final List<List<FeedbackChat>> chats = new ArrayList<>();
        manager.setFeedbackHandleListener(new FeedbackManager.FeedbackHandleListener() {
            @Override
            public void onLoadFaild(int errorCode) {
            }

            @Override
            public void onSendFaild(int errorCode) {
            }

            @Override
            public void onRefreshChat(List<FeedbackChat> array) {
                // A copy, so each entry keeps the list as it was when shown.
                chats.add(new ArrayList<>(array));
            }
        });
        return chats;
    }

    @Test
    public void feedbackIsSentThenListedOldestFirstWithTheReply() {
        FeedbackManager manager = new FeedbackManager();
        final List<List<FeedbackChat>> chats = chatsShownBy(manager);
        manager.sendFeedback("拍照按钮在哪里");
        await(() -> chats.size() == 1);
        manager.loadFeedback();
        await(() -> chats.size() == 2);
        List<FeedbackChat> list = chats.get(1);
        // Three entries, oldest first: an answer, the question just sent, and a reply that quotes
        // it.
        assertEquals(3, list.size());
        assertEquals(FeedbackChat.ViewType.Answer, list.get(0).viewType);
        assertEquals("拍照按钮在哪里", list.get(1).content);
        assertEquals(FeedbackChat.ViewType.Question, list.get(1).viewType);
        assertTrue(list.get(2).re_content.contains("拍照按钮在哪里"));
    }

    private List<FindArticleListInfo> page(String cateid, String aid) {
        Result<List<FindArticleListInfo>> page = new Result<>();
        // Pages of up to 10 in category "up"; aid "0" asks for the first page, any other aid for
        // the page after that article.
        FindHealthManager.getInstance().getArticleList("up", cateid, "10", aid, page);
        assertTrue(page.await().ok);
        return page.value;
    }

    @Test
    public void articlesArePagedByTheLastAidWithoutRepeats() {
        List<FindArticleListInfo> first = page("5", "0");
        assertEquals(10, first.size());
        List<FindArticleListInfo> second = page("5", first.get(9).aid);
        // The second page is partial, so the category holds between 11 and 19 articles.
        assertTrue(second.size() > 0 && second.size() < 10);
        Set<String> seen = new HashSet<>();
        for (FindArticleListInfo a : first) {
            seen.add(a.aid);
        }
        for (FindArticleListInfo a : second) {
            // HashSet.add returns false on a repeat, so any aid shown on both pages fails here.
            assertTrue(seen.add(a.aid));
        }
        assertTrue(page("5", second.get(second.size() - 1).aid).isEmpty());
    }

    @Test
    public void iconsAndStatusMessagesAreLoaded() {
        ConfigureManager config = ConfigureManager.getInstance();
        config.getIcons();
        config.getSheetStatusMsg();
        // Both loads run in the background; the wait ends once there are 3 icons and 1 status
        // message, the message kept under key 2.
        await(() -> config.getIconsArray().size() == 3 && config.getMsgsArray().size() == 1);
        assertTrue(config.getIconsArray().get(1).endsWith(".jpg"));
        assertNotNull(config.getMsgsArray().get(2));
    }

    @Test
    public void messagePollCountsOnlyWhatIsNew() throws Exception {
        // a logged-in user, who can read the replies
        register("13800000009", "secret1");
        FeedbackManager feedback = new FeedbackManager();
        final List<List<FeedbackChat>> chats = chatsShownBy(feedback);
        feedback.sendFeedback("你好");
        await(() -> chats.size() == 1);
        final List<Integer> counts = new ArrayList<>();
        MessageManager messages = MessageManager.getMessageManager();
        messages.addFeedbackMessageChangedListener(new MessageManager.FeedbackMessageChangedListener() {
            @Override
            public void feedbackMessageCountChanged(int count) {
                counts.add(count);
            }

            @Override
            public void readFeedback() {
            }
        });
        messages.init();
        // The private timerTask is read through reflection, after init has set it.
        Field task = MessageManager.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        runPoll(task, messages);
        await(() -> counts.size() == 1);
        // The unread reply to "你好" counts as one.
        assertEquals(Integer.valueOf(1), counts.get(0));
        // reading the chat clears the count
        feedback.loadFeedback();
        await(() -> chats.size() == 2);
        runPoll(task, messages);
        await(() -> counts.size() == 2);
        // After loadFeedback reads the chat, the next poll reports 0.
        assertEquals(Integer.valueOf(0), counts.get(1));
    }

    /** The 30 s timer's round, run now. */
    private static void runPoll(Field task, MessageManager messages) throws IllegalAccessException {
        ((TimerTask) task.get(messages)).run();
    }

    @Test
    public void pushClientIdReachesTheServer() {
        // The push SDK is initialised before initPush, and the test waits until the server holds
        // this client id for the device.
        PushManager.getInstance().initialize(MainApplication.getApplicaitonContext());
        PushController.getInstance().initPush();
        String cid = PushManager.getInstance().getClientid(MainApplication.getApplicaitonContext());
        await(() -> cid.equals(server().pushClientId(MainApplication.getDeviceId_2())));
    }
}
