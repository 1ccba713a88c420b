/*
 * Binds a list of TDemoDevInfo entries to list rows that show the device name, the share name and
 * a thumbnail for each position. Thumbnails live in a Bitmap array indexed by list position.
 * setDevices resizes that array and keeps the entries at indices that still exist. Rows without a
 * thumbnail show default_img. A separate URL-keyed map of soft references is filled and read
 * through putBitmap and getCachedBitmap, but getView never reads it. Only setBitmap, putBitmap and
 * getCachedBitmap are synchronized; the other accessors are not.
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

import com.Player.Source.TDemoDevInfo;
import com.eyeview.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoDeviceAdapter extends BaseAdapter {
    private List<TDemoDevInfo> devices;
    private LayoutInflater inflater;
    /**
     * Soft references let the garbage collector reclaim cached bitmaps under memory pressure, so a
     * stored reference can later yield null from get().
     */
    Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Slot i holds the thumbnail for devices.get(i), and getView indexes it by position, so its
     * length must be at least getCount().
     */
    public Bitmap[] bitmaps;
    int selectedIndex;
    Drawable defaultImage;

    /**
     * @return the bitmaps
     */
    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    /**
     * Allocates the array at the current device count when it is null; an index outside the
     * array's length throws ArrayIndexOutOfBoundsException.
     */
    public synchronized void setBitmap(int i, Bitmap bm) {
        if (bitmaps == null) {
            bitmaps = new Bitmap[devices.size()];
        }
        bitmaps[i] = bm;
    }

    /**
     * 增加到缓存。
     *
     * @param url
     * @param bitmap
     */
    public synchronized void putBitmap(String url, Bitmap bitmap) {
        // A null bitmap is ignored, so it never removes or replaces an existing entry for the same
        // url.
        if (bitmap != null) {
            bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * 从缓存中取图片
     *
     * @param url
     * @return
     */
    public synchronized SoftReference<Bitmap> getCachedBitmap(String url) {
        // Returns null for an unknown url; a hit returns the reference itself, whose bitmap may
        // already have been cleared.
        if (!bitmapCache.containsKey(url)) {
            return null;
        }

        return bitmapCache.get(url);
    }

    /**
     * @param bitmaps the bitmaps to set
     */
    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    private DemoViewHolder holder = null;

    public DemoDeviceAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<TDemoDevInfo>();
        // The device list is empty here, so this is a zero-length array until setDevices runs.
        bitmaps = new Bitmap[devices.size()];
        this.inflater = LayoutInflater.from(context);
        this.defaultImage = context.getResources().getDrawable(R.drawable.default_img);
    }

    /**
     * @return the devices
     */
    public List<TDemoDevInfo> getDevices() {
        return devices;
    }

    /**
     * @param devices the devices to set
     */
    public void setDevices(List<TDemoDevInfo> devices) {
        this.devices = devices;
        if(bitmaps == null)
            bitmaps = new Bitmap[devices.size()];
        // Copies thumbnails up to the shorter of the old and new lengths. Example: 3 old slots and
        // 5 devices copies slots 0 to 2 and leaves 3 and 4 null; 5 old slots and 2 devices keeps
        // only 0 and 1. Bitmaps stay matched by index, not by device.
        Bitmap[] newBitmaps = new Bitmap[devices.size()];
        for(int i=0; i<newBitmaps.length; i++) {
            if(i==bitmaps.length) {
                break;
            }
            if(bitmaps[i] !=null) {
                newBitmaps[i] = bitmaps[i];
            }
        }
        bitmaps = newBitmaps.clone();
        this.notifyDataSetChanged();
    }

    Context context;
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the device; getItemId likewise returns the
        // position.
        return position;
    }

    /**
     * @return the selectedIndex
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * @param selectedIndex the selectedIndex to set
     */
    public void setSelectedIndex(int selectedIndex) {
        // Skips the redraw when the index is unchanged; getView does not read selectedIndex.
        if(this.selectedIndex == selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is none to recycle and stores its three views in a holder
        // set as the tag, so reused rows skip findViewById.
        if (convertView == null) {
            holder = new DemoViewHolder();

            convertView = inflater.inflate(R.layout.layout_play_domo_item,
                    null);
            holder.nameView = convertView
                    .findViewById(R.id.show_name);
            holder.shareNameView = convertView.findViewById(R.id.show_share_name);
            holder.imageView = convertView.findViewById(R.id.item_img);	
            convertView.setTag(holder);
        } else {
            holder = (DemoViewHolder) convertView.getTag();
        }

        TDemoDevInfo dev = devices.get(position);        
        // A null slot means no thumbnail has been set yet, so the shared default drawable is shown
        // instead.
        if(bitmaps[position] !=null) {
            holder.imageView.setImageBitmap(bitmaps[position]);
        } else {
            holder.imageView.setImageDrawable(defaultImage);
        }
        holder.nameView.setText(dev.sDevName);
        holder.shareNameView.setText(dev.sShareName);	
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class DemoViewHolder {
        TextView nameView;
        TextView shareNameView;
        ImageView imageView;
    }
}
