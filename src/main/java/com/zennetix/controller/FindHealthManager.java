/*
 * Manages the discovery section's channel list and home categories. It fetches categories,
 * pictures, article lists and hot items from the server through the shared HttpClient, and
 * forwards each result to a Task supplied by the caller. It also stores the user's channel
 * selection and the home categories as serialized lists in app-private files. readFindTitles reads
 * the channel file and, when that fails, builds and stores a default list. Every channel save
 * through saveFindTitles first posts the sorted ids of the selected channels to the server, then
 * rewrites the file.
 */
package com.zennetix.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zennetix.MainApplication;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.HomeCategoryInfo;
import com.zennetix.model.find.ArticleCategory;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.model.find.FindChannelItem;
import com.zennetix.model.find.FindHealthPicturesInfo;
import com.zennetix.model.response.ArticleCategoryResponse;
import com.zennetix.model.response.FindArticleListResponse;
import com.zennetix.model.response.FindHealthPicturesResponse;
import com.zennetix.model.response.HomeCategoryResponse;
import com.zennetix.utils.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//发现频道管理
public class FindHealthManager {

    /**
     * Shared client taken from HttpClient.getInstance in the constructor; every request below goes
     * through it asynchronously.
     */
    private HttpClient httpClient;
    /**
     * App-private file holding the serialized channel list; saveFindTitles deletes and rewrites
     * it, and readFindTitles reads it back.
     */
    private final static String FIND_TITLES_NAME = "findtitles.dat";
    /**
     * App-private file holding the serialized home categories, used only by saveHomeCategorys and
     * readHomeCategorys.
     */
    private final static String Home_Category_NAME = "homecategorys.dat";

    /**
     * Single instance, created on the first getInstance call.
     */
    private static FindHealthManager findHealthManager;

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static FindHealthManager getInstance() {
        if (findHealthManager == null) {
            findHealthManager = new FindHealthManager();
        }
        return findHealthManager;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private FindHealthManager() {
        httpClient = HttpClient.getInstance();
    }

    /**
     * 初始化显示的频道
     */
    private ArrayList<FindChannelItem> initFindTitles() {
        // Builds ten default channels in display order with positions 0 to 9. The first six are
        // selected and the last four are not. The first two have enabled false and the rest have
        // true.
        ArrayList<FindChannelItem> findChannelItems;
        findChannelItems = new ArrayList<>();
        FindChannelItem item1 = new FindChannelItem();
        item1.name = "推荐";
        item1.position = 0;
        item1.cateid = "0";
        item1.selected = true;
        item1.enabled = false;

        FindChannelItem item2 = new FindChannelItem();
        item2.name = "评测";
        item2.cateid = "3";
        item2.position = 1;
        item2.selected = true;
        item2.enabled = false;

        FindChannelItem item4 = new FindChannelItem();
        item4.name = "生活";
        item4.cateid = "5";
        item4.position = 2;
        item4.selected = true;
        item4.enabled = true;

        FindChannelItem item5 = new FindChannelItem();
        item5.name = "健身";
        item5.cateid = "6";
        item5.position = 3;
        item5.selected = true;
        item5.enabled = true;

        FindChannelItem item6 = new FindChannelItem();
        item6.name = "美容";
        item6.cateid = "7";
        item6.position = 4;
        item6.selected = true;
        item6.enabled = true;

        FindChannelItem item7 = new FindChannelItem();
        item7.name = "女性";
        item7.cateid = "8";
        item7.position = 5;
        item7.selected = true;
        item7.enabled = true;

        FindChannelItem item8 = new FindChannelItem();
        item8.name = "母婴";
        item8.cateid = "9";
        item8.position = 6;
        item8.selected = false;
        item8.enabled = true;

        FindChannelItem item9 = new FindChannelItem();
        item9.name = "男性";
        item9.cateid = "10";
        item9.position = 7;
        item9.selected = false;
        item9.enabled = true;

        FindChannelItem item10 = new FindChannelItem();
        item10.name = "疾病";
        item10.cateid = "11";
        item10.position = 8;
        item10.selected = false;
        item10.enabled = true;

        FindChannelItem item11 = new FindChannelItem();
        item11.name = "老年";
        item11.cateid = "12";
        item11.position = 9;
        item11.selected = false;
        item11.enabled = true;

        // Items are added in position order, so each item's index in the list equals its position.
        findChannelItems.add(item1);
        findChannelItems.add(item2);
        findChannelItems.add(item4);
        findChannelItems.add(item5);
        findChannelItems.add(item6);
        findChannelItems.add(item7);
        findChannelItems.add(item8);
        findChannelItems.add(item9);
        findChannelItems.add(item10);
        findChannelItems.add(item11);

        // Saving the defaults writes the file and posts the selected ids, here catelist
        // "0,3,5,6,7,8". The next readFindTitles then finds the file and does not rebuild.
        saveFindTitles(findChannelItems);

        return findChannelItems;
    }

    /**
     * 保存显示的频道名单
     */
    public void saveFindTitles(final ArrayList<FindChannelItem> saveTitles) {
        // A null list is rejected before the server post or any file change takes place.
        if (saveTitles == null) {
            throw new NullPointerException("saveTitles 对象不能为空啊!");
        }
        // The server post goes out first and its result is ignored, so the local file is rewritten
        // even if that post later fails.
        saveChanelsToServer(saveTitles);

        ObjectOutputStream oos = null;
        FileOutputStream os = null;
        try {
            // The old file is deleted before the new one is opened. If writing then fails, no
            // channel file remains and the next readFindTitles falls back to the defaults.
            MainApplication.getApplicaitonContext().deleteFile(FIND_TITLES_NAME);
            os = MainApplication.getApplicaitonContext().openFileOutput(FIND_TITLES_NAME,
                    Context.MODE_PRIVATE);
            if (os != null && saveTitles != null) {
                // Uses Java serialization of the whole ArrayList. Every element must be
                // Serializable; otherwise writeObject throws NotSerializableException, which is an
                // IOException and is caught below.
                oos = new ObjectOutputStream(os);
                oos.writeObject(saveTitles);
                // Closing here and nulling the references leaves the finally block only the
                // streams that an exception left open.
                if (oos != null) {
                    oos.close();
                    oos = null;
                }
                if (os != null) {
                    os.close();
                    os = null;
                }
            }
        } catch (IOException e) {
            // Write failures are only logged; the caller gets no signal that the save failed.
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(oos);
            FileUtils.closeQuietly(os);
        }
    }

    /**
     * 读取显示的频道名单
     */
    public ArrayList<FindChannelItem> readFindTitles() {
        ObjectInputStream ois = null;
        FileInputStream is = null;
        ArrayList<FindChannelItem> findTitles = null;
        // If the file is missing, openFileInput throws FileNotFoundException. The catch below
        // absorbs it and findTitles stays null.
        try {
            is = MainApplication.getApplicaitonContext().openFileInput(FIND_TITLES_NAME);
            if (is != null) {
                ois = new ObjectInputStream(is);
                if (ois != null) {
                    // The unchecked cast relies on the file having been written by saveFindTitles.
                    // A stored object of another type raises ClassCastException, which is also
                    // caught and leads to the defaults.
                    findTitles = (ArrayList<FindChannelItem>) ois.readObject();
                }
                if (ois != null) {
                    ois.close();
                    ois = null;
                }
                if (is != null) {
                    is.close();
                    is = null;
                }
            }
        } catch (Exception e) {
            // Any read failure, including a corrupt or incompatible stream, is logged and then
            // handled by the fallback below.
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(ois);
            FileUtils.closeQuietly(is);
        }

        // When nothing could be read, the defaults are built and saved, so this method never
        // returns null.
        if (findTitles == null) {
            findTitles = initFindTitles();
        }
        return findTitles;
    }


    //加载发现的标题
    public void loadFindCategory(final Task<List<ArticleCategory>> task) {
        // A null task throws at once, before any request is sent; the picture and article loaders
        // below skip silently instead.
        if (task == null) {
            throw new NullPointerException("Task不能为空!");
        }
        // Each listener callback is passed on to the matching Task callback; this method keeps no
        // state of its own.
        httpClient.asyncPost(API.articleCategory(), new HttpRequestListener() {
            @Override
            public void onStart() {
                task.onTaskStart();
            }

            @Override
            public void onSuccess(String responseText) {
                ArticleCategoryResponse response = new ArticleCategoryResponse(responseText);
                // Only a find response code of 1 counts as success; any other code is reported as
                // failure with code -1 and an empty message.
                if (response.getResponseCodeForFind() == 1) {
                    task.onTaskSuccess(response.getArticleCategorys());
                } else {
                    task.onTaskFaild(-1, "");
                }
            }

            @Override
            public void onFaild(int errorCode) {
                // The transport error code is dropped, so callers always see -1 with the
                // network-error text.
                task.onTaskFaild(-1, "网络错误!");
            }

            @Override
            public void onFinish() {
                task.onTaskFinish();
            }
        });
    }

    //加载发现的健康实拍
    public void loadFindPictures(final String type, final Task<List<FindHealthPicturesInfo>> taskListener) {
        // With a null listener, no request is made and the method does nothing.
        if (taskListener != null) {
            RequestParams params = new RequestParams();
            params.add("type", type);
            httpClient.asyncPost(API.findHealthPictures(), params, new HttpRequestListener() {
                @Override
                public void onStart() {
                    taskListener.onTaskStart();
                }

                @Override
                public void onSuccess(String responseText) {
                    FindHealthPicturesResponse response = new FindHealthPicturesResponse(responseText);
                    // There are three outcomes. A find code of 1 delivers the infos. Otherwise, a
                    // plain response code of 0 reports failure with that code and the server
                    // message. Any other code calls neither onTaskSuccess nor onTaskFaild.
                    if (response.getResponseCodeForFind() == 1) {
                        taskListener.onTaskSuccess(response.getInfos());
                    } else if (response.getResponseCode() == 0) {
                        taskListener.onTaskFaild(response.getResponseCode(), response.getMsg());
                    }
                }

                @Override
                public void onFaild(int errorCode) {
                    // Unlike loadFindCategory, this passes the transport error code through.
                    taskListener.onTaskFaild(errorCode, "网络错误!");
                }

                @Override
                public void onFinish() {
                    taskListener.onTaskFinish();
                }
            });
        }
    }

    //获取发现文章列表
    public void getArticleList(final String opt, final String cateid,
                               final String size, final String aid,
                               final Task<List<FindArticleListInfo>> taskListener) {
        // A null listener skips the request entirely.
        if (taskListener != null) {
            RequestParams params = new RequestParams();
            // The four strings are sent unchanged; this method does not check them.
            params.add("opt", opt);
            params.add("cateid", cateid);
            params.add("size", size);
            params.add("aid", aid);
            httpClient.asyncPost(API.findArticleList_New(), params, new HttpRequestListener() {
                @Override
                public void onStart() {
                    taskListener.onTaskStart();
                }

                @Override
                public void onSuccess(String responseText) {
                    FindArticleListResponse response = new FindArticleListResponse(responseText);
                    // Success needs a find code of 1 and a non-null list. In every other case,
                    // including a server error code, neither onTaskSuccess nor onTaskFaild is
                    // called for that response.
                    if (response.getResponseCodeForFind() == 1) {
                        List<FindArticleListInfo> infos = response.getInfos();
                        if (infos != null) {
                            taskListener.onTaskSuccess(infos);
                        }
                    }
                }

                @Override
                public void onFaild(int errorCode) {
                    // Network failures report -1 whatever errorCode was.
                    taskListener.onTaskFaild(-1, "网络错误!");
                }

                @Override
                public void onFinish() {
                    taskListener.onTaskFinish();
                }
            });
        }
    }

    //获取首页大图
    public void getHomeTest(
            final String opt,
            final String size, final String aid,
            final Task<List<FindArticleListInfo>> taskListener) {
        // Same flow as getArticleList without cateid. It posts to the findBigPictrue endpoint and
        // parses the reply with the same FindArticleListResponse.
        if (taskListener != null) {
            RequestParams params = new RequestParams();
            params.add("opt", opt);
            params.add("size", size);
            params.add("aid", aid);
            httpClient.asyncPost(API.findBigPictrue(), params, new HttpRequestListener() {
                @Override
                public void onStart() {
                    taskListener.onTaskStart();
                }

                @Override
                public void onSuccess(String responseText) {
                    FindArticleListResponse response = new FindArticleListResponse(responseText);
                    // As in getArticleList, a code other than 1 or a null list leads to no success
                    // or failure call.
                    if (response.getResponseCodeForFind() == 1) {
                        List<FindArticleListInfo> infos = response.getInfos();
                        if (infos != null) {
                            taskListener.onTaskSuccess(infos);
                        }
                    }
                }

                @Override
                public void onFaild(int errorCode) {
                    // Reports -1 here too, dropping the transport error code.
                    taskListener.onTaskFaild(-1, "网络错误!");
                }

                @Override
                public void onFinish() {
                    taskListener.onTaskFinish();
                }
            });
        }
    }

    //获取热点新闻
    public void getHotSpotList(
            final String opt,
            final String size, final String aid,
            final Task<List<FindArticleListInfo>> taskListener) {
        // Same parameters and parsing as getHomeTest, against the hot-spot endpoint. It differs in
        // passing the real errorCode on a network failure.
        if (taskListener != null) {
            RequestParams params = new RequestParams();
            params.add("opt", opt);
            params.add("size", size);
            params.add("aid", aid);
            httpClient.asyncPost(API.findArticleList_HotSpot(), params, new HttpRequestListener() {
                @Override
                public void onStart() {
                    taskListener.onTaskStart();
                }

                @Override
                public void onSuccess(String responseText) {
                    FindArticleListResponse response = new FindArticleListResponse(responseText);
                    if (response.getResponseCodeForFind() == 1) {
                        List<FindArticleListInfo> infos = response.getInfos();
                        if (infos != null) {
                            taskListener.onTaskSuccess(infos);
                        }
                    }
                }

                @Override
                public void onFaild(int errorCode) {
                    // Unlike getArticleList and getHomeTest, the transport error code reaches the
                    // listener.
                    taskListener.onTaskFaild(errorCode, "网络错误!");
                }

                @Override
                public void onFinish() {
                    taskListener.onTaskFinish();
                }
            });
        }
    }

    //加载首页分类
    public void loadHomeCategory(final Task<List<HomeCategoryInfo>> taskListener) {
        // A null listener throws, as in loadFindCategory.
        if (taskListener == null) {
            throw new NullPointerException("Task不能为空!");
        }
        RequestParams params = new RequestParams();
        // platform is always sent as "2".
        params.add("platform", "2");
        httpClient.asyncPost(API.homeCategory(), params, new HttpRequestListener() {
            @Override
            public void onStart() {
                taskListener.onTaskStart();
            }

            @Override
            public void onSuccess(String responseText) {
                HomeCategoryResponse response = new HomeCategoryResponse(responseText);
                // A find code of 1 delivers getData(); anything else is reported as -1 with an
                // empty message.
                if (response.getResponseCodeForFind() == 1) {
                    taskListener.onTaskSuccess(response.getData());
                } else {
                    taskListener.onTaskFaild(-1, "");
                }
            }

            @Override
            public void onFaild(int errorCode) {
                // The transport error code is passed through.
                taskListener.onTaskFaild(errorCode, "网络错误!");
            }

            @Override
            public void onFinish() {
                taskListener.onTaskFinish();
            }
        });
    }

    /**
     * Posts the ids of the selected channels as one comma-separated catelist and ignores the
     * outcome, since all four callbacks are empty.
     */
    private void saveChanelsToServer(List<FindChannelItem> channelItems) {
        List<String> ids = new ArrayList<>();
        for (FindChannelItem item : channelItems) {
            // Only selected items are sent; unselected channels are left out, not marked.
            if (item.selected) {
                ids.add(item.cateid);
            }
        }
        try {
            // Ids are ordered by their integer value, not as text. For example, "10" and "3"
            // become "3,10", where string order would give "10,3".
            Collections.sort(ids, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return (Integer.parseInt(lhs) > Integer.parseInt(rhs) ? 1 : -1);
                }
            });
        } catch (Exception e) {
            // A non-numeric cateid makes parseInt throw. The error is logged and the post still
            // goes out, with the ids in whatever order the list then holds.
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // Example: selected ids 0, 3 and 5 are sent as catelist "0,3,5".
        params.add("catelist", TextUtils.join(",", ids));
        // The post is sent once and not retried, and saveFindTitles does not wait for it before
        // writing the file.
        httpClient.asyncPost(API.saveTitiles(), params, new HttpRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String responseText) {

            }

            @Override
            public void onFaild(int errorCode) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //保存首页分类
    public void saveHomeCategorys(final List<HomeCategoryInfo> homecategorys) {

        // Same delete-then-write serialization as saveFindTitles, but with no null check and no
        // server post. A null list is written as a null reference, which readHomeCategorys then
        // returns.
        ObjectOutputStream oos = null;
        FileOutputStream os = null;
        try {
            MainApplication.getApplicaitonContext().deleteFile(Home_Category_NAME);
            os = MainApplication.getApplicaitonContext().openFileOutput(Home_Category_NAME,
                    Context.MODE_PRIVATE);
            if (os != null) {
                oos = new ObjectOutputStream(os);
                // readHomeCategorys casts the stored object back to ArrayList, so a list of any
                // other type is stored but reads back as null.
                oos.writeObject(homecategorys);
                if (oos != null) {
                    oos.close();
                    oos = null;
                }
                if (os != null) {
                    os.close();
                    os = null;
                }
            }
        } catch (IOException e) {
            // Failures are only logged; the file may now be missing because of the earlier delete.
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(oos);
            FileUtils.closeQuietly(os);
        }
    }

    //读取首页分类
    public ArrayList<HomeCategoryInfo> readHomeCategorys() {
        ObjectInputStream ois = null;
        FileInputStream is = null;
        ArrayList<HomeCategoryInfo> categorys = null;
        // There is no fallback here, unlike readFindTitles. A missing, corrupt or non-ArrayList
        // file yields null, so callers must handle null.
        try {
            is = MainApplication.getApplicaitonContext().openFileInput(Home_Category_NAME);
            if (is != null) {
                ois = new ObjectInputStream(is);
                if (ois != null) {
                    categorys = (ArrayList<HomeCategoryInfo>) ois.readObject();
                }
                if (ois != null) {
                    ois.close();
                    ois = null;
                }
                if (is != null) {
                    is.close();
                    is = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(ois);
            FileUtils.closeQuietly(is);
        }
        // Null when nothing could be read, otherwise the list as it was serialized.
        return categorys;
    }
}
