/*
 * Keeps a local disk cache of files fetched by URL. Each distinct directory part of a URL gets a
 * numbered slot: a subdirectory under the cache directory, plus an index-file record holding that
 * directory URL and the time in seconds when the slot was assigned. The public getFile,
 * getFileStream and getFileName calls split the URL at its last slash and look the directory up
 * case-insensitively, creating or recycling a slot when none matches. They then read the local
 * copy or hand the download to a DownloadCache. Each public call stores its mode, background
 * objects, scale, quality, retry count and minimum size in fields that the private helpers read,
 * so settings persist into later calls that don't set them.
 */
package com.valvolin.net;

import com.valvolin.util.MessagePipe;
import com.valvolin.util.Tools;

import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public class DownloadCacheManager
        {
        /**
         * Also the length of DirURL and DirAge.
         */
        private final int MAX_CACHE_ENTRIES = 200;
        /**
         * Name of the index file inside the cache directory; createNew parses it once and
         * createCacheIndex rewrites it whole on every new or recycled slot.
         */
        private final String indexFile = ".cont";

        /**
        * Download file to cache in blocking mode: no image/texture is processed
        */
        public static final int BLOCKING = 1,

        /**
        * If file exists in local cache, it will always be downloaded to it again
        */
        VOLATILE = 2,

        /**
        * When downloading a texture, the cache manager will perform all low level
        * texture handling, except uploading to videocard.
        * (the resulting texture data is stored in a DownloadCache.rgbBlock)
        */
        TEXTURE = 4,

        /**
        * Download multimedia stream: playing while buffering
        */
        SOUNDSTREAM = 8,

        /**
        * When downloading, do not handle data and reserve memory for storage
        * in files with mime-type 0 (custom-data)
        */
        CUSTOMDATA = 16;

        /**
         * Parallel to DirAge: entry i holds the directory URL, with its trailing slash, of slot i,
         * and that slot's files live in the subdirectory named i.
         */
        private String[] DirURL = new String[MAX_CACHE_ENTRIES];
        private String CacheIndexDir = "cache/";
        private String CacheIndexFilename = CacheIndexDir + indexFile;
        private String UserAgent = null;
        private String Referer = null;
        /**
         * Seconds since the epoch at which each slot was assigned; the smallest value marks the
         * slot recycled first once the table is full.
         */
        private int[] DirAge = new int[MAX_CACHE_ENTRIES];

        /**
         * Applied cyclically by decryptData to bytes read from disk, and passed to DownloadCache
         * for byte downloads; null leaves stored bytes unchanged.
         */
        private int[] EncryptionKey = null;
        /**
         * Count of used slots; only entries 0 to IndexedCaches-1 of DirURL and DirAge are valid.
         */
        private int IndexedCaches = 0;
        /**
         * Overwritten by each getFile, getFileStream and getFileName call and read by the private
         * helpers during that call.
         */
        private int DownloadMode = 0;

        /**
         * Handed to DownloadCache.setBackgroundInformation; only the overloads that take them set
         * them, so other calls reuse whatever the last such call stored.
         */
        private Object BGObj1, BGObj2, BGObj3;
        private double scaleImage;
        private int Quality;

        /**
         * Passed to the DownloadCache constructor for every download and kept from the last call
         * that set them; defaults are no retries and a minimum size of 1.
         */
        private int numRetries = 0;
        private int minDlSize = 1;

public DownloadCacheManager(String CacheIndexDir, String UserAgent, String Referer)
        {
        this.Referer = Referer;
        this.UserAgent = UserAgent;
        setCacheDir(CacheIndexDir);
        // Rebuilds the index path from the argument as given plus a slash, replacing the value
        // setCacheDir just set; createNew reads from this path, so it must run last.
        CacheIndexFilename = CacheIndexDir+"/"+indexFile;
        createNew();
        }

public DownloadCacheManager(String CacheIndexDir)
        {
        setCacheDir(CacheIndexDir);
        CacheIndexFilename = CacheIndexDir+"/"+indexFile;
        createNew();
        }

public DownloadCacheManager()
        {
        // With no arguments the field defaults apply, so the index is read from cache/.cont.
        createNew();
        }

public void setURLInformation(String UserAgent, String Referer)
        {
        this.Referer = Referer;
        this.UserAgent = UserAgent;
        }

/**
 * Fills DirURL, DirAge and IndexedCaches from the index file, or, when the file can't be opened,
 * creates the cache directory and an empty index and leaves the table empty.
 */
private void createNew()
        {
        // Each URL record is read into this buffer, which grows for a longer stored URL.
        byte[] b = new byte[1000];

        try	{
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(CacheIndexFilename)));

                try	{
                        int StrLen;
                        // Each record is a 4-byte length, that many URL bytes and a 4-byte
                        // timestamp, as createCacheIndex writes them; reading stops once 9 or
                        // fewer bytes remain.
                        while(in.available() > 9)
                                {
                                StrLen = in.readInt();
                                if(StrLen > b.length) b = new byte[StrLen];
                                in.read(b, 0, StrLen);
                                // Decodes the URL bytes with the platform charset;
                                // createCacheIndex wrote one byte per char, so plain ASCII URLs
                                // match again after a restart.
                                DirURL[IndexedCaches] = new String(b, 0, StrLen);
                                DirAge[IndexedCaches] = in.readInt();

                                // A read error anywhere in this loop falls into the catch below,
                                // which closes the stream and keeps the slots already loaded.
                                IndexedCaches++;
                                }

                        in.close();
                        }
                        catch (IOException e) { try { in.close(); } catch (IOException e2) {} }
                }
                catch (FileNotFoundException fnfe)
                        {
                        // create caches-dir if it doesn't exist already
                        File IndexFile = new File(CacheIndexDir);
                        // mkdirs also creates missing parent directories, so createNewFile can
                        // make the empty index inside it; errors there are ignored and
                        // IndexedCaches stays 0.
                        IndexFile.mkdirs();

                        try     {
                                IndexFile = new File(CacheIndexFilename);
                                IndexFile.createNewFile();
                                }
                        catch (IOException e) {}
                        }
        }

public void setStorageEncryptionKey(int[] EncryptionKey)
        {
        this.EncryptionKey = EncryptionKey;
        }

public void setCacheDir(String CacheIndexDir)
        {
        // Every local path is built by appending the slot number straight to this directory, so a
        // trailing slash is enforced: "cache" becomes "cache/" and slot 3 then lives at
        // "cache/3/".
        if(!CacheIndexDir.endsWith("/")) CacheIndexDir += "/";

        this.CacheIndexDir = CacheIndexDir;
        CacheIndexFilename = CacheIndexDir + indexFile;
        }

/**
 * Reverses the storage encoding in place by subtracting the low byte of each key entry from each
 * data byte, cycling through the key; with a null key the array is left untouched.
 */
private void decryptData(byte[] src)
        {
        int i=0;
	int j=0;
	int data;

        if(EncryptionKey == null) return;

        while(i<src.length)
                {
		// The key value is masked to 0..255 and then cast to a signed byte, so a key entry of 200
		// acts as -56, and a data byte of 10 becomes 10 - (-56) = 66.
		data = src[i] - (byte)(EncryptionKey[j] & 0xFF);

                // Pulls very negative differences back up by 256; the byte cast that follows keeps
                // only the low 8 bits, so the result is the subtraction modulo 256.
                if(data < -127) data += 256;

		src[i]=(byte)data;

                j++;
                // Wraps the key index, so a key of length 3 is applied to data positions
                // 0,1,2,0,1,2 and so on.
                if(j>=EncryptionKey.length)j=0;
		i++;
                }
        }

/**
 * Reads only the local copy and never downloads; returns null when the file can't be opened or
 * read.
 */
private synchronized byte[] peekForFileInCache(int UseIndex, String FileName, boolean useFileNameHash, Insets cropImage)
        {
        String LocalFileName;

        // With hashing on, the stored name is the decimal value of Tools.calculateHash of the file
        // name, not the name itself; every lookup of the same file must use the same flag.
        if(!useFileNameHash) LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+FileName;
        else LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+String.valueOf(new Tools().calculateHash(FileName));

        try	{
                FileInputStream in = new FileInputStream( LocalFileName );

                // available() is taken as the file size, and the whole file is read into one
                // array.
                byte[] b = new byte[ in.available() ];
                in.read( b );
                in.close();
                in=null;
                decryptData(b);

                // non-blocking mode: let DownloadCache handle the data by mode, as after a download
                if((DownloadMode & BLOCKING) == 0)
                        {
                        // Passes a null message pipe and the bare file name where getFileFromCache
                        // passes the pipe and the full URL.
                        DownloadCache BGLoader = new DownloadCache(null, DownloadMode, FileName, LocalFileName, EncryptionKey, UserAgent, Referer);
                        BGLoader.setBackgroundInformation(BGObj1, BGObj2, BGObj3, scaleImage, Quality, cropImage);
                        BGLoader.setTargetMem(b);

                        try { BGLoader.handleData(); }
                        catch(ClassNotFoundException cnfe) { System.err.println("DownloadCacheManager.getFileFromCache(): "+cnfe.getLocalizedMessage()); }
                        }

                // The decrypted bytes are returned in both modes; in non-blocking mode the same
                // array has also been handed to handleData.
                return b;
                }
                catch( IOException ioe )
                        {}

        return null;
        }

private synchronized InputStream peekForFileStreamInCache(int UseIndex, String FileName, boolean useFileNameHash)
        {
        String LocalFileName;

        if(!useFileNameHash) LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+FileName;
        else LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+String.valueOf(new Tools().calculateHash(FileName));

        try	{
                return new FileInputStream( LocalFileName );
                }
                catch( IOException ioe )
                        {}

        return null;
        }

/**
 * Returns the decrypted local copy, downloading when the mode is VOLATILE or when the local file
 * can't be read; in non-blocking mode the read bytes also go through DownloadCache.handleData.
 */
private byte[] getFileFromCache(MessagePipe MyMsgPipe, int UseIndex, String FileURL, String FileName, boolean useFileNameHash, Insets cropTexture)
        {
        String LocalFileName;

        if(!useFileNameHash) LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+FileName;
        else LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+String.valueOf(new Tools().calculateHash(FileName));

        try	{
                byte[] b;

                if((DownloadMode & VOLATILE) != 0)
                        {
                        return getFileFromURL(MyMsgPipe, FileURL, LocalFileName, cropTexture);
                        }
                else    {
                        File inFile = new File(LocalFileName);

                        // File.length() returns 0 for a missing file, and the FileInputStream
                        // below then throws FileNotFoundException, which leads to the download in
                        // the catch.
                        b = new byte[(int)inFile.length() ];
                        FileInputStream in = new FileInputStream(inFile);
                        in.read(b);
                        in.close();
                        in=null;

                        decryptData(b);

                        // non-blocking mode: let DownloadCache handle the data by mode, as after a download
                        if((DownloadMode & BLOCKING) == 0)
                                {
                                DownloadCache BGLoader = new DownloadCache(MyMsgPipe, DownloadMode, FileURL, LocalFileName, EncryptionKey, UserAgent, Referer);
                                BGLoader.setBackgroundInformation(BGObj1, BGObj2, BGObj3, scaleImage, Quality, cropTexture);
                                BGLoader.setTargetMem(b);

                                try { BGLoader.handleData(); }
                                catch(ClassNotFoundException cnfe) { System.err.println("DownloadCacheManager.getFileFromCache(): "+cnfe.getLocalizedMessage()); }

                                }
                        }

                return b;
                }
                catch( IOException ioe )
                        {
                        // Any IOException while reading the local copy downloads the file into the
                        // same local path instead.
                        return getFileFromURL(MyMsgPipe, FileURL, LocalFileName, cropTexture);
                        }
        }

/**
 * Stream counterpart of getFileFromCache, with no cropping passed and no decryption of the stream.
 */
private InputStream getFileStreamFromCache(MessagePipe MyMsgPipe, int UseIndex, String FileURL, String FileName, boolean useFileNameHash)
        {
        String LocalFileName;

        if(!useFileNameHash) LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+FileName;
        else LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+String.valueOf(new Tools().calculateHash(FileName));

        try	{
                // volatile: always download again
                if((DownloadMode & VOLATILE) != 0)
                        return getFileStreamFromURL(MyMsgPipe, FileURL, LocalFileName, null);
                else    {
                        // The caller gets the raw file bytes, with no decryptData step, and must
                        // close the stream.
                        return new FileInputStream(LocalFileName);
                        }
                }
                catch( IOException ioe )
                        {
                        return getFileStreamFromURL(MyMsgPipe, FileURL, LocalFileName, null);
                        }
        }

// returns logical local filename after download
private String getFileNameFromCache(MessagePipe MyMsgPipe, int UseIndex, String FileURL, String FileName, boolean useFileNameHash)
        {
        // Returns the local path of the file, downloading it first when the mode is VOLATILE or
        // the file can't be opened; getFileName forces blocking mode so the file is complete on
        // return.
        String LocalFileName;

        if(!useFileNameHash) LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+FileName;
        else LocalFileName = CacheIndexDir+String.valueOf(UseIndex)+"/"+String.valueOf(new Tools().calculateHash(FileName));

        try	{
                if((DownloadMode & VOLATILE) != 0)
                        {
                        return getFileNameFromURL(MyMsgPipe, FileURL, LocalFileName);
                        }
                else    {
                        // The stream is opened and closed straight away, only to test that the
                        // local file exists and can be read.
                        FileInputStream in = new FileInputStream(LocalFileName);
                        in.close();
                        return LocalFileName;
                        }
                }
                catch( IOException ioe )
                        {
                        return getFileNameFromURL(MyMsgPipe, FileURL, LocalFileName);
                        }
        }

/**
 * Starts a DownloadCache for the URL, writing to the local path; its result depends on BLOCKING.
 */
private byte[] getFileFromURL(MessagePipe MyMsgPipe, String FileURL, String LocalFileName, Insets cropTexture)
        {
        DownloadCache BGLoader = new DownloadCache(MyMsgPipe, DownloadMode, FileURL, LocalFileName, EncryptionKey, UserAgent, Referer, numRetries, minDlSize);

        if(BGLoader.isOK)
                {
                if( (DownloadMode & BLOCKING) != 0 )
                        {
                        // In blocking mode a reported size of 0 allocates nothing and falls
                        // through to return null.
                        if(BGLoader.getDataSize() > 0)
                                {
                                byte[] b = new byte[(int)BGLoader.getDataSize()];

                                BGLoader.setTargetMem(b);
                                // run() is called directly, so the download happens on the
                                // caller's thread and the buffer is filled before it is returned.
                                BGLoader.run();
                                BGLoader=null;
                                return b;
                                }
                        }
                else    {
                        BGLoader.setBackgroundInformation(BGObj1, BGObj2, BGObj3, scaleImage, Quality, cropTexture);

                        // start() runs the download on its own thread; the one-byte array below
                        // only signals that it started and holds no file data.
                        BGLoader.start();
                        BGLoader=null;

                        return new byte[1];
                        }
                }

        // Reached when the DownloadCache reports not OK, or in blocking mode with a size of 0.
        return null;
        }

private InputStream getFileStreamFromURL(MessagePipe MyMsgPipe, String FileURL, String LocalFileName, Insets cropImage)
        {
        // Passes a null key, unlike getFileFromURL.
        DownloadCache BGLoader = new DownloadCache(MyMsgPipe, DownloadMode, FileURL, LocalFileName, null, UserAgent, Referer, numRetries, minDlSize);

        if(BGLoader.isOK)
                {
                if( (DownloadMode & BLOCKING) != 0 )
                        {
                        // Downloads the whole file on this thread, then returns a fresh stream
                        // over the written local file rather than over the buffer.
                        byte[] b = new byte[(int)BGLoader.getDataSize()];

                        BGLoader.setTargetMem(b);
                        BGLoader.run();
                        BGLoader=null;

                        try	{
                                return new FileInputStream( LocalFileName );
                                }
                                catch (IOException ioe)
                                        {
                                        // A failure to reopen the written file is sent to the pipe
                                        // if one is given, and the method returns null.
                                        if(MyMsgPipe != null) MyMsgPipe.pipeErrorMessage( ioe.getLocalizedMessage() );
                                        ioe.printStackTrace();
                                        }
                        }
                else    {
                        // In non-blocking mode the download is started on its own thread and the
                        // method returns null.
                        BGLoader.setBackgroundInformation(BGObj1, BGObj2, BGObj3, scaleImage, Quality, cropImage);

                        BGLoader.start();
                        BGLoader=null;
                        }
                }

        return null;
        }

private String getFileNameFromURL(MessagePipe MyMsgPipe, String FileURL, String LocalFileName)
        {
        // Always runs the download on the caller's thread, whatever the mode flags, and uses a
        // null key.
        DownloadCache BGLoader = new DownloadCache(MyMsgPipe, DownloadMode, FileURL, LocalFileName, null, UserAgent, Referer, numRetries, minDlSize);

        // A failed setup or a size of 0 returns null; otherwise the file is fetched and its local
        // path returned.
        if(BGLoader.isOK && (BGLoader.getDataSize() > 0))
                {
                byte[] b = new byte[(int)BGLoader.getDataSize()];

                BGLoader.setTargetMem(b);
                BGLoader.run();
                BGLoader=null;
                return LocalFileName;
                }

        return null;
        }

/**
 * Gives PathURL a slot and returns its number. It takes the next free slot, or, when all slots are
 * used, empties and reuses the one with the smallest timestamp, then rewrites the index file.
 */
private int createCacheIndex(String PathURL)
        {
        int UseIndex;

        if ( IndexedCaches >= MAX_CACHE_ENTRIES )
                {
                // Scans for the smallest timestamp: with ages {1000, 900, 950} the scan picks slot
                // 1; on a tie the lowest slot wins because only a strictly smaller value replaces
                // the choice.
                int MaxAge = DirAge[0];
                int MaxAgePos=0;

                int i = 1;
                while(i < IndexedCaches)
                        {
                        if (DirAge[i] < MaxAge)
                                {
                                MaxAge = DirAge[i];
                                MaxAgePos = i;
                                }
                        i++;
                        }

                UseIndex = MaxAgePos;

                // remove files in cache before reuse
                File CacheDir = new File(CacheIndexDir+String.valueOf(MaxAgePos));
                // Deletes the files of the recycled slot so a file from its old directory URL
                // can't be found under the new one.
                File[] CacheFiles = CacheDir.listFiles();

                if(CacheFiles != null)
                for(i=0; i < Array.getLength(CacheFiles); i++)
                        CacheFiles[i].delete();
                }
                else    {
                        UseIndex = IndexedCaches;
                        IndexedCaches++;
                        }

        DirURL[UseIndex] = PathURL;
        // Timestamp in whole seconds, which is what the smallest-value scan above compares.
        DirAge[UseIndex] = (int)(System.currentTimeMillis() / 1000L);

        File CacheDir = new File(CacheIndexDir+String.valueOf(UseIndex));
        // Creates one directory level only; the cache directory itself already exists from
        // createNew.
        CacheDir.mkdir();

        try	{
                // Rewrites every slot record from scratch; a write failure is ignored, so the slot
                // stays in memory but may be missing after a restart.
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(CacheIndexFilename)));

                int i=0;
                while(i<IndexedCaches)
                        {
                        // writeBytes writes the low byte of each char, so the stored length equals
                        // the byte count that createNew reads back.
                        out.writeInt(DirURL[i].length());
                        out.writeBytes(DirURL[i]);
                        out.writeInt( DirAge[i] );
                        i++;
                        }

                out.flush();
                out.close();
                }
                catch (IOException e) {}

        return UseIndex;
        }

// **(graphics-)** GetFile for image/audiofiles
public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, Object BGObj1, Object BGObj2, Object BGObj3, double scaleImage, int Quality, boolean useFileNameHash)
        {
        // additional parameters for image-functions
        this.BGObj1 = BGObj1;
        this.BGObj2 = BGObj2;
        this.BGObj3 = BGObj3;

        this.scaleImage = scaleImage;
        this.Quality = Quality;

        // Passes peekForFile as false, so this goes through getFileFromCache and may download.
        return getFile(MyMsgPipe, FileURL, DownloadMode, false, useFileNameHash);
        }

// **(graphics-)** GetFile for image/audiofiles
public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, Object BGObj1, Object BGObj2, Object BGObj3, double scaleImage, int Quality, boolean useFileNameHash, int numRetries, int minDlSize)
        {
        // additional parameters for image-functions
        this.BGObj1 = BGObj1;
        this.BGObj2 = BGObj2;
        this.BGObj3 = BGObj3;

        this.scaleImage = scaleImage;
        this.Quality = Quality;

        // numRetries and minDlSize are stored by the overload this delegates to.
        return getFile(MyMsgPipe, FileURL, DownloadMode, false, useFileNameHash, numRetries, minDlSize);
        }

// **(graphics-)** GetFile for image/audiofiles with texture cropping
public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, Object BGObj1, Object BGObj2, Object BGObj3, double scaleImage, int Quality, boolean useFileNameHash, Insets cropTexture)
        {
        // additional parameters for image-functions
        this.BGObj1 = BGObj1;
        this.BGObj2 = BGObj2;
        this.BGObj3 = BGObj3;

        this.scaleImage = scaleImage;
        this.Quality = Quality;

        return getFile(MyMsgPipe, FileURL, DownloadMode, false, useFileNameHash, cropTexture);
        }

// **(graphics-)** GetFile for image/audiofiles with texture cropping
public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, Object BGObj1, Object BGObj2, Object BGObj3, double scaleImage, int Quality, boolean useFileNameHash, Insets cropTexture, int numRetries, int minDlSize)
        {
        // additional parameters for image-functions
        this.numRetries = numRetries;
        // Stored here because the cropping overload it delegates to doesn't take them.
        this.minDlSize = minDlSize;

        this.BGObj1 = BGObj1;
        this.BGObj2 = BGObj2;
        this.BGObj3 = BGObj3;

        this.scaleImage = scaleImage;
        this.Quality = Quality;

        return getFile(MyMsgPipe, FileURL, DownloadMode, false, useFileNameHash, cropTexture);
        }

// **(helper)** GetFileName: returns the local file name, downloading in blocking mode if needed
public String getFileName(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, boolean useFileNameHash)
        {
        String PathURL=null, FileName=null;

        if(FileURL == null) return null;

        // BLOCKING is always added, so the file is on disk when the path is returned.
        this.DownloadMode = DownloadMode | BLOCKING;

        int i = FileURL.length();
        while(i > 0)
                {
                if (FileURL.regionMatches(i,"/",0,1))
                        {
                        PathURL = FileURL.substring(0,i+1);
                        FileName = FileURL.substring(i+1);
                        break;
                        }
                i--;
                }

                // A URL with no slash after its first character yields no directory and so returns
                // null.
                if (PathURL == null && FileName == null) return null;
                if (FileName==null) FileName = "";

        if (IndexedCaches > 0)
                {
                int CacheIndex = 0;

                while(CacheIndex<IndexedCaches)
                        {
                        // Search for cache with same PathUrl
                        if (PathURL != null && PathURL.equalsIgnoreCase(DirURL[CacheIndex]))
                                {
                                // The matched slot's number becomes the subdirectory for the local
                                // file.
                                return getFileNameFromCache(MyMsgPipe, CacheIndex, FileURL, FileName, useFileNameHash);
                                }
                        CacheIndex++;
                        }

                // No slot matches this directory, so one is added or the oldest is recycled before
                // the lookup.
                int UseIndex = createCacheIndex(PathURL);
                return getFileNameFromCache(MyMsgPipe, UseIndex, FileURL, FileName, useFileNameHash);
                }
        else    {
                // Create cache index
                if (PathURL != null)
                        {
                        int UseIndex = createCacheIndex(PathURL);
                        return getFileNameFromCache(MyMsgPipe, UseIndex, FileURL, FileName, useFileNameHash);
                        }
                else    return null;
                }
        }

// **GetFileStream with background objects
public InputStream getFileStream(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, Object BGObj1, Object BGObj2, Object BGObj3, boolean useFileNameHash)
        {
        // additional parameters for background handling
        this.BGObj1 = BGObj1;
        this.BGObj2 = BGObj2;
        this.BGObj3 = BGObj3;

        // Passes peekForFile as false, so a missing or volatile file is downloaded.
        return getFileStream(MyMsgPipe, FileURL, DownloadMode, false, useFileNameHash);
        }

// **GetFile for image/audiofiles
public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, boolean useFileNameHash)
        {
        // Same as the full overload with peekForFile false and no cropping.
        return getFile(MyMsgPipe, FileURL, DownloadMode, false, useFileNameHash);
        }

// **GetFile for image/audiofiles
public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, boolean useFileNameHash, int numRetries, int minDlSize)
        {
        return getFile(MyMsgPipe, FileURL, DownloadMode, false, useFileNameHash, numRetries, minDlSize);
        }

public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode)
        {
        // Uses plain file names, no hashing and no peek.
        return getFile(MyMsgPipe, FileURL, DownloadMode, false, false);
        }

public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, int numRetries, int minDlSize)
        {
        return getFile(MyMsgPipe, FileURL, DownloadMode, false, false, numRetries, minDlSize);
        }

public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, boolean peekForFile, boolean useFileNameHash)
        {
        return getFile(MyMsgPipe, FileURL, DownloadMode, peekForFile, useFileNameHash, null);
        }

public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, boolean peekForFile, boolean useFileNameHash, int numRetries, int minDlSize)
        {
        // Stored before delegating so that getFileFromURL passes them to the DownloadCache.
        this.numRetries = numRetries;
        this.minDlSize = minDlSize;

        return getFile(MyMsgPipe, FileURL, DownloadMode, peekForFile, useFileNameHash, null);
        }

public byte[] getFile(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, boolean peekForFile, boolean useFileNameHash, Insets cropImage)
        {
        String PathURL=null, FileName=null;

        if(FileURL == null) return null;

        // Stored for the helpers, which test the BLOCKING and VOLATILE bits on this field.
        this.DownloadMode = DownloadMode;

        int i = FileURL.length();
        while(i > 0)
                {
                // regionMatches with i equal to the length finds nothing, so the scan effectively
                // starts at the last character.
                if (FileURL.regionMatches(i,"/",0,1))
                        {
                        PathURL = FileURL.substring(0,i+1);
                        FileName = FileURL.substring(i+1);
                        break;
                        }
                i--;
                }

                if (PathURL == null && FileName == null) return null;
                if (FileName==null) FileName = "";

        if (IndexedCaches > 0)
                {
                int CacheIndex = 0;

                while(CacheIndex<IndexedCaches)
                        {
                        // Search for cache with same PathUrl
                        if (PathURL != null && PathURL.equalsIgnoreCase(DirURL[CacheIndex]))
                                {
                                // peekForFile selects a read of the local copy only, which returns
                                // null instead of downloading when the file is absent.
                                if(!peekForFile) return getFileFromCache(MyMsgPipe, CacheIndex, FileURL, FileName, useFileNameHash, cropImage);
                                else return peekForFileInCache(CacheIndex, FileName, useFileNameHash, cropImage);
                                }
                        CacheIndex++;
                        }

                // Creating or recycling a slot happens even in peek mode, so a peek for an unknown
                // directory still adds an index entry.
                int UseIndex = createCacheIndex(PathURL);

                if(!peekForFile) return getFileFromCache(MyMsgPipe, UseIndex, FileURL, FileName, useFileNameHash, cropImage);
                else return peekForFileInCache(UseIndex, FileName, useFileNameHash, cropImage);
                }
        else    {
                // Create cache index
                if (PathURL != null)
                        {
                        int UseIndex = createCacheIndex(PathURL);

                        if(!peekForFile) return getFileFromCache(MyMsgPipe, UseIndex, FileURL, FileName, useFileNameHash, cropImage);
                        else return peekForFileInCache(UseIndex, FileName, useFileNameHash, cropImage);
                        }
                else    return null;
                }
        }

// **GetFileStream
public InputStream getFileStream(MessagePipe MyMsgPipe, String FileURL, int DownloadMode, boolean peekForFile, boolean useFileNameHash)
        {
        String PathURL=null, FileName=null;

        if(FileURL == null) return null;

        // Only the mode is stored here; background objects come from the last call that set them.
        this.DownloadMode = DownloadMode;

        int i = FileURL.length();
        while(i > 0)
                {
                if (FileURL.regionMatches(i,"/",0,1))
                        {
                        PathURL = FileURL.substring(0,i+1);
                        FileName = FileURL.substring(i+1);
                        break;
                        }
                i--;
                }

                if (PathURL == null && FileName == null) return null;
                if (FileName==null) FileName = "";

        if (IndexedCaches > 0)
                {
                int CacheIndex = 0;

                while(CacheIndex<IndexedCaches)
                        {
                        // Search for cache with same PathUrl
                        if (PathURL != null && PathURL.equalsIgnoreCase(DirURL[CacheIndex]))
                                {
                                // The peek variant returns a stream over the local file, or null,
                                // and never downloads.
                                if(!peekForFile) return getFileStreamFromCache(MyMsgPipe, CacheIndex, FileURL, FileName, useFileNameHash);
                                else return peekForFileStreamInCache(CacheIndex, FileName, useFileNameHash);
                                }
                        CacheIndex++;
                        }

                int UseIndex = createCacheIndex(PathURL);

                if(!peekForFile) return getFileStreamFromCache(MyMsgPipe, UseIndex, FileURL, FileName, useFileNameHash);
                else return peekForFileStreamInCache(UseIndex, FileName, useFileNameHash);
                }
        else    {
                // Create cache index
                if (PathURL != null)
                        {
                        int UseIndex = createCacheIndex(PathURL);

                        if(!peekForFile) return getFileStreamFromCache(MyMsgPipe, UseIndex, FileURL, FileName, useFileNameHash);
                        else return peekForFileStreamInCache(UseIndex, FileName, useFileNameHash);
                        }
                else    return null;
                }
        }

// **remove copy of file in local cache
public void removeFile(String FileURL, boolean useFileNameHash)
        {
        String PathURL=null, FileName=null;

        if(FileURL == null) return;

        int i = FileURL.length();
        while(i > 0)
                {
                if (FileURL.regionMatches(i,"/",0,1))
                        {
                        PathURL = FileURL.substring(0,i+1);
                        FileName = FileURL.substring(i+1);
                        break;
                        }
                i--;
                }

                // Both the directory and the file name are needed; a URL without a usable slash
                // does nothing.
                if (PathURL == null || FileName == null) return;

        if (IndexedCaches > 0)
                {
                int CacheIndex = 0;

                while(CacheIndex<IndexedCaches)
                        {
                        // Search for cache with same PathUrl
                        if (PathURL.equalsIgnoreCase(DirURL[CacheIndex]))
                                {
                                File MyFile;
                                // The name must be built with the same hashing flag used when the
                                // file was stored, or a different file is targeted.
                                if(!useFileNameHash) MyFile = new File(CacheIndexDir+String.valueOf(CacheIndex)+"/"+FileName);
                                else MyFile = new File(CacheIndexDir+String.valueOf(CacheIndex)+"/"+new Tools().calculateHash(FileName));
                                // Deletes only the local copy; the slot and its index record stay,
                                // and a missing file is silently ignored.
                                MyFile.delete();

                                return;
                                }
                        CacheIndex++;
                        }
                }
        }
        }
