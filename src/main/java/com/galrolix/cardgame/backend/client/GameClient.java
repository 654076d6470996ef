package com.galrolix.cardgame.backend.client;

import android.util.Log;

import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.backend.server.AddressIPUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Single client for the app. run() connects on a background thread, then a ServerSession reads on
 * a second thread, and this class relays its events to every listener.
 */
public class GameClient implements Runnable, ServerSessionListener {
    private static final String TAG = "GameClient";

    public static GameClient instance;
    Socket mClientSocket;
    ServerSession mServerSession;

    private String mServerIP;
    private int mServerPort;

    // Listeners register on the UI thread while the network thread relays events to them.
    private CopyOnWriteArrayList<GameClientListener> mGameClientListeners = new CopyOnWriteArrayList<>();
    private boolean mWasConnected;

    private GameClient() {
    }

    static {
        instance = new GameClient();
    }

    public static GameClient getInstance() {
        return instance;
    }

    /**
     * Must be called before start(), since run() resolves mServerIP when it begins.
     */
    public void setServerInfo(String serverIP, int serverPort) {
        mServerIP = serverIP;
        mServerPort = serverPort;
    }

    /**
     * Remove then add, so a listener is never registered twice and a re-registered one moves to
     * the end of the notification order.
     */
    public void registerGameClientListener(GameClientListener gameClientListener) {
        mGameClientListeners.remove(gameClientListener);
        mGameClientListeners.add(gameClientListener);
    }

    /**
     * Short-circuit order matters. The socket is only read after mWasConnected is true, which is
     * set only after the socket exists.
     */
    public boolean wasConnected() {
        return mWasConnected && mClientSocket.isConnected();
    }

    /**
     * Runs on the thread from start(), so the connection callbacks arrive off the UI thread.
     */
    @Override
    public void run() {
        try {
            InetAddress address = InetAddress.getByName(mServerIP);

            /*
             * C: Connecting...
             */
            Log.d("TCP", "C: Connecting...");
            mClientSocket = new Socket(address, mServerPort);
            // The session exists before the listeners are told, so what they send at once (the
            // seat list's get_host_info) is not dropped. The listener is set before the reading
            // thread starts, so no early message is missed.
            mServerSession = new ServerSession(mClientSocket);
            mServerSession.mServerSessionListener = this;
            // Set before notifying, so wasConnected() is already true inside the callbacks.
            mWasConnected = true;
            //send message to all listeners what we connected to server successful
            for (GameClientListener gameClientListener : mGameClientListeners) {
                gameClientListener.onConnectedWithServerSuccess(this);
            }
            listenServer(mServerSession);


        } catch (UnknownHostException e) {
            mWasConnected = false;

            Log.d(TAG, "UnknownHostException", e);
            //send message to all listeners what we connected to server failed
            for (GameClientListener gameClientListener : mGameClientListeners) {
                gameClientListener.onConnectedWithServerError(e.getMessage());
            }
        } catch (Exception e) {
            mWasConnected = false;
            Log.d(TAG, "Exception", e);
            //send message to all listeners what we connected to server failed
            for (GameClientListener gameClientListener : mGameClientListeners) {
                gameClientListener.onConnectedWithServerError(e.getMessage());
            }
        }
    }

    private void listenServer(ServerSession serverSession) {
        new Thread(serverSession).start();
    }

    public void start() {
        new Thread(this).start();
    }

    /**
     * The session is stopped before the socket is closed. Failures are only printed.
     */
    public void stop() {
        try {
            if (mServerSession != null) {
                mServerSession.stop();
            }
            if (mClientSocket != null) {
                mClientSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only valid after run() has created the socket.
     */
    public String getServerIPAddress() {
        return AddressIPUtil.getAddress(mClientSocket.getInetAddress());
    }

    /**
     * Messages sent before a session exists, and null messages, are silently dropped.
     */
    public void sendMessage(String message) {
        Log.d(TAG, "sendMessage:" + message);
        if (mServerSession != null && message != null) {
            mServerSession.sendMessage(message);
        }
    }

    @Override
    public void onUpdatedHostInfo(ServerSession serverSession, ArrayList<OnlinePlayer> players) {
            /*
              to notify all listeners what the host information is changed
             */
        for (GameClientListener gameClientListener : mGameClientListeners) {
            gameClientListener.onUpdatedHostInfo(this, players);
        }
    }

    @Override
    public void onJoined(ServerSession serverSession, String status, String message, int position) {
            /*
              to notify all listeners of the join result
             */
        for (GameClientListener gameClientListener : mGameClientListeners) {
            gameClientListener.onJoined(this, status, message, position);
        }
    }

    @Override
    public void onUpdatedCardsInfo(ServerSession serverSession, JSONObject msg) {
        for (GameClientListener gameClientListener : mGameClientListeners) {
            gameClientListener.onUpdatedCardsInfo(this, msg);
        }
    }

    public void unregisterGameClientListener(GameClientListener gameClientListener) {
        mGameClientListeners.remove(gameClientListener);
    }

    @Override
    public void onKickout(ServerSession serverSession, JSONObject msg) {
        for (GameClientListener gameClientListener : mGameClientListeners) {
            gameClientListener.onKickout(this, msg);
        }
    }

    /**
     * Only the flag is cleared; listeners are not told.
     */
    @Override
    public void onLostConnection() {
        mWasConnected = false;
    }
}
