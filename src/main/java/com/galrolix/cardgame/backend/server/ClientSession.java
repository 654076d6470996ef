/*
 * Serves one connected client socket. run() reads newline-terminated JSON lines on whatever thread
 * executes it, decodes the command field and forwards each command to the ClientSessionListener,
 * passing this session first so the handler can reply. Outgoing lines go through a serialized
 * publisher whose subscriber writes them on an RxJava io thread and then runs an optional
 * callback, so sendMessage does not wait on the socket. stop() ends the read loop and closes the
 * socket, and run() calls it however reading ends.
 */
package com.galrolix.cardgame.backend.server;

import android.text.TextUtils;
import android.util.Log;

import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.backend.command.Commands;
import com.galrolix.cardgame.util.AnalyticsTrackers;

import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSession implements Runnable {
    private static final String TAG = "ClientSession";
    private String mClientIP;
    private Socket mClient;
    /**
     * The loop checks this only between lines, so a readLine blocked on the socket is ended by
     * stop() closing the socket, not by the flag.
     */
    public boolean mPlaying;
    public ClientSessionListener mClientSessionListener;
    private OnlinePlayer mPlayer;
    private PrintWriter mPrintWriter;
    /**
     * Each item is either [message] or [message, callback]. Serialized, because the session's own
     * reading thread and other sessions' threads queue messages at the same time.
     */
    FlowableProcessor<ArrayList> messagePublisher = PublishProcessor.<ArrayList>create().toSerialized();

    public ClientSession(Socket client) {
        mClient = client;
        mPlaying = true;
        try {
            // Autoflush is on, so each println in the subscriber reaches the socket at once.
            mPrintWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mClient.getOutputStream())), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Buffers any number of queued messages while writing is slow. observeOn hands them to one
        // io worker in queue order, so writes never interleave.
        messagePublisher.onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribe(
                v -> {
                    // An empty list, produced when the message was null, writes nothing.
                    if (v.size() > 0) {
                        String msg = (String) v.get(0);
                        mPrintWriter.println(msg);
                    }
                    // The callback runs after the line was written and flushed, on the io thread,
                    // not on the thread that called sendMessage.
                    if (v.size() > 1) {
                        SendMessageCallback callback = (SendMessageCallback) v.get(1);
                        callback.onSendCompleted();
                    }
                }, e -> Log.d(TAG, e.getLocalizedMessage())
        );
    }

    public String getClientIP() {
        if (mClientIP == null) {
            // Computed once on first use and cached.
            mClientIP = AddressIPUtil.getAddress(mClient.getInetAddress());
        }
        return mClientIP;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mClient.getInputStream()));
            // Runs until stop() clears the flag, the client ends its stream or a read throws. The
            // 300 ms pause handles at most about three lines per second.
            while (mPlaying) {
                String dataString = reader.readLine();
                // the client closed the connection
                if (dataString == null)
                    break;
                processData(dataString);
                Thread.sleep(300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // However reading ends, the socket is closed.
        stop();
    }

    private void processData(String dataString) {
        // Blank lines are ignored without counting as a parse failure.
        if (TextUtils.isEmpty(dataString))
            return;
        Log.d(TAG, "server received:" + dataString);
        try {
            JSONObject receivedObject = new JSONObject(dataString);
            // A missing command field throws here and is reported as a failed parse. Unknown
            // command names match no branch and are ignored.
            String commandName = receivedObject.getString(Commands.keys.command);

            if (Commands.vals.join.equals(commandName)) {
                if (mClientSessionListener != null) {
                    // With no listener set, the fields are never read, so a malformed join is
                    // dropped silently. With a listener, a missing or non-numeric field throws
                    // before the callback.
                    int position = receivedObject.getInt(Commands.keys.position);
                    String name = receivedObject.getString(Commands.keys.player_name);
                    String version = receivedObject.getString(Commands.keys.client_verion);
                    mClientSessionListener.onJoinPlayer(this, position, name, version);
                }
            } else if (Commands.vals.get_host_info.equals(commandName)) {
                if (mClientSessionListener != null)
                    mClientSessionListener.onGetHostInfo(this);
            } else if (Commands.vals.get_cards_info.equals(commandName)) {
                if (mClientSessionListener != null)
                    mClientSessionListener.onGetCardsInfo(this);
            } else if (Commands.vals.thrown_a_card.equals(commandName)) {
                if (mClientSessionListener != null) {
                    int id = receivedObject.getInt(Commands.keys.card_id);
                    mClientSessionListener.onThrownCard(this, id);
                }
            } else if (Commands.vals.pickedup_a_center_card.equals(commandName)) {
                if (mClientSessionListener != null) {
                    int id = receivedObject.getInt(Commands.keys.card_id);
                    mClientSessionListener.onPickedUpCenterCard(this, id);
                }
            } else if (Commands.vals.pickedup_a_match_card.equals(commandName)) {
                if (mClientSessionListener != null) {
                    int cardId = receivedObject.getInt(Commands.keys.card_id);
                    // card_id is read first, but the listener receives the previous player id
                    // first and the card id second.
                    int previousPlayerId = receivedObject.getInt(Commands.keys.previous_player_id);
                    mClientSessionListener.onPickedUpMatchCard(this, previousPlayerId, cardId);
                }
            } else if (Commands.vals.deal_again.equals(commandName)) {
                if (mClientSessionListener != null)
                    mClientSessionListener.onDealAgain(this);
            } else if (Commands.vals.update_player_info.equals(commandName)) {
                if (mClientSessionListener != null)
                    mClientSessionListener.onUpdatePlayerInfo(this, receivedObject.getJSONObject(Commands.keys.player));
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. Any other runtime exception, such as one thrown
            // by a listener, reaches run(), which ends the loop and closes the session.
            AnalyticsTrackers.getInstance().trackAction(AnalyticsTrackers.TrackingAction.PROCESS_PARSING_CLIENT_DATA, AnalyticsTrackers.TrackingLabel.FAIL);
            e.printStackTrace();
        }
    }

    public void stop() {
        mPlaying = false;
        try {
            // Closing the socket makes a readLine blocked in run() throw, so the loop exits. run()
            // then calls stop() again, and closing a closed socket has no effect.
            mClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        if (mPlayer != null)
            return mPlayer.getDisplayName();
        else
            return "?";
    }

    public void sendMessage(String message) {
        this.sendMessage(message, null);
    }

    /**
     * A null message queues an empty list, so its callback, if any, is never run.
     */
    public void sendMessage(String message, SendMessageCallback callback) {
        ArrayList list = new ArrayList();
        if (callback != null && message != null) {
            list.add(message);
            list.add(callback);
        } else if (message != null) {
            list.add(message);
        }

        // Safe to call from any thread, because the processor is serialized.
        messagePublisher.onNext(list);
    }

    public void setPlayer(OnlinePlayer player) {
        mPlayer = player;
    }

    public OnlinePlayer getPlayer() {
        return mPlayer;
    }

    enum COMMAND_TYPES {
        COMMAND_WANT_TO_JOIN,
        COMMAND_UNKNOWN
    }
}
