/*
 * Pages a list of videos in a ViewPager, reusing detached page views through a pool.
 * instantiateItem takes a view from the pool or inflates one, starts a preload for the page's
 * video, fills the view and wires its buttons to the AdapterEvent listener. destroyItem does the
 * reverse: it detaches the view, drops that video's preload and returns the view to the pool. Each
 * view keeps its VideoHolder as a tag, so a pooled view is bound again without another lookup.
 */
package com.selretro.zyc.ui.video.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selretro.zyc.R;
import com.selretro.zyc.result.bean.Video;
import com.selretro.zyc.ui.video.player.cache.PreloadManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PlayerAdapter extends PagerAdapter {

    /**
     * Views detached by destroyItem and waiting to be reused; instantiateItem always takes the
     * first entry.
     */
    private List<View> mViewPool;
    private List<Video> videos;
    private AdapterEvent listener;

    public PlayerAdapter(List<Video> videos) {
        this.videos = videos;
        this.mViewPool = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup mContainer, int mPosition) {
        Context context = mContainer.getContext();
        View itemView = null;
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }
        VideoHolder holder;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.video_adapter_view, mContainer, false);
            holder = new VideoHolder(itemView);
        } else {
            // A pooled view always came from this adapter, so its tag holds the VideoHolder set in
            // the VideoHolder constructor.
            holder = (VideoHolder) itemView.getTag();
        }
        final Video mVideo = videos.get(mPosition);
        // Preload is keyed by the video path; the matching removal happens in destroyItem when the
        // page leaves.
        PreloadManager.getInstance(context).addPreloadTask(mVideo.getVideoPath(), mPosition);
        Glide.with(context)
                .load(mVideo.getVideoMainImg())
                .apply(new RequestOptions()
                        .fitCenter()
                        .error(R.color.black)
                        .placeholder(R.color.black)
                        .dontAnimate())
                .into(holder.ivThumb);
        Glide.with(context)
                .load(mVideo.getUserIcon())
                .apply(new RequestOptions()
                        .circleCrop()
                        .error(R.drawable.my_head_img)
                        .dontAnimate()
                )
                .into(holder.ivImage);
        holder.mTitle.setText(mVideo.getVideoTitle());
        holder.mContent.setText(mVideo.getVideoContent());
        holder.tvComment.setText(String.valueOf(mVideo.getWorkNum()));
        holder.tvLike.setText(String.valueOf(mVideo.getLikeNum()));

        //是否点赞
        if (mVideo.hasLike()) {
            holder.ivLike.setImageResource(R.drawable.video_yizan);
        } else {
            holder.ivLike.setImageResource(R.drawable.video_zan);
        }
        //是否收藏
        if (mVideo.hasCollect()) {
            holder.tvFocus.setText("已收藏");
        } else {
            holder.tvFocus.setText("收藏");
        }

        //点赞事件
        holder.ivLike.setOnClickListener(v -> listener.onIsLike(holder, mPosition, mVideo));
        //返回
        holder.btnBack.setOnClickListener(v -> listener.onReturn(mPosition, mVideo));
        //评论事件
        holder.ivComment.setOnClickListener(v -> listener.onComment(holder, mPosition, mVideo));
        //收藏事件
        holder.btnFocus.setOnClickListener(v -> listener.onCollect(holder, mPosition, mVideo));

        // Records which page this reused holder now shows. The click handlers set above are
        // replaced on every bind, capturing this page's position and video, and they call listener
        // directly, so setOnclickItem must come before the first click.
        holder.mPosition = mPosition;
        mContainer.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup mContainer, int mPosition, @NonNull Object mObject) {
        // The page object is the view itself, as instantiateItem returns it and isViewFromObject
        // compares by identity.
        View mItemView = (View) mObject;
        mContainer.removeView(mItemView);
        // Looks the video up by position, so the list must still hold this position when the page
        // is destroyed.
        Video mVideo = videos.get(mPosition);
        //释放预加载
        PreloadManager.getInstance(mContainer.getContext()).removePreloadTask(mVideo.getVideoPath());
        mViewPool.add(mItemView);
    }

    public void setOnclickItem(AdapterEvent listener) {
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(@NonNull View mItem, @NonNull Object mObject) {
        return mItem == mObject;
    }

    /**
     * Callbacks for a page's like, back, comment and collect buttons, each given the page position
     * and its video, and for most the holder too, so the view can be updated.
     */
    public interface AdapterEvent {
        void onIsLike(@NotNull VideoHolder holder, int position, @NotNull Video video);

        void onReturn(int position, @NotNull Video video);

        void onComment(@NotNull VideoHolder holder, int position, @NotNull Video video);

        void onCollect(@NotNull VideoHolder holder, int position, @NotNull Video video);
    }

    /**
     * Caches a page's child views; most are found inside mPlayerView, while the container comes
     * from the page root.
     */
    public static class VideoHolder {
        public PlayerView mPlayerView;
        public ImageView ivThumb;
        public FrameLayout mPlayerContainer;
        public TextView mTitle;
        public TextView mContent;
        public ImageView ivImage;
        public ImageView ivLike;
        public TextView tvLike;
        public TextView tvFocus;
        public ImageView ivComment;
        public TextView tvComment;
        public ImageView btnBack;
        public FrameLayout btnFocus;
        /**
         * Page position last bound to this holder, set by instantiateItem.
         */
        public int mPosition;

        VideoHolder(View itemView) {
            mPlayerView = itemView.findViewById(R.id.playView);
            ivThumb = mPlayerView.findViewById(R.id.ivThumb);

            mPlayerContainer = itemView.findViewById(R.id.container);
            mTitle = mPlayerView.findViewById(R.id.fullTitle);
            mContent = mPlayerView.findViewById(R.id.fullContent);
            ivImage = mPlayerView.findViewById(R.id.head);
            ivLike = mPlayerView.findViewById(R.id.ivLike);
            tvLike = mPlayerView.findViewById(R.id.tvLike);
            tvFocus = mPlayerView.findViewById(R.id.tvFocus);
            ivComment = mPlayerView.findViewById(R.id.ivComment);
            tvComment = mPlayerView.findViewById(R.id.tvComment);
            btnBack = mPlayerView.findViewById(R.id.btnBack);
            btnFocus = mPlayerView.findViewById(R.id.btnFocus);
            // Stored as the root's tag so instantiateItem can recover the holder when the view
            // comes back from the pool.
            itemView.setTag(this);
        }
    }
}
