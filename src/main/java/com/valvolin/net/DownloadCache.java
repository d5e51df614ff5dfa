/*
 * Downloads one resource into memory on its own thread and then passes it on by mode. initDLCache
 * opens the stream; it tries the URL with its extension replaced by "zip", then the plain URL,
 * then the URL plus ".gz", and repeats that sequence up to numRetries extra times. It runs in the
 * constructor when the BLOCKING bit is set, otherwise at the start of run(). run() reads DataSize
 * bytes into TMem and saves them to LocalFileName unless VOLATILE is set. handleData then feeds
 * the texture, sound or custom handler through the BGObj fields that setBackgroundInformation
 * stored earlier.
 */
package com.valvolin.net;

import com.sun.j3d.utils.image.TextureLoader;
import com.valvolin.awt.image.ImageUtils;
import com.valvolin.j3d.loaders.DataCache;
import com.valvolin.util.MessagePipe;

import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.media.j3d.Appearance;
import javax.media.j3d.MediaContainer;
import javax.media.j3d.PointSound;
import javax.media.j3d.Texture;

/**
 * Diese Klasse hält ein Downloadthread offen, bis der Download abgeschlossen ist.
 *
 */
class DownloadCache extends Thread
{
 /**
  * The whole downloaded body; run() fills it from offset 0 up to DataSize bytes.
  */
 private byte[]      TMem; //Hier wird das Ergebnis gespeichert
 /**
  * Each entry's low byte is added in turn to one data byte when the file is saved; null saves the
  * bytes unchanged.
  */
 private int[]       EncryptionKey=null;
 /**
  * Stays -1 until initDLCache sets it: the first zip entry's size, the Content-Length for a plain
  * file, or the counted bytes of a small .gz body.
  */
 private long        DataSize=-1;
 
 /**
  * Opened by initDLCache, then read and closed by run().
  */
 private BufferedInputStream in;
 private FileOutputStream    out;
 /**
  * Bit flags tested against DownloadCacheManager's BLOCKING, VOLATILE, SOUNDSTREAM, TEXTURE and
  * CUSTOMDATA constants.
  */
 private int    DownloadMode=1;
 private String FileURL;
 private String LocalFileName;
 private String UserAgent=null;
 private String Referer=null;
 
 //Kann von der In-Klasse gesetzt werden, um nach dem Download weitermachen zu können
 private Object BGObj1;
 /**
  * Depending on the handler, BGObj1 is cast to Appearance, MediaContainer or PlayThread, BGObj2 to
  * DataCache, PointSound or Integer, and BGObj3 to the texture file name.
  */
 private Object BGObj2;
 private Object BGObj3;
 private double scaleImage;
 /**
  * A value of 1 adds mipmap generation, and the same number is passed as the texture's min and mag
  * filter.
  */
 private int    Quality;
 private MessagePipe MyMsgPipe;
 private Insets cropTexture;
 /**
  * Extra rounds after the first, so the three URL variants are tried numRetries+1 times in all.
  */
 private int numRetries;
 /**
  * A size below this counts as a failed variant, so the next one is tried.
  */
 private int minDlSize;

 /**
  * Set true when a non-blocking instance is only accepted, before any download; initDLCache sets
  * false after its last failed round.
  */
 boolean isOK=false;
 
 /**
  * Constructor fuer inline Data-Nodes. Hier werden beim download Cachemechanismen nah ersten download nicht benutzt
  */
 DownloadCache(String UserAgent, String Referer)
 {
  // DownloadMode keeps its initial 1, numRetries and minDlSize stay 0, and FileURL stays null.
  this.Referer=Referer;
  this.UserAgent=UserAgent;
 }

 /**
  * Konstruktor
  * @param FileURL    Quelle
  * @param LocalFileName Ziel
  * @param EncryptionKey Die Verschlüsselung. null=keine
  * @param DownloadMode
  *
  */
 DownloadCache(
  MessagePipe MyMsgPipe,
  int    DownloadMode,
  String FileURL,
  String LocalFileName,
  int[]  EncryptionKey,
  String UserAgent, 
  String Referer
)

 {this(MyMsgPipe,DownloadMode,FileURL,LocalFileName,EncryptionKey,UserAgent,Referer,0,1);}

 /**
  * Konstruktor
  * @param FileURL    Quelle
  * @param LocalFileName Ziel
  * @param EncryptionKey Die Verschlüsselung. null=keine
  * @param DownloadMode
  * @param numRetries Wie oft soll versucht werden?
  * @param minDlSize Welche Mindgroesse soll erwartet werden?
  *
  */
 DownloadCache(
  MessagePipe MyMsgPipe,
  int    DownloadMode,
  String FileURL,
  String LocalFileName,
  int[]  EncryptionKey,
  String UserAgent, 
  String Referer,
  int numRetries,
  int minDlSize
)

 {
  // The shorter constructor passes 0 and 1 here: a single round, and any non-empty body is
  // accepted.
  if(numRetries<0){throw new RuntimeException("Parameter numRetries cant be smaller than 0");}
  this.numRetries=numRetries;
  if(minDlSize<1) {throw new RuntimeException("Parameter minDlSize cant be smaller than 1");}
  this.minDlSize=minDlSize;
  this.Referer=Referer;
  this.UserAgent=UserAgent;
  this.MyMsgPipe   =MyMsgPipe;
  this.DownloadMode=DownloadMode;
  if(FileURL==null) 
  {throw new RuntimeException("FileURL==null");}
  
  //Bit 1: sofort vorladen
  if((DownloadMode&DownloadCacheManager.BLOCKING)!=0)
  {initDLCache(FileURL,LocalFileName,EncryptionKey);} else 
  { 
   // Stored so that run() can call initDLCache later on the download thread.
   this.FileURL=FileURL;
   this.LocalFileName=LocalFileName;
   this.EncryptionKey=EncryptionKey;
   isOK=true;
  }
 }
 /** Setzt demn Use-Agent und den Referer beim Zugriff auf eine RemoteURL */
 private void sendIdentification(URLConnection URLCon)
 {
  if(URLCon==null) {return;}
  // Each header is sent only when its value was given.
  if(Referer!=null) {URLCon.setRequestProperty("referer",Referer);}
  if(UserAgent!=null) {URLCon.setRequestProperty("user-agent",UserAgent);}
 }

 /**
  * On success it leaves in and DataSize ready for run() and sets isOK true; on failure it reports
  * and sets isOK false.
  */
 private void initDLCache(String FileURL,String LocalFileName,int[] EncryptionKey)
 {
	    URL     RemoteFile=null;
	    URLConnection RURLCon=null;
	    String  OrigFileURL
	    ;
	    // Used when no '.' follows the last '/', giving FileURL+".zip".
	    String  CuttedFileURL=FileURL+"."; //ohne '.' im Dateinamen: FileURL+".zip" probieren
	    String  FileNameLimiter="."; //Mögliche Dateilimiter
	    int l;
	    int i;
	    this.LocalFileName=LocalFileName;
	    this.EncryptionKey=EncryptionKey;
	   // Scans back from the end to the last '/'; at the last '.' it keeps everything up to and
	   // including it, e.g. "…/tex.jpg" becomes "…/tex.", and clearing l and i ends both loops.
	   for(l=FileURL.length(); l>FileURL.lastIndexOf('/'); l--)
	   {
	    for(i=0; i<FileNameLimiter.length(); i++)
	    {
	     if(FileURL.regionMatches(l,FileNameLimiter,i,1))
	     {
	      CuttedFileURL=FileURL.substring(0,l+1);
	      i=FileNameLimiter.length();
	      l=0;
	     }
	    }
	   }
	   
	   for(int retries=0; retries<=numRetries; retries++)
	   {
	    try
	    {
	     // Each round starts again with the zip variant.
	     RemoteFile=new URL(CuttedFileURL+"zip");
	     try
	     {
	      RURLCon=RemoteFile.openConnection();
	      sendIdentification(RURLCon);
	      
	      // A missing or text/html content type counts as failure and moves on to the plain URL.
	      if(RURLCon==null||RURLCon.getContentType()==null||
	      RURLCon.getContentType().equalsIgnoreCase("text/html"))
	      {throw new IOException();}

	      try
	      {
	       ZipInputStream zipin=new ZipInputStream(RURLCon.getInputStream());
	       ZipEntry next;
	       DataSize=-1;
	       next=zipin.getNextEntry();
	       
	       // Skips entries whose size is 0 or unknown (-1); the first entry with a positive size
	       // is the one read.
	       while(next!=null)
	       {
	        DataSize=next.getSize();
	        if(DataSize>0) {break;}
	        next=zipin.getNextEntry();
	       }
	       
	       // With no usable entry DataSize stays -1 or 0 and is rejected here.
	       if(DataSize<minDlSize)
	       {zipin.close(); throw new IOException();}
	       
	       in=new BufferedInputStream(zipin);
	       // Leaving the loop lands on isOK=true, with in positioned at that entry's data.
	       break;
	      } catch(NullPointerException npe)
	      {throw new IOException();}
	     } catch(IOException ioe2)
	     {
	      RemoteFile=new URL(FileURL);
	      try
	      {
	       RURLCon=RemoteFile.openConnection();
	       sendIdentification(RURLCon);
	       // Zip, .gz and HTML responses are refused here, so the plain variant only takes other
	       // content types.
	       if(RURLCon==null||RURLCon.getContentType()==null||
	       RURLCon.getContentType().endsWith("zip")||
	       RURLCon.getContentType().endsWith(".gz")||
	       RURLCon.getContentType().equalsIgnoreCase("text/html"))
	       {throw new IOException();}
	       
	       in=new BufferedInputStream(RURLCon.getInputStream());
	       if(in==null) {return;}
	       
	       // Content-Length is -1 when the server sends none, which fails the size check.
	       DataSize=RURLCon.getContentLength();
	       if(DataSize<minDlSize)
	       {in.close(); throw new IOException();}
	       break;
	      } catch(IOException ioe)
	      {
	       // Kept for the 404 message after the last round.
	       OrigFileURL=FileURL;
	       RemoteFile      =new URL(FileURL+".gz");
	       try
	       {
	        RURLCon=RemoteFile.openConnection();
	        sendIdentification(RURLCon);
	        if(RURLCon==null||RURLCon.getContentType()==null||
	        RURLCon.getContentType().equalsIgnoreCase("text/html"))
	        {throw new IOException();}

	        //InputStreams à la GZIP müssen immer sofort erzeugt werden
	        GZIPInputStream gzipin=new GZIPInputStream(RURLCon.getInputStream());
	        if(gzipin!=null)
	        {
	         in=new BufferedInputStream(gzipin);
	         // A decompressing stream cannot give the total length ahead of time, so any
	         // available() of 1024 or less sends the body through the full in-memory read below to
	         // count it.
	         DataSize=in.available();
	         if(DataSize<=1024)
	         {
	          Vector   downpuzzle=new Vector(20,10);
	          byte[]   b;
	          int      j=0;
	          long     ctr=0;
	          long     dlTime=System.currentTimeMillis();
	          DataSize=0;
	          do
	          {
	           ctr=in.available();
	           // Waits 100 ms first when under 1000 bytes are ready, then reads whatever
	           // available() reports.
	           if(ctr<1000)
	           {
	            try {Thread.sleep(100);} catch(InterruptedException e){}
	           }
	          
	           b=new byte[(int)ctr];
	           // The loop ends at the first read that yields no bytes; -1 is clamped to 0 so the
	           // size count is not reduced.
	           ctr=Math.max(in.read(b,0,(int)ctr),0);
	           downpuzzle.add(j,Arrays.copyOf(b,(int)ctr));
	           j++;
	           DataSize+=ctr;
	          } while(ctr>0);
	          dlTime=(System.currentTimeMillis()-dlTime);
	          in.close();
	          if(MyMsgPipe!=null) {MyMsgPipe.pipeTransmissionData(dlTime,DataSize);}
	          // Joins the chunks in order into one array of DataSize bytes, clearing each slot
	          // once copied.
	          byte[] bs=new byte[(int)DataSize];
	          ctr=0;
	          for(i=0; i<j; i++)
	          {
	           b=(byte[])downpuzzle.get(i);
	           downpuzzle.set(i,null);
	           System.arraycopy(b,0,bs,(int)ctr,b.length);
	           ctr+=b.length;
	          }
	          // run() then reads from the memory copy, because the network stream is already
	          // closed.
	          in=new BufferedInputStream(new ByteArrayInputStream(bs));
	          System.err.println(".gz-Datasize: "+DataSize);
	         }
	         if(DataSize<minDlSize)
	         {throw new IOException();}

	         break;
	        }
	       } catch(IOException ioe3)
	       {
	        // A .gz failure in an earlier round goes back to the zip variant; only after the last
	        // round is the error reported and the method left.
	        if(retries>=numRetries)
	        {
	         if(MyMsgPipe!=null) 
	         {MyMsgPipe.pipeErrorMessage("http-error 404: "+OrigFileURL);} 
	         else {System.err.println("DownloadCache.initDLCache() ioe3: "+ioe3.toString()+", "+FileURL);}
		     isOK=false;
		     return;
	        }
	        continue;
	       }
	      }
	     }
	     return;
	    } catch(MalformedURLException mue)
	    {
	     // A malformed URL is reported only after the last round; earlier rounds try again.
	     if(retries>=numRetries)
	     {
	      if(MyMsgPipe!=null)
		     {MyMsgPipe.pipeErrorMessage(mue.toString()+", "+FileURL);}
		    else
		    {System.err.println("DownloadCache.initDLCache() mue: "+mue.getLocalizedMessage());}
		    isOK=false;
		    return;
		   }
	   }
	  }
	  // Reached only by a break out of the retry loop, i.e. after one variant passed.
	  isOK=true;
	 }

 long getDataSize() {return DataSize;}
 /**
  * In non-blocking mode run() replaces this with a fresh DataSize array; otherwise run() allocates
  * only when none was set.
  */
 void setTargetMem(byte[] b) {TMem=b;}
/**
 * Daten, die später benötigt werden:
 * @param Obj1    Datentraeger
 * @param Obj2    z.B., für die Textur spaeter notwendig
 * @param Obj3    z.B., für die Textur spaeter notwendig
 * @param Quality Qualitaet (darf nur Linear-, maximal Mip-Texturing sein)
 *
 */ 
 void setBackgroundInformation(Object Obj1,Object Obj2,Object Obj3,double scaleImage,int Quality,Insets cropTexture)
 {
  // Read later by the handler that handleData picks.
  BGObj1=Obj1;
  BGObj2=Obj2;
  BGObj3=Obj3;
  this.scaleImage=scaleImage;
  this.Quality=Quality;
  this.cropTexture=cropTexture;
 }
 
 /**
  * Adds key bytes cyclically: key {3,5} turns bytes {10,20,30} into {13,25,33}; with no key the
  * same array is returned.
  */
 private byte[] encryptData(byte[] src)
 {
  int i=0;
  int j=0;

  if(EncryptionKey==null) {return src;}
  byte[] trg=new byte[src.length];

  i=0;
  while(i<src.length)
  {
   // Both operands are signed bytes, so 100+50 gives 150, which becomes -106 after the 256
   // adjustment.
   int data=(src[i]+ (byte) (EncryptionKey[j]&0xff));
   if(data>128) {data-=256;}
   trg[i]= (byte) data;
   j++;
   if(j>=EncryptionKey.length) {j=0;}
   i++;
  }
  return trg;
 }
 
 void handleSoundstreamData(String LocalFile) throws ClassNotFoundException
 {
  // Does nothing unless both sound objects and the file name are present.
  if((BGObj1==null)||(BGObj2==null)) {return;}
  if(LocalFile==null) {return;}
  
  try
  {
   // The stream is handed to the MediaContainer and not closed here; any IOException leaves the
   // sound disabled.
   FileInputStream in=new FileInputStream(LocalFile);
   //Achtung: Dräht euch bloß nicht um die setCapability-Erhöhungen !!
   
   ((MediaContainer)BGObj1).setInputStream(in);
   ((PointSound)BGObj2).setEnable(true);
   } catch(IOException ioe) {return;}
  }
 
 void handleCustomData(String LocalFile) throws ClassNotFoundException
 {
  if((BGObj1==null)||(BGObj2==null)) {return;}
  
  try
  {
   // Volume comes from the Integer in BGObj2; an IOException is dropped silently.
   FileInputStream in=new FileInputStream(LocalFile);
   ((PlayThread)BGObj1).setInputStream(in);
   ((PlayThread)BGObj1).setVolume(((Integer)BGObj2).floatValue());
  } catch(IOException ioe) {return;}
 }
 
 void handleTextureData(byte[] b) throws ClassNotFoundException
 {
  // Needs the Appearance, the file name and the bytes; BGObj2 may be null, which only skips
  // caching.
  if((BGObj1==null)||(BGObj3==null)||(b==null)) {return;}
  
  Appearance UseApp=(Appearance)BGObj1;
  try
  {
   DataCache UseDataCache=(DataCache) BGObj2;
   String TexFileName=(String) BGObj3;
   Texture MyTexture;
   TextureLoader tl;
   int TexFlags=0;
   
   if(Quality==1)
   {TexFlags|=TextureLoader.GENERATE_MIPMAP;} //Mipmaps erzeugen
   // Copies the Y-up orientation from the texture already on the Appearance; a missing texture or
   // image just leaves the flag off.
   try {if(UseApp.getTexture().getImage(0).isYUp()) {TexFlags|=TextureLoader.Y_UP;}} //Y-Achse nach oben
   catch(NullPointerException npe) {;}
   
   tl=new TextureLoader(
   (new ImageUtils()).createBufferedImage(b,scaleImage,true,cropTexture),TexFlags);
   MyTexture=tl.getTexture();
   //Texturattribute
   if((MyTexture!=null)&&(UseDataCache!=null)&&((DownloadMode&DownloadCacheManager.VOLATILE)==0))
   {UseDataCache.storeTexture(MyTexture,TexFileName);}
   if(MyTexture!=null)
   {
    // Quality is used directly as the filter mode for both min and mag filtering.
    MyTexture.setCapability(Texture.ALLOW_IMAGE_READ);
    MyTexture.setMinFilter(Quality);
    MyTexture.setMagFilter(Quality);
    UseApp.setTexture(MyTexture);    
    return;
   }
  } catch(OutOfMemoryError oome)
  {System.gc(); System.err.println("DownloadCache.handleTextureData(): "+oome.getLocalizedMessage());}

  // Marks the Appearance when decoding returned no texture or memory ran out.
  UseApp.setUserData("texture failure");
 }
 
 public void run()
 {
  try
  {
  long     LoadedSize=0;
  long     Loaded=1;
  byte[]   b=null;
  long     ActBlock;
  // In non-blocking mode the connection is made here, and a size of 0 or less ends the thread
  // after closing any stream.
  if((DownloadMode&DownloadCacheManager.BLOCKING)==0)
  {
   initDLCache(FileURL,LocalFileName,EncryptionKey);
   int i=(int)getDataSize();
   if(i<=0)
   {if(in!=null) {in.close();} return;}
   setTargetMem(new byte[i]);
  }
  long dlTime=System.currentTimeMillis();
  // The blocking path sizes the buffer from the DataSize found in the constructor unless a buffer
  // was already set.
  if(TMem==null) {setTargetMem(new byte[(int)getDataSize()]);}
  // Stops when every byte has arrived or a read returns no bytes.
  while((LoadedSize<DataSize)&&(Loaded>0))
  {
   if(MyMsgPipe!=null) {MyMsgPipe.pipeDownloadTick();}
   ActBlock=DataSize-LoadedSize;
   // Waits 100 ms when nothing is buffered, or when at least 1000 bytes remain but fewer than 1000
   // are ready; the 180000 ms limit is checked only during these waits.
   if((((ActBlock>=1000)&&(in.available()<1000))||(in.available()<1)))
   {
    try
    {
     if(((System.currentTimeMillis()-dlTime)>180000)) 
       {break;} // 3 Minuten Zeit für den gesamten Download
     Thread.sleep(100);
    }
    catch(InterruptedException e){}
   }
   if(MyMsgPipe!=null) {MyMsgPipe.pipeDownloadTick();}
   // Asks for all remaining bytes; read may return fewer, which the loop makes up.
   Loaded=in.read(TMem,(int)LoadedSize,(int)ActBlock);
   LoadedSize+=Loaded;
  }
  dlTime=System.currentTimeMillis()-dlTime;
  in.close();
  
  // A short count is reported as a timeout, but saving and handling still go ahead.
  if(LoadedSize<DataSize)
  {
   if(MyMsgPipe!=null) {MyMsgPipe.pipeErrorMessage("Connection timeout: "+FileURL);}
   else {System.err.println("DownloadCache.run() connection timeout: "+FileURL);}
  }
  if(MyMsgPipe!=null) {MyMsgPipe.pipeTransmissionData(dlTime,DataSize);}
  
  //Bit 2: ohne Cache, Bit 8: unverschlüsselt speichern
  if((DownloadMode&DownloadCacheManager.VOLATILE)==0)
  {
   try
   {
    out=new FileOutputStream(LocalFileName);
    if((DownloadMode&DownloadCacheManager.SOUNDSTREAM)==0)
    {
     b=encryptData(TMem);
     out.write(b);
    } else {out.write(TMem);}
    b=null;
    out.close();
   } catch(IOException ioe) {;} //<- Hat keine Auswirkung auf das laden der Texturen
  }
  //Hier wird geschaut, ob es sich nicht um eine Textur handelt
  try
  {handleData();} catch(ClassNotFoundException cnfe)
  {System.err.println("DownloadCache.run(): "+cnfe.getLocalizedMessage());}
  } catch(Exception e){e.printStackTrace();System.out.println(FileURL+" "+LocalFileName);}
 }

 /** Reicht TMem bzw. LocalFileName je nach DownloadMode weiter: nach dem Download und bei einem Cache-Treffer */
 void handleData() throws ClassNotFoundException
 {
   // The thread's priority drops by one only while it is running, as in run(); the texture and one
   // of the sound or custom handlers can both run for the same download.
   if((DownloadMode&DownloadCacheManager.TEXTURE)!=0)
   {if(this.isAlive()){this.setPriority(this.getPriority()-1);}handleTextureData(TMem);}
   if((DownloadMode&DownloadCacheManager.SOUNDSTREAM)!=0)
   {handleSoundstreamData(LocalFileName);}
   else if((DownloadMode&DownloadCacheManager.CUSTOMDATA)!=0)
   {handleCustomData(LocalFileName);}
   // VOLATILE data is released after the handlers have used it.
   if((DownloadMode&DownloadCacheManager.VOLATILE)!=0)
   {TMem=null;}
 }
}
