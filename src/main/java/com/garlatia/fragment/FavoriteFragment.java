/*
 * Lists the play nodes marked as favorites, taken from the application's node list by matching
 * device ids against the keys of the "favorite" SharedPreferences file. Each onCreateView starts a
 * LoadFavoritesTask. The task shows a loading dialog, matches ids on a background thread, then
 * swaps the result into favorites and the adapter on the main thread. Tapping a row passes that
 * node to the OnClickItemToAddListener if one is set, and the menu button toggles the sliding menu
 * when one has been supplied.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Name of the SharedPreferences file; only its keys are read, as device ids, and the stored
     * values are ignored.
     */
    public static String prefsName = "favorite";


    public AppMain app;
    com.garlatia.adapter.FavoriteAdapter adapter;
    SharedPreferences favoritePrefs;

    private View rootView;
    private Activity activity;
    private SlidingMenu slidingMenu;
    private Button menuButton;
    private com.garlatia.ui.component.ProgressMessageDialog loadingDialog;
    private OnClickItemToAddListener listener;
    private List<PlayNode> favorites;
    private ListView listView;

    public FavoriteFragment() {

    }

    public OnClickItemToAddListener getListener() {
        return listener;
    }

    public void setListener(OnClickItemToAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        // The preferences are opened before any view exists, so the task started in onCreateView
        // can read them.
        favoritePrefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        app = (AppMain) activity.getApplication();
        super.onCreate(savedInstanceState);
        Log.i("slide", "JobFragment--onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            initView(inflater, container);
        }

        // Runs on every view creation, including when the cached view is reused, so the list is
        // reloaded each time.
        new LoadFavoritesTask().execute();

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
            Log.i("slide", "JobFragment-removeView");
        }
        return rootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        listView = rootView.findViewById(R.id.lvLive);
        // Stays empty until the task finishes; showFavorites then replaces both this field and the
        // adapter's nodes.
        favorites = new ArrayList<PlayNode>();
        adapter = new com.garlatia.adapter.FavoriteAdapter(activity, favorites);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        menuButton = rootView.findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(this);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("slide", "JobFragment--onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("slide", "JobFragment--onStop");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_btn) {
            if (slidingMenu != null) slidingMenu.toggle();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != listener) {
            // position indexes favorites, which showFavorites sets to the same list it gives the
            // adapter.
            listener.playItemNode(favorites.get(position));
        }
    }

    class LoadFavoritesTask extends AsyncTask<Void, Void, List<PlayNode>> {

        @Override
        protected List<PlayNode> doInBackground(Void... params) {
            return loadFavorites(params);
        }

        @Override
        protected void onPostExecute(List<PlayNode> result) {
            showFavorites(result);
        }

        protected List<PlayNode> loadFavorites(Void... params) {
            List<PlayNode> NodeList = app.getPlayNodes();
            List<PlayNode> favoriteList = new ArrayList<PlayNode>();

            // For each key, the first node with an equal device id is added and flagged
            // isFavorite, and keys with no matching node are skipped. The result follows the
            // iteration order of getAll's key set, not the order of the node list.
            Object[] favoriteIds = favoritePrefs.getAll().keySet().toArray();
            for (int i = 0; i < favoriteIds.length; i++) {
                for (int j = 0; j < NodeList.size(); j++) {
                    String deviceId = NodeList.get(j).getDeviceId();
                    if (favoriteIds[i].equals(deviceId)) {
                        favoriteList.add(NodeList.get(j));
                        NodeList.get(j).isFavorite = true;
                        Log.i("nodeName", "NodeList.get(j):\t" + NodeList.get(j).getName());
                        break;
                    }
                }
            }
            return favoriteList;
        }

        protected void showFavorites(List<PlayNode> result) {
            // Runs from onPostExecute on the main thread and dismisses the dialog created in this
            // task's onPreExecute.
            loadingDialog.dismiss();
            favorites = result;
            adapter.setNodes(result);
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Each run creates a new dialog. Touching outside cancels the dialog but does not stop
            // the task.
            loadingDialog = new com.garlatia.ui.component.ProgressMessageDialog(activity);
            loadingDialog.showMessageRes(R.string.loadingText);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
            super.onPreExecute();
        }
    }
}
