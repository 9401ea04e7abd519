/*
 * Shows a pull-to-refresh list of articles for one column and opens a tapped article in a detail
 * screen chosen by its column group and content mode. A full reload runs on an AsyncTask. It
 * fetches the column feed, caches the raw text under the URL without its query string, and
 * replaces the items list. Footer pulls instead append pages through asynchronous HTTP callbacks
 * that advance the pagnation counter. columnId must be read in setUserVisibleHint before any
 * fetch, since every URL is built from it, and the adapter observer hides the list whenever items
 * is empty.
 */
package com.prilerex.chinadaily.ui.nfragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chinadaily.adapters.BilingualListAdapter;
import com.chinadaily.constants.ColumnGroup;
import com.chinadaily.constants.Urls;
import com.chinadaily.entries.Article;
import com.chinadaily.entries.Normal;
import com.chinadaily.entries.NormalResult;
import com.chinadaily.entries.Save;
import com.chinadaily.utils.GsonUtils;
import com.chinadaily.utils.HttpClientUtils;
import com.chinadaily.utils.HttpUtils2;
import com.chinadaily.utils.ImageUtils;
import com.chinadaily.utils.NetworkUtils;
import com.chinadaily.utils.SharedUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.newsdetail.mode.weburl.ui.WebUrlActivity;
import com.prilerex.chinadaily.ui.ArticleDetailActivity;
import com.prilerex.chinadaily.ui.NewsFragment;
import com.prilerex.chinadaily.ui.PhotoDetailForSingleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BilingualNewsFragment extends NewsFragment implements AdapterView.OnItemClickListener {

    /**
     * The pull-to-refresh list; found in findViews and used by every load callback to stop the
     * refresh animation.
     */
    private PullToRefreshListView listView;

    /**
     * Built in init over items; every load path calls notifyDataSetChanged on it after changing
     * items.
     */
    private BilingualListAdapter adapter;

    /**
     * Rows in display order: a full reload clears and refills it, while load-more callbacks append
     * to its end.
     */
    private List<Normal> items = new ArrayList<Normal>();

    /**
     * Kept so fetchDatas can skip a new reload while this one is RUNNING, and so onDestroy can
     * cancel it.
     */
    private AsyncTask<Void, Void, State> task;

    /**
     * Each instance has its own flag. It is set on pause and cleared on destroy, so onResume
     * fetches only until this instance's first pause.
     */
    private Boolean exitFlag = false;

    /**
     * Column whose feed and pages are requested; set only in setUserVisibleHint from the COLUMN_ID
     * argument.
     */
    private String columnId;

    private boolean isNoneFetched;

    /**
     * Next page number for a footer load, held as text because the URL builders take it that way.
     * Starts at "1", goes back to "1" on a header refresh and rises by one after each successful
     * page append.
     */
    private String pagnation = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_layout_top10_fix, container, false);
    }

    @Override
    public void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    @Override
    public void registerEvents() {
        // BOTH lets the user pull at the top for a reload and at the bottom for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        // Pauses image loading while the user drags the list, but keeps it running during flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageUtils.getInstance(), true, false));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);

                if (refreshView.isShownHeader()) {
                    listView.getLoadingLayoutProxy().setRefreshingLabel("Updating");
                    listView.getLoadingLayoutProxy().setPullLabel("Pull to Refresh");
                    listView.getLoadingLayoutProxy().setReleaseLabel("Release start loading");
                    // The reset below happens even when fetchDatas returns early because a reload
                    // is already running.
                    fetchDatas(Refresh.REFRESH);
                    pagnation = "1";
                }
                if (refreshView.isShownFooter()) {
                    listView.getLoadingLayoutProxy().setRefreshingLabel("Updating");
                    listView.getLoadingLayoutProxy().setPullLabel("Pull up more");
                    listView.getLoadingLayoutProxy().setReleaseLabel("Release start loading");
                    // Pages below 3 use one endpoint and later pages the other. From "1" a pull
                    // calls loadMoreData and, on success, pagnation becomes "2"; from "2" it
                    // becomes "3"; from "3" on, loadMoreDataOther is used.
                    if (Integer.valueOf(pagnation) < 3) {
                        loadMoreData();
                    } else {
                        loadMoreDataOther();
                    }
                }
            }
        });
    }

    private void loadMoreDataOther() {
        // Appends one page from the second paging endpoint; the page counter advances only when
        // the response parses to a non-empty list.
        HttpClientUtils.get(Urls.LoadMoreDataOther(columnId, pagnation), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                if (content != null) {
                    State state = new State();
                    state.data = GsonUtils.parse(content);
                    if (GsonUtils.parse(content).size() > 0) {
                        // Raw cast, since state.data is an Object holding whatever list
                        // GsonUtils.parse returned.
                        items.addAll((List) state.data);
                        listView.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                        Integer integer = Integer.valueOf(pagnation);
                        Log.d("integer", integer + "");
                        int next = integer;
                        next++;
                        Log.d("integer++", integer + "");
                        pagnation = String.valueOf(next);
                        Log.d("pagnation", pagnation);
                    } else {
                        // An empty page leaves pagnation unchanged, so the next pull asks for the
                        // same page again and shows this label.
                        listView.getLoadingLayoutProxy().setReleaseLabel("no more data");
                    }
                    listView.onTrueRefreshComplete();
                } else {
                    // A null body counts as a failed load: the status code is logged and the
                    // spinner stopped, with no page change.
                    Log.d("ERROR", statusCode + "");
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                listView.onRefreshComplete();
            }
        });
        Log.d("break", "break");
    }

    private void loadMoreData() {
        // Appends the page from the first paging endpoint; unlike loadMoreDataOther it has no null
        // or empty check, so the counter advances on every success.
        HttpClientUtils.get(Urls.LoadMoreData(columnId, pagnation), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                State state = new State();
                    state.data = GsonUtils.parse(content);
                    items.addAll((List) state.data);
                    listView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    Integer integer = Integer.valueOf(pagnation);
                    Log.d("integer", integer + "");
                    int next = integer;
                    next++;
                    Log.d("integer++", integer + "");
                    pagnation = String.valueOf(next);
                    Log.d("pagnation", pagnation);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void init() {
        // items is handed to the adapter here, so each later change to items is followed by
        // notifyDataSetChanged rather than by a new adapter.
        adapter = new BilingualListAdapter(getActivity(), items);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Runs on each notifyDataSetChanged. For example, a reload that yields zero
                // articles makes the list GONE until a later change brings rows back.
                int visibility = items.size() > 0 ? View.VISIBLE : View.GONE;
                listView.setVisibility(visibility);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Replaces all rows with the articles parsed from a JSON string in the NormalResult shape, in
     * sorted order.
     */
    public void adapterData(String newData) {
        items.clear();
        items.addAll(parse(newData));
        adapter.notifyDataSetChanged();
    }

    public List<Normal> parse(String json) {
        List<Normal> items = new ArrayList<Normal>();
        // Takes the values of the result's articles map into a new list; the returned order comes
        // from sorting by the natural ordering of Normal, not from map iteration.
        NormalResult result = GsonUtils.instance.fromJson(json, NormalResult.class);
        Iterator<Normal> iterator = result.articles.values().iterator();
        while (iterator.hasNext()) {
            items.add(iterator.next());
        }
        Collections.sort(items);
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Positions from the list are one higher than indexes into items: the first article
        // reports position 1 and reads items.get(0).
        Normal item = items.get(position - 1);
        // Copies the article's fields into a Save, plus a nested Article holding title, share URL,
        // id, pictures and time, and sends it as the DATA extra.
        Save save = new Save();
        save.articleId = item.articleId;
        save.path = item.path;
        save.columnId = item.columnId;
        save.feature = item.feature;
        save.author = item.author;
        save.source = item.source;
        save.updateTime = item.updateTime;
        save.recommendTemplate = item.recommendTemplate;
        save.thumbnails = item.thumbnails;
        save.title = item.title;
        save.titleB = item.titleB;
        save.content = item.content;
        save.contentB = item.contentB;
        save.specialId = item.specialId;
        save.contentMode = item.contentMode;
        save.relatedArticles = item.relatedArticles;
        save.pictures = item.pictures;
        save.description = item.description;

        save.article = new Article();
        save.article.title = item.title;
        save.article.shareUrl = item.shareUrl;
        save.article.articleId = item.articleId;
        save.article.pictures = item.pictures;
        save.article.updateTime = item.updateTime;

        Intent intent = new Intent();
        intent.putExtra("DATA", save);
        String groupId = ColumnGroup.get(item.columnId);
        // The photo screen wins for the PHOTO group or content mode 2, even when the mode is also
        // 6. Otherwise mode 6 opens the web view, and every other mode opens the article detail
        // screen.
        if ("PHOTO".equals(groupId)||item.contentMode==2) {
            intent.setClass(getActivity(), PhotoDetailForSingleActivity.class);
        } else{
            if (item.contentMode == 6){
                intent.setClass(getActivity(), WebUrlActivity.class);
            }else {
                intent.setClass(getActivity(), ArticleDetailActivity.class);
            }
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses REFRESH, so this load always goes to the network rather than the stored copy.
        if (!exitFlag) fetchDatas(Refresh.REFRESH);
    }

    @Override
    public void onPause() {
        super.onPause();
        exitFlag = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so a reload finishing after destroy does not
        // touch the list or the adapter.
        if (task != null) task.cancel(true);
        exitFlag = false;
    }

    private void fetchDatas(Refresh refresh) {
        // Only a RUNNING task blocks a new one; a finished task is simply replaced, so two reloads
        // never overlap.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) return;
        task = new AsyncTask<Void, Void, State>() {

            protected void onPreExecute() {
            }

            @Override
            protected State doInBackground(Void... params) {
                State state = new State();
                try {
                    String url = Urls.newsByColumnId(columnId);
                    String text;
	                // COULD_CACHE first reads the stored text and goes to the network only when
	                // that text is empty; the other values always download.
	                if (refresh == Refresh.COULD_CACHE){
		                // The cache key is the URL up to the first '?', so for "feed?page=1" the
		                // key is "feed", and URLs differing only in query share one entry.
		                text = SharedUtil.getString(url.split("\\?")[0]);
		                if (TextUtils.isEmpty(text)) text = HttpUtils2.doGet(url);
	                }else{
		                text = HttpUtils2.doGet(url);
	                }
                    // Parsing comes before the cache write, so text that fails to parse throws
                    // into the catch and is never stored.
                    state.data = GsonUtils.parse(text);
                    SharedUtil.putString(url.split("\\?")[0], text);
                } catch (Exception e) {
                    // Any failure, network or parsing, is carried to onPostExecute instead of
                    // ending the task.
                    state.e = e;
                }
                return state;
            }

            protected void onPostExecute(State state) {
                // Runs on the main thread. A null e marks success, and success replaces all rows
                // with the fresh list.
                if (state.e == null) {
	                items.clear();
                    items.addAll((List) state.data);
                    listView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                } else {
                    // The no-network tip shows only when this fragment is the one the user sees
                    // and the device is offline; other errors just stop the spinner.
                    if (getUserVisibleHint() && !NetworkUtils.isNetworkAvailable(getActivity())) {
                        NetworkUtils.noneNetWorkTip(getActivity());
                    }
                    listView.onRefreshComplete();
                }
            }
        };
        task.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle arguments = getArguments();
        // Reads COLUMN_ID each time visibility changes. getArguments must return a Bundle here,
        // and fetches use whatever value this last stored.
        columnId = arguments.getString("COLUMN_ID");
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Tells fetchDatas whether the cached feed text may be used; only COULD_CACHE reads it.
     */
    private enum Refresh {REFRESH, COULD_CACHE, PAGINATION}

    /**
     * Carries the parsed list or the exception from doInBackground to onPostExecute, which
     * branches on e alone.
     */
    private class State {
        public Object data;
        public Exception e;
    }
}
