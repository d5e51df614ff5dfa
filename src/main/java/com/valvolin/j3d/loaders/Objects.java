package com.valvolin.j3d.loaders;

import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Stripifier;
import com.sun.j3d.utils.image.TextureLoader;
import com.valvolin.awt.image.ImageUtils;
import com.valvolin.j3d.XBranchGroup;
import com.valvolin.net.DownloadCacheManager;
import com.valvolin.util.MessagePipe;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;

/**
 * Superklasse der erweiterten Java3D-Loader-Klassen <br>
 * bietet Ausstattungen wie BackgroundLoad, sowie 
 * <br>abstrakte Methoden
 * für den Ladevorgang
 */

public abstract class Objects extends Thread {
    /** Darstellungsqualität: am schnellsten */
    public static final int FASTEST = 0;
    /** Darstellungsqualität: mittel */
    public static final int MEDIUM = 1;
    /** Darstellungsqualität: am besten */
    public static final int NICEST = 2;
	/** BG: Capability für <b>Appearance</b> zum Lesen */
    public static final int ALLOW_ATTRIBUTES_READ = 1;
	/** BG: Capability für <b>Appearance</b> zum Ändern des Darstellungsmodus (PolygonModul) */
    public static final int ALLOW_POLYGONATTRIBUTES_MODE_WRITE = 2;
	/** BG: Capability für <b>Appearance</b> zum Ändern der Farbe */
    public static final int ALLOW_COLOR_WRITE = 4;
	/** BG: Capability für <b>Appearance</b> zum Ändern der Transformation */
    public static final int ALLOW_TRANSFORM_WRITE = 8;
	/** BG: Capability für <b>Appearance</b> zum Ändern der Materialattribute */
    public static final int ALLOW_MATERIAL_COMPONENT_WRITE = 16;
	/** BG: Capability für <b>Appearance</b> zum Verändern der Textur */
    public static final int ALLOW_TEXTURE_ACCESS = 32;
	/** BG: Capability für <b>Appearance</b> zum Abrufen der Materialattribute */
    public static final int ALLOW_MATERIAL_READ = 64;
	/** Allgemeine Daten */
    public Object UserData;
	/** Referenz auf die Endnutzernachrichten Pipe */
    public MessagePipe MyMsgPipe = null;
 	/** Referenz auf <b>DownloadCacheManager</b>*/
    DownloadCacheManager DownCache;
    /** Darstellungsqualität */
    public int Quality = MEDIUM;
    /** Texturqualität */
    public int TextureQuality = MEDIUM;
    private String RelativeTexturePath = "tex/";
    private String RelativeDataPath = "dat/";
    /**
     * All bits from 0 to 30 are set, so every ALLOW_* flag (1 to 64) is on until
     * setCapabilityFlags narrows them.
     */
    private int CapabilityFlags = Integer.MAX_VALUE;
    /** Dateiname der letzten geladenen Datei */
    String ActFileName;
    /** Dateiname der letzten geladenen Texturdatei */
    String ActTextureFileName;
    /** URL der letzten geladenen Datei */
    URL ActFileURL;
    /** Referenz auf  Texture-Cache */
    DataCache MyTextureCache;
    /** Referenz auf  Model-Cache */
    DataCache MyModelCache;
    /** URL-Datei für den Background-Ladevorgang */
    URL BGFileURL;
   /** Branch für den Background-Ladevorgang */
    XBranchGroup BGModelBranch;
	/** Breich der übergeordneten Gruppe */
    Group ModelBranchParent;
    /** ist Background-Loading? */
    boolean isBGLoad = false;
    /** Normalen erzeugen (vorsicht mit Flächenmodellen) */
    boolean createSmootingNormals = true;
    /** stoppe den Thread */
    boolean stopThread = false;
    /** Flag für transparente Texturen */
    boolean transparentTexture = false;
    /** Stripifier */
    Stripifier MyStrip = new Stripifier();
    /** Normalengenerator - bei unzureichenden Werten */
    NormalGenerator MyNorm = new NormalGenerator();
    /** Normalengenerator - für GeometryInfoarray */
    NormalGenerator MyNorm0 = new NormalGenerator(0.0);

    /**
     * Every texture decoded in setTexture is scaled by this factor.
     */
    double imgScaleFactor;
    // Container für transformGroups in alter Reihenfolge
    /** Liste der Transformgruppen in alter Reihenfolge*/
    LinkedList TransList = new LinkedList();
    
    // der gesamte Bounds (falls verlangt)
    BoundingBox ObjBounds = new BoundingBox(new Point3d(0,0,0), new Point3d(0,0,0));

    /**
     * Konstruktor
     * @param Quality Darstellungsqualität
     * @param imgScaleFactor Skalierungsfaktor
     */
    public Objects(int Quality, double imgScaleFactor) {
        // TextureQuality starts equal to Quality in every constructor.
        this.Quality = Quality;
        this.imgScaleFactor = imgScaleFactor;
        this.TextureQuality = Quality;
    }
 
    /**
     * Konstruktor
     * @param imgScaleFactor Skalierungsfaktor
     */
    public Objects(int Quality, double imgScaleFactor, DownloadCacheManager DownCache) {
        this.Quality = Quality;
        this.imgScaleFactor = imgScaleFactor;
        this.TextureQuality = Quality;
        this.DownCache = DownCache;
    }
     
    /**
     * Konstruktor
     * @param Quality Darstellungsqualität
     * @param imgScaleFactor Skalierungsfaktor
     * @param DownCache Referenz auf DownloadCacheManager
     * @param RelativeTexturePath Pfad (relativ/absolut) zu Texturen 
     */
    public Objects(int Quality, double imgScaleFactor, DownloadCacheManager DownCache,         
        String RelativeTexturePath) {
            this.Quality = Quality;
            this.imgScaleFactor = imgScaleFactor;
            this.TextureQuality = Quality;
            this.DownCache = DownCache;
            this.RelativeTexturePath = RelativeTexturePath;
    }

    /**
     * Konstruktor
     * @param Quality Darstellungsqualität
     * @param imgScaleFactor Skalierungsfaktor
     * @param DownCache Referenz auf DownloadCacheManager
     * @param RelativeTexturePath relativer Pfad zu Texturen
     * @param UserData allgemeine Daten 
     */
    public Objects(int Quality, double imgScaleFactor, DownloadCacheManager DownCache,  
        String RelativeTexturePath, Object UserData) {
            this.Quality = Quality;
            this.imgScaleFactor = imgScaleFactor;
            this.TextureQuality = Quality;
            this.DownCache = DownCache;
            this.RelativeTexturePath = RelativeTexturePath;
            this.UserData = UserData;
    }

    /**
     * Konstruktor
     * @param Quality Darstellungsqualität
     * @param imgScaleFactor Skalierungsfaktor
     * @param DownCache Referenz auf DownloadCacheManager
     * @param RelativeTexturePath relativer Pfad zu Texturen
     * @param RelativeDataPath relativer Pfad zu Dateien, andere als Texturen
     * @param UserData allgemeine Daten
     */
    public Objects(int Quality, double imgScaleFactor, DownloadCacheManager DownCache,  
        String RelativeTexturePath, String RelativeDataPath, Object UserData) {
            this.UserData = UserData;
            this.Quality = Quality;
            this.imgScaleFactor = imgScaleFactor;
            this.TextureQuality = Quality;
            this.DownCache = DownCache;
            this.RelativeDataPath = RelativeDataPath;
            this.RelativeTexturePath = RelativeTexturePath;
    }

   
    /**
     * Capability-Bits
     * @param CapabilityFlags <br>ALLOW_ATTRIBUTES_READ <br>ALLOW_POLYGONATTRIBUTES_MODE_WRITE 
     * <br>ALLOW_COLOR_WRITE <br>ALLOW_TRANSFORM_WRITE <br>ALLOW_MATERIAL_COMPONENT_WRITE
     * <br>ALLOW_TEXTURE_ACCESS <br>ALLOW_MATERIAL_READ
     */
    public void setCapabilityFlags(int CapabilityFlags) {
        this.CapabilityFlags = CapabilityFlags;
    }

    /**
     * Liefere die CapabilityFlags         
     * @return Capability-Bits
     */
    public int getCapabilityFlags() {
        return CapabilityFlags;
    }

    /**
     * Setze die allgemeinen Daten
     * @param UserData allgemeine Daten
     */
    public void setUserData(Object UserData) {
        this.UserData = UserData;
    }

    /**
     * Liefere die allgemeinen Daten
     * @return allgemeine Daten
     */
    public Object getUserData() {
        return UserData;
    }
        
    /**
     * Ermittle den Bounds des Fragmentes mit Hilfe seiner Transformation.
     * Summiere alle Bounds zusammen
     * @param FragmentShape Schape
     * @param FragmentTrans3D die Transformmatrix des Fragmentes
     */
    void setBoundingBox(Shape3D FragmentShape, Transform3D FragmentTrans3D) {
        // ermittle den BoundingBox des Teils
        Bounds MyB = FragmentShape.getBounds();
        // transformiere den BoundingBox des Objektes
        if(FragmentTrans3D != null) MyB.transform(FragmentTrans3D);
            // setze den Bounds des Teiles in den gesamten Bounds
            ObjBounds.combine(MyB);
    }
           
   /**
    * Liefere den Dateinamen des BackgroundLoadings.
    * @return <b>String</b> Dateiname des BackgroundLoadings
    */
    public String getFileName() {
        // Order of precedence: background URL, then current URL, then current file name. The
        // result is never null; it is "" before anything was loaded.
        if(BGFileURL != null) return BGFileURL.toString();
        if(ActFileURL != null) return ActFileURL.toString();
        if(ActFileName != null) return ActFileName;
        return "";
    }

    /**
     * Setze die Darstellungsqualität.<br> <b>FASTEST</b> oder <b>MEDIUM</b>
     * (Default) oder<br><b>NICEST</b>
     * @param Quality Darstellungsqualität
     * @param imgScaleFactor Skalierungsfaktor für Texturen etc.
     */
    public void setQuality(int Quality, double imgScaleFactor) {
        // Only Quality and the scale factor change here. TextureQuality keeps the value from the
        // constructor or from setTextureQuality.
        this.imgScaleFactor = imgScaleFactor;
        this.Quality = Quality;
    }

    /**
     * Liefere den Darstellungsqualität.<br> <b>FASTEST</b> oder <b>MEDIUM</b>
     * (Default) oder <b>NICEST</b>
     * @return <b>int</b> Qualitätskonstante
     */
    public int getQuality() {
        return Quality;
    }
 
     /**
     * Setze die Texturqualität.<br> <b>FASTEST</b> oder <b>MEDIUM</b>
     * (Default) oder<br><b>NICEST</b>
     * @Param TextureQuality Qualitätsindikator für Texturen
     */
    public void setTextureQuality(int TextureQuality) {
        this.TextureQuality = TextureQuality;
    }

    /**
     * Von KlassenLoader abhängige Funktion
     */
    void reInitParser() {
    }
 
    /**
     * Anhalten des Thread-Ladevorganges
     */
    public void stopThread() {
        stopThread = true;
    }

	/**
	 * Referenz auf Cachemanager für die Daten
	 * @param DownCache DownloadCacheManager
	 */ 
    public void setDownloadCacheManager(DownloadCacheManager DownCache) {
        this.DownCache = DownCache;
    }
    
	/**
	 * Referenz auf Endnutzernachrichten
	 * @param MsgPipe Endnutzernachrichten Pipe
	 */ 
    public void setMessagePipe(MessagePipe MsgPipe) {
        this.MyMsgPipe = MsgPipe;
    }

	/**
	 * Setze relativen Pfad für die Texturen
	 * @param RelativeTexturePath Pfad zum Texturverzeichnis
	 */
    public void setRelativeTexturePath(String RelativeTexturePath) {
        // A slash is appended only to paths longer than one character, so "textures" becomes
        // "textures/" while "" or "x" stay as they are. A null path throws NullPointerException.
        if(RelativeTexturePath.length() > 1 && 
            RelativeTexturePath.endsWith("/") != true) {
            RelativeTexturePath += "/";
        }
        this.RelativeTexturePath = RelativeTexturePath;
    }

    /**
     * Liefere eine Default Appearance.
     * @param CullingFlag Backface Culling (z.B.Background)
     * <b>PolygonAttributes.CULL_NONE</b> <b>PolygonAttributes.CULL_BACK</b>
     * <b>PolygonAttributes.CULL_FRONT</b> (Default)      
     * @return Appearance
     */
    public Appearance createAppearance(int CullingFlag) {
        Appearance MyApp = new Appearance();
        MyApp.setUserData("Objects.createAppearance()");
        if((CapabilityFlags & ALLOW_ATTRIBUTES_READ) != 0) {
            MyApp.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
            MyApp.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
            MyApp.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        }
        if((CapabilityFlags & ALLOW_MATERIAL_READ) != 0) {
            MyApp.setCapability(Appearance.ALLOW_MATERIAL_READ);
        }
        if((CapabilityFlags & ALLOW_TEXTURE_ACCESS) != 0) {
            MyApp.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
        }
        
        // Default Appearance für PolygonAttributes 
        MyApp.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.
            POLYGON_FILL, CullingFlag, 0.0f));
        if((CapabilityFlags & ALLOW_POLYGONATTRIBUTES_MODE_WRITE) != 0) {
            MyApp.getPolygonAttributes().setCapability(
                PolygonAttributes.ALLOW_MODE_WRITE);
        }
       
        // Default Appearance für Farben
        // SHADE_FLAT oder SHADE_GOURAUD
        int LocalQuality = (Quality == Objects.FASTEST) ? ColoringAttributes.
            FASTEST : ColoringAttributes.NICEST;
        // The int 1 widens to 1.0f, which gives a white base color. Only FASTEST picks the fastest
        // shade model; MEDIUM and NICEST both get NICEST.
        MyApp.setColoringAttributes(new ColoringAttributes(1, 1.0f, 1.0f, 
            LocalQuality));
        if((CapabilityFlags & ALLOW_COLOR_WRITE) != 0) {
            MyApp.getColoringAttributes().setCapability(
                ColoringAttributes.ALLOW_COLOR_WRITE);
        }
        // Default Appearance für Texturen
        //BLEND (TextureAttributes.BLEND) oder MODULATE (Default Wert)
        //DECAL (TextureAttributes.DECAL) oder REPLACE (TextureAttributes.REPLACE)
        LocalQuality =  (Quality == Objects.FASTEST 
            || Quality == Objects.MEDIUM) ? TextureAttributes.FASTEST :
            TextureAttributes.NICEST;
        // The texture mode is MODULATE with an identity texture transform and a transparent black
        // blend color. Perspective correction is NICEST only for NICEST quality.
        MyApp.setTextureAttributes(new TextureAttributes(TextureAttributes.
            MODULATE, new Transform3D(), new Color4f(0, 0, 0, 0), 
            LocalQuality));
        // This flag controls writing the texture transform of the appearance, not any
        // TransformGroup.
        if((CapabilityFlags & ALLOW_TRANSFORM_WRITE) != 0) {
            MyApp.getTextureAttributes().setCapability(
                TextureAttributes.ALLOW_TRANSFORM_WRITE);
        }

        // Default Appearance für RenderAttributes
        // den BooleanParameter kann man ins Leere laufen lassen
        MyApp.setRenderingAttributes(new RenderingAttributes(true, true, 
            0, RenderingAttributes.GREATER, true, false, false, 
            RenderingAttributes.ROP_CLEAR));

        // Default Appearance für Material
        MyApp.setMaterial(new Material());
        // diese Einstellung ist wichtig -> sonst ist die Textur komplett schwarz
        MyApp.getMaterial().setLightingEnable(true);
        // A black emissive color keeps the material from lighting itself, so only scene lights
        // show the texture.
        MyApp.getMaterial().setEmissiveColor(new Color3f(0.0f, 0.0f, 0.0f));
        if((CapabilityFlags & ALLOW_MATERIAL_COMPONENT_WRITE) != 0) {
            MyApp.getMaterial().setCapability(Material.ALLOW_COMPONENT_WRITE);
        }

        // Default Appeanrace für TransparencyAttributes
        MyApp.setTransparencyAttributes(null);

        // die anderen Attribute benötigen wir nicht
        return MyApp;
    }

    /**
     * Lade eine datei mit Daten (z.B. Configfile)
     * @param FileName Name der Datei
     * @return <b>byte[]</b> Datenarray
     */
    public byte[] getDataFile(String FileName) {
        BufferedInputStream in;
        byte[] data = null;
        int ln;
        String URLPath = "";
        int i;
        try {
            if(FileName == null)  return null;
            // zuerst mal sehen ob wir die Daten evntl. schon im Cache 
            // gespeichert haben
            if(MyModelCache != null) {
                data = MyModelCache.getData(FileName);
                if(data != null) return data;
            }
            if(ActFileURL != null && DownCache != null) {
            // herausfinden, welcher Pfad gebraucht wird
                ln = ActFileURL.toString().length();
                for(i = ln; i > 0; i--) {
                    if(ActFileURL.toString().regionMatches(i, "/", 0, 1) == true) {           
                        URLPath = ActFileURL.toString().substring(0, i+1);
                        break;
                    }
                }
                // Unlike loadDataFile, this path does not add RelativeDataPath.
                data = DownCache.getFile(null, URLPath + FileName, DownloadCacheManager.BLOCKING, false, true, 2, 20);
                if(data == null) {
                    if(MyMsgPipe != null) MyMsgPipe.pipeErrorMessage(FileName + " @ " + 
                        BGFileURL);
                    return null;
                }
            }
            else {
                // Without a current model URL or a DownloadCacheManager, FileName is opened as a
                // local path exactly as given.
                try {
                    in = new BufferedInputStream(new FileInputStream(FileName)); 
                }
                catch (FileNotFoundException fnfe3) {
                    return null;
                }
                try {
                    int FileLength = in.available();
                    // A count of zero from available() is treated like a missing file, so an empty
                    // file gives null.
                    if(FileLength <= 0) {
                        in.close();
                        return null;
                    }
                    data = new byte[FileLength];
                    in.read(data);
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
        catch(OutOfMemoryError oome) {
            System.gc();
            System.err.println("Objects.getDataFile(): " + oome.getLocalizedMessage());
            return null;
        }
        return data;
    }

	/**
	 *  Lade eine Textur und<br>setze diese in den gewünschten Apperance
	 *  @param FileName Name der Textur
	 *  @param UseApp Zeiger auf Apperance
	 *  @param TexLoaderFlags TextureLoader-Modes <br>
	 *  <p><b>TextureLoader.GENERATE_MIPMAP</b><br>
	 *  <p><b>TextureLoader.ALLOW_NON_POWER_OF_TWO</b><br> 
	 *  not supported by some versions of Java3D<br><br>
	 *   <p><b>Base Level</b><br>WIDE_AND_SKINNY, SMALL, MEDIUM, or LARGE
	 *  <br> These flags indicate the base level texture size, 
	 *  which should be 64x64, 128x128,  256x256 or 512x512 and correspond 
	 *  to TextureLoader.SMALL, TextureLoader.MEDIUM, TextureLoader.LARGE and 
	 *  TextureLoader.WIDE_AND_SKINNY. The default base level texture size
	 *  is 512. One of these flags is required if the image bytes are is in
	 *  an array or an ImageComponent2D is the source of the texture
	 *  @return <b>true</b> Textur konnte geladen werden
	 *  @return <b>false</b> Textur konnte nicht geladen werden
	 */
    public boolean setTexture(String FileName, Appearance UseApp, int TexLoaderFlags) {
        byte[] data = null;
        String URLPath = "";
        String URLName = "";
        try {
            if(FileName == null)  return false;
            // The texture directory is the directory of the current model, taken from the URL
            // first and the file name second. Both '/' and '\\' count as separators. Example:
            // model "C:\\m\\car.3ds", RelativeTexturePath "tex/", FileName "wood" gives
            // "C:\\m\\tex/wood". Without a DownloadCacheManager, FileName is used as it stands.
            if((ActFileURL != null || ActFileName != null) && DownCache != null) {
                 
                if(ActFileURL != null) URLPath = ActFileURL.toString();
                else URLPath = ActFileName.toString();
                int ln = URLPath.length() - 1;
                for(int i = ln; i > 0; i--) {
                    if(URLPath.charAt(i) == '/' || URLPath.charAt(i) == '\\') {           
                        URLName = URLPath.substring(0, i + 1);
                        URLPath = URLName + RelativeTexturePath + FileName;
                        break;
                    }
                }

            }
            else URLPath = FileName;
   
            // zuerst mal sehen ob wir die Textur evntl. schon im Cache 
            // gespeichert haben
            if(MyTextureCache != null) {
                // Cache lookup order: the bare path, then .png, .jpg and .gif, then the whole path
                // in lower case and in upper case with .jpg. These keys must match what line 721
                // stores, which is URLPath including the extension that was found.
                Texture2D MyTexture = 
                    (Texture2D)MyTextureCache.getTexture(URLPath, false);
                if(MyTexture == null) {
                    MyTexture = (Texture2D)MyTextureCache.getTexture(URLPath + ".png", false);
                }
                if(MyTexture == null) {
                    MyTexture = (Texture2D)MyTextureCache.getTexture(URLPath + ".jpg", false);
                }
                if(MyTexture == null) {
                    MyTexture = (Texture2D)MyTextureCache.getTexture(URLPath + ".gif", false);
                }
                if(MyTexture == null) {
                    MyTexture = (Texture2D)MyTextureCache.getTexture(URLPath.toLowerCase() + ".jpg", false);
                }
                if(MyTexture == null) {
                    MyTexture = (Texture2D)MyTextureCache.getTexture(URLPath.toUpperCase() + ".jpg", false);
                }
               // Welch eine gute Nachricht!
                if(MyTexture != null) {
                    UseApp.setTexture(MyTexture);
                    if((CapabilityFlags & ALLOW_TEXTURE_ACCESS) != 0) {
                        UseApp.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
                        UseApp.setCapability(Appearance.ALLOW_TEXTURE_READ);
                    }
                    return true;
                }
            }

            // Download order: .png, .jpg, .gif, the bare name, then FileName in lower case plus
            // .jpg and in upper case plus .jpg. The same six are then tried again with the
            // five-argument getFile. The first non-null result wins. URLPath is rewritten to the
            // name that worked, so that name becomes the cache key and the texture's user data.
            // The case variants join FileName straight to URLName, without RelativeTexturePath.
            if(ActFileURL != null && DownCache != null) {
                data = DownCache.getFile(null, URLPath + ".png", DownloadCacheManager.BLOCKING,
                    true, true, 1, 15);
                if(data == null) {
                    data = DownCache.getFile(null, URLPath + ".jpg", 
                        DownloadCacheManager.BLOCKING, true, true, 
                        1, 
                        15);
                    if(data == null) {
                        data = DownCache.getFile(null, URLPath + ".gif", 
                            DownloadCacheManager.BLOCKING, true, true, 
                            1, 
                            15);
                        if(data == null) {
                            data = DownCache.getFile(null, URLPath, 
                                DownloadCacheManager.BLOCKING, true, true, 
                                1,
                                15);
                            if(data == null) {
                                data = DownCache.getFile(null, 
                                    URLName + FileName.toLowerCase() + 
                                    ".jpg", DownloadCacheManager.BLOCKING,
                                    true, true, 1,
                                    15);
                                if(data == null) {
                                    data = DownCache.getFile(null, 
                                        URLName + FileName.toUpperCase() + 
                                        ".jpg", DownloadCacheManager.BLOCKING,
                                        true, true, 
                                        1,
                                        15);
                                    if(data == null) {
                                        // zweiter Durchgang mit der 
                                        // getFile-Variante ohne 
                                        // zweites Flag
                                        data = DownCache.getFile(null, 
                                            URLPath + ".png", 
                                            DownloadCacheManager.BLOCKING,
                                            true, 1,
                                            15);
                                        if(data == null) {
                                            data = DownCache.getFile(null, 
                                                URLPath + ".jpg", 
                                                DownloadCacheManager.BLOCKING, 
                                                true, 1, 
                                                15);
                                            if(data == null) {
                                                data = DownCache.getFile(null, 
                                                    URLPath + ".gif", 
                                                    DownloadCacheManager.BLOCKING, 
                                                    true, 1, 
                                                    15);
                                                if(data == null) {
                                                    data = DownCache.getFile(null, URLPath, 
                                                        DownloadCacheManager.BLOCKING, true, 
                                                        1, 
                                                        15);
                                                    if(data == null) {
                                                        data = DownCache.getFile(null, 
                                                            URLName + FileName.toLowerCase() + 
                                                            ".jpg", 
                                                            DownloadCacheManager.BLOCKING,
                                                            true, 
                                                            1, 
                                                            15);
                                                        if(data == null) {
                                                            data = DownCache.getFile(null,
                                                                URLName + FileName.toUpperCase()
                                                                 + ".jpg", 
                                                                DownloadCacheManager.BLOCKING,
                                                                true, 
                                                                1, 
                                                                15);
                                                            // Even on failure the texture capabilities are set,
                                                            // so the appearance can still receive a texture
                                                            // later. The same happens at line 670 for local
                                                            // files.
                                                            if(data == null) {
                                                                if(MyMsgPipe != null) 
                                                                    MyMsgPipe.pipeErrorMessage(
                                                                        FileName + " @ " + 
                                                                        BGFileURL);
                                                                if((CapabilityFlags & 
                                                                    ALLOW_TEXTURE_ACCESS) != 0) {
                                                                        UseApp.setCapability(
                                                                            Appearance.ALLOW_TEXTURE_WRITE);
                                                                        UseApp.setCapability(
                                                                            Appearance.ALLOW_TEXTURE_READ);
                                                                }
                                                                return false;
                                                            }
                                                            else URLPath = URLName + 
                                                                 FileName.toUpperCase() + ".jpg"; 
                                                        }
                                                        else URLPath = URLName + 
                                                            FileName.toLowerCase() + ".jpg"; 
                                                    }
                                                }
                                                else URLPath += ".gif"; 
                                            }
                                            else URLPath += ".jpg";
                                        }
                                        else URLPath += ".png";
                                    }
                                    else URLPath = URLName + FileName.toUpperCase() + ".jpg";
                                }
                                else URLPath = URLName + FileName.toLowerCase() + ".jpg";
                            }
                        }
                        else URLPath += ".gif";
                    }
                    else URLPath += ".jpg";
                }
                else URLPath += ".png";
            }
            else {
                BufferedInputStream in;
                // Local files are tried as .jpg, .png, .gif, then the bare name. When several
                // exist, this picks a different file than the download order, which starts with
                // .png.
                try {
                    in = new BufferedInputStream(new FileInputStream(URLPath + ".jpg")); 
                    URLPath += ".jpg";
                }
                catch (FileNotFoundException fnfe0) {
                    try {
                        in = new BufferedInputStream(new FileInputStream(URLPath + 
                            ".png")); 
                        URLPath += ".png";
                    }
                    catch (FileNotFoundException fnfe1) {
                        try {
                            in = new BufferedInputStream(new FileInputStream(URLPath + 
                                ".gif")); 
                             URLPath += ".gif";
                       }
                        catch (FileNotFoundException fnfe2) {
                            // The bare name leaves URLPath without an extension.
                            try {
                                in = new BufferedInputStream(new FileInputStream(URLPath)); 
                            }
                            catch (FileNotFoundException fnfe3) {
                                if((CapabilityFlags & ALLOW_TEXTURE_ACCESS) != 0) {
                                    UseApp.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
                                    UseApp.setCapability(Appearance.ALLOW_TEXTURE_READ);
                                }
                                return false;
                            }
                        }
                    }
                }
               try {
                    int FileLength = in.available();
                    if(FileLength <= 0) {
                        in.close();
                        return false;
                    }
                    data = new byte[FileLength];
                    in.read(data);
                    in.close();
                } catch (IOException ioe) {
                }
            }
            // die Eingaben überprüfen
            TextureLoader TL;
            Texture2D MyTexture;
            try {
                // Mipmaps are added for every TextureQuality except FASTEST. Only the local copy
                // of the flags changes.
                if(TextureQuality != Objects.FASTEST)TexLoaderFlags |= 
                    TextureLoader.GENERATE_MIPMAP;
                // The bytes are decoded and scaled by imgScaleFactor before the TextureLoader sees
                // them.
                TL = new TextureLoader(new ImageUtils().createBufferedImage(data, 
                   imgScaleFactor, true),TexLoaderFlags);
                    MyTexture = (Texture2D) TL.getTexture();
                    if(MyTexture != null) {
                        if((CapabilityFlags & ALLOW_TEXTURE_ACCESS) != 0) {
                            MyTexture.setCapability(Texture2D.ALLOW_IMAGE_READ);
                        }
                    }
                    else return false;
            }
            catch(NullPointerException npe) {
                // Any NullPointerException in decoding or loading, for example when no bytes could
                // be read, ends as false without a message.
                return false;
            } 
            // Anisotropic filtering is set on every loaded texture, with a degree of 10, whatever
            // the quality setting.
            MyTexture.setAnisotropicFilterMode(Texture2D.ANISOTROPIC_SINGLE_VALUE);
            MyTexture.setAnisotropicFilterDegree(10.0f);
            // keine Transparenzen bei einem Glättungsfilter
            if(TextureQuality != FASTEST && transparentTexture != true) 
                MyTexture.setMagFilter(Texture2D.NICEST);
            else MyTexture.setMagFilter(Texture2D.FASTEST);
            // Together with the magnification filter above: NICEST gives NICEST for both filters;
            // MEDIUM gives NICEST magnification and FASTEST minification; FASTEST gives FASTEST
            // for both. A transparent texture forces FASTEST for both filters.
            if(TextureQuality == NICEST && transparentTexture != true) 
                MyTexture.setMinFilter(Texture2D.NICEST);
            else MyTexture.setMinFilter(Texture2D.FASTEST); 
            // Texturen speichern für weitere Verwendung
            if(MyTexture != null && MyTextureCache != null) 
                MyTextureCache.storeTexture(MyTexture, URLPath);             
            UseApp.setTexture(MyTexture);           
            // The user data holds the resolved name with its extension, the same string used as
            // the cache key.
            MyTexture.setUserData(URLPath);

            if((CapabilityFlags & ALLOW_TEXTURE_ACCESS) != 0) {
               UseApp.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
               UseApp.setCapability(Appearance.ALLOW_TEXTURE_READ);
            }
            return true;
        }
        catch(OutOfMemoryError oome) {
            System.gc();
            System.err.println("Objects.setTexture(): " + oome + " " + oome.getLocalizedMessage());
            return false;
        }
    }




    /**
     * Lade eine datei mit Daten (z.B. Configfile)
     * @param FileName Name der Datei
     * @return <b>byte[]</b> Datenarray
     */
    public byte[] loadDataFile(String FileName) {
        BufferedInputStream in;
        byte[] data = null;
        int i;
        String URLPath = "";
        String URLName = "";
        try {
            if(FileName == null)  return null;
            if((ActFileURL != null || ActFileName != null) && DownCache != null) {
                if(ActFileURL != null) URLPath = ActFileURL.toString();
                else URLPath = ActFileName.toString();
                int ln = URLPath.length() - 1;
                for(i = ln; i > 0; i--) {
                    if(URLPath.charAt(i) == '/' || URLPath.charAt(i) == '\\') {           
                        URLName = URLPath.substring(0, i + 1);
                        URLPath = URLName + RelativeDataPath + FileName;
                        break;
                    }
                }
            }
            else URLPath = FileName;
            // The network is used only when a model URL is set. A local model with a
            // DownloadCacheManager reads the derived path from disk instead.
            if(ActFileURL != null && DownCache != null) {
                data = DownCache.getFile(null, URLPath, DownloadCacheManager.BLOCKING,
                    false, true, 2,  
                    20);
                if(data == null) {
                    if(MyMsgPipe != null) MyMsgPipe.pipeErrorMessage(FileName + " @ " + 
                        BGFileURL);
                    return null;
                }
                URLPath = URLName + FileName.toLowerCase();
            }
            else {
                try {
                    in = new BufferedInputStream(new FileInputStream(URLPath)); 
                }
                catch (FileNotFoundException fnfe0) {
                    return null;
                }               
                try {
                    int FileLength = in.available();
                    if(FileLength <= 0) {
                        in.close();
                        return null;
                    }
                    data = new byte[FileLength];
                    in.read(data);
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
        catch(OutOfMemoryError oome) {
            System.gc();
            System.err.println("Objects.loadDataFile(): " + oome.getLocalizedMessage());
            return null;
        }
        return data;
    }

    /**
     * Lade ein File vom lokalen Laufwerk (Hilfsmethode)
     * @param FileName absoluter Dateiname der Eingabedatei
     * @return <b>byte[] Daten
    */
    private byte[] loadFile(String FileName) {
        // Unlike getDataFile, there is no length check here, so an empty file gives a zero-length
        // array rather than null. A missing file prints a stack trace and gives null.
        BufferedInputStream in;
        try {
            in = new BufferedInputStream(new FileInputStream(FileName)); 
            try {
                long FileLength = in.available();
                byte[] data = new byte[(int)FileLength];
                in.read(data);
                in.close();
                return data;
            } catch (IOException ioe) {
                return null;
            }
        }
        catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            return null;
        }
    }
 
    /**
     * Lade ein File über das Netz (Hilfsmethode)
     * @param FileName URL der Eingabedatei
     * @return <b>byte[] Daten
    */
    byte[] downloadFile(URL FileName) {
        // With a cache manager, the message pipe is passed on so the cache can report problems
        // itself. Without one, the stream is read directly. FileName must not be null in either
        // case.
        if(DownCache != null) {
            return DownCache.getFile(MyMsgPipe, FileName.toString(),
                DownloadCacheManager.BLOCKING, true, 2, 
                20);
        }
        else {
            try {
                BufferedInputStream in = new BufferedInputStream(FileName.openStream());
                try {
                    // read to the end: available() counts only what has already arrived
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for(int n; (n = in.read(buffer)) != -1; ) data.write(buffer, 0, n);
                    in.close();
                    return data.toByteArray();
                } catch (IOException ioe) {
                    return null;
                }
            }
            catch (IOException ioe) {
                return null;
            }
        }
    }

    /**
     * Lade eine Java3D-kompatible Datei 
     * @param MyMsgPipe Referenz auf Endnutzernachrichten
     * @param FileURL URL der Eingabedatei
     * @param ModelBranch : das geladene Modell (3D-Teile)
     * @param MyTextureCache Referenz auf Textur-Cache
     * @param MyModelCache Referenz auf Model-Cache
     * @param ModelBranchParent für BGLoading -> Vaterpfad des geladenen Branches
     * @return <b>true</b> ladevorgang gelungen
     * @return <b>false</b> ladevorgang nicht gelungen
     * @pre lade als Applet
     */
    public boolean loadFile(MessagePipe MyMsgPipe, URL FileURL, XBranchGroup ModelBranch, 
        DataCache MyTextureCache, DataCache MyModelCache, Group ModelBranchParent) {
        return doLoadFile(MyMsgPipe, FileURL, ModelBranch, MyTextureCache, 
            MyModelCache, ModelBranchParent, false);
    }

    /**
     * Lade eine Java3D-kompatible Datei im Hintergrund
     * @param MyMsgPipe Referenz auf Endnutzernachrichten
     * @param FileURL URL der Eingabedatei
     * @param ModelBranch : das geladene Modell (3D-Teile)
     * @param MyTextureCache Referenz auf Textur-Cache
     * @param MyModelCache Referenz auf Model-Cache
     * @param ModelBranchParent für BGLoading -> Vaterpfad des geladenen Branches
     * @return <b>true</b> ladevorgang gelungen
     * @return <b>false</b> ladevorgang nicht gelungen
     * @pre lade als Applet
     */
    public boolean loadFileInBackground(MessagePipe MyMsgPipe, URL FileURL, XBranchGroup ModelBranch, 
        DataCache MyTextureCache, DataCache MyModelCache, Group ModelBranchParent) {
        return doLoadFile(MyMsgPipe, FileURL, ModelBranch, MyTextureCache, 
            MyModelCache, ModelBranchParent, true);
    }

    boolean doLoadFile(MessagePipe MyMsgPipe, URL FileURL, XBranchGroup ModelBranch, 
        DataCache MyTextureCache, DataCache MyModelCache, Group ModelBranchParent, 
        boolean inBG) {
        this.MyMsgPipe = MyMsgPipe;
        this.MyTextureCache = MyTextureCache;
        this.MyModelCache = MyModelCache;
        BGFileURL = FileURL;
        this.ModelBranchParent = ModelBranchParent;
        // A background load fills a fresh branch and leaves the caller's ModelBranch untouched.
        // The caller's branch only passes on its user data text and the capability bits copied
        // below.
        BGModelBranch = new XBranchGroup(false);
        BGModelBranch.setUserData("Objects.doLoadFile()");
        // die Stammdaten des BranchGroups übernehmen 
        // Hintergrund wird ned verändert
        if(inBG) {
            if(ModelBranch != null)BGModelBranch.setUserData("Objects.loadFileInBackground() <- " + 
                    ModelBranch.getUserData()); 
             // Only these capability bits are carried over from the caller's branch. Anything else
             // the caller set is missing on the branch that gets attached.
             if(ModelBranch != null) {
                if(ModelBranch.getCapability(BranchGroup.ALLOW_CHILDREN_READ)) 
                    BGModelBranch.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
                if(ModelBranch.getCapability(BranchGroup.ALLOW_CHILDREN_WRITE)) 
                    BGModelBranch.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
                if(ModelBranch.getCapability(BranchGroup.ALLOW_CHILDREN_EXTEND)) 
                    BGModelBranch.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
                if(ModelBranch.getCapability(BranchGroup.ALLOW_BOUNDS_READ)) 
                    BGModelBranch.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
                if(ModelBranch.getCapability(BranchGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ)) 
                    BGModelBranch.setCapability(BranchGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
                if(ModelBranch.getCapability(BranchGroup.ALLOW_DETACH)) 
                    BGModelBranch.setCapability(BranchGroup.ALLOW_DETACH);
            }
        }
        else {
            // A foreground load fills the caller's branch directly. The parent is cleared so that
            // run() never attaches that branch a second time.
            BGModelBranch = ModelBranch;
            this.ModelBranchParent = null;
        }
        // This flag is set in both modes, so run() always stores the branch in the model cache
        // when one is given. Only ModelBranchParent decides whether the branch is also attached.
        isBGLoad = true;
        if(inBG) {
            // start() runs run() on a new thread and can be called only once per Thread object, so
            // a second background load on the same instance throws IllegalThreadStateException.
            // Such loads need a fresh loader.
            start();
        }
        else {
            run();
        }
        // The result is always true. It only means the load was started or run; a failed download
        // or parse is visible only on the console and through the branch staying empty.
        return true;
    }

    @Override
    public void run() {
        // When the download returns null, run() does nothing else. The only report is whatever the
        // download cache sends to the message pipe.
        byte[] data = downloadFile(BGFileURL);
        if(data != null) {
            try {
                ActFileName = null;
                ActFileURL = BGFileURL;
                try {
                    ObjBounds = new BoundingBox((Bounds)null);
                    if (interpretLoadedFile(BGModelBranch, data, BGFileURL.toString()) != true) {
                        return;
                    }
                    try {
                        // If the branch lacks the capabilities for this, the exception is logged
                        // and the load still goes on to caching and attaching, with automatically
                        // computed bounds.
                        BGModelBranch.setBoundsAutoCompute(false);
                        // ObjBounds is made anew for each load from that load's parts only.
                        BGModelBranch.setBounds(ObjBounds);
                        // The bounds replace the descriptive user data text that doLoadFile set on
                        // the branch.
                        BGModelBranch.setUserData(ObjBounds);
                    }
                    // Bounds nicht in Branch eingetragen
                    catch (CapabilityNotSetException cnse) {
                        System.err.println(BGModelBranch + " " + BGModelBranch.getUserData());
                        cnse.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The stop flag is checked only after download and parsing. Stopping skips caching
                // and attaching but does not cut the load short.
                if(stopThread == true) return;
                if(isBGLoad) {
                    if(MyModelCache != null) 
                        MyModelCache.storeBranchGroup(BGModelBranch, BGFileURL.toString());
                    // Attaching happens only for background loads, because doLoadFile sets
                    // ModelBranchParent to null for foreground ones.
                    if(ModelBranchParent != null) {
                        // The parent is a placeholder slot: only its old children are stripped,
                        // the parent itself stays where it is.
                        try {
                            Enumeration OldChildren = ModelBranchParent.getAllChildren();
                            while(OldChildren.hasMoreElements())
                                DataCache.removeData((Node)OldChildren.nextElement());
                        } catch (CapabilityNotSetException cnse) { }
                        // nun den BranchLink aktivieren
                        ModelBranchParent.addChild(BGModelBranch);
                    }
                }
                return;
            }
            catch(OutOfMemoryError oome) {
                System.err.println("Objects.run(): " + oome + " " + oome.getLocalizedMessage() + ", " + BGFileURL);
                System.gc();
                return;
            }
        } // data == null
    }
  
    /**
     *  Lade eine Java3D-kompatible Datei
     * @param FileURL URL der Eingabedatei
     * @param ModelBranch : das geladene Modell (3D-Teile)
     * @param MyTextureCache Referenz auf Textur-Cache
     * @return <b>true</b> ladevorgang gelungen
     * @return <b>false</b> ladevorgang nicht gelungen
     * @pre lade als Applet
     */
    public boolean loadFile(URL FileURL, XBranchGroup ModelBranch, DataCache MyTextureCache) {
        this.MyTextureCache = MyTextureCache;
        byte[] data = downloadFile(FileURL);
        if(data != null) {
            ActFileName = null;
            // ActFileURL must be set before parsing, because setTexture and loadDataFile resolve
            // names relative to it. This overload leaves MyMsgPipe and the model cache as they
            // were.
            ActFileURL = FileURL;
            try {
                ObjBounds = new BoundingBox((Bounds)null);
                if (interpretLoadedFile(ModelBranch, data, FileURL.toString()) != true) {
                    return false;
                }
                // Without the bounds capability on the branch, the exception below turns a
                // successful parse into false, while the geometry already added stays in
                // ModelBranch.
                ModelBranch.setBoundsAutoCompute(false);
                ModelBranch.setBounds(ObjBounds);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     *  Lade Java3D-kompatible Datei vom lokalen Laufwerk
     * @param FileName Dateiname der Eingabedatei
     * @param ModelBranch : das geladene Modell (3D-Teile)
     * @param MyTextureCache Referenz auf Textur-Cache
     * @return <b>true</b> ladevorgang gelungen
     * @return <b>false</b> ladevorgang nicht gelungen
     * @pre lade als Java-Applikation
     */
    public boolean loadFile(String FileName, XBranchGroup ModelBranch, 
        DataCache MyTextureCache) {
        this.MyTextureCache = MyTextureCache;
        byte[] data = loadFile(FileName);
        if(data != null) {
            // With ActFileURL cleared, setTexture and loadDataFile use the directory of
            // ActFileName only when a DownloadCacheManager is set. Otherwise names are taken as
            // they stand, relative to the working directory.
            ActFileURL = null;
            ActFileName = FileName;
            try {
                ObjBounds = new BoundingBox((Bounds)null);
                if (interpretLoadedFile(ModelBranch, data, FileName) != true) {
                    return false;
                }
                ModelBranch.setBoundsAutoCompute(false);
                ModelBranch.setBounds(ObjBounds);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**  
     * Entferne TransformGroups ohne Kinder aus der Liste und liefere sie
     * @return <b>LinkedList</b> Liste (nodes: TransformGroups)
     */
    public LinkedList getTransformList() {
    if(TransList != null) {
            Iterator TransIterator = TransList.iterator();
            while(TransIterator.hasNext()) {
                try {
                    TransformGroup ActTG = (TransformGroup)TransIterator.next();
                    if(!ActTG.getAllChildren().hasMoreElements()) TransIterator.remove();
                }
                // only when the list is changed elsewhere meanwhile; the search starts again
                catch(ConcurrentModificationException cme) {
                    TransIterator = TransList.iterator();
                }
            }
        }
        // This is the loader's own list, already pruned of empty groups, not a copy.
        return TransList;
    }
  
    /**
     * Interpretiere eine geladene Datei
     * @param ModelBranch : das geladene Modell (3D-Teile)
     * @param FileData: die geladenen Dateidaten
     * @param FileName Name der Datei
     * @return <b>true</b> ladevorgang gelungen
     * @return <b>false</b> ladevorgang nicht gelungen
     */
    abstract boolean interpretLoadedFile(XBranchGroup ModelBranch, byte[] FileData, String FileName);

}
