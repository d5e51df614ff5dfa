package com.valvolin.j3d.loaders;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.valvolin.j3d.XBranchGroup;
import com.valvolin.net.DownloadCacheManager;

import java.util.LinkedList;

import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;

/**
 * Loader for Caligari Object (COB) models
 */

public class COBObjects extends Objects{

    /** Bufer that contains model data */
    private byte[] COBBuffer;
    /** Next read location in COB model buffer */
    private int ParsePos;
    /** List to collect ShapeFragments during model parsing */
    private LinkedList ShapeFragmentList = new java.util.LinkedList();

    /** Determined whether or not we want to print some extra info to the screen ... */
    private static final boolean debug = false;

    public COBObjects(int Quality, double imgScaleFactor) {

        super(Quality, imgScaleFactor);

    }

    public COBObjects(int Quality, double imgScaleFactor, DownloadCacheManager COBDownCache) {

        super(Quality, imgScaleFactor, COBDownCache);

    }

    public COBObjects(int Quality, double imgScaleFactor, DownloadCacheManager COBDownCache, String RelativeTexturePath) {

        super(Quality, imgScaleFactor, COBDownCache, RelativeTexturePath);

    }

    public COBObjects(int Quality, double imgScaleFactor, DownloadCacheManager COBDownCache, String RelativeTexturePath, java.lang.Object UserData) {

        super(Quality, imgScaleFactor, COBDownCache, RelativeTexturePath, UserData);

    }

    public COBObjects(int Quality, double imgScaleFactor, DownloadCacheManager COBDownCache, String RelativeTexturePath, String RelativeDataPath, java.lang.Object UserData) {

        super(Quality, imgScaleFactor, COBDownCache, RelativeTexturePath, RelativeDataPath, UserData);

        // This overload always throws after the superclass constructor has run, so it never yields
        // an instance.
        throw new RuntimeException("RelativeTexturePath not required and not supported by COBObjects!");

    }

    /**
     * Creates the triangle and quad shapes of one model fragment and adds them to a Group
     *
     * @param ModelBranch BranchGroup to place model in
     * @param TriNum Number of triangles
     * @param QuadNum Number of quads
     * @param QuadIndices Indices used by quads
     * @param TriangleIndices Indices used by triangles
     * @param QuadUVNum Number of UV indices for quads
     * @param Vertices Vertex coordinates (in right order for triangles/quads)
     * @param TriUVNum Number of UV indexes for triagles
     * @param UVCoords UV texture coordinate array
     * @param URepeats UV multiplicator for U coords
     * @param VRepeats UV multiplicator for V coords
     * @param ActApp Appearance of part
     * @param ActTrans uses this Transform3D to create bounding box
     */
    private void addObjectFragment(javax.media.j3d.Group ModelBranch, int TriNum, int QuadNum, int[] QuadIndices, int[] TriangleIndices, javax.vecmath.Point3f[] Vertices, int TriUVNum, int QuadUVNum, int[] TriUVIndices, int[] QuadUVIndices, javax.vecmath.TexCoord2f[] UVCoords, float URepeats, float VRepeats, javax.media.j3d.Appearance ActApp, javax.media.j3d.Transform3D ActTrans) {

        boolean TexActive;
        int[] UseTriIndices;
        int[] UseQuadIndices;
        int[] UseUVIndices;

        if(URepeats == 0) URepeats = 1;
        if(VRepeats == 0) VRepeats = 1;

        // No shape is created when there are neither triangles nor quads.
        if((QuadNum != 0) || (TriNum != 0)) {

            // Texturing is decided separately for the triangle and the quad parts, by their own UV
            // counts.
            if((TriUVNum > 0)) {

                TexActive = true;

            } else {

                TexActive = false;

            }

            if(TriNum > 0) {

                GeometryInfo MyGInf = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);

                if(TexActive == true) {

                    MyGInf.setTextureCoordinateParams(1, 2);
                }

                // TriNum is used as the number of leading entries to keep, so the index array may
                // be longer than needed. Only the first TriNum indices are copied, and the array
                // is passed on as is when the lengths match.
                if(TriNum != TriangleIndices.length) {

                    UseTriIndices = new int[TriNum];
                    System.arraycopy(TriangleIndices, 0, UseTriIndices, 0, TriNum);

                } else {

                    UseTriIndices = TriangleIndices;

                }

                MyGInf.setCoordinateIndices(UseTriIndices);
                MyGInf.setCoordinates(Vertices);

                if(TexActive == true) {

                    // The UV index list is cut to the same TriNum entries as the coordinate
                    // indices, so TriUVIndices must hold at least TriNum entries.
                    UseUVIndices = new int[TriNum];

                    System.arraycopy(TriUVIndices, 0, UseUVIndices, 0, TriNum);
                    MyGInf.setTextureCoordinateIndices(0, UseUVIndices);

                    // Repeat factors of 0 or 1 leave the coordinates unscaled. Otherwise each UV
                    // is multiplied in place, so the shared array must be restored once this shape
                    // is built.
                    if(((URepeats != 0) && (URepeats != 1)) || ((VRepeats != 0) && (VRepeats != 1))) {
                        for(int i = 0; i < UVCoords.length; i++) {

                            UVCoords[i].x *= URepeats;
                            UVCoords[i].y *= VRepeats;

                        }
                    }

                    MyGInf.setTextureCoordinates(0, UVCoords);

                }

                MyStrip.stripify(MyGInf);
                MyGInf.compact();
               
                if(Quality > 0) {

                    if(createSmootingNormals == true) {

                        MyNorm.generateNormals(MyGInf);

                    } else {

                        MyNorm0.generateNormals(MyGInf);

                    }

                    MyGInf.compact();

                }

                GeometryArray GArr = MyGInf.getGeometryArray();
                GArr.setCapability(GeometryArray.ALLOW_INTERSECT);
                // With this off, cloneTree shares the geometry instead of duplicating it.
                GArr.setDuplicateOnCloneTree(false);

                javax.media.j3d.Shape3D COBShape = new javax.media.j3d.Shape3D(GArr);
                setBoundingBox(COBShape, ActTrans);

                // Each shape records the file it was loaded from.
                COBShape.setUserData(ActFileURL);

                COBShape.setCapability(Shape3D.ALLOW_BOUNDS_READ);
                COBShape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                COBShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
                COBShape.setCapability(Shape3D.ENABLE_PICK_REPORTING);
                COBShape.setCapability(Shape3D.ENABLE_COLLISION_REPORTING);

                // Without a texture for this part, texture attributes are removed from the
                // Appearance, unless the quads, which use the same Appearance, have one.
                if(ActApp != null) {

                    if(TexActive == false && QuadUVNum == 0) {

                        ActApp.setTextureAttributes(null);

                    } else {

                        ActApp.getTextureAttributes().setCapability(TextureAttributes.ALLOW_MODE_WRITE);

                    }

                    ActApp.getMaterial().setCapability(Material.ALLOW_COMPONENT_WRITE);

                    COBShape.setAppearance(ActApp);

                }

                ModelBranch.addChild(COBShape);
                
                //Reverse UV coord multiplication
                if(TexActive == true) {

                    // Undo the in-place UV scaling. The quad pass below reads the same UVCoords
                    // array, so it must start from unscaled values. Example: with URepeats 2 and
                    // VRepeats 3, (0.5, 0.25) becomes (1.0, 0.75) and is divided back to (0.5,
                    // 0.25).
                    if(((URepeats != 0) && (URepeats != 1)) || ((VRepeats != 0) && (VRepeats != 1))) {
                        for(int i = 0; i < UVCoords.length; i++) {

                            UVCoords[i].x /= URepeats;
                            UVCoords[i].y /= VRepeats;

                        }
                    }

                }

            }

            if(QuadUVNum > 0) {

                TexActive = true;

            } else {

                TexActive = false;

            }

            if(QuadNum > 0) {

                GeometryInfo MyGInf = new GeometryInfo(GeometryInfo.QUAD_ARRAY);

                if(TexActive == true) {

                    MyGInf.setTextureCoordinateParams(1, 2);
                }

                // As with triangles, only the first QuadNum indices are used.
                if(QuadNum != QuadIndices.length) {

                    UseQuadIndices = new int[QuadNum];
                    System.arraycopy(QuadIndices, 0, UseQuadIndices, 0, QuadNum);

                } else {

                    UseQuadIndices = QuadIndices;

                }

                MyGInf.setCoordinateIndices(UseQuadIndices);
                MyGInf.setCoordinates(Vertices);

                if(TexActive == true) {

                    // QuadUVIndices must hold at least QuadNum entries.
                    UseUVIndices = new int[QuadNum];

                    System.arraycopy(QuadUVIndices, 0, UseUVIndices, 0, QuadNum);
                    MyGInf.setTextureCoordinateIndices(0, UseUVIndices);

                    if((URepeats != 0 && URepeats != 1) || ((VRepeats != 0) && (VRepeats != 1))) {
                        for(int i = 0; i < UVCoords.length; i++) {

                            UVCoords[i].x *= URepeats;
                            UVCoords[i].y *= VRepeats;

                        }
                    }

                    MyGInf.setTextureCoordinates(0, UVCoords);

                }

                MyStrip.stripify(MyGInf);
                MyGInf.compact();

                if(Quality > 0) {

                    if(createSmootingNormals == true) {

                        MyNorm.generateNormals(MyGInf);

                    } else {

                        MyNorm0.generateNormals(MyGInf);

                    }

                }

                GeometryArray GArr = MyGInf.getGeometryArray();
                GArr.setCapability(GeometryArray.ALLOW_INTERSECT);
                GArr.setDuplicateOnCloneTree(false);

                javax.media.j3d.Shape3D COBShape = new javax.media.j3d.Shape3D(GArr);
                setBoundingBox(COBShape, ActTrans);

                COBShape.setUserData(ActFileURL);

                COBShape.setCapability(Shape3D.ALLOW_BOUNDS_READ);
                COBShape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                COBShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
                COBShape.setCapability(Shape3D.ENABLE_PICK_REPORTING);
                COBShape.setCapability(Shape3D.ENABLE_COLLISION_REPORTING);

                if(ActApp != null) {

                    if(TexActive == false) {

                        ActApp.setTextureAttributes(null);

                    } else {

                        ActApp.getTextureAttributes().setCapability(TextureAttributes.ALLOW_MODE_WRITE);

                    }

                    COBShape.setAppearance(ActApp);

                }

                ModelBranch.addChild(COBShape);
                
                //Reverse UV coord multiplication
                if(TexActive == true) {

                    if(((URepeats != 0) && (URepeats != 1)) || ((VRepeats != 0) && (VRepeats != 1))) {
                        for(int i = 0; i < UVCoords.length; i++) {

                            UVCoords[i].x /= URepeats;
                            UVCoords[i].y /= VRepeats;

                        }
                    }

                }

            }

        }

    }

    /**
     * Parses one COB chunk and all its dependent chunks
     *
     * @param ActChunk Chunk to be processed
     * @param ParentGroup Group of Chunks it belongs to
     * @param ChunkList List of all parsed chunks that includes all children
     * @param GroupName Name of the Aggregation of the Group it belongs to
     * @param ParentTransform3D Transform accumulated from the parent chunks
     */
    private void handleChunk(CaligariChunk ActChunk, javax.media.j3d.Group ParentGroup, java.util.LinkedList ChunkList, String GroupName, javax.media.j3d.Transform3D ParentTransform3D) {
    java.util.Iterator SFIterator;
    ShapeFragmentContainer SFContainer;
    java.util.Iterator CListIterator;
    CaligariChunk NextChunk;

        if(ActChunk.type.equals(CaligariChunk.ID_GROUP)) {

            // Names of enclosing Grou chunks are concatenated. The String is passed by value, so
            // siblings do not see names added below them.
            GroupName = GroupName + ActChunk.Name;

        }

        if(ActChunk.type.equals(CaligariChunk.ID_POLYGONS) || ActChunk.type.equals(CaligariChunk.ID_AXES) || ActChunk.type.equals(CaligariChunk.ID_DEFORMATION)) {

            if(ActChunk.CurrentPosition != null) {

                // The position is multiplied into a copy of the passed Transform3D, so siblings
                // keep their own. The copy is handed to the child calls and used for bounding boxes.
                ParentTransform3D = new Transform3D(ParentTransform3D);
                ParentTransform3D.mul(ActChunk.CurrentPosition);

            }

            javax.media.j3d.TransformGroup GroupTG = new javax.media.j3d.TransformGroup(ActChunk.CurrentPosition);
            GroupTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
            GroupTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
            GroupTG.setUserData(ActChunk.Name + GroupName);
            TransList.add(GroupTG);

            GroupTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

            ParentGroup.addChild(GroupTG);
            // The following material chunk and all children are attached under this
            // TransformGroup.
            ParentGroup = GroupTG; //Jetzt befüllen wir die ParentGroup ...

        }

        if(ActChunk.type.equals(CaligariChunk.ID_MATERIAL)) {

            //Look for ShapeFragment that belongs do Chunk and create node ...
            SFIterator = ShapeFragmentList.iterator();

            while(SFIterator.hasNext() == true) {

                SFContainer = (ShapeFragmentContainer)SFIterator.next();

                // A fragment belongs to this material only if both the material index and the
                // owning chunk ID match. Several fragments may match and each one becomes its own
                // shapes.
                if(SFContainer.matIndex == ActChunk.MaterialIndex) {

                    if(SFContainer.ChunkID == ActChunk.ParentID) {

                        javax.media.j3d.Appearance ActApp = createAppearance(PolygonAttributes.CULL_BACK);

                        if((ActChunk.Flags & CaligariChunk.F_BACKCULL) == CaligariChunk.F_BACKCULL) {

                            ActApp.getPolygonAttributes().setCullFace(PolygonAttributes.CULL_FRONT);

                        }

                        // For an untextured material the UV data is cleared, so the fragment is
                        // built without texture coordinates.
                        if(ActChunk.Texture == null) {

                            SFContainer.TriUVNum = 0;
                            SFContainer.QuadUVNum = 0;
                            SFContainer.TriUVIndices = null;
                            SFContainer.QuadUVIndices = null;
                            SFContainer.UVCoords = null;

                        }

                        // The shapes are built before the Appearance below is filled in. They hold
                        // this same ActApp object, so the colour, material, transparency and
                        // texture settings made afterwards still reach them. The normals are
                        // generated while building, so the smoothing flag is set first.
                        createSmootingNormals = (ActChunk.Flags & 0x4600) != 0;
                        addObjectFragment(ParentGroup, SFContainer.TriNum, SFContainer.QuadNum, SFContainer.QuadIndices, SFContainer.TriIndices, SFContainer.Vertices, SFContainer.TriUVNum, SFContainer.QuadUVNum, SFContainer.TriUVIndices, SFContainer.QuadUVIndices, SFContainer.UVCoords, ActChunk.URepeats, ActChunk.VRepeats, ActApp, ParentTransform3D);

                        ActApp.getColoringAttributes().setColor(ActChunk.r, ActChunk.g, ActChunk.b);
                        ActApp.getMaterial().setEmissiveColor(new javax.vecmath.Color3f(0, 0, 0));
                        // Ambient and specular colours are the base colour scaled by their
                        // factors. Example: r 0.8 with ambient 0.5 gives 0.4.
                        ActApp.getMaterial().setAmbientColor(new javax.vecmath.Color3f(ActChunk.ambient * ActChunk.r, ActChunk.ambient * ActChunk.g, ActChunk.ambient * ActChunk.b));
                        ActApp.getMaterial().setSpecularColor(new javax.vecmath.Color3f(ActChunk.specular * ActChunk.r, ActChunk.specular * ActChunk.g, ActChunk.specular * ActChunk.b));
                        ActApp.getMaterial().setDiffuseColor(new javax.vecmath.Color3f(ActChunk.hilight * ActChunk.r, ActChunk.hilight * ActChunk.g, ActChunk.hilight * ActChunk.b));

                        // Example: refraction 0.2 gives shininess 255 * 0.8 = 204.
                        ActApp.getMaterial().setShininess(255 * (1 - ActChunk.refraction));

                        if(ActChunk.opacity < 1) {

                            if(Quality <= 1) {

                                ActApp.setTransparencyAttributes(new javax.media.j3d.TransparencyAttributes(TransparencyAttributes.FASTEST, 1 - ActChunk.opacity));

                            } else {

                                ActApp.setTransparencyAttributes(new javax.media.j3d.TransparencyAttributes(TransparencyAttributes.NICEST, 1 - ActChunk.opacity));

                            }

                        }

                        if(createSmootingNormals) {

                            if(Quality != 0) {

                                ActApp.getColoringAttributes().setShadeModel(ColoringAttributes.NICEST);

                            }

                        } else {

                            ActApp.getColoringAttributes().setShadeModel(ColoringAttributes.FASTEST);

                        }

                        if(ActChunk.Texture != null) {

                            setTexture(ActChunk.Texture, ActApp, 0);
                            ActApp.getTextureAttributes().setCapability(TextureAttributes.ALLOW_MODE_WRITE);

                        } else {

                            ActApp.setTextureAttributes(null);
                            ActApp.getMaterial().setCapability(Material.ALLOW_COMPONENT_WRITE);

                        }

                    }
                    
                }

            }

        }

        CListIterator = ChunkList.iterator();

        while(CListIterator.hasNext() == true) {

            NextChunk = (CaligariChunk)CListIterator.next();

            // Marking a chunk before recursing keeps it from being handled twice, even if the
            // parent links form a loop.
            if(NextChunk.ParentID == ActChunk.ChunkID && (NextChunk.wasProcessed == false)) {

                NextChunk.wasProcessed = true;
                // The mesh chunk collects the back-face flag; its material chunks apply it.
                if(NextChunk.type.equals(CaligariChunk.ID_MATERIAL)) NextChunk.Flags |= ActChunk.Flags & CaligariChunk.F_BACKCULL;
                handleChunk(NextChunk, ParentGroup, ChunkList, GroupName, ParentTransform3D);

            }

        }

    }

    /**
     * Interprets the loaded COB file and produces a corresponding set of Java3D objetcs stored
     * in the XBranchGroup instance ModelBranch.
     *
     * @param ModelBranch Node has name of file and full path as source
     * @param buffer Buffer that contains the file to be interpreted
     * @param Name Name of File in Buffer
     * @return boolean Returns true if succesful
     */
    @Override
    boolean interpretLoadedFile(XBranchGroup ModelBranch, byte[] buffer, String Name) {

        CaligariChunk cc = new CaligariChunk();
        LinkedList ChunkList = new java.util.LinkedList();

        Transform3D CorrTrans3D = new javax.media.j3d.Transform3D();
        TransformGroup CorrTG = new javax.media.j3d.TransformGroup();

        COBBuffer = buffer;

        reInitParser();
        ShapeFragmentList.clear();

        // At least 19 bytes are needed before the 18 byte signature is compared,
        // case-insensitively.
        if(COBBuffer.length > 18) {

            if(new String(COBBuffer, 0, 18).equalsIgnoreCase("Caligari V00.01BLH")) {

                //Skip the file header
                ParsePos = 18;
            	// A further 14 header bytes are skipped, so chunk parsing starts at offset 32.
            	ParsePos += 14;

                while(cc.readChunk(COBBuffer, ParsePos, ShapeFragmentList) && (stopThread == false)) {

                    // Parsing resumes from the reader's own offset. The chunk Size is then added
                    // to reach the next chunk.
                    ParsePos = cc.getActOffset(); //Sicherstellen, daß Chunk fertig geparst wurde ...

                    if(cc.handledType == true) {

                        ParsePos += cc.Size;
                        ChunkList.add(cc);
                        // The stored chunk stays in the list, so a new instance is needed.
                        // Unhandled chunks keep reusing the current instance.
                        cc = new CaligariChunk();

                    } else {

                        // An unhandled END chunk ends parsing. Any other unhandled chunk is
                        // skipped by its Size.
                        if(cc.type.equals("END ")) {

                            break;

                        } else {

                            ParsePos += cc.Size;

                        }

                    }

                }

                // The scene is built only if loading was not stopped. The list is still emptied
                // below either way.
                if(stopThread == false) {

                	ModelBranch.addChild(CorrTG);
                    //Rotate the whole model by -90 degrees around the X axis
                    CorrTrans3D.rotX(Math.toRadians(-90));
                    CorrTG.setTransform(CorrTrans3D);

                    CorrTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

                    CaligariChunk RootChunk;
                    java.util.Iterator CListIterator = ChunkList.iterator();

                    while(CListIterator.hasNext() == true) {

                        RootChunk = (CaligariChunk)CListIterator.next();

                        // Chunks with ParentID 0 are roots. Their children are reached through the
                        // recursion in handleChunk.
                        if(RootChunk.ParentID == 0 && (RootChunk.wasProcessed == false)) {

                            RootChunk.wasProcessed = true;
                            handleChunk(RootChunk, CorrTG, ChunkList, "", CorrTrans3D);

                        }

                    }

                    CListIterator = null;

                }

                //Alle Chunks untersuchen, ob auch wirklich alle verarbeitet wurden
                while(ChunkList.isEmpty() == false) {

                    if(stopThread == false) {

                        if(((CaligariChunk)ChunkList.getFirst()).wasProcessed == false) {

                            System.err.println("Not processed chunk " + ((CaligariChunk)ChunkList.getFirst()).type + " found!");

                        }

                    }

                    ChunkList.removeFirst();

                }

                ChunkList = null;

            } else {

                // Error reporting is optional; the format error is returned as false either way.
                if(MyMsgPipe != null) {

                    MyMsgPipe.pipeErrorMessage(getFileName() + ": No or damaged COB file format!");

                }

                return false;

            }

        } else {

            if(MyMsgPipe != null) {

                MyMsgPipe.pipeErrorMessage(getFileName() + ": No or damaged COB file format!");

            }

            return false;

        }

        // The result is also true when loading was stopped part way.
        return true;

    }

}
