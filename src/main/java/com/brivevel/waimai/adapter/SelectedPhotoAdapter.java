/*
 * Shows the chosen photo file paths as tiles followed by one add tile, capped at four photos, and
 * reports a tap on any tile with its adapter position to a registered listener. The adapter itself
 * is the click listener for every tile's image and reads the position back from the view's tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brivevel.waimai.R;

import java.io.File;
import java.util.ArrayList;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int MAX_SELECT_COUNT = 4;
    private Context mContext;
    /**
     * Holds the list passed in, not a copy, so paths the caller adds appear once the adapter is
     * notified.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private LayoutInflater inflater;

    private OnPhotoItemClickListener onPhotoItemClickListener;

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener onPhotoItemClickListener) {
        this.onPhotoItemClickListener = onPhotoItemClickListener;
    }

    public SelectedPhotoAdapter(Context context, ArrayList<String> photoPaths) {
        this.mContext = context;
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Each new holder's image gets this adapter as click listener once here; binding only changes
     * its picture and tag.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_caption_selected_photo, viewGroup, false);
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
        photoViewHolder.ivPhoto.setOnClickListener(this);
        return photoViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

        // The slot just past the last path is the add tile. Example: two paths give positions 0
        // and 1 as photos and position 2 as the add tile.
        if (position == photoPaths.size()) {
            viewHolder.ivPhoto.setImageResource(R.mipmap.add_photo);
            if (position == MAX_SELECT_COUNT) {
                viewHolder.ivPhoto.setVisibility(View.GONE);
            }
        } else {
            Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
            viewHolder.ivPhoto.setImageURI(uri);
        }
        // The tag carries the bound position for onClick; a listener can tell the add tile by a
        // position equal to the path count.
        viewHolder.ivPhoto.setTag(position);
    }

    /**
     * One extra slot holds the add tile until four photos are chosen. Example: 3 paths give 4
     * items, while 4 paths give exactly 4 and no add tile.
     */
    @Override
    public int getItemCount() {
        return photoPaths.size() == MAX_SELECT_COUNT ? MAX_SELECT_COUNT : photoPaths.size() + 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                // Taps are ignored until a listener has been set.
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onPhotoClick(v, (Integer) v.getTag());
                }
                break;
        }
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            Log.e("+++PhotoViewHolder+++","+++PhotoViewHolder+++");
            ivPhoto = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
        }
    }

    public interface OnPhotoItemClickListener {

        void onPhotoClick(View v, int position);
    }
}
