/*
 * Dialog that collects a host IP and port, prefilled from saved preferences, and starts the shared
 * GameClient connecting to them. OK validates both fields, saves them, registers a listener and
 * starts the client. The listener posts its UI work through the context cast to Activity, so the
 * context must be an Activity. On success this dialog closes and opens a HostInfoDialog on the
 * same client; on error OK becomes usable again. A button fills the fields with this app's own
 * server address and port.
 */
package com.galrolix.cardgame.ui.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.GameClient;
import com.galrolix.cardgame.backend.client.GameClientListener;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.backend.server.TCPIPPhomServerController;
import com.galrolix.cardgame.ui.base.BaseDialog;
import com.galrolix.cardgame.util.PrefHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConnectHostDialog  extends BaseDialog implements View.OnClickListener {

    EditText mEditTextIP;
    EditText mEditTextPort;

    String mHostIP;
    int mHostPort;

    Context mContext;
    private GameClientListener mGameListener;
    /**
     * Blocks OnOk from starting a second connection while one is pending. It is set before start()
     * and cleared only by the error callback.
     */
    private boolean mIsConnecting;
    public ConnectHostDialog(Context context) {
        super(context, R.string.host_information);
        setContentView(R.layout.dialog_join_host);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditTextIP = findViewById(R.id.editTextHostIP);
        mEditTextPort = findViewById(R.id.editTextHostPort);
        mEditTextIP.setText(PrefHelper.getStringPrefKey(mContext, PrefHelper.KEYS.host_ip));
        // Concatenating with an empty string turns the stored int into text; passing the int to
        // setText would treat it as a resource id.
        mEditTextPort.setText("" + PrefHelper.getIntPrefKey(mContext, PrefHelper.KEYS.host_port));

        findViewById(R.id.getMyHostInfoButton).setOnClickListener(this);
    }

    @Override
    public void OnOk() {
        if (mIsConnecting) {
            return;
        }
        mHostIP = mEditTextIP.getText().toString().trim();
        if (TextUtils.isEmpty(mHostIP)) {
            mEditTextIP.setError(getContext().getString(R.string.enter_host_ip_hint));
            return;
        }
        String port = mEditTextPort.getText().toString().trim();
        if (TextUtils.isEmpty(port)) {
            mEditTextPort.setError(getContext().getString(R.string.enter_port_hint));
            return;
        }
        // Preferences are written only after both fields are non-empty and the port is a number.
        try {
            // "8080" gives 8080. "80a", or a number beyond int range, throws and shows the same
            // port hint.
            mHostPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            mEditTextPort.setError(getContext().getString(R.string.enter_port_hint));
            return;
        }
        mIsConnecting = true;

        PrefHelper.saveString(mContext, PrefHelper.KEYS.host_ip, mHostIP);
        PrefHelper.saveInt(mContext, PrefHelper.KEYS.host_port, mHostPort);
        GameClient.getInstance().setServerInfo(mHostIP, mHostPort);
        // Created once and reused, so every attempt hands the client the same listener instance.
        if (mGameListener == null) {
            mGameListener = new MyGameClientListener();
        }
        GameClient.getInstance().registerGameClientListener(mGameListener);
        GameClient.getInstance().start();
    }

    private class MyGameClientListener implements GameClientListener {
        private final static String TAG = "MyGameClientListener";
        @Override
        public void onConnectedWithServerSuccess(final GameClient gameClient) {
            Log.d(TAG, "Server IP:" + gameClient.getServerIPAddress());
            // Stays true after success, so OK does nothing while the dialog is still visible.
            mIsConnecting = true;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.connected_to_host);
                    // Unregistered before HostInfoDialog is created, since that dialog registers
                    // itself on the same client; this closing dialog then stops receiving events.
                    GameClient.getInstance().unregisterGameClientListener(mGameListener);
                    new HostInfoDialog(mContext, gameClient).show();
                    dismiss();
                }
            });

        }

        @Override
        public void onConnectedWithServerError(String error) {
            Log.d(TAG, "Error:" + error);
            mIsConnecting = false;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // OK registers the listener again for the next attempt, so a closed dialog
                    // is not kept by the shared client.
                    GameClient.getInstance().unregisterGameClientListener(mGameListener);
                    showToast(R.string.error_not_connected);
                }
            });
        }

        @Override
        public void onUpdatedHostInfo(GameClient gameClient, ArrayList<OnlinePlayer> players) {
        }

        @Override
        public void onJoined(GameClient gameClient, String status, String message, int position) {

        }

        @Override
        public void onUpdatedCardsInfo(GameClient gameClient, JSONObject cmd) {

        }

        @Override
        public void onKickout(GameClient gameClient, JSONObject cmd) {
            // A kick-out only stops the client; no UI changes here.
            gameClient.stop();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.getMyHostInfoButton) {
            onGetMyHostInfoButtonClicked();
        }
    }

    private void onGetMyHostInfoButtonClicked() {
        // Copies the address and port of this app's server controller singleton into the fields;
        // nothing is saved until OK.
        mEditTextIP.setText(TCPIPPhomServerController.getInstance().getServerAddressIP());
        mEditTextPort.setText(String.valueOf(TCPIPPhomServerController.getInstance().getPort()));
    }
}
