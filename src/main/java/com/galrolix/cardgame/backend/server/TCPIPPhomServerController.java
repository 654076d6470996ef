/*
 * Hosts a Phom game over TCP. start() sets the playing flag and runs this object on a new thread,
 * which binds a server socket, tells listeners the host is up, and accepts clients until stop()
 * clears the flag and closes the socket. Each accepted socket becomes a ClientSession on its own
 * thread, and that session calls back into the on* methods. Those methods seat players, pass moves
 * to the inherited engine methods and reply with JSON strings. Every write to the shared clients
 * list, and every loop over it, synchronizes on the list; seat changes lock mPlayers. init() must
 * run before start() so that the port and the client limit are set.
 */
package com.galrolix.cardgame.backend.server;

import android.content.Context;
import android.util.Log;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.engine.PhomEngine;
import com.galrolix.cardgame.engine.PhomEngineController;
import com.galrolix.cardgame.ui.phom.GameOption;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPIPPhomServerController extends PhomEngineController implements Runnable, ClientSessionListener {
	private final static String TAG = TCPIPPhomServerController.class.getSimpleName();
    /**
     * Single shared instance, created lazily by getInstance(); the private constructor leaves that
     * method as the only way to get one.
     */
    private static TCPIPPhomServerController sGameServer = null;
    /**
     * Requested listen port, clamped by init() to 0 or more; 0 lets the system pick a free port.
     */
    private int mShouldBeUsedPort;
    
    /**
     * Set by start() before the accept thread launches and cleared by stop(); run() checks it
     * again after each accept returns.
     */
    private boolean mPlaying;
    private ServerSocket mServerSocket;
    /**
     * Sessions for every connected socket, seated or not; lock on this list when changing it or
     * iterating it.
     */
    private ArrayList<ClientSession> clients = new ArrayList<ClientSession>();
    
	// Listeners register on the UI thread while the server threads notify them.
	private List<GameServerListener> mGameServerListeners = new CopyOnWriteArrayList<GameServerListener>();

    private TCPIPPhomServerController() {
    	
    }

    public static TCPIPPhomServerController getInstance() {
        if (sGameServer == null)
            sGameServer = new TCPIPPhomServerController();
        return sGameServer;
    }
    
    /**
     * Negative ports become 0, so -5 gives 0 and 5000 stays 5000.
     */
    public void init(Context context, int maximumClientConnectedNumber, int portUsed) {
		super.init(context, maximumClientConnectedNumber);
		mShouldBeUsedPort = Math.max(portUsed, 0);
    }
    
    public void run() {
    	// Up to three attempts to bind the requested port. A failure on the first two is swallowed
    	// and retried, and the third falls back to port 0. If that bind also throws, the exception
    	// reaches the outer catch and listeners get onCreatedHostError.
    	final int MaximumRetryTimes = 3;
        try {
            Log.d("TCP", "S: Connecting...");
            for (int i = 0; i < MaximumRetryTimes; i++) {
    			try {
    			    mServerSocket = new ServerSocket(mShouldBeUsedPort);
    			    break;
    			} catch (Exception e) {
    				// Last attempt: fall back to any free port
    				if (i >= MaximumRetryTimes - 1) {
    					mServerSocket = new ServerSocket(0);
    				}
    				
    			}
    		}
			// Listeners hear of success before the first accept, so getPort() already returns the
			// bound port inside the callback.
			for (GameServerListener gameServerListener : mGameServerListeners) {
				gameServerListener.onCreatedHostSuccess(this);
			}
            while (mPlaying) {
                Socket clientSocket = mServerSocket.accept();
                // stop() may run while accept is blocked, so the flag is checked again before the
                // socket is used.
                if (!mPlaying) {
                	return;
                }
                // Once the limit is reached, new sockets are closed straight away with no session
                // and no reply.
                if (clientIsValid(clientSocket)) {
	                ClientSession clientSession = new ClientSession(clientSocket);
	                // The listener is set and the session added to clients before its thread
	                // starts, so its first callback lands here and broadcasts already include it.
	                clientSession.mClientSessionListener = this;
	                acceptClient(clientSession);
	                listenClient(clientSession);
                } else {
                	clientSocket.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // stop() closes the server socket to end a blocked accept; that is no hosting error.
            if (!mPlaying) {
            	return;
            }
			for (GameServerListener gameServerListener : mGameServerListeners) {
				gameServerListener.onCreatedHostError(e.getMessage());
			}
        }
    }
    
    
    /**
     * Only the requesting session gets the player list.
     */
    public void onGetHostInfo(ClientSession sender) {
		sender.sendMessage(getHostInfo());
    }
    
    public void notifyHostInfoForAllPlayers() {
    	synchronized (clients) {
			for (ClientSession client : clients) {
				client.sendMessage(getHostInfo());
			}
    	}
    }
    
    /**
     * Builds a "players_info" message listing every seat in mPlayers order, with position as the
     * list index. With two seats and only seat 1 taken, players holds status "available" at
     * position 0 and status "joined" at position 1. On JSONException it returns null, because
     * jsonStr is only assigned after the whole object is built.
     */
    private String getHostInfo() {
        JSONObject jsonObject = new JSONObject();
        String jsonStr = null;

        try {
			jsonObject.put("command", "players_info" );
			jsonObject.put("type", "player_list" );
	        JSONArray playersArray = new JSONArray();
	        for (int i = 0; i < mPlayers.size(); i++) {
				JSONObject playerInfoObj = new JSONObject();
	        	OnlinePlayer player = mPlayers.get(i);
                playerInfoObj.put("name", player.getPlayerName());
                if(player.wasJoined()) {
					playerInfoObj.put("status", "joined");
                }else {
                	playerInfoObj.put("status", "available");
                }
                playerInfoObj.put("position", i);
                playerInfoObj.put("ip", player.getClientIP());
                playersArray.put(playerInfoObj);
			}
	        jsonObject.put("players", playersArray);
			jsonStr = jsonObject.toString();
        } catch (JSONException e) {
        	Log.d(TAG, "getHostInfo:JSONException", e);
        }
        
        return jsonStr;
    }

    private void listenClient(ClientSession clientSession) {
        new Thread(clientSession).start();
    }
             
    /**
     * Listeners hear only of a connection here; a seat is reported later through onJoinedPlayer.
     */
    private void acceptClient(ClientSession clientSession) {
        synchronized (clients) {
            clients.add(clientSession);
        }
        for (GameServerListener gameServerListener : mGameServerListeners) {
        	gameServerListener.onConnectedClient(clientSession);
		}
    }
    
    /**
     * The limit counts all sessions, seated or not, so a limit of 4 with 4 sessions rejects the
     * fifth socket.
     */
    private boolean clientIsValid(Socket clientSocket) {
    	boolean isValid = true;
    	synchronized (clients) {
    		// NO_LIMITATION means no limit on connected clients
    		if ((mMaximumClientNumber != NO_LIMITATION) && (clients.size() >= mMaximumClientNumber)) {
    			isValid = false;
    		}
		}
    	return isValid;
    }

    public int getPort() {
    	// Returns -1 before the socket is bound; afterwards it returns the actual port, including
    	// the one picked after a fallback to 0.
    	return mServerSocket != null ? mServerSocket.getLocalPort() : -1;
    }
    
    public String getServerAddressIP() {
    	return AddressIPUtil.getLocalIpAddress();
    }
    
    public void stop() {
    	// The flag is cleared before the socket is closed, so the exception that close raises in
    	// the blocked accept is treated as a normal stop and not reported as an error.
    	mPlaying = false;
        synchronized (clients) {
			for (ClientSession client : clients) {
				client.stop();
			}
            clients.clear();
    	}
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void start() {
    	// The flag is set before the thread starts so the accept loop does not exit at once.
    	mPlaying = true;
        new Thread(this).start();
    }
    
    public int getJoinedPlayerNumber() {
        // Seated players only; a client that connected without taking a seat has not joined.
        int joined = 0;
        for (OnlinePlayer player : mPlayers) {
            if (player.wasJoined()) joined++;
        }
        return joined;
    }
    
    public ClientSession getJoinedPlayer(int playerIndex) {
    	// Indexes sessions in connection order, which can differ from seat positions.
    	return clients.get(playerIndex);
    }

	/**
	 * Returns the live list itself; callers that iterate it should synchronize on it as the
	 * methods here do.
	 */
	public ArrayList<ClientSession> getClientSessions() {
    	return clients;
    }

    /**
     * Under the mPlayers lock the checks run in order: position in range, version equal to
     * SERVER_VERSION ignoring case, seat free, and sender not already seated elsewhere. The first
     * failure sends an "error" res_join and stops there. On success the seat and the session are
     * linked both ways, the sender gets "success", listeners hear onJoinedPlayer, and every client
     * receives the new player list.
     */
    public void onJoinPlayer(ClientSession sender, int position, String playerName, String clientVersion) {
    	synchronized (mPlayers) {
	    	if (position < 0 || position >= mPlayers.size()) {
				sender.sendMessage(getResponseJoinMessage("error", getString(R.string.an_not_join_into_this_position_out_of_index), position));
	    	} else if (!clientVersionIsValid(clientVersion)) {
				sender.sendMessage(getResponseJoinMessage("error", getString(R.string.can_not_join_into_this_host_your_version_is_not_allowed), position));
			}  else {
				OnlinePlayer targetPlayer = mPlayers.get(position);
				if (targetPlayer.wasJoined()) {
					sender.sendMessage(getResponseJoinMessage("error", getString(R.string.can_not_join_into_this_position_not_available), position));
				} else if (wasJoinedIntoAnother(sender)) {
					sender.sendMessage(getResponseJoinMessage("error", getString(R.string.can_not_join_into_this_position_you_joined_into_another_position), position));
				} else {
					// The two-way link lets moves from this session find their player, and lets
					// kickOutPlayer find the session.
					targetPlayer.setJoined(true);
					targetPlayer.setHuman(true);
					targetPlayer.setClientIP(sender.getClientIP());
					targetPlayer.setClientSession(sender);
					sender.setPlayer(targetPlayer);
					sender.sendMessage(getResponseJoinMessage("success", getString(R.string.joined_math_success), position));
					for (GameServerListener gameServerListener : mGameServerListeners) {
						gameServerListener.onJoinedPlayer(targetPlayer);
					}
                    notifyHostInfoForAllPlayers();
				}
			}
	    }
    }
    
	private String getString(int resId) {
		return context.getString(resId);
	}

	private boolean clientVersionIsValid(String clientVersion) {
    	return SERVER_VERSION.equalsIgnoreCase(clientVersion);
	}

	public void onThrownCard(ClientSession sender, int cardIndex) {
    	Log.d(TAG, "onThrownCard:" + cardIndex);
        // The move is made as the player seated on the sending session.
        throwCard(cardIndex, sender.getPlayer());
    }
    
    /**
     * Each seated player votes. A new deal starts only when every session that has a player has
     * voted; all votes are then reset before dealAgain. With three seated clients, the first two
     * votes return early and the third triggers the deal.
     */
    public void onDealAgain(ClientSession sender) {
    	OnlinePlayer player = sender.getPlayer();
		player.isDealAgain = true;
		boolean isDealAgain = true;
		synchronized (clients) {
			for (ClientSession client: clients) {
				// A client that connected without taking a seat has no player and is not asked.
				if (client.getPlayer() != null && !client.getPlayer().isDealAgain) {
					isDealAgain = false;
					break;
				}
			}
		}

		if (isDealAgain) {
			synchronized (clients) {
				for (ClientSession client: clients) {
					if (client.getPlayer() != null) client.getPlayer().isDealAgain = false;
				}
			}
			dealAgain();
		}
	}
   
    public void onPickedUpCenterCard(ClientSession sender, int cardIndex) {
    	pickUpCenterCard(cardIndex, sender.getPlayer());
    }

    public void onPickedUpMatchCard(ClientSession sender, int previousPlayer, int cardId) {
    	pickUpMatchCard(previousPlayer, cardId, sender.getPlayer());
    }

    /**
     * The new name comes from the "name" key; if the key is missing, the exception is printed and
     * the name stays the same.
     */
    public void onUpdatePlayerInfo(ClientSession clientSession, JSONObject dataObject) {
        OnlinePlayer onlinePlayer = clientSession.getPlayer();
        // A client that connected without taking a seat has no player to rename.
        if (onlinePlayer == null) {
            return;
        }
        try {
            onlinePlayer.setPlayerName(dataObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Seats are matched by client IP, and the first seat carrying the sender's IP decides the
     * answer.
     */
    private boolean wasJoinedIntoAnother(ClientSession clientSession) {
    	synchronized (mPlayers) {
    		for(int i = 0; i < mPlayers.size(); i++) {
        		OnlinePlayer player = mPlayers.get(i);
        		if (clientSession.getClientIP().equals(player.getClientIP())) {
        			return player.wasJoined();
        		}
        	}
        	return false;
		}
    }
    
    /**
     * Both command and type are "res_join"; returns null on JSONException.
     */
    private String getResponseJoinMessage(String result, String message, int position) {
        JSONObject jsonObject;
        String jsonStr = null;
        try {
            jsonObject = new JSONObject();
        	jsonObject.put("command", "res_join" );
			jsonObject.put("type", "res_join");
			jsonObject.put("status", result);
			jsonObject.put("message", message);
			jsonObject.put("position", position);
			jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
    	return jsonStr;
    }
    
    /**
     * The kickout notice carries only the seat position.
     */
    private String getKickedOutMessage(OnlinePlayer player) {
        JSONObject jsonObject;
        String jsonStr = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("command", "kickout" );
            jsonObject.put("position", player.getPosition());
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonStr;
    }
    
    /**
     * Stopping the session, resetting the seat and removing the session all wait for the send
     * callback, so the client gets the notice before its connection closes. The remaining clients
     * then receive the updated player list. A seat with no session is skipped.
     */
    public void kickOutPlayer(final OnlinePlayer player) {
		final ClientSession clientSession = player.getClientSession();
		if (clientSession != null) {
			clientSession.sendMessage(getKickedOutMessage(player), new SendMessageCallback() {
				@Override
				public void onSendCompleted() {
					clientSession.stop();
					player.reset();
					synchronized (clients) {
						clients.remove(clientSession);
					}
					notifyHostInfoForAllPlayers();
				}
			});
		}
	}
    
    /**
     * Broadcasts to every connected session, seated or not.
     */
    public void sendMessage(String message) {
    	synchronized (clients) {
			for (ClientSession client: clients) {
				client.sendMessage(message);
			}
    	}
    }
    
    public void sendMessage(OnlinePlayer player, String message) {
    	if (player.getClientSession() != null) {
    		player.getClientSession().sendMessage(message);
    	}
    }

	public void onGetCardsInfo(ClientSession sender) {
		sender.sendMessage(getCardInfos());
	}

	/**
	 * getCardInfos() is called again for each client, so each one gets a freshly built string.
	 */
	public synchronized void sendCardsInfo(SendInfoRequestCode requestCode) {
    	synchronized (clients) {
			for (ClientSession client: clients) {
				client.sendMessage(getCardInfos());
			}
    	}
    }
    
    /**
     * The copy-on-write list lets the server threads loop over listeners while others register or
     * unregister.
     */
    public void registerListener(GameServerListener listener) {
    	synchronized (listener) {
    		mGameServerListeners.add(listener);
    	}
    }
    
    public boolean unregisterListener(GameServerListener listener) {
    	synchronized (listener) {
    		return mGameServerListeners.remove(listener);
    	}
    }

	@Override
	protected boolean noOneConnected() {
		// Counts sessions, not seats, so a connected client without a seat still counts as someone
		// connected.
		return clients == null || clients.size() == 0;
	}

	/**
	 * Returns at once when nobody is connected; otherwise it kicks out the first
	 * GameOption.PLAYER_NUM seats, and seats without a session are skipped inside kickOutPlayer.
	 */
	public void stopGame() {
		if (noOneConnected()) {
			return;
		}

		for (int index = 0; index < GameOption.PLAYER_NUM; index ++) {
			kickOutPlayer(mPlayers.get(index));
		}

	}

	@Override
	protected PhomEngine.EngineType getEngineType() {
		return PhomEngine.EngineType.OnlineEngine;
	}
}
