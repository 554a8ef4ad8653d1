/*
 * Shows a grid of picked images followed by one "add" tile, and caps the total number of tiles at
 * max. update() replaces the list and the cap, getCount() decides whether the add tile still fits,
 * and getView() draws either an image or the add tile for each position. Strings that start with
 * "http" load as network URLs; any other string loads as a local file path.
 */
package com.selretro.zyc.ui.my.publish.supply;

import android.content.Context;
import android.majiaqi.lib.imageloader.ILFactory;
import android.majiaqi.lib.imageloader.ILoader;
import android.majiaqi.lib.tools.Kits;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selretro.zyc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SupplyImageAdapter extends BaseAdapter {

    /**
     * Cap on the total number of tiles, add tile included; until update() is called, only one tile
     * is shown.
     */
    private int max = 1;
    private List<String> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private final RequestOptions options;

    public SupplyImageAdapter(Context context) {
        this.mContext = context;
        this.mList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        // One set of options for URLs and files alike: images skip the memory cache, so each bind
        // comes from the disk cache or the source, and the emp_image drawable covers both loading
        // and failure.
        options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.emp_image)
                .error(R.drawable.emp_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
    }

    /**
     * Replaces the contents instead of appending; a list that Kits.XEmpty judges empty, including
     * null, leaves no images, so only the add tile shows when max is at least 1.
     */
    public void update(List<String> list, int max) {
        mList.clear();
        this.max = max;
        List<String> mTemp;
        if (Kits.XEmpty.INSTANCE.check(list)) {
            mTemp = new ArrayList<>();
        } else {
            mTemp = list;
        }
        mList.addAll(mTemp);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mList != null) {
            // Counts one extra tile for "add" unless that would pass max: with max 3, two images
            // give 3 tiles, but three images give 4 > 3, so only the three images show.
            int count = mList.size() + 1;
            if (count > max) {
                return mList.size();
            }
            return count;
        }
        return 1;
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_album_image_view, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.albumImage);
        // Positions past the last image are the add tile; every bind sets a new image either way,
        // so a recycled view never keeps a stale picture.
        if (position < mList.size()) {
            String url = getItem(position);
            // Only the prefix is checked, so any path not starting with "http" is treated as a
            // file.
            if (url.startsWith("http")) {
                Glide.with(mContext)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            } else {
                Glide.with(mContext)
                        .load(new File(url))
                        .apply(options)
                        .into(imageView);
            }
        } else {
            ILFactory.INSTANCE.getLoader().loadResource(imageView, R.drawable.release_add, ILoader.Options.Companion.defaultOptions());
        }

        return convertView;
    }
}
