/*
 * Dialog shown after connecting to a host: it lists the host's player slots and lets the user
 * claim one. It registers itself on the given GameClient when constructed and unregisters in
 * dismiss. On creation it asks the server for host info with a get_host_info JSON command. Replies
 * arrive through the GameClientListener callbacks, and player lists and join results are applied
 * on the UI thread through the Activity context. A successful join stores the slot position as the
 * local player's ID and opens the online module.
 */
package com.galrolix.cardgame.ui.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.GameClient;
import com.galrolix.cardgame.backend.client.GameClientListener;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.engine.PhomEngineController;
import com.galrolix.cardgame.ui.base.BaseDialog;
import com.galrolix.cardgame.ui.factory.GameFactory;
import com.galrolix.cardgame.ui.phom.GameOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostInfoDialog extends BaseDialog implements GameClientListener, View.OnClickListener {
    private final static String TAG = "HostInfoDialog";

    private PlayerAdapter mPlayerAdapter;
    private ArrayList<OnlinePlayer> mPlayers;
    private GameClient mGameClient;
    private Context mContext;

    public HostInfoDialog(Context context, GameClient gameClient) {
        super(context, R.string.host_information);
        setContentView(R.layout.dialog_connected_host_information);
        mGameClient = gameClient;
        mGameClient.registerGameClientListener(this);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start, stop and deal-again buttons in this layout are hidden, leaving only Hide
        // active.
        findViewById(R.id.btnDealAgain).setVisibility(View.GONE);
        findViewById(R.id.btnStart).setVisibility(View.GONE);
        findViewById(R.id.btnStop).setVisibility(View.GONE);
        findViewById(R.id.btnHide).setOnClickListener(this);

        // The list and adapter must exist before the request goes out, because onUpdatedHostInfo
        // writes into both.
        loadHostInfo();
        mGameClient.sendMessage(getGetHostInfoCommand());
    }

    @Override
    public void dismiss() {
        // Unregistering first stops later server callbacks from reaching a closed dialog.
        mGameClient.unregisterGameClientListener(this);
        super.dismiss();
    }

    /**
     * Builds {"command":"get_host_info","type":"get_host_info"}, or returns null if JSON building
     * throws.
     */
    private String getGetHostInfoCommand() {
        String cmd = null;

        JSONObject jsonBuilder = new JSONObject();
        try {
            jsonBuilder.put("command", "get_host_info");
            jsonBuilder.put("type", "get_host_info");
            cmd = jsonBuilder.toString();
        } catch (JSONException e) {
            Log.d(TAG, "JSONException", e);
            cmd = null;
        }
        return cmd;
    }

    private void loadHostInfo() {
        ListView listView = findViewById(R.id.listView);
        mPlayers = new ArrayList<>();
        mPlayerAdapter = new PlayerAdapter(getContext(),
                R.layout.host_row_player_information, R.id.textView1, mPlayers);
        listView.setAdapter(mPlayerAdapter);
    }

    @Override
    public void onConnectedWithServerSuccess(GameClient gameClient) {

    }

    @Override
    public void onConnectedWithServerError(String error) {

    }

    @Override
    public void onUpdatedHostInfo(final GameClient gameClient, final ArrayList<OnlinePlayer> players) {
        Log.d(TAG, "onUpdatedHostInfo:size=" + players.size());
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The contents are replaced in place rather than the list itself, because the
                // adapter holds this same ArrayList.
                mPlayers.clear();
                mPlayers.addAll(players);
                mPlayerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onJoined(GameClient gameClient, final String status, final String message, final int position) {
        Log.d(TAG, "onJoined:status=" + status + "; message=" + message);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact status "success" counts. The server's position then becomes both
                // TEMP_MY_ID and myID before the module opens.
                if ("success".equals(status)) {
                    showToast(message);
                    GameOption.TEMP_MY_ID = position;
                    GameOption.myID = position;
                    showModule(GameFactory.ModuleType.MODULE_ONLINE_PHOM, null);

                } else {
                    showToast(message);
                }
            }
        });
        // Runs on the callback thread after every join reply, success or not, so each row's joined
        // state is fetched again.
        mGameClient.sendMessage(getGetHostInfoCommand());
    }

    @Override
    public void onUpdatedCardsInfo(GameClient gameClient, JSONObject cmd) {
        Log.d(TAG, "onUpdatedCardsInfo=" + cmd);
    }

    @Override
    public void onKickout(GameClient gameClient, JSONObject cmd) {
        Log.d(TAG, "onUpdatedCardsInfo=" + cmd);
        // A kick-out stops the client, but the dialog stays open.
        gameClient.stop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHide) {
            dismiss();
        }
    }

    /**
     * ArrayAdapter builds each row from host_row_player_information, then getView fills in the
     * name, IP and join button. The button's tag carries the slot position, or -1 for a taken
     * slot.
     */
    public class PlayerAdapter extends ArrayAdapter<OnlinePlayer> implements View.OnClickListener {

        public PlayerAdapter(Context context, int resource,
                             int textViewResourceId, List<OnlinePlayer> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            TextView tv = row.findViewById(R.id.textView1);
            TextView ipView = row.findViewById(R.id.textView2);

            Button b = row.findViewById(R.id.button1);

            OnlinePlayer info = getItem(position);
            tv.setText(info.getDisplayName());
            ipView.setText(info.getClientIP());
            // A recycled row may keep a listener from an earlier open slot, so the -1 tag is what
            // stops a joined slot from sending a join.
            if (info.wasJoined()) {
                b.setText(R.string.joined);
                b.setTag(-1);
            } else {
                b.setText(R.string.join_this);
                b.setTag(position);
                b.setOnClickListener(this);
            }
            return row;
        }

        @Override
        public void onClick(View v) {
            // A tag of 2 sends a join for slot 2; a tag of -1 sends nothing.
            int pos = (Integer) v.getTag();
            if (pos >= 0) {
                String cmd = getJoinCommand(pos);
                mGameClient.sendMessage(cmd);
            }
        }

        /**
         * Puts the slot, that slot's player name and PhomEngineController.SERVER_VERSION (under
         * key client_verion) into a join JSON. Returns null if building throws.
         */
        private String getJoinCommand(int position) {
            String cmd = null;
            JSONObject jsonBuilder = new JSONObject();
            try {
                jsonBuilder.put("command", "join");
                jsonBuilder.put("type", "join");
                jsonBuilder.put("position", position);
                jsonBuilder.put("player_name", getItem(position).getPlayerName());
                jsonBuilder.put("client_verion", getClientVersion());
                cmd = jsonBuilder.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                cmd = null;
            }
            return cmd;
        }

        private String getClientVersion() {
            return PhomEngineController.SERVER_VERSION;
        }
    }
}
