/*
 * Answers one ident query per instance. The constructor binds port 113 with a two-minute accept
 * timeout and starts the thread only if binding works; otherwise the error text goes to the pipe
 * as ident error data. The thread accepts a single connection, echoes the first request line with
 * the login name appended, then closes both sockets.
 */
package com.valvolin.net.irc;

import com.valvolin.util.MessagePipe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Ident handler.  Waits for ident request from server, returns `username'.
 * MUST BE USED ONLY ONCE PER IRC CONNECTION!
 */
public class Ident extends Thread {
	MessagePipe MsgPipe;
	String LoginName;
	
	ServerSocket IdentServ;
  
    public Ident(MessagePipe MsgPipe, String LoginName) { 
    	this.MsgPipe = MsgPipe;
    	this.LoginName = LoginName;
    	
        try {
            // 113 is the standard ident port; on Unix systems binding below 1024 commonly needs
            // elevated privileges, so this can land in the catch.
            IdentServ = new ServerSocket(113);
            IdentServ.setSoTimeout(2 * 60 * 1000);
        } catch(Exception e) {
        	MsgPipe.pipeMiscData(IRC.DATA_IDENTERROR_STRING, e.toString());
            return;
        }
        
        start();
    }

    public void run() {
    	String line;
    	Socket socket = null;
    	BufferedReader br;
    	BufferedWriter bw;
    	
    	try {
    		socket = IdentServ.accept();
    		socket.setSoTimeout(2 * 60 * 1000);
    		
	        br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	        bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
	        
	        if ((line = br.readLine()) != null) {
		    	// The reply repeats the query, so a request "6193, 23" is answered as "6193,
		    	// 23:USERID:UNIX:" followed by the login name.
		    	line += ":USERID:UNIX:" + LoginName;
		    	bw.write(line + Protocol.CRLF);
		    	bw.flush();
		    	bw.close();
	        }
		} catch(Exception e) {}

        // Runs after success, timeout or error alike, so the port is released after at most one
        // request.
        try {
	        if (socket != null) socket.close();
		} catch(Exception e) {}
        try {
	        IdentServ.close();
		} catch(Exception e) {}
    }

}
