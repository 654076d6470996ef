/*
 * Client side of a TCP link to the game host. run reads newline-delimited JSON on its own thread,
 * dispatches each message by its "command" field to the listener, and ignores unknown commands.
 * Outgoing lines are queued on an RxJava processor and written on an io scheduler thread. The
 * listener must be set before run starts, because run calls onLostConnection after the read loop
 * ends, whether it ended by stop, end of stream or exception.
 */
package com.galrolix.cardgame.backend.client;

import android.text.TextUtils;
import android.util.Log;

import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.util.AnalyticsTrackers;

import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSession implements Runnable {
    private static final String TAG = "ServerSession";
    /**
     * While this flag is set, keep reading from the server.
     */
    public boolean mPlaying;
    /**
     * Public and assigned after construction; the dispatch methods check it for null, but the
     * final call in run does not.
     */
    public ServerSessionListener mServerSessionListener;
    /**
     * Autoflush is on, so each println is sent at once; the field stays null if the output stream
     * could not be opened.
     */
    private PrintWriter mPrintWriter;
    private Socket mClientSocket;
    /**
     * Queue of outgoing lines; sendMessage may call it from any thread.
     */
    PublishProcessor<String> messagePublisher = PublishProcessor.create();

    public ServerSession(Socket clientSocket) {
        this.mClientSocket = clientSocket;
        // Set before run starts so that the read loop runs.
        mPlaying = true;

        try {
            this.mPrintWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream())), true);
        } catch (Exception e) {
            Log.d(TAG, "Exception", e);
        }

        // The buffer keeps every queued line, and observeOn delivers them one at a time on one
        // worker, so concurrent sendMessage calls never interleave on the writer; write errors are
        // only logged.
        messagePublisher.onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribe(
                        data -> mPrintWriter.println(data),
                        throwable -> Log.d(TAG, throwable.getLocalizedMessage())
                );
    }

    @Override
    public void run() {

        try {
            BufferedReader inFromServer = new BufferedReader(new InputStreamReader(mClientSocket.getInputStream()));
            // stop clears the flag, but a thread blocked in readLine notices only after the next
            // line arrives or the socket closes.
            while (mPlaying) {
                String serverSentence = inFromServer.readLine();
                // the server closed the connection
                if (serverSentence == null) {
                    break;
                }
                processData(serverSentence);
                // Pausing 300 ms after each message allows at most about three lines per second;
                // unread lines wait in the reader meanwhile.
                Thread.sleep(300);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // In GameClient this clears the connected flag.
        mServerSessionListener.onLostConnection();
    }

    private void processData(String serverSentence) {
        // Blank lines are skipped without logging.
        if (TextUtils.isEmpty(serverSentence)) {
            return;
        }
        Log.d(TAG, "client received:" + serverSentence);
        try {
            JSONObject msg = new JSONObject(serverSentence);
            // A missing "command" throws JSONException, which is handled below like malformed
            // JSON.
            String command = msg.getString("command");
            if ("players_info".equals(command)) {
                processPlayersInfo(msg);
            } else if ("res_join".equals(command)) {
                //server resent our status
                processResponseJoin(msg);
            } else if ("res_get_cards_info".equals(command)) {
                processResponseGetCardsInfo(msg);
            } else if ("kickout".equals(command)) {
                processResponseKickout(msg);
            }
        } catch (JSONException e) {
            // Parse errors, including missing fields in the process methods, are reported as an
            // analytics failure; the message is dropped and the read loop continues.
            AnalyticsTrackers
                    .getInstance()
                    .trackAction(AnalyticsTrackers.TrackingAction.PROCESS_PARSING_SERVER_DATA, AnalyticsTrackers.TrackingLabel.FAIL);

            e.printStackTrace();
        }
    }

    private void processResponseGetCardsInfo(JSONObject msg) {
        if (mServerSessionListener != null) {
            mServerSessionListener.onUpdatedCardsInfo(this, msg);
        }
    }

    private void processResponseKickout(JSONObject msg) {
        if (mServerSessionListener != null) {
            mServerSessionListener.onKickout(this, msg);
        }
    }

    private void processResponseJoin(JSONObject msg) throws JSONException {
        if (mServerSessionListener != null) {
            // All three fields are required; if any is missing, a JSONException is thrown and no
            // callback happens.
            String status = msg.getString("status");
            String message = msg.getString("message");
            int position = msg.getInt("position");
            mServerSessionListener.onJoined(this, status, message, position);
        }
    }


    /**
     * Each entry needs position, name, ip and status; if any field is missing, no update is
     * delivered.
     */
    private void processPlayersInfo(JSONObject msg) throws JSONException {
        if (mServerSessionListener != null) {
            JSONArray jplayers = msg.getJSONArray("players");
            ArrayList<OnlinePlayer> players = new ArrayList<>();
            JSONObject tempPlayerInfo;
            OnlinePlayer tempPlayer;
            for (int i = 0; i < jplayers.length(); i++) {
                tempPlayerInfo = (JSONObject) jplayers.get(i);
                tempPlayer = new OnlinePlayer(tempPlayerInfo.getInt("position"));
                tempPlayer.setPlayerName(tempPlayerInfo.getString("name"));
                tempPlayer.setClientIP(tempPlayerInfo.getString("ip"));
                // Only the exact status "joined" marks a player as joined; for example, "waiting"
                // gives false.
                tempPlayer.setJoined("joined".equals(tempPlayerInfo.getString("status")));
                players.add(tempPlayer);
            }
            mServerSessionListener.onUpdatedHostInfo(this, players);
        }
    }

    /**
     * Closing the writer closes the socket's output stream and so the socket, which makes a
     * blocked readLine fail and run exit.
     */
    public void stop() {
        mPlaying = false;
        mPrintWriter.close();
    }

    /**
     * Returns immediately; the line is written later on the io thread, and println appends the
     * newline.
     */
    public void sendMessage(String message) {
        messagePublisher.onNext(message);
    }
}
