/*
 * Lists favorite play nodes by name, each row with a clear icon that removes that node from the
 * favorites. A click deletes the device id key through one SharedPreferences editor, created in
 * the constructor for the FavoriteFragment.prefsName file. Only if commit succeeds does it drop
 * the row from nodes, clear isFavorite on every matching node in appMain's play list and refresh.
 * getItem and getItemId both return the position.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FavoriteFragment;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
    private List<PlayNode> nodes;
    private LayoutInflater inflater;
    private AppMain appMain;
    Context context;
    private SharedPreferences.Editor favoritesEditor;

    public FavoriteAdapter(Context context, List<PlayNode> nodes) {
        this.context = context;
        this.nodes = nodes;
        appMain = (AppMain) context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        favoritesEditor = context.getSharedPreferences(FavoriteFragment.prefsName,
                Context.MODE_PRIVATE).edit();

    }

    public List<PlayNode> getNodes() {
        return nodes;
    }

    /**
     * Replaces the list without refreshing; rows change only on the next notifyDataSetChanged.
     */
    public void setNodes(List<PlayNode> nodes) {
        this.nodes = nodes;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_favorite_item, null);
            viewHolder.nameView = view.findViewById(R.id.show_name);
            viewHolder.clearView = view.findViewById(R.id.item_clear);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PlayNode node = nodes.get(position);
        // A new listener per bind ties the clear icon to the current position and device id, so a
        // recycled row never acts for the node it showed before.
        viewHolder.clearView.setOnClickListener(new ClearClickListener(position, node.getDeviceId()));
        viewHolder.nameView.setText(node.getName());
        return view;
    }

    class ClearClickListener implements View.OnClickListener {
        int position;
        String deviceId;

        public ClearClickListener(int position, String deviceId) {
            this.position = position;
            this.deviceId = deviceId;
        }

        @Override
        public void onClick(View v) {
            String name = nodes.get(position).getName();
            String id = nodes.get(position).getDeviceId();
            Log.w("name", "name------------>" + name + ";id----------->" + id);
            // The preference key removed is the device id captured at bind time, while the id
            // matched below is read from the list at click time.
            favoritesEditor.remove(deviceId);
            if (favoritesEditor.commit()) {
                nodes.remove(position);
                List<PlayNode> nodeList = appMain.getPlayNodes();

                // Every match is cleared, not only the first: two app nodes with device id "D1"
                // both lose isFavorite.
                for (int i = 0; i < nodeList.size(); i++) {
                    if (id.equals(nodeList.get(i).getDeviceId())) {
                        appMain.getPlayNodes().get(i).isFavorite = false;
                    }
                }
                notifyDataSetChanged();
            }
        }

    }

    class ViewHolder {
        TextView nameView;
        ImageView clearView;
    }

}
