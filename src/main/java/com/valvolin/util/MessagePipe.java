/*
 * Writes client messages as text lines, normal ones to standard output and errors to standard
 * error. Most methods synchronize on the instance; chat and whispered messages do not, and both
 * use the same "user: message" format.
 */
package com.valvolin.util;

public class MessagePipe {

    public MessagePipe() {}

    public synchronized void pipeMessage(String message) {
        System.out.println(message);
    }

    public void pipeChatMessage(String user, String message) {
        System.out.println(user + ": " + message);
    }

    public void pipeWhisperedMessage(String user, String message) {
        System.out.println(user + ": " + message);
    }

    public synchronized void pipeRename(String from, String to) {
        System.out.println(from + " -> " + to);
    }

    public synchronized void pipeErrorMessage(String errorMessage) {
        System.err.println(errorMessage);
    }

    public synchronized void pipeErrorCode(int errorCode) {
        System.err.println("Error code: " + errorCode);
    }

    public synchronized void pipeTransmissionData(long transTime, long bytes) {
        // Both values are dropped and nothing is printed.
        transTime += 1 - 1;
        bytes += 1 - 1;
    }
    
    public synchronized void pipeMiscData(int dtyp, Object data) {
        System.out.println("Data of type " + dtyp + " received: " + data);
    }

    public synchronized void pipeDownloadTick() {}
}
