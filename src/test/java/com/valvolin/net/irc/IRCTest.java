package com.valvolin.net.irc;

import static org.junit.Assert.*;

import com.valvolin.util.MessagePipe;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs the client against a real ngircd on 127.0.0.1, started per test in the foreground. */
public class IRCTest {
	static final String CHANNEL = "#valvolin";

	File dir, pidFile;
	Process server;
	short port;
	List<IRC> clients = new ArrayList<IRC>();

	/** Records what the client pipes, as "chat user text", "whisper user text", "code N", "data T value", "message line". */
	static class Pipe extends MessagePipe {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		public void pipeChatMessage(String user, String message) { events.add("chat " + user + " " + message); }
		public void pipeWhisperedMessage(String user, String message) { events.add("whisper " + user + " " + message); }
		public void pipeErrorCode(int code) { events.add("code " + code); }
		public void pipeMiscData(int type, Object data) { events.add("data " + type + " " + data); }
		public void pipeMessage(String message) { events.add("message " + message); }

		/** Waits up to 10 s (the server delays logins and joins by a second or two) for the event, skipping others. */
		void await(String event) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			String got;
			while ((got = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
				if (got.equals(event)) return;
			fail("no \"" + event + "\" within 10 s");
		}
	}

	@Before
	public void startServer() throws Exception {
		dir = Files.createTempDirectory("ngircd").toFile();
		// Started as root, ngircd runs as "nobody", which must be able to write the PID file.
		dir.setWritable(true, false);
		dir.setExecutable(true, false);
		pidFile = new File(dir, "ngircd.pid");
		// IRC takes the port as a short, so pick a free one below 32768.
		Random random = new Random();
		for (int i = 0; i < 50 && port == 0; i++) {
			int p = 20000 + random.nextInt(12000);
			try (ServerSocket probe = new ServerSocket(p, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
				port = (short) p;
			} catch (Exception e) {}
		}
		assertTrue("no free port", port != 0);
		String conf = new Scanner(getClass().getResourceAsStream("ngircd.conf"), "UTF-8").useDelimiter("\\A").next()
				.replace("@PORT@", "" + port).replace("@PIDFILE@", pidFile.getPath());
		File confFile = new File(dir, "ngircd.conf");
		try (FileOutputStream out = new FileOutputStream(confFile)) { out.write(conf.getBytes("UTF-8")); }
		File log = new File(dir, "ngircd.log");
		server = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", confFile.getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		// Waits for the log rather than probing the port: a probe connection gets an ident query too,
		// which could reach the next client's Ident.
		for (long end = System.currentTimeMillis() + 10000;
				!new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(") ready."); Thread.sleep(50))
			if (System.currentTimeMillis() > end || !server.isAlive()) fail("ngircd did not start");
	}

	/** Stops ngircd by the PID in its PID file, waiting at most a few seconds. */
	void stopServer() throws Exception {
		for (long end = System.currentTimeMillis() + 3000; !pidFile.exists() && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		if (pidFile.exists()) {
			String pid = new String(Files.readAllBytes(pidFile.toPath()), "UTF-8").trim();
			new ProcessBuilder("kill", pid).start().waitFor(3, TimeUnit.SECONDS);
		}
		if (!server.waitFor(5, TimeUnit.SECONDS)) server.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
	}

	@After
	public void tearDown() throws Exception {
		for (IRC c : clients) c.disconnect();
		if (server.isAlive()) stopServer();
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	IRC client(String nick, Pipe pipe, boolean retry) {
		IRC c = new IRC("127.0.0.1", port, CHANNEL, nick, "Test " + nick, pipe, retry, "bye now");
		clients.add(c);
		return c;
	}

	@Test
	public void chatWhisperAndLeave() throws Exception {
		Pipe alicePipe = new Pipe(), bobPipe = new Pipe();
		IRC alice = client("alice", alicePipe, false);
		alicePipe.await("code " + IRC.SUCC_CHANNEL_ENTERED);
		IRC bob = client("bob", bobPipe, false);
		bobPipe.await("code " + IRC.SUCC_CHANNEL_ENTERED);
		bobPipe.await("data " + IRC.DATA_USERLIST_VECTOR + " [bob, @alice]");
		alicePipe.await("data " + IRC.DATA_NEWUSER_STRING + " bob");

		alice.sendChatText("hello bob");
		bobPipe.await("chat alice hello bob");
		bob.sendChatText("hi alice");
		alicePipe.await("chat bob hi alice");

		alice.sendWhisperText("psst, a secret", "bob");
		bobPipe.await("whisper alice psst, a secret");

		alice.leaveChannel("gone for good");
		bobPipe.await("data " + IRC.DATA_REMUSER_STRING + " alice");
		alicePipe.await("code " + IRC.ERR_LINK_CLOSED);
	}

	@Test
	public void nickInUseIsRetriedOnlyWhenAsked() throws Exception {
		Pipe first = new Pipe(), retrying = new Pipe(), notRetrying = new Pipe();
		client("carol", first, false);
		first.await("code " + IRC.SUCC_CHANNEL_ENTERED);

		client("carol", retrying, true);
		retrying.await("code " + IRC.SUCC_CHANNEL_ENTERED);
		first.await("data " + IRC.DATA_NEWUSER_STRING + " carol1");

		client("carol", notRetrying, false);
		notRetrying.await("code " + IRC.ERR_COULD_NOT_LOGIN);
	}

	@Test
	public void serverStopClosesLink() throws Exception {
		Pipe pipe = new Pipe();
		client("dave", pipe, false);
		pipe.await("code " + IRC.SUCC_CHANNEL_ENTERED);
		stopServer();
		pipe.await("code " + IRC.ERR_LINK_CLOSED);
	}

	@Test
	public void identAnswersBeforeLogin() throws Exception {
		// Each login must show the ident-confirmed user name, not "~erinN".
		for (int i = 0; i < 5; i++) {
			Pipe pipe = new Pipe();
			IRC c = client("erin" + i, pipe, false);
			pipe.await("code " + IRC.SUCC_CHANNEL_ENTERED);
			c.MyIO.put("WHO " + CHANNEL);
			String who;
			do who = pipe.events.poll(10, TimeUnit.SECONDS); while (who != null && !who.contains(" 352 "));
			assertTrue(who, who != null && who.startsWith("message :irc.test.local 352 erin" + i + " " + CHANNEL + " erin" + i + " "));
			c.leaveChannel("next");
			pipe.await("code " + IRC.ERR_LINK_CLOSED);
		}
	}
}
