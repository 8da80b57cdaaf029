/*
 * Hosts the top bar, the search box and the ViewPager of fragments, and relays events between
 * fragments through keyed listener maps. Fragments register FRGL, SearchListener and PRL callbacks
 * under string keys. setCurrentItem moves the pager and notifies every FRGL, and doSearchListener
 * passes query text to every SearchListener. The shared TPLER player is paused on pause and reset
 * on back, on search and on finish. Startup also starts the notification service when it is not
 * running, reads intent extras and asks for runtime and write-settings permissions. Pager methods
 * need setViewPagerMain to be called first.
 */
package com.tormevel.best.samsung_ringtones;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.best.samsung_ringtones.service.NTFService;

import java.util.HashMap;
import java.util.Map;

import org.tormevel.apprater.AppRater;
import org.tormevel.apprater.model.RaterModel;

public class MainActivity extends BATVT implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();

	private ImageView imgTopbar;
	private View layourTopbar;
	private ViewPager theViewPager;
	private TextView titleTopBar;
	private UITextView inputSearch;
	private ImageButton btnSearch;

	// event call fragment
	private MainFragmentListener mainFrgListener;

	/**
	 * Lets fragments hand data to each other by key through putListBundle and getItemBunlde.
	 */
	private Map<String, Bundle> bundles = new HashMap<String, Bundle>();
	/**
	 * Registering again under the same key replaces the earlier listener, and HashMap iteration
	 * gives the listeners no fixed calling order.
	 */
	private Map<String, FRGL> fragmentListeners = new HashMap<String, FRGL>();
	private Map<String, SearchListener> searchListeners = new HashMap<String, SearchListener>();
	private Map<String, PRL> ringtoneListeners = new HashMap<String, PRL>();
	private String searchKey = "";
	/**
	 * Passed to setThreshold as the number of characters typed before suggestions are requested.
	 */
	private static final int THRESHOLD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		// Only on a fresh start; when saved state exists, the framework restores the existing
		// fragments.
		if (savedInstanceState == null) {
			startFragment(MainFRG.class, savedInstanceState);
		}

		if (!UTS.isMyServiceRunning(this, NTFService.class)) {
			Intent ntfIntent = new Intent(this, NTFService.class);
			startService(ntfIntent);
		}

		Typeface typeface = getFontMuaThu();
		// Gets the application context, so the long-lived player does not keep this activity.
		TPLER.getInstances().setContext(getApplicationContext());

		imgTopbar = (ImageView) findViewById(R.id.img_page_title);
		btnSearch = (ImageButton) findViewById(R.id.button_search_top);

		layourTopbar = findViewById(R.id.layout_topbar);
		layourTopbar.setVisibility(View.VISIBLE);
		titleTopBar = (TextView) findViewById(R.id.txt_title_topbar);
		titleTopBar.setTypeface(typeface);

		inputSearch = (UITextView) findViewById(R.id.edt_search);
		inputSearch.setTypeface(typeface);
		inputSearch.setVisibility(View.GONE);
		inputSearch.setEventListener(editListener);
		inputSearch.setThreshold(THRESHOLD);

		UATCPLADT adt = new UATCPLADT(this);
		inputSearch.setAdapter(adt);
		inputSearch.setLoadingIndicator(
				(ProgressBar) findViewById(R.id.pb_loading_indicator));
		// Choosing a suggestion stores its name as the adapter's last key, fills the box and runs
		// the search at once.
		inputSearch
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						Ringtone ring = (Ringtone) adapterView.getItemAtPosition(position);
						UATCPLADT adapter = (UATCPLADT) adapterView.getAdapter();
						adapter.setLastKeySearch(ring.getName());
						inputSearch.setText(ring.getName());
						doSearchListener(ring.getName());
					}
				});
		btnSearch.setOnClickListener(this);

		mainFrgListener = new MainFragmentListener();
		// The activity's own page tracker, so every setCurrentItem also updates the last and
		// current indices used by back navigation.
		fragmentListeners.put(TAG, mainFrgListener);

		String idLastSent = getIntent().getStringExtra("idLastSent");
		if (idLastSent != null && !idLastSent.isEmpty()) {
			// A notification id passed in the launch intent is recorded with the service as
			// already sent.
			NTFService.addSentId(idLastSent);
		}

		String urlRedirect = getIntent().getStringExtra("openApp");

		if (urlRedirect != null && urlRedirect.length() > 0) {
			AppRater.openById(this, urlRedirect);
		}
		// May be null; onResume checks for that before using it.
		searchKey = getIntent().getStringExtra("onSearchKey");
		// Above LOLLIPOP_MR1 means runtime permissions; code 111 must match the case in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			int PERMISSION_ALL = 111;
			String[] PERMISSIONS = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.MODIFY_AUDIO_SETTINGS,
					Manifest.permission.RECEIVE_BOOT_COMPLETED
			};

			if (!hasPermissions(this, PERMISSIONS)) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
			}
			if (!Settings.System.canWrite(this)) {
				requestWriteSetting();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns the pending key once and clears it, so a second call returns ""; for example "rock"
	 * and then "".
	 */
	public String getSetSearchKey() {
		String s = searchKey;
		searchKey = "";
		return s;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback while the activity is not in the foreground.
		TPLER.getInstances().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the search page with the pending key on every resume until getSetSearchKey clears
		// it.
		if (searchKey != null && !searchKey.isEmpty()) {
			setTextSearch(searchKey.trim(), false);
			setVisibilityEditText(View.VISIBLE);
			setCurrentItem(UTS.SearchFrag, false);
		}
	}

	/**
	 * Search page with text clears the search; list page with one back-stack entry shows the exit
	 * dialog; detail page returns to the previous page; any other page returns to the list.
	 */
	@Override
	public void onBackPressed() {
		TPLER.getInstances().reset();
		int indexFrag = UTS.ListRingtoneFrag;
		if (theViewPager != null) {
			indexFrag = theViewPager.getCurrentItem();
		}
		if (indexFrag == UTS.SearchFrag
				&& (inputSearch.getText() != null && !inputSearch.getText().toString().isEmpty())) {
			setTextSearch("", false);
			doSearchListener("");
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 1
				&& indexFrag == UTS.ListRingtoneFrag) {
			showExitDialog();
		} else {
			if (theViewPager != null) {
				if (indexFrag == UTS.DetailFrag) {
					setCurrentItem(getLastItem(), false);
				} else {
					setCurrentItem(UTS.ListRingtoneFrag, false);
				}
			}
		}
	}

	private boolean isScroll = false;

	public boolean isScroll() {
		return isScroll;
	}

	/**
	 * isScroll holds the passed value only while listeners run, because doFragmentListener sets it
	 * to true afterward; setCurrentItem(x, false) therefore makes isScroll() false just inside
	 * those callbacks.
	 */
	public void setCurrentItem(int item, boolean isScroll) {
		this.isScroll = isScroll;
		theViewPager.setCurrentItem(item);
		doFragmentListener(item);
	}

	public int getCurrentItem() {
		return theViewPager.getCurrentItem();
	}

	/**
	 * Page shown before the current one; after moving from the list to the detail page it returns
	 * the list index.
	 */
	public int getLastItem() {
		return mainFrgListener.getLastIndex();
	}

	public int getCurrentListenerItem() {
		return mainFrgListener.getCurrentIndex();
	}

	public void putListBundle(String key, Bundle data) {
		bundles.put(key, data);
	}

	public Bundle getItemBunlde(String key) {
		return bundles.get(key);
	}

	@Override
	public void finish() {
		// Clears the request cache, releases the player and drops the interstitial before
		// finishing, then opens supportOpenWeb only when it starts with "http" or "com.".
		HTRQ.cleanCache();
		TPLER.getInstances().resetPlayer();
		MainApplication.get().removeInterstitialAd();
		String openWeb = TPRFRES.getInstance().getString("supportOpenWeb");
		if (openWeb != null
				&& (openWeb.trim().startsWith("http") || openWeb.trim().startsWith("com."))) {
			AppRater.openById(this, openWeb);
		}
		super.finish();
		System.gc();
	}

	private void showExitDialog() {
		TPRFRES settings = TPRFRES.getInstance();
		RaterModel model = RaterModel.newRaterModel()
				.context(this)
				.moreAppUrl(URLBuilder.getInstance().moreApps().url())
				.requestAppUrl(URLBuilder.getInstance().clickadvertis("%s").url())
				.sharedPreferences(settings.getSharedPreferences())
				.storeData(URLBuilder.getInstance().getStorage());

		boolean supportInter = settings.getBoolean("supportInter");
		// Without interstitial support the exit popup is shown; with it, the rate dialog.
		if (!supportInter) {
			AppRater.newAppRate(model).showPopupExit();
			return;
		}

		AppRater.newAppRate(model).showRateAlertDialog();
	}

	@Override
	public void onClick(View v) {
		// On the search page the button runs the typed query; on any other page it opens search
		// with an empty query.
		if (v == btnSearch) {
			TPLER.getInstances().reset();
			int indexFrag = UTS.ListRingtoneFrag;
			if (theViewPager != null) {
				indexFrag = theViewPager.getCurrentItem();
			}
			if (indexFrag == UTS.SearchFrag) {
				doSearchListener(inputSearch.getText().toString());
				inputSearch.dismissDropDown();
			} else {
				setVisibilityEditText(View.VISIBLE);
				setCurrentItem(UTS.SearchFrag, false);
				setTextSearch("", false);
				doSearchListener("");
			}

		}
	}

	public ViewPager getViewPagerMain() {
		return theViewPager;
	}

	public void setViewPagerMain(ViewPager viewPager) {
		this.theViewPager = viewPager;
	}

	/**
	 * The title is optional, and only its first value is used.
	 */
	public void setVisibilityTextTitleTopBar(int visibility, String... title) {
		titleTopBar.setVisibility(visibility);
		if (title.length > 0)
			titleTopBar.setText(title[0]);
	}

	public void setTextTitleTopBar(String text) {
		titleTopBar.setText(text);
	}

	public void setTextSearch(String value, boolean isSuggest) {
		// A non-suggestion value also becomes the adapter's last search key.
		if (!isSuggest) {
			UATCPLADT adapter = (UATCPLADT) inputSearch.getAdapter();
			adapter.setLastKeySearch(value);
		}
		inputSearch.setText(value);
	}

	public void setVisibilityEditText(int visibility) {
		inputSearch.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			inputSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
			titleTopBar.setVisibility(View.INVISIBLE);
		} else {
			hideInputSearch();
		}

	}

	public void setVisibilityViewTopBar(int visibility) {
		layourTopbar.setVisibility(visibility);
		// Hiding the top bar also hides the search box and, through the non-visible branch, the
		// keyboard.
		setVisibilityEditText(View.INVISIBLE);
	}

	public void setImageTitle(int resid) {
		imgTopbar.setBackgroundResource(resid);
	}

	public void doFragmentListener(Integer fragIndex) {
		for (FRGL listener : fragmentListeners.values()) {
			listener.onListener(fragIndex);
		}
		// Set back to true after all listeners ran, ending the window opened by setCurrentItem.
		isScroll = true;
	}

	public void doPutRingtoneListener(Ringtone ringtone) {
		for (PRL listener : ringtoneListeners.values()) {
			listener.onListener(ringtone);
		}
	}

	public void setPutRingtoneListener(String keyListener, PRL listener) {
		this.ringtoneListeners.put(keyListener, listener);
	}

	public void setFragmentListener(String keyListener, FRGL listener) {
		this.fragmentListeners.put(keyListener, listener);
	}

	public void setSearchListener(String keyListener, SearchListener listener) {
		this.searchListeners.put(keyListener, listener);
	}

	public void hideInputSearch() {
		inputSearch.requestFocus();
		// hide keyboard
		InputMethodManager inputManager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(inputSearch.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void doSearchListener(String value) {
		if (value.length() >= 0) {
			// The keyboard is hidden only for non-empty text; "" is still passed on, as back press
			// uses it to reset the search.
			if (value.length() > 0) {
				hideInputSearch();
			}
			for (SearchListener listener : searchListeners.values()) {
				// Each listener is guarded, so one that throws does not stop the rest.
				try {
					listener.doSearch(value);
				} catch (Exception e) {
					UTS.LOG(e, TAG);
				}
			}
		}
	}

	/**
	 * Handles key events from the search box; the event type string is used as the current text.
	 */
	private EVL<KeyEvent> editListener = new EVL<KeyEvent>() {
		@Override
		public void onEvent(EV<KeyEvent> evt) {
			KeyEvent event = evt.getSource();
			int actionId = event.getAction();
			String val = evt.getEventType();
			Integer keyCode = event.getKeyCode();

			// Search, done or go actions, Enter, or Delete with at most one character left run the
			// search; for example Delete on "a" sends "". Other keys go to autoSuggestion, which
			// only logs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO
					|| keyCode == KeyEvent.KEYCODE_ENTER
					|| (keyCode == KeyEvent.KEYCODE_DEL && val.length() <= 1)) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					val = "";
				}
				UTS.LOG("LOG", "editListener, val: " + val + " keyCode: " + keyCode);
				doSearchListener(val);
				inputSearch.dismissDropDown();
			} else {
				autoSuggestion(val);
			}

		}
	};

	protected void autoSuggestion(String text) {
		UTS.LOG(TAG, "Editer autoSuggestion.... ");
	}

	/**
	 * Both indices start at 0, and each notification moves the current index into the last one.
	 */
	private class MainFragmentListener implements FRGL {
		private int lastIndex = 0;
		private int currentIndex = 0;

		@Override
		public void onListener(Integer fragmentIndex) {
			lastIndex = currentIndex;
			currentIndex = fragmentIndex;
		}

		public int getCurrentIndex() {
			return currentIndex;
		}

		public int getLastIndex() {
			return lastIndex;
		}
	}

	/**
	 * Returns true if all given permissions are granted.
	 */
	private boolean hasPermissions(Context context, String... permissions) {
		// Below M, or with a null context or array, it returns true without checking anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {

			// Only the first result is checked, so a denial of a later permission shows no toast.
			case 111: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this.getApplicationContext(), "permission denied", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}
}
