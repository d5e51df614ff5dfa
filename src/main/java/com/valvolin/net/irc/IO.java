package com.valvolin.net.irc;

import com.valvolin.util.MessagePipe;
import com.valvolin.util.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

/**
 * Reader thread for one server socket. run() parses each line and sets the flags that connect()
 * polls from the caller's thread.
 */
class IO extends Thread implements Protocol {
	boolean stopped = false;
	boolean isOK = false;
    
	BufferedReader MyInput = null;
	BufferedWriter MyOutput = null;
	Socket MySocket = null;

	int Port;
	
	Channel MyChannel;
	
	String Nickname;
	String StartChannel;
	
	MessagePipe TextOut;
	IRC MyIRC;
	
	boolean nickReply = false;
	boolean nickResponded = false;
	boolean motdDone = false;

	
	/**
	 * Constructs an IO object.
	 * @param Server The server to connect to
	 * @param Port The port to connect to
	 * @param TextOut MessagePipe to send message to
	 */
	IO(String Server, int Port, MessagePipe TextOut, IRC MyIRC) throws IOException {
		// A socket failure is piped and isOK stays false. No exception escapes, so callers must
		// check isOK.
		this.TextOut = TextOut;
		this.MyIRC = MyIRC;
		
		try {
			MySocket = new Socket(Server, Port);
			MyInput = new BufferedReader(new InputStreamReader(MySocket.getInputStream()));
			MyOutput = new BufferedWriter(new OutputStreamWriter(MySocket.getOutputStream()));
		} catch(Exception e) {
			TextOut.pipeErrorMessage(e.toString());
			return;
		}
		isOK = true;
	}

	/**
	 * Connect to the IRC network.
	 * @param Nickname Desired nickname
	 * @param fullname Real name
	 * @param StartChannel Channel to automatically join
	 * @return boolean indicating whether succeeded, after the welcome reply
	 */
	boolean connect(String Nickname, String fullname, String StartChannel)
	throws IOException {
		// Blocks, polling every 150 ms, until a welcome (001), a nick error or a NICK line sets
		// nickResponded. Returns false if stopped or the nick was refused.
		this.StartChannel = StartChannel;
		
		{
			// Reset before sending so a reply to an earlier attempt cannot end this wait.
			// nickReply starts true and only a nick error clears it.
			nickResponded = false;
			nickReply = true;

			this.Nickname = Nickname;
			put("NICK " + Nickname);
			put("USER "+ Nickname + " host server :" + fullname);
				
			while (!nickResponded) {
				if (stopped) return false;
				Tools.threadSleep(150);
			}
	
	
			if (nickReply) {
				TextOut.pipeErrorCode(IRC.SUCC_LOGGED_IN); // Success!
	
				// The channel is created and joined only after registration succeeds.
				MyChannel = new Channel(StartChannel, this);
				MyChannel.joinChannel();
				
				return true;
			}
		}
		return false;
	}

	/**
	 * Disconnect from IRC network, close IO threads and streams.
	 */
	void disconnect() {
		// Set first so run() leaves its loop instead of reading the closed stream again.
		stopped = true;
		
		// Close the streams to wake up all blocking readLine, write, etc calls.
		try {
			MySocket.getInputStream().close();
			MySocket.getOutputStream().close();
		} catch(IOException e){}

		try{if (MySocket != null) MySocket.close();}catch(IOException e){}
	}

	/**
	 * Waits for data from IRC network, processes received data, and 
	 * triggers events if necessary.
	 */
	public void run() {
		// Exceptions from processMessage are printed and the loop goes on with the next line.
		while (!stopped) {
			try {
				if (MyInput == null || stopped) return; // Stop once disconnected or without input
				String RecStr = get();
				if (RecStr == null) { // Link gone: end the loop and report it, unless we closed it
					if (!stopped) TextOut.pipeErrorCode(IRC.ERR_LINK_CLOSED);
					disconnect(); return;
				}
				processMessage(RecStr);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Gets whatever text is on the input stream. 
	 * @return String containing the message from the server
	 * @see IO#run  
	 */
	public String get() {
		// Any read failure gives null, the same as end of stream.
		String RecStr;
		try {
			try {
				RecStr = MyInput.readLine();
			} catch(SocketException se) {
				RecStr = null;
			}
		} catch(IOException ioe) {
			RecStr = null;
		}
		return RecStr;         
	}

	/**
	 * Send a private message to a user.
	 * @param msg Message to send
	 * @param TargetUser Receiving user
	 */
	public void sendMessage(String msg, String TargetUser) {
		if (msg.charAt(0) != '/') {
			String message = "PRIVMSG " + TargetUser + " :" + msg;
			put(message);
		}
	}

	/**
	 * Send a message to the currently selected channel.
	 * Slash commands are parsed but not sent.
	 * @param msg Message to send
	 */
	public void sendMessage(String msg) {
		if (msg.charAt(0) != '/') {
			String message = "PRIVMSG " + MyChannel.getName() + " :" + msg;
			put(message);
		} else {
			msg = msg.substring(1);
			int pos = 0;
			
			String command = null;
			StringTokenizer tok = new StringTokenizer(msg);
			command = tok.nextToken();
			pos += command.length()+1;
		}
	}


	/**
	 * Place text onto the output stream.
	 * @param SendStr String to write
	 */
	public void put(String SendStr) {
		try {
			// CR and LF become spaces so one call never sends more than one protocol line;
			// "hi\nQUIT" goes out as "hi QUIT". A write failure marks the connection stopped.
			MyOutput.write(SendStr.replace('\r', ' ').replace('\n', ' ') + CRLF);
			MyOutput.flush();
		} catch(IOException ioe) {
			stopped = true;
		}
	}

	/**
	 * Get the nickname from a user string
	 * @param user String containing full user string
	 * @return String containy only the nick of the user
	 */
	public String getNick(String user) {
		// Expects the leading ':' of a prefix: ":nick!u@h" gives "nick" and ":server" gives
		// "server".
		int pos = user.indexOf("!");
		if (pos != -1) return user.substring(1, pos);
		else return user.substring(1); // Strip up to the ':'
	}

	
	/**
	 * Private method for detecting whether a channel is valid for this session.
	 * If not, parts this session from that channel.
	 * @param channel Target to validate
	 * @return Whether or not target is channel
	 */
	private boolean validChannel(String channel) {
		// Only the start channel is accepted, compared case-insensitively. Any other target sends
		// a part request.
		if (channel.equalsIgnoreCase(StartChannel)) return true;
		else {
			put("PART " + channel + " :" + MyIRC.DisconnectInfo);
			return false;
		}
	}
	
	/**
	 * Process input as IRC protocol, triggering events as necessary.
	 * @param msg Raw message from server
	 * @see IO#run
	 */
	public void processMessage(String msg) {
		String prefix = null;
		StringTokenizer stmp;
		String command = null; // IRC command, maybe number, "07", PING, etc

		int pos = 0, pos2 = 0;

		String opt;
		String user = null;

		String params = null;

		// Splits ":prefix COMMAND params". pos follows each token plus one space, so params keeps
		// its spacing: ":a!b@c PRIVMSG #x :hi there" gives pos 15 and params "#x :hi there". This
		// assumes single spaces between tokens.
		StringTokenizer tok = new StringTokenizer(msg);
		if (msg.charAt(0) == ':') {
			prefix = tok.nextToken();
			pos += prefix.length() + 1;
		}

		command = tok.nextToken();
		pos += command.length() + 1;


		// params stays null when the command has no arguments.
		if (tok.hasMoreTokens()) {
			params = msg.substring(pos);
		}
		tok = null;


		if (prefix != null) {
			pos = prefix.indexOf("!");
			if (pos == -1) user = prefix.substring(1);
			else user = prefix.substring(1, pos);
		}



		try {
			// Numeric replies go through the switch; named commands such as PING land in the catch
			// block.
			int cmd = Integer.parseInt(command); // Throws NumberFormatException for named commands

			switch (cmd) {
			case 1: // Welcome
				// The welcome ends the wait in connect() with nickReply still true.
				nickResponded = true; break;

			case 2:
			case 3:
			case Protocol.RPL_LUSERCLIENT:
			case Protocol.RPL_LUSERME:
			case Protocol.RPL_MOTD:
			case Protocol.RPL_MOTDSTART:
				pos = params.indexOf(':') + 1;
				break;

			case 4:
			case Protocol.RPL_LUSERCHANNELS:
			case Protocol.RPL_ENDOFNAMES: 
				pos = params.indexOf(':') + 1;
				pos2 = params.indexOf('#');
				// The channel runs from '#' to two characters before ':', dropping " :". For "me
				// #chan :End of list", ':' is at 9, so pos is 10, pos2 is 3, and substring(3, 8)
				// is "#chan".
				if (pos >= 0 && pos2 >= 2) {
					String channel = params.substring(pos2, pos-2);
					if (!validChannel(channel)) return;
				}
				
				if (MyChannel != null)
					MyChannel.doneUserList();

				break;

			case Protocol.RPL_NOTOPIC:
				pos = params.indexOf(' ') + 1;
				pos2 = params.indexOf(':') - 1;
				break;

			case Protocol.RPL_TOPIC: 
				pos = params.indexOf(' ') + 1;
				pos2 = params.indexOf(':') - 1;
				pos = params.indexOf(':') + 1;

				TextOut.pipeMiscData(IRC.DATA_TOPIC_STRING, params.substring(pos)); break;

			// 353 can arrive several times. The list is started once and each batch is appended
			// until 366 publishes it. Nicks keep prefixes such as '@'.
			case Protocol.RPL_NAMREPLY:
				// Format: "myNick = <channel> :[privilege]<nick> {[prvlg]<nick>}"
				pos = msg.indexOf('=') + 2; // First param, channel
				pos2 = msg.indexOf(' ', pos);

				pos = params.indexOf(':') + 1;
				pos2 = params.indexOf('#');
				String chname = params.substring(pos2, pos-2);
				if (!validChannel(chname)) return;

				stmp = new StringTokenizer(params.substring(pos));

				if (MyChannel.ChnUserList == null) MyChannel.startUserList();

				while (stmp.hasMoreTokens()) {
					MyChannel.userJoined(stmp.nextToken(), false);
				}
				// The list is completed by the end-of-names reply.
				break;

			case Protocol.RPL_ENDOFMOTD: motdDone = true; break;

			case Protocol.ERR_NOSUCHNICK: TextOut.pipeErrorCode(IRC.ERR_NOSUCHUSER); break;

			case Protocol.ERR_NONICKNAMEGIVEN:
			case Protocol.ERR_ERRONEUSNICKNAME:
			case Protocol.ERR_NICKNAMEINUSE:
			// Nick errors end the wait in connect() with failure, so login() can try another nick.
			case Protocol.ERR_NICKCOLLISION: nickResponded = true; nickReply = false; break;

			// Join refusals are fatal: the session quits and closes rather than stay connected
			// outside the channel.
			case Protocol.ERR_INVITEONLYCHAN: TextOut.pipeErrorCode(IRC.ERR_INVITE_ONLY);
			put("QUIT :" + MyIRC.DisconnectInfo); disconnect(); break;
			case Protocol.ERR_BANNEDFROMCHAN: TextOut.pipeErrorCode(IRC.ERR_BANNED);
			put("QUIT :" + MyIRC.DisconnectInfo); disconnect(); break;
			case Protocol.ERR_BADCHANNELKEY: TextOut.pipeErrorCode(IRC.ERR_REQUIRES_KEYWORD);
			put("QUIT :" + MyIRC.DisconnectInfo); disconnect(); break;

			default:
				// Other numerics are shown only if they mention the start channel somewhere,
				// compared case-insensitively.
				for (int i = 0; i < msg.length(); i++) {
					if (msg.regionMatches(true, i, StartChannel, 0, StartChannel.length())) {
						TextOut.pipeMessage(msg); break;
					}
				}
			}
		} catch(NumberFormatException e) {
			if (command.equals("PING")) {
				// PONG echoes the PING arguments so the server keeps the link open.
				put("PONG " + params);
				return;
			}
			if (command.equals("NICK")) {

				pos = params.indexOf(':') + 1;
				String newName = params.substring(pos);

				user = getNick(msg);

				TextOut.pipeRename(user, newName);
				if (user.equalsIgnoreCase(Nickname)) Nickname = newName;
				// Any NICK line also ends the registration wait as a success.
				nickResponded = true; nickReply = true;
				return;
			}
			if (command.equals("QUIT")) {
				// Our own QUIT ends the session; anyone else's is reported as leaving.
				if (user.equals(Nickname)) {
					TextOut.pipeErrorMessage(msg);
					TextOut.pipeErrorCode(IRC.ERR_LINK_CLOSED);
					put("QUIT :" + MyIRC.DisconnectInfo); 
					disconnect();
					return;
				}

				TextOut.pipeMiscData(IRC.DATA_REMUSER_STRING, user);
				return;
			}

			if (command.equals("PART")) {
				int space = params.indexOf(' ');
				String channel2;
				if (space != -1) channel2 = params.substring(0, space);
				else channel2 = params;

				if (!validChannel(channel2)) return;

				if (user.equals(Nickname)) return; // Ignore own parts
				MyChannel.userParted(user);
				return;
			}
			
			if (command.equals("JOIN")) {
				pos = params.indexOf(':') + 1; 
				String chan = params.substring(pos);

				if (!validChannel(chan)) return;
				
				MyChannel.userJoined(user, true);
				
				return;
			}
			if (command.equals("PRIVMSG")) {
				pos = params.indexOf(' ');

				String target = params.substring(0, pos);

				// Channel targets contain '#', others are private messages
				if (target.indexOf('#') >= 0 && !validChannel(target)) return;

				if (target.indexOf('#') >= 0)
					TextOut.pipeChatMessage(user, params.substring(params.indexOf(':') + 1));
				else
					TextOut.pipeWhisperedMessage(user, params.substring(params.indexOf(':') + 1));

				return;
			}
			
			if (command.equals("MODE")) {
				String channel2 = null, flags = null, opt2 = null;

				tok = new StringTokenizer(params);
				channel2 = tok.nextToken();

				if (!validChannel(channel2)) return;
				
				flags = tok.nextToken();

				if (tok.hasMoreTokens()) opt2 = tok.nextToken();

				return;
			}

			if (command.equals("TOPIC"))
			{
				pos = params.indexOf(' ');
				pos = params.indexOf(':') + 1;

				TextOut.pipeMiscData(IRC.DATA_TOPIC_STRING, params.substring(pos)); return;
			}

			if (command.equals("NOTICE"))
			{
				return;
			}

			if (command.equals("ERROR"))
			{
				// Once stopped, an ERROR is expected and is not reported.
				if (!stopped) {
					TextOut.pipeErrorMessage(msg);

					if (MyChannel == null) { disconnect(); return; } // Initial connection, before registering.
				}
				return;
			}

			if (command.equals("KICK"))
			{
				tok = new StringTokenizer(params);

				tok.nextToken(); // Channel, not used
				opt = tok.nextToken();
				
				// After our own kick, the list is cleared and the channel rejoined one second
				// later. The reader thread is blocked for that second.
				if (opt.equalsIgnoreCase(Nickname)) { // You were kicked!
					TextOut.pipeErrorCode(IRC.ERR_KICKED);
					MyChannel.ChnUserList.removeAllElements();
					Tools.threadSleep(1000);
					MyChannel.joinChannel();
					return;
				}
				TextOut.pipeMiscData(IRC.DATA_KICKUSER_STRING, opt);

				return;
			}
		}

	}
	
	public String getNick() { return Nickname; }

}
