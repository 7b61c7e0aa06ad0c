/*
 * Shows a numbered row of slots, one per entry in files, and paints each slot as filled or empty
 * from AppConfig.selectedMedia, keyed by slot position. onBindViewHolder records each holder in
 * holderCache by position, which lets setItemImage repaint a bound slot directly when a file is
 * chosen. A slot's clear button resets it to the empty look and passes the holder and position to
 * the OnFileClickListener; the selection map itself is not changed here. Images load through Glide
 * with memory and disk caching turned off.
 */
package app.picker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beautiful.m559.t0vestudio.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daasuu.epf.bean.VideoBean;
import com.obvevex.model.mini.base.AppConfig;

import java.util.HashMap;
import java.util.List;

/**
 * Numbered slots for chosen files; a slot counts as filled when AppConfig.selectedMedia has a key
 * equal to its position.
 */
public class FileListAdapter extends RecyclerView.Adapter {

    private List<VideoBean> files;
    private Context context;
    private RequestOptions requestOptions;
    private OnFileClickListener fileClickListener;
    private LayoutInflater inflater;
    /**
     * Maps a position to the holder last bound there, so setItemImage can update a slot without a
     * rebind. A holder bound to another position leaves its old entry.
     */
    private HashMap<Integer,FileViewHolder> holderCache = new HashMap<>();

    public FileListAdapter(Context context,List<VideoBean> files) {
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
        // With both caches off, each load reads the uri again rather than a cached copy.
        requestOptions = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    public void setOnFileClickListener(OnFileClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(inflater.inflate(R.layout.item_files_list, parent, false));
    }

    public void setItemImage(int position,Uri uri){
        // This is null when no holder has been bound at this position, and then nothing is
        // painted; since binds read AppConfig.selectedMedia, the filled look survives a rebind
        // only if that map holds the position.
        FileViewHolder holder = holderCache.get(position);
        if(holder!=null){
            Glide.with(context).load(uri).apply(requestOptions).into(holder.imageView);
            holder.clearView.setVisibility(View.VISIBLE);
            holder.borderView.setBackgroundResource(R.drawable.white_border);
            holder.maskView.setVisibility(View.VISIBLE);
            holder.numberView.setTextColor(context.getColor(R.color.white));
        }
    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,@SuppressLint("RecyclerView") final int position) {
        final FileViewHolder viewHolder = (FileViewHolder) holder;
        // Drops the entry a recycled holder had under its earlier position, so a later
        // setItemImage for that position cannot paint a view that now shows another slot.
        holderCache.values().remove(viewHolder);
        holderCache.put(position,viewHolder);
        // Slots are shown one based: position 0 reads "1".
        viewHolder.numberView.setText(position + 1 + "");

        // The filled look is the image, clear button, mask, white border and white number; the
        // else branch restores the empty look in full, because a recycled holder may still carry
        // the filled one.
        if (AppConfig.selectedMedia.containsKey(position)) {
            Uri uri = AppConfig.selectedMedia.get(position).getUri();
            Glide.with(context).load(uri).apply(requestOptions).into(viewHolder.imageView);
            viewHolder.clearView.setVisibility(View.VISIBLE);
            viewHolder.borderView.setBackgroundResource(R.drawable.white_border);
            viewHolder.maskView.setVisibility(View.VISIBLE);
            viewHolder.numberView.setTextColor(context.getColor(R.color.white));
        } else {
            viewHolder.imageView.setImageResource(R.drawable.white_bg_2);
            viewHolder.borderView.setBackgroundResource(R.drawable.red_border);
            viewHolder.clearView.setVisibility(View.GONE);
            viewHolder.maskView.setVisibility(View.GONE);
            viewHolder.numberView.setTextColor(context.getColor(R.color.black));
        }

        viewHolder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap does nothing at all, not even the visual reset.
                if(fileClickListener!=null){
                    viewHolder.imageView.setImageResource(R.drawable.white_bg_2);
                    viewHolder.borderView.setBackgroundResource(R.drawable.red_border);
                    viewHolder.clearView.setVisibility(View.GONE);
                    viewHolder.maskView.setVisibility(View.GONE);
                    viewHolder.numberView.setTextColor(context.getColor(R.color.black));
                    // The position is the one captured when this holder was bound.
                    fileClickListener.onFileClick(holder,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Only the size of files is read; what a slot shows comes from AppConfig.selectedMedia.
        return files.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView borderView;
        public ImageView clearView;
        public TextView numberView;
        public ImageView maskView;

        FileViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.files_list_img);
            borderView = itemView.findViewById(R.id.files_list_border);
            clearView = itemView.findViewById(R.id.files_list_clear);
            numberView = itemView.findViewById(R.id.files_list_num);
            maskView= itemView.findViewById(R.id.files_list_mask);

        }
    }

    public interface OnFileClickListener{
        void onFileClick(RecyclerView.ViewHolder holder, final int position);
    }
}
