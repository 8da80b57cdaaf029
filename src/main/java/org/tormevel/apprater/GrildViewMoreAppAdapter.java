/*
 * Supplies the more-apps grid, where each cell shows a Model's title and an icon fetched in the
 * background. Views are recycled with a holder stored under id_setvewholder. Each cell also
 * carries its current Model under id_set_itemmodel, which AppRater's grid click handler reads
 * back.
 */
package org.tormevel.apprater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.tormevel.apprater.model.Model;
import org.tormevel.apprater.model.RaterModel;
import org.tormevel.apprater.request.DownloadImageTask;
import org.tormevel.apprater.request.LoadImageInfo;

public class GrildViewMoreAppAdapter extends BaseAdapter {

    private List<Model> mListData;
    private RaterModel raterModel;
    private String mStoreData;

    public GrildViewMoreAppAdapter(RaterModel raterModel, List<Model> listmodel, String storedata) {
        this.raterModel = raterModel;
        mListData = listmodel;
        mStoreData = storedata;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Model getItem(int position) {
        return mListData.get(position);
    }

    /**
     * The click handler reads the model from the view tag rather than the id, so every position
     * reports 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertview, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new views are inflated and looked up; recycled ones reuse the holder from their
        // tag.
        if (convertview == null) {
            viewHolder = new ViewHolder();
            convertview = LayoutInflater.from(raterModel.context()).inflate(
                    R.layout.signle_more_app, parent, false);
            viewHolder.mImgIconMoreApp = (ImageView) convertview
                    .findViewById(R.id.icon_more_app);
            viewHolder.mTvTilte = (TextView) convertview
                    .findViewById(R.id.title_more_app);
            convertview.setTag(R.id.id_setvewholder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag(R.id.id_setvewholder);
        }

        // attach the item model to the view for click handling
        convertview.setTag(R.id.id_set_itemmodel, getItem(pos));

        viewHolder.mTvTilte.setText(getItem(pos).getmTilte());
        processTextColor(viewHolder.mTvTilte);
        // The icon URL is the store-data prefix plus the item's image path, e.g. "img/" + "a.png"
        // gives "img/a.png". A new download task starts on every bind, recycled views included.
        String urlLoadImage = mStoreData + getItem(pos).getmLinkImage();
        DownloadImageTask.newDownloadImageTask(
                LoadImageInfo.newLoadImageInfo(raterModel.context(), viewHolder.mImgIconMoreApp)
                        .packageName(raterModel.getClass().getPackage().getName())
        ).execute(urlLoadImage);

        return convertview;
    }

    /**
     * Applies the model's title color unless it is NO_COLOR, in which case the layout's color
     * stays.
     */
    private void processTextColor(TextView mTvTilte) {
        if (raterModel.titleColor() != RaterModel.NO_COLOR) {
            mTvTilte.setTextColor(raterModel.titleColor());
        }
    }

    private class ViewHolder {
        private ImageView mImgIconMoreApp;
        private TextView mTvTilte;

    }
}
