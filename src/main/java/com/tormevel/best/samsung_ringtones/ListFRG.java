/*
 * Shows a list of downloaded and offline ringtones and sends taps on a row, its status icon or its
 * name to the shared TPLER player. loadData fills mList once without duplicates, binds the LRADT
 * adapter and restores the scroll position kept in the static currentScrollIndex, which the scroll
 * listener keeps current. As the adapter binds each row, loadListener attaches click handlers, and
 * the row whose id equals the player's position is marked as playing and handed to the player. A
 * play event from the player hides the loading spinner. An "UpdateListView" broadcast that names
 * this class rebuilds the list.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ListFRG extends AdsBaseFragment {

	/**
	 * Static, so the scroll position outlives this fragment instance; it is written on every
	 * scroll and read back by loadData.
	 */
	public static int currentScrollIndex = 0;
	private List<Ringtone> mList = new ArrayList<>();
	private LRADT mAdapter;
	private ListView mListView;
	private ProgressBar waitProgressBar;
	private TPLER mPlayer;

	@Override
	protected void registerReceiver() {
		getContext().registerReceiver(update, new IntentFilter(
				"UpdateListView"));
	}

	@Override
	protected void unregisterReceiver() {
		getContext().unregisterReceiver(update);
	}

	/**
	 * Called by the adapter for each row view; the holder's layout tag carries the Ringtone shown
	 * in that row.
	 */
	private LLTN loadListener = new LLTN() {

		@Override
		public void setListener(View view) {
			final LRADT.ViewHolder holder = (LRADT.ViewHolder) view.getTag();
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An icon click passes the clicked icon itself, while a name click passes the
					// holder's status icon, so both routes update the same icon.
					if (v instanceof ImageView) {
						playRingtone(holder.proBarTime, (ImageView) v,
								(Ringtone) holder.layout.getTag());
					} else {
						playRingtone(holder.proBarTime, holder.imgStatus,
								(Ringtone) holder.layout.getTag());
					}
				}
			};

			holder.imgStatus.setOnClickListener(clickListener); // bat su kien
			// img click
			holder.tvRingtoneName.setOnClickListener(clickListener); // bat su
			// kien name
			// click
			Ringtone ringtone = (Ringtone) holder.layout.getTag();
			// mark the row of the ringtone currently held by the player
			if (ringtone != null && ringtone.getId() != null
					&& !ringtone.getId().isEmpty()
					&& String.valueOf(mPlayer.getPos()).equals(ringtone.getId())) {
				// Hands this row's progress bar and icon to the player, so a reused row view
				// showing the current ringtone gets the player's updates.
				holder.imgStatus.setBackgroundResource(R.drawable.icon_playing);
				mPlayer.setChangeView(holder.proBarTime, holder.imgStatus);
			}

		}
	};

	@Override
	protected void processCreateView(View rootView) {
		// Taken before loadData because row binding compares each ringtone id with this player's
		// position.
		mPlayer = TPLER.getInstances();
		try {
			mListView = (ListView) rootView.findViewById(R.id.listview_ringtone);
			mListView.setVisibility(View.VISIBLE);

			waitProgressBar = (ProgressBar) rootView
					.findViewById(R.id.progress_bar_loading);
			waitProgressBar.setVisibility(View.GONE);

			// Added here and removed in onDestroyView, so each view lifetime registers exactly one
			// listener.
			mPlayer.addPlayEventListener(playRingtone);
			loadData();

			// Keyed by class name, so a recreated fragment replaces its earlier listener in the
			// activity's map instead of adding a second one.
			getMainActivity().setFragmentListener(this.getClass().getName(),
					updateListener);
		} catch (Exception e) {
			UTS.LOG(e, "Error: ");
		}

	}

	@Override
	protected View getRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_home_list, container, false);
	}

	@Override
	public void onDestroyView() {
		mPlayer.removePlayEventListener(playRingtone);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mList.clear();
		mAdapter = null;
	}

	/**
	 * Appends only the src items that desc does not already contain, as judged by Ringtone
	 * equality; for example desc [A,B] with src [B,C] becomes [A,B,C].
	 */
	private void addList(List<Ringtone> desc, List<Ringtone> src) {
		for (Ringtone ring : src) {
			if (!desc.contains(ring)) {
				desc.add(ring);
			}
		}
	}

	// Load danh sach ringtone
	private void loadData() {
		// Reads data only while the list is empty, so a recreated view reuses the kept list; the
		// broadcast forces a reload by emptying mList first.
		if (mList.isEmpty()) {
			mList = new ArrayList<>();
			mList.addAll(UTS.dataDownloaded());
			// Tries the flagged offline source first and falls back to the plain overload when
			// that returns null or nothing.
			List<Ringtone> l = UTS.dataOffline(getMainActivity(), true);
			if (l == null || l.isEmpty()) {
				l = UTS.dataOffline(getMainActivity());
			}
			addList(mList, l);
		}

		mAdapter = new LRADT(getMainActivity(), mList);
		mAdapter.setList(mList);
		mAdapter.setLoadViewListener(loadListener);
		mListView.setOnItemClickListener(itemClick);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(currentScrollIndex);
		mListView.setOnScrollListener(scrollListenner);
		mAdapter.notifyDataSetChanged();

		// With rows the list fills its parent; with no rows it shrinks to its content.
		if (mList.size() > 0) {
			mListView.getLayoutParams().height = ListView.LayoutParams.MATCH_PARENT;
		} else if (mList.size() == 0) {
			mListView.getLayoutParams().height = ListView.LayoutParams.WRAP_CONTENT;
		}
	}

	private void playRingtone(ProgressBar proBar, ImageView imgIconStatus,
							  Ringtone ringtone) {
		// The ringtone id is parsed as the player position, so a non-numeric id throws
		// NumberFormatException.
		int position = Integer.valueOf(ringtone.getId());
		// A different ringtone resets the player and starts the new one; tapping the one already
		// held toggles pause and resume.
		if (mPlayer.getPos() != position) {
			// The spinner is shown only for online ringtones in "stop" status and is hidden again
			// by the player's play event.
			if (ringtone.isOnline() && ringtone.getStatus().equals("stop"))
				waitProgressBar.setVisibility(View.VISIBLE);
			mPlayer.reset();
			mPlayer.setCurrentPos(position);
			mPlayer.play(ringtone, getMainActivity(), proBar, imgIconStatus);
		} else
			mPlayer.pauseResume();
	}

	/**
	 * Finds the row's views by id and plays only when the layout tag really is a Ringtone.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.list_ringtone_layout);
			ProgressBar proBar = (ProgressBar) layout
					.findViewById(R.id.progressBarTimeRingDetail);
			ImageView imgIconStatus = (ImageView) layout
					.findViewById(R.id.icon_list_ringtone_status);

			if (layout.getTag() instanceof Ringtone) {
				playRingtone(proBar, imgIconStatus, (Ringtone) layout.getTag());
			}
		}
	};

	/**
	 * Shares its name with the playRingtone method; the player fires it, and it hides the spinner
	 * shown there.
	 */
	private EVL<Ringtone> playRingtone = new EVL<Ringtone>() {

		@Override
		public void onEvent(EV<Ringtone> e) {
			waitProgressBar.setVisibility(View.GONE);
		}

	};

	private AbsListView.OnScrollListener scrollListenner = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			currentScrollIndex = firstVisibleItem;
		}
	};

	/**
	 * Reloads only when the "keyNotGetBroadCast" list contains "ListFRG"; other broadcasts on this
	 * action are ignored.
	 */
	private BroadcastReceiver update = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<String> value = intent.getStringArrayListExtra("keyNotGetBroadCast");
			if (value != null && value.contains(ListFRG.class.getSimpleName())) {
				// A fresh empty list passes loadData's isEmpty check, so the data is read again.
				mList = new ArrayList<>();
				loadData();
			}
		}
	};

	/**
	 * Receives page changes sent by MainActivity through doFragmentListener and logs the index.
	 */
	private FRGL updateListener = new FRGL() {
		@Override
		public void onListener(Integer fragmentIndex) {
			UTS.LOG("onListener " + fragmentIndex);
			if (fragmentIndex == UTS.ListRingtoneFrag) {
			}
		}
	};


}
