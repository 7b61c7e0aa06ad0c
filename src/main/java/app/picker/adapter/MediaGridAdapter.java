/*
 * Binds each MediaBean to a square cell of itemSize pixels, loads its uri as a thumbnail through
 * Glide and shows the sign view when AppConfig.selectedMedia has the bean among its values. A tap
 * on a cell hands the holder and bound position to the OnItemClickListener, which must be set
 * before any cell is tapped. setMediaList swaps the whole list and rebinds everything, which also
 * recomputes every selected mark.
 */
package app.picker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beautiful.m559.t0vestudio.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daasuu.epf.bean.MediaBean;
import com.obvevex.model.mini.base.AppConfig;

import java.util.List;

/**
 * Grid of media thumbnails; a cell shows its selected mark when AppConfig.selectedMedia holds that
 * item among its values.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {

    private Context context;
    private OnItemClickListener itemClickListener;
    private List<MediaBean> mediaList;
    private int itemSize;

    public interface OnItemClickListener{
        void onItemClick(MediaViewHolder holder, int position);
    }

    public MediaGridAdapter(Context context, List<MediaBean> mediaList, int itemSize){
        this.context = context;
        this.mediaList = mediaList;
        context.getContentResolver();
        this.itemSize = itemSize;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final MediaViewHolder holder, final int position) {
        MediaBean mediaBean = mediaList.get(position);
        // containsValue compares beans with equals across all selected entries, so the mark
        // follows the bean itself, not its position in this grid.
        if (AppConfig.selectedMedia.containsValue(mediaBean)) {
            holder.signView.setVisibility(View.VISIBLE);
        } else {
            holder.signView.setVisibility(View.GONE);
        }
        // The memory cache is skipped but decoded resources are kept on disk, so cells scrolled
        // back into view reload from the disk copy rather than the source uri.
        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(mediaBean.getUri()).apply(options).into(holder.videoIcon);
        // Sets an itemSize by itemSize square on every bind, overriding the size given in
        // item_grid.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize,itemSize);
        holder.itemView.setLayoutParams(layoutParams);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                itemClickListener.onItemClick(holder,position);
            }
        });

    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid,parent,false));
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public void setMediaList(List<MediaBean> mediaList) {
        this.mediaList = mediaList;
        // Rebinds every cell against the new list.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder{

        public TextView signView;
        public ImageView videoIcon;

        MediaViewHolder(View itemView) {
            super(itemView);
            signView = itemView.findViewById(R.id.grid_sign);
            videoIcon = itemView.findViewById(R.id.grid_video);
        }
    }
}
