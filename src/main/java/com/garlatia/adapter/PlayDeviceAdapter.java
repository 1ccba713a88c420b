/*
 * Lists play devices with a thumbnail, an online or offline state badge and a name, highlighting
 * the row whose node id equals selectedNodeId. Thumbnails sit in an array indexed by position in
 * parallel with nodes. setThumbnail fills one slot, setNodes carries slots over by index to the
 * new list, and getView falls back to defaultIcon for an empty slot.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

public class PlayDeviceAdapter extends BaseAdapter {
    /**
     * Stays null until setNodes or setThumbnail allocates it at the node count; getView indexes it
     * by row position.
     */
    private Bitmap[] thumbnails;
    private List<PlayNode> nodes;
    private LayoutInflater inflater;
    String selectedNodeId = "";
    Context context;
    /**
     * Overwritten on each getView call; it only carries the current row's views within that call.
     */
    private ViewHolder holder = null;
    Drawable defaultIcon;
    int selectedBackground;
    int normalBackground;
    class ViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView stateView;
    }
    /**
     * Allocates lazily at the current node count, so position must be below nodes.size().
     */
    public synchronized void setThumbnail(int position, Bitmap thumbnail) {
        if (thumbnails == null) {
            thumbnails = new Bitmap[nodes.size()];
        }
        thumbnails[position] = thumbnail;
    }

    public PlayDeviceAdapter(Context context) {
        this.context = context;
        nodes = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        defaultIcon = context.getResources().getDrawable(R.drawable.default_img);
        normalBackground = context.getResources().getColor(R.color.select_item_bg);
        selectedBackground = context.getResources().getColor(R.color.select_item_bg_h);
    }

    public List<PlayNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<PlayNode> nodes) {
        this.nodes = nodes;
        if (thumbnails == null) {
            thumbnails = new Bitmap[nodes.size()];
        }
        // Slots are kept by index up to the shorter length: an old length of 3 and a new list of 5
        // copies slots 0 to 2 and leaves 3 and 4 empty, while old 5 and new 2 copies slots 0 and
        // 1.
        Bitmap[] newThumbnails = new Bitmap[nodes.size()];
        for (int i = 0; i < newThumbnails.length; i++) {
            if (i == thumbnails.length)
                break;
            if (thumbnails[i] != null)
                newThumbnails[i] = thumbnails[i];
        }
        thumbnails = newThumbnails.clone();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    public String getSelectedId() {
        return selectedNodeId;
    }

    public void setSelectedId(String selectedNodeId) {
        // Skips the refresh when the id is unchanged.
        if (this.selectedNodeId.equals(selectedNodeId)) {
            return;
        }
        this.selectedNodeId = selectedNodeId;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_play_device_item, null);
            holder.nameView = view.findViewById(R.id.show_name);
            holder.iconView = view.findViewById(R.id.item_img);
            holder.stateView = view.findViewById(R.id.item_img_state);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        PlayNode node = nodes.get(position);
        holder.stateView.setBackgroundResource(node.isOnline() ? R.drawable.img_state_online
                : R.drawable.img_state_offline);
        Bitmap thumbnail = thumbnails[position];
        // Both branches set the image, so a recycled row never keeps another device's thumbnail.
        if (thumbnail == null) {
            holder.iconView.setImageDrawable(defaultIcon);
        } else {
            holder.iconView.setImageBitmap(thumbnail);
        }
        holder.nameView.setText(node.getName());
        // Highlighting compares node ids, so the selection follows the device even when its
        // position in the list changes.
        if (selectedNodeId.equals(node.node.dwNodeId)) {
            holder.iconView.setBackgroundColor(selectedBackground);
        } else {
            holder.iconView.setBackgroundColor(normalBackground);
        }
        return view;
    }

}
