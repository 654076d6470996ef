/*
 * Dialog for hosting a game: it shows the server address and port from the
 * TCPIPPhomServerController singleton, lists its players, and sends start, stop, deal-again and
 * kick-out requests to it. A listener is registered in onStart and removed in onStop, and each
 * server callback posts its UI work to the main thread through the owning Activity, refreshing the
 * title or the player list. The list adapter is built over the list that getPlayers returns, and
 * notifyDataSetChanged after each kick, stop or server event redraws the rows from that list.
 */
package com.galrolix.cardgame.ui.host;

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
import android.widget.Toast;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.backend.server.ClientSession;
import com.galrolix.cardgame.backend.server.GameServerListener;
import com.galrolix.cardgame.backend.server.TCPIPPhomServerController;
import com.galrolix.cardgame.ui.base.BaseDialog;

import java.util.List;
import java.util.Locale;

public class CreateHostDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept so the listener can cast it to Activity for runOnUiThread; the dialog must be built
     * with an Activity context or those casts throw ClassCastException.
     */
    private Context mContext;
    private GameServerListener mGameServerListener;
    private PlayerAdapter mPlayerAdapter;

    public CreateHostDialog(Context context) {
        super(context, R.string.host_information);
        // Setting the content view in the constructor means onCreate can already find the buttons
        // and the list by id.
        setContentView(R.layout.dialog_host_information);

        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four buttons share this dialog's onClick, which tells them apart by view id.
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);
        findViewById(R.id.btnHide).setOnClickListener(this);
        findViewById(R.id.btnDealAgain).setOnClickListener(this);

        loadHostInfo();
    }

    @Override
    protected void onStart() {
        // The same listener instance must reach unregisterListener in onStop, so this field must
        // not be replaced between the two calls.
        mGameServerListener = new MyGameServerListener();
        TCPIPPhomServerController.getInstance().registerListener(mGameServerListener);
        super.onStart();
    }

    @Override
    protected void onStop() {
        TCPIPPhomServerController.getInstance().unregisterListener(mGameServerListener);
        super.onStop();
    }

    private void loadHostInfo() {
        // The title is filled here and again in onCreatedHostSuccess, since the address and port
        // may only be known once hosting succeeds.
        showHostInfoTitle();

        ((ListView) findViewById(R.id.listView)).setAdapter(mPlayerAdapter = new PlayerAdapter(getContext(), R.layout.host_row_player_information,
                R.id.textView1, TCPIPPhomServerController.getInstance().getPlayers()));
    }

    private void showHostInfoTitle() {
        // Both the title and hostInfoView get the same text, e.g. "Host IP: <address> - Port:
        // 5000"; the default locale decides how the port digits are formatted.
        String hostInfo = String.format(Locale.getDefault(), "Host IP: %s - Port: %d", TCPIPPhomServerController.getInstance().getServerAddressIP(), TCPIPPhomServerController.getInstance().getPort());
        setTitle(hostInfo);
        ((TextView) findViewById(R.id.hostInfoView)).setText(hostInfo);
    }

    private void kickOut(OnlinePlayer player) {
        TCPIPPhomServerController.getInstance().kickOutPlayer(player);
        // Refreshes the rows after the controller has handled the kick.
        mPlayerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDealAgain:
                // Dealing again and starting both need at least one joined player; otherwise only
                // a toast appears.
                if (TCPIPPhomServerController.getInstance().getJoinedPlayerNumber() > 0) {
                    TCPIPPhomServerController.getInstance().dealAgain();
                } else {
                    showNoPlayerJoinedMsg();
                }
                break;
            case R.id.btnHide:
                // Dismissing runs onStop, which removes the listener; stopping the game is a
                // separate button.
                this.dismiss();
                break;
            case R.id.btnStart:
                if (TCPIPPhomServerController.getInstance().getJoinedPlayerNumber() > 0) {
                    TCPIPPhomServerController.getInstance().startGame();
                } else {
                    showNoPlayerJoinedMsg();
                }
                break;
            case R.id.btnStop:
                TCPIPPhomServerController.getInstance().stopGame();
                // The refresh lets rows show the status that the controller set on stop.
                mPlayerAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void showNoPlayerJoinedMsg() {
        Toast.makeText(getContext(), R.string.no_player_joined_warning, Toast.LENGTH_LONG).show();
    }

    /**
     * Rows come from host_row_player_information; textView1 is the field the base ArrayAdapter
     * fills by default.
     */
    public class PlayerAdapter extends ArrayAdapter<OnlinePlayer> implements View.OnClickListener {

        public PlayerAdapter(Context context, int resource,
                             int textViewResourceId, List<OnlinePlayer> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class inflates or reuses the row and writes the item's toString into
            // textView1, which is overwritten just below.
            View view = super.getView(position, convertView, parent);

            TextView textViewPlayerName = view.findViewById(R.id.textView1);
            TextView textViewPlayerInfo = view.findViewById(R.id.textView2);
            Button kickOutBt = view.findViewById(R.id.button1);

            OnlinePlayer player = getItem(position);

            textViewPlayerName.setText(player.getDisplayName());
            textViewPlayerInfo.setText(player.getClientIP());

            if (player.wasJoined()) {
                // The button reads "<status>-<kick-out label>?", where getStatusName chooses
                // between the joined and available strings passed in.
                String text = String.format("%s-%s?", player.getStatusName(getContext().getString(R.string.joined), getContext().getString(R.string.avaiable)),
                        getContext().getString(R.string.kich_out));
                kickOutBt.setText(text);
                kickOutBt.setOnClickListener(this);
                // The row position is stored as the tag so the shared onClick can find the player
                // again.
                kickOutBt.setTag(position);
            } else {
                kickOutBt.setText(player.getStatusName(getContext().getString(R.string.joined), getContext().getString(R.string.avaiable)));
                // Recycled rows may still carry this adapter as click listener from an earlier
                // joined player; the -1 tag makes such clicks do nothing.
                kickOutBt.setTag(-1);
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            // The tag is always an Integer here, because getView sets one on every button it
            // binds.
            int index = (Integer) v.getTag();
            if (index >= 0) {
                OnlinePlayer player = getItem(index);
                kickOut(player);
            }
        }
    }

    /**
     * Each callback hands its view work to the Activity's main thread, since views may only be
     * changed there, and logs first from the calling thread.
     */
    public class MyGameServerListener implements GameServerListener {

        private static final String TAG = "MyGameServerListener";

        @Override
        public void onCreatedHostSuccess(final TCPIPPhomServerController gameServer) {
            Log.d(TAG, "Server IP:" + gameServer.getServerAddressIP());
            Log.d(TAG, "Server Secure number:" + gameServer.getPort());

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHostInfoTitle();
                }
            });

        }

        @Override
        public void onCreatedHostError(final String message) {
            // The error text replaces the title; hostInfoView keeps its previous text.
            final String title = "Error:" + message;
            Log.d(TAG, title);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(title);
                }
            });
        }

        @Override
        public void onConnectedClient(final ClientSession clientSession) {
            Log.d(TAG, "Connected Client:" + clientSession.getClientIP());

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new connection is shown by redrawing the rows.
                    mPlayerAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onJoinedPlayer(OnlinePlayer onlinePlayer) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerAdapter.notifyDataSetChanged();
                }
            });
        }

    }

}
