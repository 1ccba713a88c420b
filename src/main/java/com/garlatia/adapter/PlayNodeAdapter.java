/*
 * Lists play nodes (directories, DVR devices and channels) in rows with a name, icon, state arrow,
 * playButton and favorite checkbox. Favorites are device id keys in the FavoriteFragment.prefsName
 * preferences: getView checks each box by key presence, and SelectListener adds or removes keys
 * through one editor kept for the adapter's life. A tap on the icon hands nodes chosen by
 * NodeUtils to addItemListener, while playButton opens AcAddDir for a directory or AcModifyDevice
 * through hostFragment. messageHandler opens AcModifyDevice or shows a failure toast for its two
 * codes, dismissing loadingDialog either way.
 */
package com.garlatia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.eyeview.R;
import com.garlatia.AcAddDir;
import com.garlatia.AcModifyDevice;
import com.garlatia.AppMain;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.fragment.FavoriteFragment;
import com.garlatia.fragment.LiveListFragment;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.NodeUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayNodeAdapter extends BaseAdapter {
    public TextView nameText;
    public TextView statusText;
    public TextView sizeText;
    public static final int ITEM_TYPE_DIRECTORY = 4;
    public static final int ITEM_TYPE_DEVICE = 5;
    /**
     * Being final with constant initializers makes these compile-time constants, which the switch
     * in messageHandler needs for its case labels.
     */
    private final int modifyMessageWhat = 2;
    private final int failedMessageWhat = 3;
    /**
     * Static and shared by every adapter; the what-2 branch of messageHandler reads iConnMode and
     * iChNo from it, so it must be set before such a message is sent.
     */
    public static TDevNodeInfor currentDeviceInfo;
    public boolean editMode = false;
    private boolean selectMode = false;
    /**
     * Reassigned on each getView call, so it only names the row being bound during that call.
     */
    private ViewHolder viewHolder = new ViewHolder();
    private List<PlayNode> playNodes;
    private Context context;
    private LayoutInflater inflater;
    private Drawable channelIcon;
    private Drawable channelOfflineIcon;
    private Drawable deviceDisabledIcon;
    private Drawable deviceIcon;
    private Drawable cameraOnlineIcon;
    private Drawable cameraOfflineIcon;
    AppMain appMain;
    LiveListFragment hostFragment;
    int selectedPosition;
    private ProgressMessageDialog loadingDialog;
    private SharedPreferences.Editor favoritesEditor;
    OnClickItemToAddListener addItemListener;

    public void setOnClickItemToAddListener(OnClickItemToAddListener addItemListener) {
        this.addItemListener = addItemListener;
    }

    /**
     * Replaces the list and refreshes at once, unlike setEditMode, which only stores the flag.
     */
    public void setPlayNodes(List<PlayNode> playNodes) {
        this.playNodes = playNodes;
        this.notifyDataSetChanged();
    }

    public List<PlayNode> getPlayNodes() {
        return playNodes;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        this.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public PlayNodeAdapter(Context context, LiveListFragment hostFragment) {
        this.hostFragment = hostFragment;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        playNodes = new ArrayList<>();
        channelIcon = context.getResources().getDrawable(R.drawable.list_channel);
        channelOfflineIcon = context.getResources().getDrawable(R.drawable.list_channel_offline);
        deviceDisabledIcon = context.getResources().getDrawable(R.drawable.list_equipment_dis);
        deviceIcon = context.getResources().getDrawable(R.drawable.list_equipment);
        appMain = (AppMain) context.getApplicationContext();
        loadingDialog = new ProgressMessageDialog(context);
        favoritesEditor = context.getSharedPreferences(FavoriteFragment.prefsName, Context.MODE_PRIVATE).edit();
        Resources res = context.getResources();
        cameraOnlineIcon = res.getDrawable(R.drawable.camera_online);
        cameraOfflineIcon = res.getDrawable(R.drawable.camera_offline);
        // Sets each camera icon's bounds to its intrinsic size so it draws at natural size
        // wherever no view sizes it.
        cameraOnlineIcon.setBounds(0, 0, cameraOnlineIcon.getIntrinsicWidth(),
                cameraOnlineIcon.getIntrinsicHeight());
        cameraOfflineIcon.setBounds(0, 0, cameraOfflineIcon.getIntrinsicWidth(),
                cameraOfflineIcon.getIntrinsicHeight());
    }

    @Override
    public int getCount() {
        return playNodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; rows are reached through getPlayNodes by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Bound to the looper of the thread that creates the adapter. Both cases dismiss
     * loadingDialog, which the constructor creates. For what 2, msg.obj must be a PlayNode.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Opens AcModifyDevice with the connection mode and channel number from
                // currentDeviceInfo and the node id from msg.obj, started from context without
                // asking for a result.
                case modifyMessageWhat:
                    loadingDialog.dismiss();
                    PlayNode node = (PlayNode) msg.obj;
                    Intent intent = new Intent(context, AcModifyDevice.class);
                    Log.w("modify", "modify:" + node.getName() + ";---->id:" + node.getDeviceId());
                    intent.putExtra("iConnMode", currentDeviceInfo.iConnMode);
                    intent.putExtra("iChNo", currentDeviceInfo.iChNo);
                    intent.putExtra("position", node.node.dwNodeId);
                    context.startActivity(intent);

                    break;
                case failedMessageWhat:
                    loadingDialog.dismiss();
                    Show.toast(context, context.getString(R.string.get_parameters_failed));
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PlayNode node = playNodes.get(position);
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.device_manage_item_new, null);
            viewHolder.nameView = view.findViewById(R.id.show_name);
            viewHolder.playButton = view.findViewById(R.id.item_stting);
            viewHolder.iconView = view.findViewById(R.id.item_img);
            viewHolder.stateView = view.findViewById(R.id.item_img1);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Fresh listeners on each bind tie both views to the current node, so a recycled row acts
        // for the node it now shows.
        viewHolder.playButton.setOnClickListener(new ItemClickListener(node));
        viewHolder.iconView.setOnClickListener(new ItemClickListener(node));
        CheckBox favoriteBox = view.findViewById(R.id.ck_favorite);
        // Clearing the listener first keeps setChecked on a recycled box from firing the previous
        // row's SelectListener, which would write and commit that row's favorite state.
        favoriteBox.setOnCheckedChangeListener(null);
        // Checked when the preferences hold a key equal to the device id; the stored value is not
        // read.
        favoriteBox.setChecked(context.getSharedPreferences(FavoriteFragment.prefsName, Context.MODE_PRIVATE).contains(node.getDeviceId()));
        // Reattached after setChecked, so only user toggles reach the preferences.
        favoriteBox.setOnCheckedChangeListener(new SelectListener(position));
        if (node.IsDirectory()) {
            // Directories show their child count after the name, so "Lobby" with 3 children reads
            // "Lobby(3)", with no icon and the arrow visible.
            viewHolder.nameView.setText(node.getName() + "(" + node.getChildrenCount() + ")");
            viewHolder.iconView.setImageDrawable(null);
            viewHolder.stateView.setVisibility(View.VISIBLE);
        } else {
            bindNodeView(view, node, viewHolder.nameView, viewHolder.iconView, viewHolder.stateView, position);
        }
        return view;
    }


    /**
     * Fills a device or channel row. A non-DVR node is a channel: its arrow is hidden but still
     * takes space, and its icon shows online or offline. A DVR shows the arrow open or folded by
     * isExanble and the device or disabled icon by online state.
     */
    void bindNodeView(final View view, final PlayNode node, final TextView textView, ImageView imageView,
                      ImageView arrowView, int position) {
        textView.setText(node.getName() + "");
        if (!node.IsDvr()) {//channel
            arrowView.setVisibility(View.INVISIBLE);
            if (node.isOnline()) {
                imageView.setImageDrawable(channelIcon);
            } else {
                imageView.setImageDrawable(channelOfflineIcon);
            }
        } else {
            arrowView.setVisibility(View.VISIBLE);
            if (node.isExanble) {
                arrowView.setBackgroundResource(R.drawable.list_put_open);
            } else {
                arrowView.setBackgroundResource(R.drawable.list_put_away);
            }
            if (node.isOnline()) {
                imageView.setImageDrawable(deviceIcon);
            } else {
                imageView.setImageDrawable(deviceDisabledIcon);
            }
        }
    }

    /**
     * Tells the two clickable views apart by id: the icon starts playback, and any other view
     * (playButton) opens the edit screen for the node.
     */
    public class ItemClickListener implements View.OnClickListener {
        PlayNode node;

        public ItemClickListener(PlayNode node) {
            this.node = node;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.item_img) {
                // Nothing happens when no listener is registered; otherwise it receives the nodes
                // NodeUtils picks from the app's full node list, together with this node's id.
                if (addItemListener != null) {
                    List<PlayNode> nodes = NodeUtils.getNodesToPlay(node, appMain.getPlayNodes());
                    addItemListener.playAllItemNode(nodes, node.node.dwNodeId);
                }
            } else {
                if (node.IsDirectory()) {
                    // Directories open AcAddDir in modify mode for this node id, started from
                    // context with no result expected.
                    Intent intent = new Intent(context, AcAddDir.class);
                    intent.putExtra("currentId", node.node.dwNodeId);
                    intent.putExtra("isModify", true);
                    context.startActivity(intent);
                } else {
                    // Started through hostFragment so that LiveListFragment receives the result
                    // under REQUEST_ADD_DEVICE. Here iChNo is always 0.
                    Intent intent = new Intent(context, AcModifyDevice.class);
                    Log.w("modify", "modify:" + node.getName() + ";---->id:" + node.getDeviceId());
                    intent.putExtra("iConnMode", node.node.iConnMode);
                    intent.putExtra("iChNo", 0);
                    intent.putExtra("position", node.node.dwNodeId);
                    hostFragment.startActivityForResult(intent, LiveListFragment.REQUEST_ADD_DEVICE);
                }
            }
        }

    }

    class ViewHolder {
        TextView nameView;
        Button playButton;
        ImageView iconView;
        ImageView stateView;
    }


    /**
     * Handles the favorite checkbox and any other checkbox it is attached to, told apart by view
     * id; position is the row index at bind time.
     */
    public class SelectListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        public SelectListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.ck_favorite) {
                if (isChecked) {
                    playNodes.get(position).isFavorite = true;
                    // Only the key's presence matters, since getView checks favorites with
                    // contains.
                    favoritesEditor.putString(playNodes.get(position).getDeviceId(), "");
                } else {
                    playNodes.get(position).isFavorite = false;
                    favoritesEditor.remove(playNodes.get(position).getDeviceId());
                }
                // commit writes the pending put or remove synchronously before returning.
                favoritesEditor.commit();
            } else {
                PlayNode node = playNodes.get(position);
                // Checking a DVR also sets isSelectToPlay on all its direct children in the app's
                // node list, before the DVR's own flag is set.
                if (node.IsDvr())
                    setChildrenSelected(node, isChecked, appMain.getPlayNodes());

                if (isChecked) {
                    playNodes.get(position).isSelectToPlay = true;
                } else {
                    playNodes.get(position).isSelectToPlay = false;
                }
            }
        }

        /**
         * Matches only one level down: for a DVR with id "A", every node whose dwParentNodeId is
         * "A" gets the flag, but those nodes' own children do not.
         */
        private void setChildrenSelected(PlayNode node, boolean selected, List<PlayNode> nodes) {
            for (int i = 0; i < nodes.size(); i++) {
                PlayNode n = nodes.get(i);
                if (node.node.dwNodeId.equals(n.node.dwParentNodeId)) {
                    n.isSelectToPlay = selected;
                }
            }
            PlayNodeAdapter.this.notifyDataSetChanged();
        }
    }

}
