/*
 * Drives the modal DynColorChooser from a test: a daemon thread opens it and blocks in
 * returnColor(), while the test finds the shown window, sets a colour and clicks a button on the
 * event thread, then collects the result.
 */
package com.valvolin.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DynColorChooserTest {

	/** Opens the modal chooser, picks a colour in it, presses the named button, returns returnColor(). */
	private static Color choose(Color start, Color pick, String button) throws Exception {
		// The modal dialog blocks until closed, so it runs on its own thread through a FutureTask.
		FutureTask<Color> dialog = new FutureTask<>(() -> new DynColorChooser(start, "Colour").returnColor());
		Thread opener = new Thread(dialog);
		// Daemon, so a dialog left open does not keep the JVM alive.
		opener.setDaemon(true);
		opener.start();
		try {
			Window shown = null;
			// Looks for up to 200 × 25 ms = 5 s for a showing chooser window.
			for (int i = 0; i < 200 && shown == null; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof DynColorChooser && w.isShowing()) shown = w;
				}
				if (shown == null) Thread.sleep(25);
			}
			assertNotNull("dialog not shown", shown);
			Window w = shown;
			// Swing components are changed on the event thread, and the test waits until that is
			// done.
			SwingUtilities.invokeAndWait(() -> {
				((JColorChooser)find(w, c -> c instanceof JColorChooser)).setColor(pick);
				((AbstractButton)find(w, c -> c instanceof AbstractButton
					&& button.equals(((AbstractButton)c).getText()))).doClick();
			});
			// A dialog still open after 5 s fails with a TimeoutException.
			return dialog.get(5, TimeUnit.SECONDS);
		} finally {
			// Disposes any chooser still showing so a failed run does not leave it for the next.
			for (Window w : Window.getWindows()) {
				if (w instanceof DynColorChooser && w.isShowing()) w.dispose();
			}
		}
	}

	/**
	 * Depth-first search returning the first match in component order, or null.
	 */
	private static Component find(Container parent, java.util.function.Predicate<Component> match) {
		for (Component c : parent.getComponents()) {
			if (match.test(c)) return c;
			if (c instanceof Container) {
				Component found = find((Container)c, match);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void okReturnsChosenCancelReturnsInitial() throws Exception {
		assertEquals(Color.MAGENTA, choose(Color.RED, Color.MAGENTA, "OK"));
		assertEquals(Color.RED, choose(Color.RED, Color.MAGENTA, "Cancel"));
	}
}
