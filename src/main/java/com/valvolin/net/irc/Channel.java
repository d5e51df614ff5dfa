/*
 * Keeps the member list of one IRC channel for IO and reports channel events through IO's message
 * pipe: a names reply fills the list via startUserList and userJoined, doneUserList publishes it,
 * and joins and parts are announced as they arrive.
 */
package com.valvolin.net.irc;

import java.util.Vector;

/**
 * Represents an IRC channel.
 * @see com.valvolin.net.irc.IRC
 */
class Channel {
	private String ChannelName;
	private IO MyIO;
	
	Vector ChnUserList = null;
	
	private boolean silence_userjoin = false;
	
	Channel(String ChannelName, IO MyIO) {
		this.ChannelName = ChannelName;
		this.MyIO = MyIO;
	}
	
	String getName() { return ChannelName; }
	
	/**
	 * A verbose join under our own nick reports channel entry and starts the list if none exists;
	 * in every other case the nick is appended, and it is announced as a new user only when
	 * verbose is true.
	 */
	void userJoined(String nick, boolean verbose) {
		if (verbose && nick.equals(MyIO.getNick())) {	// I just joined succesfully
			MyIO.TextOut.pipeErrorCode(IRC.SUCC_CHANNEL_ENTERED);
			if (ChnUserList == null) startUserList();	// the names reply lists us
		} else {
			ChnUserList.addElement(nick);
			if (verbose) {
				MyIO.TextOut.pipeMiscData(IRC.DATA_NEWUSER_STRING, nick);
			}
		}
	}
	
	void startUserList() {
		ChnUserList = new Vector();
		silence_userjoin = true;
	}
	
	void doneUserList() {
		MyIO.TextOut.pipeMiscData(IRC.DATA_USERLIST_VECTOR, ChnUserList);
		silence_userjoin = false;
	}
	
	void userParted(String nick) {
		MyIO.TextOut.pipeMiscData(IRC.DATA_REMUSER_STRING, nick);
	}
	
	// Have to join the channel.
	void joinChannel() {
		silence_userjoin = true;
		MyIO.put("JOIN " + ChannelName);
		MyIO.TextOut.pipeErrorCode(IRC.SUCC_CHANNEL_JOINED);
	}

}
