/*
 * Shows ringtone search results in a list and plays them through the shared TPLER player. A search
 * goes through searchListener.doSearch, which resets paging and shows the offline ringtones whose
 * name contains the keyword. It then queues a SearchRingtoneTask that fetches page 1 online and
 * appends the page to mList. Scrolling to the end queues the next page. TaskSearch starts one
 * queued task per call, and each finishing task calls it again. The scroll listener, the tasks and
 * the queue share the paging state held in fields. A blank keyword shows the keyword list instead.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.tormevel.apprater.RateUtils;

public class SearchFRG extends AdsBaseFragment {

    private ListView mListView;
    private ProgressBar waitProgressBar;
    private LRADT mAdapter;

    private List<Ringtone> mList = new ArrayList<>();

    /**
     * Shared player from TPLER.getInstances(). playRingtone sets its position to the playing
     * ringtone's numeric id.
     */
    private TPLER mPlayer;

    //Event khi play ringtone
    private EVL<Ringtone> playRingtone = new EVL<Ringtone>() {
        // Any player event hides the loading spinner that playRingtone shows for online ringtones.
        @Override
        public void onEvent(EV<Ringtone> event) {
            waitProgressBar.setVisibility(View.GONE);
        }
    };

    //Khi click vào item ringtone
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row's layout carries its Ringtone as tag. Rows without a playable source are
            // ignored here.
            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_ringtone_layout);
            if (layout.getTag() instanceof Ringtone) {
                Ringtone ringtone = (Ringtone) layout.getTag();
                UTS.LOG("Play: RIngtone", ringtone);

                if (ringtone.isRingtone()) {
                    ProgressBar proBar = (ProgressBar) layout.findViewById(R.id.progressBarTimeRingDetail);
                    ImageView imgIconStatus = (ImageView) layout.findViewById(R.id.icon_list_ringtone_status);
                    playRingtone(proBar, imgIconStatus, ringtone);
                }
            }
        }
    };

    /**
     * Paging state. lastPage counts requested pages, and isLastPage stops scroll loads after an
     * empty page. isDone is false from a task's start until it finishes. isDoSearch marks a fresh
     * search, as opposed to a scroll load.
     */
    private boolean isLastPage = false;
    private boolean isDone = false;
    private boolean isDoSearch = false;
    private int lastPage = 0;
    private String keepKeySearch = "";
    private TaskSearch taskSearch = new TaskSearch();
    /**
     * Static, so the first visible row outlives a recreated view and loadData can restore it.
     * doSearch resets it to 0.
     */
    public static int currentScrollIndex = 0;

    private AbsListView.OnScrollListener scrollListenner = new AbsListView.OnScrollListener() {


        private long lastRun = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            currentScrollIndex = firstVisibleItem;


            // Continue only when the list is longer than the screen and its last row is visible.
            // Example: first 10, visible 8, total 18 passes, while 8 rows with 8 visible returns.
            if (visibleItemCount >= totalItemCount || totalItemCount == 0 || (firstVisibleItem + visibleItemCount) != totalItemCount)
                return;

            long now = System.currentTimeMillis();
            //Kiểm tra có phải là trang cuối cùng không
            //Nếu cuộn đến cuối lsv
            UTS.LOG("Time: ", "last run: " + String.valueOf(now - lastRun)) ;
            // Loads the next page at most once per second, only for a non-empty keyword and only
            // until an empty page arrives. Setting isDoSearch false makes TaskSearch wait for the
            // running task to finish.
            if (!isLastPage && keepKeySearch != null && keepKeySearch.length() > 0 && (now - lastRun) > 1000)
            {
                lastRun = now;
                isDoSearch = false;
                taskSearch.addTask(new SearchRingtoneTask()).run();
            }
        }
    };

    //Từ khoá tìm kiếm sau một số lần scroll lưu lại để khi click vào vẫn load lại như cũ
    private SearchListener searchListener = new SearchListener() {
        @Override
        public void doSearch(String keySearch)
        {
            // Resets paging so the next task asks for page 1. isDoSearch lets TaskSearch start
            // that task even while an older one is running.
            currentScrollIndex = 0;
            lastPage = 0;
            isLastPage = false;
            isDoSearch = true;
            keepKeySearch = keySearch.trim();
            if (keepKeySearch.length() == 0)
            {
                // A blank keyword shows the keyword list instead of results.
                loadKeyword();
            }
            else
            {
                //Load data offline search by keyword
                List<Ringtone> offlines = UTS.dataOffline(getMainActivity());
                // A fresh list object, so tasks still holding the previous one discard their
                // results.
                mList = new ArrayList<>();
                for (Ringtone offline : offlines)
                {
                    // Case-insensitive substring match on the display name.
                    if (offline.getName().toLowerCase().contains(keepKeySearch.toLowerCase()))
                        mList.add(offline);
                }

                loadData(mList);

                //Start search online
                if (RateUtils.isNetworkConnected(getContext())) {
                    taskSearch.addTask(new SearchRingtoneTask()).run();
                }
            }
        }
    };

    private LLTN loadListener = new LLTN() {
        @Override
        public void setListener(View view) {
            // The holder is the row view's tag. The click handler reads the row's Ringtone at
            // click time, so a recycled row acts on its current item.
            final LRADT.ViewHolder holder = (LRADT.ViewHolder) view.getTag();
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Ringtone ringtone = (Ringtone) holder.layout.getTag();
                    if (ringtone.isRingtone())
                    {
                        // A tapped icon shows the status itself; a tapped name routes the status
                        // to the row's icon.
                        if (v instanceof ImageView)
                            playRingtone(holder.proBarTime, (ImageView) v, ringtone);
                        else
                            playRingtone(holder.proBarTime, holder.imgStatus, ringtone);
                    }
                    else if (ringtone.getUrl() != null)
                    {
                        // Non-playable rows act as keywords: the name is put in the search box and
                        // searched.
                        getMainActivity().setTextSearch(ringtone.getName(), false);
                        searchListener.doSearch(ringtone.getName());
                    }
                }
            };

            holder.imgStatus.setOnClickListener(clickListener);
            holder.tvRingtoneName.setOnClickListener(clickListener);

            Ringtone togTmp = (Ringtone) holder.layout.getTag();
            // Because list rows are recycled, a row whose id equals the player position is redrawn
            // as playing. Its progress bar and icon are then handed to the player.
            if (togTmp != null && togTmp.getId() != null && !togTmp.getId().isEmpty() && String.valueOf(mPlayer.getPos()).equals(togTmp.getId())) {
                holder.imgStatus.setBackgroundResource(R.drawable.icon_playing);
                mPlayer.setChangeView(holder.proBarTime, holder.imgStatus);
            }
        }
    };

    /**
     * The row's id is the player position: the same position toggles pause/resume, another one
     * resets the player and plays this ringtone, with the spinner up until the player's event.
     */
    private void playRingtone(ProgressBar proBar, ImageView imgIconStatus, Ringtone ringtone) {
        // Integer.valueOf throws NumberFormatException unless the id is numeric text.
        int position = Integer.valueOf(ringtone.getId());
        if (mPlayer.getPos() == position) {
            mPlayer.pauseResume();
            return;
        }
        if (ringtone.isOnline()) {
            waitProgressBar.setVisibility(View.VISIBLE);
        }
        mPlayer.reset();
        mPlayer.setCurrentPos(position);
        mPlayer.play(ringtone, getMainActivity(), proBar, imgIconStatus);
    }

    private void loadKeyword() {
        // Offline, nothing changes. Online, mList is emptied and the fetched keywords are shown
        // through loadData without being stored in mList.
        if (RateUtils.isNetworkConnected(getContext())) {
            mList.clear();
            AsyncTask<String, Void, List<Ringtone>> t = new AsyncTask<String, Void, List<Ringtone>>() {
                @Override
                protected List<Ringtone> doInBackground(String... params) {
                    return DLService.getKeywords();
                }

                @Override
                protected void onPostExecute(List<Ringtone> result) {
                    super.onPostExecute(result);
                    loadData(result);
                }
            };
            t.execute("");
        }
    }

    @Override
    protected void registerReceiver() {
        getContext().registerReceiver(update, new IntentFilter("UpdateListView"));
    }

    @Override
    protected void unregisterReceiver() {
        getContext().unregisterReceiver(update);
    }

    private BroadcastReceiver update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<String> cls = intent.getStringArrayListExtra("keyNotGetBroadCast");
            // Reloads only when the broadcast's string list names this class.
            if (cls != null && cls.contains(SearchFRG.class.getSimpleName()))
            {
                if (mList != null && mListView != null)
                {
                    loadData(mList);
                }
            }
        }
    };

    @Override
    protected void processCreateView(View v) {
        // The player listener added here is removed in onDestroyView. Any exception while wiring
        // the view is only logged.
        mPlayer = TPLER.getInstances();
        try {
            mListView = (ListView) v.findViewById(R.id.listsearch_ringtone);
            mListView.setVisibility(View.VISIBLE);
            waitProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar_loading);
            waitProgressBar.setVisibility(View.GONE);
            mPlayer.addPlayEventListener(playRingtone);

            MainActivity mainActivity = getMainActivity();
            mainActivity.setSearchListener(getClass().getName(), searchListener);
            String word = mainActivity.getSetSearchKey();
            // Runs the keyword MainActivity holds, or a blank one, which shows the keyword list.
            searchListener.doSearch(word != null ? word : "");


            v.findViewById(R.id.layout_add_request).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getContext(), RequestRingtoneActivity.class);
                    getActivity().startActivity(in);
                }
            });


        } catch (Exception e) {
            UTS.LOG(e, "Error: ");
        }
    }

    @Override
    public void onDestroyView() {
        mPlayer.removePlayEventListener(playRingtone);
        super.onDestroyView();
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    public void loadData(List<Ringtone> listData) {
        if (mAdapter == null) {
            // The first call creates the adapter and wires the row, click and scroll listeners.
            // Later calls only swap the list.
            mAdapter = new LRADT(getMainActivity(), listData);
            mAdapter.setList(listData);
            mAdapter.setLoadViewListener(loadListener);
            mListView.setOnItemClickListener(itemClick);
            mListView.setOnScrollListener(scrollListenner);

            // Restores the saved scroll row, set before the adapter is attached.
            mListView.setSelection(currentScrollIndex);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        else {
            mAdapter.setList(listData);
            mAdapter.notifyDataSetChanged();
        }

        // A non-empty list fills the parent; an empty one shrinks to its content.
        if (listData.size() > 0)
        {
            mListView.getLayoutParams().height = ListView.LayoutParams.MATCH_PARENT;
        }
        else if (listData.size() == 0)
        {
            mListView.getLayoutParams().height = ListView.LayoutParams.WRAP_CONTENT;
        }
    }

    //Class Search ringtone
    private class SearchRingtoneTask extends AsyncTask<String, ProgressBar, List<Ringtone>>
    {
        private List<Ringtone> list;
        private int page;

        @Override
        protected void onPreExecute() {
            // The page and the list are taken on the UI thread, when the task starts.
            list = mList;
            page = ++lastPage;
            isDone = false;
            waitProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Ringtone> doInBackground(String... params) {
            String word = "";
            if (params.length > 0)
                word = params[0];


            // The first task after doSearch requests page 1.
            List<Ringtone> result;
            // The top lists have a single page: page 2 returns empty, which ends paging.
            if (word.equals(UTS.TOPDOWNKEY))
            {
                result = new ArrayList<>();
                if (page == 1)
                    result = DLService.topdownRingtone();
            }
            else if (word.equals(UTS.TOPNEWKEY))
            {
                result = new ArrayList<>();
                if (page == 1)
                    result = DLService.topnewRingtone();
            }
            else
            {
                result = DLService.searchRingtone(word, page);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            // An empty or null page ends paging until the next doSearch. A page of an earlier
            // search, whose list has since been replaced, is dropped.
            if (list == mList && ringtones != null && ringtones.size() > 0) {
                mList.addAll(ringtones);
                loadData(mList);
                isLastPage = false;
            } else if (list == mList)
                isLastPage = true;

            // Marks the task finished, starts the next queued one if any, and hides the search
            // input.
            isDone = true;
            waitProgressBar.setVisibility(View.GONE);
            taskSearch.run();
            getMainActivity().hideInputSearch();
        }
    }

    //Class chạy tuần tự task search dùng Queue
    private class TaskSearch
    {
        /**
         * Null when nothing is queued; addTask creates the queue on demand.
         */
        private Queue<SearchRingtoneTask> tasks = null;

        public TaskSearch addTask(SearchRingtoneTask task)
        {
            if (tasks == null)
                tasks = new LinkedBlockingQueue<>();

            tasks.add(task);
            return this;
        }

        public TaskSearch addTasks(Collection<SearchRingtoneTask> intTasks)
        {
            //Add list task vào tasks
            for (SearchRingtoneTask t: intTasks)
                addTask(t);
            return this;
        }

        /**
         * Starts one queued task, but only if a fresh search is pending or the previous task has
         * finished. Offline, it shows a toast and keeps the queue. Otherwise it takes the queue,
         * starts its head with keepKeySearch and puts the rest back. When none remain, tasks stays
         * null. A task polled while the keyword is empty is dropped.
         */
        public synchronized void run()
        {
            //Kiểm tra đã giải quyết hết task chưa search chưa
            if ((isDoSearch || isDone) && tasks != null)
            {
                if (!RateUtils.isNetworkConnected(getContext()))
                {
                    showToast(R.string.internet_disconnected);
                }
                else
                {
                    Queue<SearchRingtoneTask> tmp = tasks;
                    tasks = null;
                    // Scroll loads wait 200 ms on the calling thread before starting.
                    if (!isDoSearch) //Nếu do scroll
                        try
                        {
                            Thread.sleep(200);
                        }
                        catch (Exception ex)
                        {
                            UTS.LOG(ex, "Error wait");
                        }
                    SearchRingtoneTask t = tmp.poll();
                    if (t != null && keepKeySearch != null && keepKeySearch.length() > 0)
                        t.execute(keepKeySearch);
                    addTasks(tmp);
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so callers need not be on it.
     */
    public void showToast(final int msgID)
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msgID, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
