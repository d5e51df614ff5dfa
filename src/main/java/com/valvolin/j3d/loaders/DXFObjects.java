/*
 * Loads a DXF buffer into a Java 3D branch through the Objects base class, to which every
 * constructor passes its options. interpretLoadedFile parses the buffer into a DxfDocument and
 * vectorizes its model space block into shapes and groups. It hangs them all under one transform
 * group rotated about X and adds that group to the model branch.
 */
package com.valvolin.j3d.loaders;

import com.valvolin.j3d.XBranchGroup;
import com.valvolin.j3d.loaders.DXF.DxfDocument;
import com.valvolin.j3d.loaders.DXF.GeometryContainer;
import com.valvolin.j3d.loaders.DXF.Matrix;
import com.valvolin.net.DownloadCacheManager;

import java.util.Iterator;

import javax.media.j3d.Group;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

/**
 * Loader for DXF objects.
 */
public class DXFObjects extends Objects {	
	private DxfDocument dxfDoc;		
	
	/**
	 * Block names. Only the model space block is vectorized.
	 */
	static final String MODEL_BLOCK = "*MODEL_SPACE";
	static final String PAPER_BLOCK = "*PAPER_SPACE";
	String currentBlock;
	
	public DXFObjects(int Quality, double imgScaleFactor) {
		super(Quality,imgScaleFactor);
	}
		
	public DXFObjects(int Quality, double imgScaleFactor, DownloadCacheManager DXFDownCache) {
		super(Quality,imgScaleFactor,DXFDownCache);
	}
    
    public DXFObjects(int Quality, double imgScaleFactor, DownloadCacheManager DXFDownCache, String RelativeTexturePath) {
    	super(Quality,imgScaleFactor,DXFDownCache,RelativeTexturePath);
    }
    
    public DXFObjects(int Quality, double imgScaleFactor, DownloadCacheManager DXFDownCache, String RelativeTexturePath, Object UserData) {
    	super(Quality,imgScaleFactor,DXFDownCache,RelativeTexturePath,UserData);
    }
    
    /**
     * Always throws after the super call, as a relative data path is rejected for this format.
     */
    public DXFObjects(int Quality, double imgScaleFactor, DownloadCacheManager DXFDownCache, String RelativeTexturePath, String RelativeDataPath, Object UserData) {
    	super(Quality,imgScaleFactor,DXFDownCache,RelativeTexturePath,RelativeDataPath,UserData);
    	throw new RuntimeException("RelativeDataPath not required and not supported by DXF objects!");
    }
			    
    @Override
    boolean interpretLoadedFile(XBranchGroup ModelBranch, byte[] buffer, String Name) {
    	Transform3D corrT3D = new Transform3D();
    	TransformGroup corrTG = new TransformGroup();
    	    	
		// Iterate through the DXF document and construct the GeometryArrays...
		currentBlock = MODEL_BLOCK;
					
		// Any parse exception returns false before anything is added to ModelBranch.
		try {
			dxfDoc = DxfDocument.openDocument(buffer,this);
		} catch (Exception ex) {
			return false;
		}
		
		GeometryContainer geoms = new GeometryContainer();
		geoms.clear3D();						
		// Starts from the identity matrix, so block geometry gets no transform beyond its own.
		dxfDoc.getBlock(currentBlock).vectorize3D(geoms,Matrix.getIdentityMatrix3D(),this);				
				
		// Correction rotation around the X axis
		corrT3D.rotX(Math.toRadians(-90));
		corrTG.setTransform(corrT3D);
				
		Iterator i = geoms.getShape3DIterator();
		while (i.hasNext()) {
			Shape3D shape = (Shape3D)i.next();
			corrTG.addChild(shape);
			// Only shapes feed the bounding box; groups added below are not passed to
			// setBoundingBox.
			setBoundingBox(shape, corrT3D);
		}
		
		i = geoms.getGroupsIterator();
		while (i.hasNext()) {
			corrTG.addChild((Group)i.next());
		}
		
		ModelBranch.addChild(corrTG);
		
		return true;
    }	
}
