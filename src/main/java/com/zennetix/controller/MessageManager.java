/*
 * Polls the server every 30 seconds on a Timer thread for message counts and keeps the results for
 * the UI: the result-feedback count, and a map of per-sheet feedback entries merged from each
 * poll. Each usable poll posts to the main looper, which updates the feedback count and notifies
 * the registered feedback listeners and the single assay-sheet listener. init starts polling and
 * dispose stops it. readFeedback and readAssaysheetFeedback clear what the user has seen.
 */
package com.zennetix.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zennetix.MainApplication;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.response.MessageResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageManager {

    /**
     * Used as both the first delay and the period, in milliseconds: 30 * 1000 = 30000, so the
     * first poll runs 30 s after init.
     */
    public static final long REFRESH_DELAY = 30 * 1000;

    private static MessageManager messageManager;
    private HttpClient httpClient = HttpClient.getInstance();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Written on the main thread after each poll and reset to 0 by readFeedback.
     */
    private int feedbackCount = 0;

    /**
     * ArrayList allows duplicates, so a listener added twice is notified twice; each remove call
     * takes out one occurrence.
     */
    private List<FeedbackMessageChangedListener> feedbackMessageChangedListenerList = new ArrayList<FeedbackMessageChangedListener>();
    /**
     * Maps each sheet id to a value, merged from every poll on the timer thread. Entries are
     * removed only by readAssaysheetFeedback. getAssaysheetFeedback returns this same map object.
     */
    private SparseArray<Integer> assaysheetFeedback = new SparseArray<>();
    /**
     * Holds a single listener: a new one replaces the old, and null switches these notifications
     * off.
     */
    private AssaySheetFeedbackListener assaySheetFeedbackListener;

    public static MessageManager getMessageManager() {
        if (messageManager == null) {
            messageManager = new MessageManager();
        }

        return messageManager;
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public void readFeedback() {
        // The count is cleared before listeners are told, so a listener that calls
        // getFeedbackCount sees 0.
        feedbackCount = 0;
        for (FeedbackMessageChangedListener feedbackMessageChangedListener : feedbackMessageChangedListenerList) {
            feedbackMessageChangedListener.readFeedback();
        }
    }

    public SparseArray<Integer> getAssaysheetFeedback() {
        return assaysheetFeedback;
    }

    public void readAssaysheetFeedback(int sid) {
        assaysheetFeedback.remove(sid);
    }

    /**
     * Only the first call creates and schedules the timer. Dispose clears the field, so a later
     * init restarts polling.
     */
    public void init() {
        if (timer == null) {
            timer = new Timer();
            // Runs on the Timer's background thread, so the blocking syncPost below stays off the
            // main thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    String atk;
                    AccountController accountController = AccountController.getInstance();
                    // A logged-out user is polled with an empty atk and the device id.
                    if (AccountController.hasLogin()) {
                        atk = accountController.getLoginUser().token;
                    } else {
                        atk = "";
                    }
                    String did = MainApplication.getDeviceId_2();

                    RequestParams params = new RequestParams();
                    params.add("atk", atk);
                    params.add("did", did);
                    String responseText = httpClient.syncPost(API.message(), params);
                    // A null response skips the whole update, and the values from the previous
                    // poll remain.
                    if (responseText != null) {
                        final MessageResponse response = new MessageResponse(responseText);
                        // Sum of four counts, e.g. 1 + 0 + 2 + 0 = 3, passed to the assay-sheet
                        // listener as one number.
                        final int noticeCount = response.getBSheetCount() + response.getDimAssaysheetCount()
                                + response.getNormalAssaysheetCount() + response.getNoAssaysheetCount();
                        SparseArray<Integer> tmp = response.getAssaysheetFeedbackList();
                        // The main-thread update is posted only when the feedback list is
                        // non-null. A response without it leaves feedbackCount and all listeners
                        // untouched.
                        if (tmp != null) {
                            if (tmp.size() > 0) {
                                for (int i = 0; i < tmp.size(); i++) {
                                    // put overwrites an existing sheet id, so the newest value
                                    // wins.
                                    assaysheetFeedback.put(tmp.keyAt(i), tmp.get(tmp.keyAt(i)));
                                }
                            }
                            // The feedbackCount write and all listener calls happen on the main
                            // thread.
                            Handler uiHandler = new Handler(Looper.getMainLooper());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    feedbackCount = response.getFeedbackCount();
                                    for (FeedbackMessageChangedListener feedbackMessageChangedListener : feedbackMessageChangedListenerList) {
                                        feedbackMessageChangedListener.feedbackMessageCountChanged(response.getFeedbackCount());
                                    }

                                    if (assaySheetFeedbackListener != null) {
                                        assaySheetFeedbackListener.assaysheetMessageCountChanged(noticeCount);
                                        // Receives this poll's list, not the merged map.
                                        assaySheetFeedbackListener.onAssaysheetStatusChanged(response.getAssaysheetFeedbackList());
                                    }
                                }
                            });
                        }
                    }
                }
            };
            // Timer.schedule with a period is fixed-delay, so each run is timed from when the
            // previous one actually ran.
            timer.schedule(timerTask, REFRESH_DELAY, REFRESH_DELAY);
        }
    }

    /**
     * Timer.cancel stops later runs but does not interrupt a poll already running, which may still
     * post one update.
     */
    public void dispose() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void addFeedbackMessageChangedListener(FeedbackMessageChangedListener feedbackMessageChangedListener) {
        if (feedbackMessageChangedListener != null) {
            feedbackMessageChangedListenerList.add(feedbackMessageChangedListener);
        }
    }

    public void removeFeedbackMessageChangedListener(FeedbackMessageChangedListener feedbackMessageChangedListener) {
        if (feedbackMessageChangedListener != null) {
            feedbackMessageChangedListenerList.remove(feedbackMessageChangedListener);
        }
    }

    public void setAssaySheetFeedbackListener(AssaySheetFeedbackListener assaySheetFeedbackListener1) {
        assaySheetFeedbackListener = assaySheetFeedbackListener1;
    }

    public interface FeedbackMessageChangedListener {

        /**
         * 结果反馈数量改变时调用
         *
         * @param feedbackCount 结果反馈数量
         */
        void feedbackMessageCountChanged(int feedbackCount);

        /**
         * Called by readFeedback after the count has been reset to 0.
         */
        void readFeedback();
    }

    public interface AssaySheetFeedbackListener {

        /**
         * 化验单消息数量改变时调用
         *
         * @param WaitAssaysheetCount 化验单消息数量
         */
        void assaysheetMessageCountChanged(int WaitAssaysheetCount);

        void onAssaysheetStatusChanged(SparseArray<Integer> assaysheetFeedback);
    }
}
