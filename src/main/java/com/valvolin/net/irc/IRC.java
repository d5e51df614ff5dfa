package com.valvolin.net.irc;

import com.valvolin.util.MessagePipe;

/**
 * An IRC server connection.  This class represents everything
 * going to do with one serverconnection.  You can implement
 * several objecs to connect to multiple serverd at once.
 */
public class IRC extends Thread {
    /**
     * IO could not be initiated.
     */
    public static final int ERR_COULD_NOT_CONNECT = 1;
    
    /**
     * The login process could not be completed.
     */
    public static final int ERR_COULD_NOT_LOGIN = 2;
    
    /**
     * Connection was closed.
     */
    public static final int ERR_LINK_CLOSED = 3;

    /**
     * You left the channel, possibly an error.
     */
    public static final int ERR_CHANNEL_LEFT = 4;

    /**
     * You are banned from the channel.
     */
    public static final int ERR_BANNED = 5;

    /**
     * You were kicked from the channel.
     */
    public static final int ERR_KICKED = 6;

    /**
     * User does not exist.
     */
    public static final int ERR_NOSUCHUSER = 7;

    /**
     * Command requires keyword.
     */
    public static final int ERR_REQUIRES_KEYWORD = 8;

    /**
     * Only invités allowed.
     */
    public static final int ERR_INVITE_ONLY = 9;

    /**
     * You are succesfully logged in to the IRC server.
     */
    public static final int SUCC_LOGGED_IN = 100;
    
    /**
     * You have left a channel succesfully.
     */
    public static final int SUCC_CHANNEL_LEFT = 101;
    
    /**
     * You have joined a channel succesfully.
     */
    public static final int SUCC_CHANNEL_ENTERED = 102;
    
    /**
     * You have joined a channel succesfully.
     */
    public static final int SUCC_CHANNEL_JOINED = 103;



    /**
     * Vector data in reply to SUCC_CHANNEL_JOINED.
     * @see #SUCC_CHANNEL_JOINED
     */
    public static final int DATA_USERLIST_VECTOR = 1;

    /**
     * String data indicating the new user on the channel.
     * @see #SUCC_CHANNEL_JOINED
     */
    public static final int DATA_NEWUSER_STRING = 2;

    /**
     * String data indicating a user leaving the channel.
     * @see #SUCC_CHANNEL_JOINED
     */
    public static final int DATA_REMUSER_STRING = 3;

    /**
     * String data indicating a kicked user.
     * @see #SUCC_CHANNEL_JOINED
     */
    public static final int DATA_KICKUSER_STRING = 4;

    /**
     * String data for the topic.
     * @see #SUCC_CHANNEL_JOINED
     */
    public static final int DATA_TOPIC_STRING = 5;
    
    public static final int DATA_IDENTERROR_STRING = 6;

    
    String Channel;
    String Username;
    String Realname;
    String Server;
    String DisconnectInfo;
    boolean retryOtherNicks;
    
    int Port;
    
    IO MyIO;
    MessagePipe TextOut;
     
    /**
     * Constructs an IRC connection.
     * @param Server Name of the server you want to connect to
     * @param Port Port number of the server
     * @param Username Name of user connection
     * @param Realname Real name of user connection
     * @param TextOut MessagePipe object to send stuff to
     * @param retryOtherNicks Whether or not to retry connecting under other nicks if the primary nick is already in use
     */
    public IRC(String Server, short Port, String Channel, String Username, String Realname, 
    		MessagePipe TextOut, boolean retryOtherNicks, String DisconnectInfo) {
    	this.retryOtherNicks = retryOtherNicks;
        this.Channel = Channel;
        this.Username = Username;
        this.Realname = Realname;
        // Nicks are kept to 9 characters, and retries keep to that limit.
        if (Username.length() > 9) this.Username = Username.substring(0, 9);
        this.TextOut = TextOut;
        this.Server = Server;
        this.Port = Port;
        this.DisconnectInfo = DisconnectInfo;
        
        // The constructor starts the thread, so every field must be assigned before this line.
        start();
    }
     
    public String getServerName() { return Server; }
    public String getChannelName() { return Channel; }
     
    /**
     * Starts an ident server, connects, starts the IO thread, then logs in.
     */    
    public void run() {
         // Ident listens before connecting, since the server sends its query as soon as it
         // accepts the connection.
         new Ident(TextOut, Username);
         
         try {
             MyIO = new IO(Server, Port, TextOut, this);
         } catch(Exception e) {
             TextOut.pipeErrorCode(IRC.ERR_COULD_NOT_CONNECT);
             return;
         }
         
         // IO reports a socket failure through isOK, not an exception.
         if (!MyIO.isOK) {
        	 TextOut.pipeErrorCode(IRC.ERR_COULD_NOT_CONNECT);
             return;
         }
         
         // The reader must run before login, since connect() waits for replies that only this
         // thread handles.
         MyIO.start();
         
         if (!login()) {
	         TextOut.pipeErrorCode(IRC.ERR_COULD_NOT_LOGIN);
         }
    }
     
    /**
     * Tries up to 10 nicks: the plain name, then name1 to name9. A 9-character name is cut to 8
     * before the digit, so "abcdefghi" retries as "abcdefgh1".
     */
    boolean login() {
        try {
        	String nickname;
            boolean validNick = false;
            int k = 0;
            while (!(k >= 10 && !validNick)) {
            	if (validNick) return true;
            	// Retries append a number, keeping the nick within 9 characters
            	if (k == 0) nickname = Username;
            	else {
	                if (Username.length() < 9)
	                    nickname = Username + k;
	                else
	                    nickname = Username.substring(0, 8) + k;
				}
                validNick = MyIO.connect(nickname, Realname, Channel);
                // Returns true when stopped so run() pipes no login error on top of the
                // disconnect.
                if (MyIO.stopped) return true;
				k++;
				// Without retries, the first refusal ends login.
				if ((!retryOtherNicks) && (k > 0) && (!validNick)) return false;
            } 
            return validNick;
        } catch(Exception e){
            return false;
        }
    }
     
    /**
     * Send a chat message to the channel.
     */
    public void sendChatText(String Text) {
        MyIO.sendMessage(Text);
    }

    /**
     * Send a whisper/private message to a user.
     */
    public void sendWhisperText(String Text, String TargetUser) {
        MyIO.sendMessage(Text, TargetUser);
    }
     
    /**
     * Leave the channel and disconnect.
     */
    public void leaveChannel(String reason) {
        // Only sends QUIT; this object does not close its socket here.
        if (MyIO != null) MyIO.put("QUIT :" + reason);
    }

    /**
     * Disconnect, but do not send a quit message (for example in a timeout situation)
     */
    public void disconnect() {
    	// Exceptions from closing are ignored, and MyIO is cleared either way.
    	try {
	    	if (MyIO != null) MyIO.disconnect();
    	} catch(Exception e){}
    	MyIO = null;
    }
     
}
