/*
 * Offers a 64-bit string hash built from two checksums and a sleep helper.
 */
package com.valvolin.util;

import java.util.zip.Adler32;
import java.util.zip.CRC32;

public class Tools {
    
    private CRC32 CSum = new CRC32();
    
    private Adler32 ASum = new Adler32();
    
    public Tools() {}
    
    public long calculateHash(String instr) {
        CSum.reset();
        CSum.update(instr.getBytes());
        
        ASum.reset();
        ASum.update(instr.getBytes());
        
        // CRC32 fills the upper 32 bits and Adler32 the lower 32; the string's bytes use the
        // platform default charset.
        return ((CSum.getValue() << 32) & 0xFFFFFFFF00000000L) | (ASum.getValue());
    }

    public static void threadSleep(long msecs) {

        // An interrupt ends the sleep early and is dropped.
        try {Thread.sleep(msecs);}
        catch (InterruptedException ie) {}
    }
}
