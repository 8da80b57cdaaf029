/*
 * List adapter that builds a row for each Ringtone, inflating a new view on every call. Items that
 * are not ringtones become centered keyword rows, and positions 0 to 2 show fixed headings.
 * Ringtone rows show a play-status icon and a button that opens the detail page through
 * MainActivity. Some rows also load a native ad when the preference, the URL and the network allow
 * it.
 */
package com.tormevel.best.samsung_ringtones;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

import org.tormevel.apprater.RateUtils;

public class LRADT extends BaseAdapter {

  private LayoutInflater mInflater;
  private List<Ringtone> mList;
  private MainActivity mainActivity;
  /**
   * Replaced on every getView call, so it only refers to the most recently built row.
   */
  private ViewHolder holder;
  private LLTN loadViewListener;

  public LRADT(MainActivity mContext, List<Ringtone> _mList) {
    mInflater = LayoutInflater.from(mContext);
    mainActivity = mContext;
    mList = _mList;
    TPLER.getInstances();
  }

  @Override public Object getItem(int position) {
    return null;
  }

  @Override public long getItemId(int position) {
    return 0;
  }

  public void setList(List<Ringtone> list) {
    this.mList = list;
  }

  public void setLoadViewListener(LLTN listener) {
    this.loadViewListener = listener;
  }

  @Override public int getCount() {
    return mList.size();
  }

  @SuppressLint("ViewHolder") @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // convertView is ignored and a fresh row is inflated each time, which the ViewHolder lint
    // suppression covers.
    holder = new ViewHolder();
    convertView = mInflater.inflate(R.layout.ringtone_listview, null);
    holder.layout = (RelativeLayout) convertView.findViewById(R.id.list_ringtone_layout);
    holder.imgStatus = (ImageView) convertView.findViewById(R.id.icon_list_ringtone_status);
    holder.proBarTime = (ProgressBar) convertView.findViewById(R.id.progressBarTimeRingDetail);
    holder.proBarTime.setProgress(0);
    holder.tvRingtoneName = (TextView) convertView.findViewById(R.id.ringtone_list_name);
    holder.btnClick = (ImageButton) convertView.findViewById(R.id.btn_click);
    final Ringtone ringtone = mList.get(position);
    holder.layout.setTag(ringtone);

    if (!ringtone.isRingtone()) {
      holder.btnClick.setVisibility(View.GONE);
      holder.imgStatus.setVisibility(View.GONE);
      holder.tvRingtoneName.setGravity(Gravity.CENTER);
      final Resources r = mainActivity.getResources();
      final int padding = r.getDimensionPixelOffset(R.dimen.keyword_padding_left);
      holder.layout.setPadding(0, 0, padding, 0);
    } else {
      if ("pause".equals(ringtone.getStatus())) {
        holder.imgStatus.setImageResource(R.drawable.icon_pause);
      } else {
        holder.imgStatus.setImageResource(R.drawable.icon_normal);
      }
      holder.btnClick.setVisibility(View.VISIBLE);
      holder.btnClick.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View v) {
          // Reads the ringtone from the button's parent tag, which is the layout tagged above. It
          // switches to the detail page and then hands the ringtone over.
          Ringtone ringtone = (Ringtone) ((View) v.getParent()).getTag();
          mainActivity.getViewPagerMain().setCurrentItem(UTS.DetailFrag);
          mainActivity.doPutRingtoneListener(ringtone);
        }
      });
    }

    if (!ringtone.isRingtone()) {
      // Headings apply only to rows that are not ringtones. Row 0 gets bold caps; rows 1 and 2
      // also store their item names in the static UTS keys each time they are built.
      if (position == 0) {
        holder.tvRingtoneName.setAllCaps(true);
        holder.tvRingtoneName.setTypeface(null, Typeface.BOLD);
        holder.tvRingtoneName.setText(R.string.search_trends);
      } else if (position == 2) {
        holder.tvRingtoneName.setText(R.string.top_downloads);
        UTS.TOPDOWNKEY = ringtone.getName();
      } else if (position == 1) {
        UTS.TOPNEWKEY = ringtone.getName();
        holder.tvRingtoneName.setText(R.string.top_new);
      } else {
        holder.tvRingtoneName.setAllCaps(false);
        holder.tvRingtoneName.setTypeface(null, Typeface.NORMAL);
        holder.tvRingtoneName.setText(ringtone.getName());
      }
    } else {
      holder.tvRingtoneName.setText(ringtone.getName());
    }

    // Replaces the typeface set above, so bold survives only on the non-ringtone row at position
    // 0.
    holder.tvRingtoneName.setTypeface(mainActivity.getFontMuaThu(),
        !ringtone.isRingtone() && position == 0 ? Typeface.BOLD : Typeface.NORMAL);
    convertView.setTag(holder);

    // Runs after the holder tag is set, so the listener can read it from the row.
    if (loadViewListener != null) loadViewListener.setListener(convertView);

    final View ads_layout = convertView.findViewById(R.id.ads_layout);

    ads_layout.setVisibility(View.GONE);
    // Ad slots are position 6 and every 11th row after it: 16, 27, 38, where (16 + 6) % 11 == 0.
    // The ad area stays hidden until onAdLoaded.
    if (TPRFRES.getInstance().getBoolean("supportNative") &&
        ringtone.getUrl() != null &&
        ringtone.getUrl().length() > 0 &&
        (position == 6 || (position > 10 && (position + 6) % 11 == 0)) &&
        RateUtils.isNetworkConnected(mainActivity)) {
      NativeExpressAdView adView = (NativeExpressAdView) convertView.findViewById(R.id.adView);
      final AdRequest adRequest = MainApplication.buildAdRequest();
      adView.loadAd(adRequest);
      adView.setAdListener(new AdListener() {
        @Override public void onAdLoaded() {
          ads_layout.setVisibility(View.VISIBLE);
          super.onAdLoaded();
        }
      });
    }
    return convertView;
  }

  @Override public boolean isEnabled(int position) {
    return true;
  }

  @Override public boolean isEmpty() {
    // Reports non-empty even when the list has no items.
    return false;
  }

  public interface OnLoadMore {
    void loadMore();
  }

  public class ViewHolder {
    public ImageButton btnClick;
    public ImageView imgStatus;
    public TextView tvRingtoneName;
    public ProgressBar proBarTime;
    public RelativeLayout layout;

    public ViewHolder() {
    }
  }
}
