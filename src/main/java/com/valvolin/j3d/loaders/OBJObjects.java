package com.valvolin.j3d.loaders;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.valvolin.j3d.XBranchGroup;
import com.valvolin.net.DownloadCacheManager;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3f;

/**
 * A Loader for Alias Wavefront OBJ geometry files. Reads the file and
 * sets up the scene graph. For rather complex (ie. many points and
 * polygons) geometry files do not use low quality settings, as the
 * produced model will be invisible.
 *
 */
public class OBJObjects extends Objects
{
	// Fixed capacities of the parser buffers
	
	private final static int MAX_COLOR_NUM = 30000;
	private final static int MAX_VERTEX_NUM = 30000;
	private final static int MAX_POLYGON_POINTS = 30000;
	
	
	/** Here the whole body of the OBJ-File is stored (while getting parsed) */
	private StringBuffer OBJCont;
	
	
	private int QuadNum;            // How much quad vertices have been collected
	private int TriangleNum;        // How much tri vertices have been collected
	private int QuadNormNum;        // How much quad normal vertices have been collected
	private int TriangleNormNum;    // How much triangle normal vertices have been collected
	private int QuadTextNum;        // How much quad texture coordinates have been collected
	private int TriangleTextNum;    // How much triangle texture coordinates have been collected
	private int VertexNum;          // How much vertices have been collected
	private int VertexNormNum;      // How much vertex normals have been collected
	private int VertexTextNum;      // How much vertex texture coordinates have been collected
	private int VertexOffset;       // Vertex index offset
	private int ParsePos;           // Actual position of the parser
	private int MtlParsePos;        // Actual position of the MTL-file parser

	/** A placeholder for all of the materials used in the file */
	private Vector Materials = new Vector(20,20);

	/**
	 * Face-point buffers holding MAX_POLYGON_POINTS points per fragment, since the counters
	 * restart at every flush.
	 */
	private int[] QuadIndices =        new int[MAX_POLYGON_POINTS];
	private int[] TriangleIndices =    new int[MAX_POLYGON_POINTS];
	/**
	 * Null until the first vn line (Quality above 0) or vt line allocates them; null means the
	 * file gave no such indices.
	 */
	private int[] QuadNormIndices =    null;
	private int[] TriangleNormIndices= null;
	private int[] QuadTextIndices =    null;
	private int[] TriangleTextIndices= null;


	/**
	 * poly[0] is the shared fan point, and poly[1] and poly[2] form the current edge.
	 */
	private int[] poly = new int[3];				// for converting polygons into triangles
	private int[] polyNorm = new int[3];			// for converting polygons into triangles
	private int[] polyText = new int[3];			// for converting polygons into triangles

	@Override
	void reInitParser()
	{
		QuadNum= 0;
		TriangleNum= 0;
		QuadNormNum= 0;
		TriangleNormNum= 0;
		VertexNum= 0;
		VertexOffset = 0;
		ParsePos= 0;
		VertexNormNum= 0;
		VertexTextNum= 0;
		QuadTextNum= 0;
		TriangleTextNum= 0;
		QuadNormIndices= null;
		TriangleNormIndices= null;
		QuadTextIndices= null;
		TriangleTextIndices= null;
		ActTextureFileName= null;
	}
	
	
	/**
	 * Creates an OBJ loader with a given Quality-Level.
	 *
	 * @param Quality The visualisation quality of this Object (0 = as-few-as-possible - 3 = as-much-as-possible)
	 * @param imgScaleFactor An imageScaleFactor for this object (used for correct loading of the texture files . . . if there are any)
	 */
	public OBJObjects(int Quality, double imgScaleFactor)
	{
		super(Quality,imgScaleFactor);
	}
	
   /**
	* Creates an OBJ loader with a given Quality-Level, using a given DownloadCacheManager.
	*
	* @param Quality The visualisation quality of this Object (0 = as-few-as-possible - 3 = as-much-as-possible)
	* @param imgScaleFactor An imageScaleFactor for this object (used for correct loading of the texture files . . . if there are any)
	* @param OBJDownCache The DownloadCache for the OBJ-Files and its textures (or null if not needed) 
	*/
	public OBJObjects(int Quality, double imgScaleFactor, DownloadCacheManager OBJDownCache)
	{
		super(Quality,imgScaleFactor,OBJDownCache);
	}
	
	
	/**
	 * Creates an OBJ loader with a given Quality-Level, using a given DownloadCacheManager, with a given texturepath
	 *
	 * @param Quality The visualisation quality of this Object (0 = as-few-as-possible - 3 = as-much-as-possible)
	 * @param imgScaleFactor An imageScaleFactor for this object (used for correct loading of the texture files . . . if there are any)
	 * @param OBJDownCache The DownloadCache for the OBJ-Files and its textures (or null if not needed) 
	 * @param RelativeTexturePath Path and or prefix for the texturefiles
	 */
	public OBJObjects(int Quality, double imgScaleFactor, DownloadCacheManager OBJDownCache, String RelativeTexturePath)
	{
		super(Quality,imgScaleFactor,OBJDownCache,RelativeTexturePath);
	}
	
	
	/**
	 * Creates an OBJ loader with a given Quality-Level, using a given DownloadCacheManager, with a given texturepath
	 *
	 * @param Quality The visualisation quality of this Object (0 = as-few-as-possible - 3 = as-much-as-possible)
	 * @param imgScaleFactor An imageScaleFactor for this object (used for correct loading of the texture files . . . if there are any)
	 * @param OBJDownCache The DownloadCache for the OBJ-Files and its textures (or null if not needed) 
	 * @param RelativeTexturePath Path and or prefix for the texturefiles
	 * @param UserData User data for this object
	 */
	public OBJObjects(int Quality, double imgScaleFactor,
	                  DownloadCacheManager OBJDownCache, String RelativeTexturePath, Object UserData)
	{
		super(Quality,imgScaleFactor,OBJDownCache,RelativeTexturePath,UserData);
	}
	
	
	/**
	 * Creates an OBJ loader with a given Quality-Level, using a given DownloadCacheManager, with a given texturepath/dataprefix
	 *
	 * @param Quality The visualisation quality of this Object (0 = as-few-as-possible - 3 = as-much-as-possible)
	 * @param imgScaleFactor An imageScaleFactor for this object (used for correct loading of the texture files . . . if there are any)
	 * @param OBJDownCache The DownloadCache for the OBJ-Files and its textures (or null if not needed) 
	 * @param RelativeTexturePath Path and or prefix for the texturefiles
	 * @param RelativeDataPath Path and or prefix for other data files
	 * @param UserData User data for this object
	 */
	public OBJObjects(int Quality, double imgScaleFactor, DownloadCacheManager OBJDownCache,
	                  String RelativeTexturePath, String RelativeDataPath, Object UserData)
	{
		super(Quality,imgScaleFactor,OBJDownCache,RelativeTexturePath,RelativeDataPath, UserData);
	}
	

	/**
	 * adds object fragments to a model branch
	 */
	private void addObjectFragment(
					        BranchGroup ModelBranch, int[] QuadIndices, int[] QuadNormIndices, int[] QuadTextIndices,
							int[] TriangleIndices, int[] TriangleNormIndices, int[] TriangleTextIndices,
							Vector UsedVertexCoords, Vector UsedVertexNormCoords, Vector UsedTextureCoords,
							Vector QuadColorVals, Vector TriColorVals,
							Appearance ActApp)
	{
		TexCoord2f[] TexArr = null;        // Temporary texture coordinates array
		Vector3f[] NormArr = null;        // Temporary normals array
		
		// With nothing collected, no shape is added.
		if ((QuadNum==0)&&(TriangleNum==0)) return;
							        
		boolean TexActive;
		// Texturing depends on ActTextureFileName alone. When it is set, the per-point colors are
		// not used and the color array stays unfilled.
		if (ActTextureFileName!=null) TexActive= true; else TexActive= false;

		// skip the quads if the last referenced texture coordinate is missing
		if ((QuadTextIndices!=null)&&(QuadTextNum>0)) 
			if (UsedTextureCoords.get(QuadTextIndices[QuadTextNum-1])==null) QuadNum= 0;

		if (QuadNum>0) {
			Point3f[] CoordArr = new Point3f[QuadNum];
			
			if (QuadNormIndices!=null)
				NormArr= new Vector3f[QuadNum];

			Color3f[] ColorArr = new Color3f[QuadNum];

			if (TexActive) TexArr= new TexCoord2f[QuadNum];

			for (int i=0; i<QuadNum; i++) {
				CoordArr[i]= (Point3f) UsedVertexCoords.get( QuadIndices[i] );
				if (QuadNormIndices!=null)
					NormArr[i]= (Vector3f) UsedVertexNormCoords.get( QuadNormIndices[i] );
				if (TexActive)
					TexArr[i]= (TexCoord2f) UsedTextureCoords.get( QuadTextIndices[i] );
				else
					ColorArr[i]=(Color3f) QuadColorVals.get(i);
			}
			
			GeometryInfo MyGInf= new GeometryInfo(GeometryInfo.QUAD_ARRAY);
			if (TexActive) {
				// One texture coordinate set of two components, declared before the coordinates
				// are given.
				MyGInf.setTextureCoordinateParams(1, 2);
				MyGInf.setTextureCoordinates(0, TexArr);
			} else
				MyGInf.setColors(ColorArr);
			MyGInf.setCoordinates(CoordArr);

			// Quality 0 gets no normals at all. Otherwise the file's normals take precedence over
			// generated ones, and createSmootingNormals picks MyNorm over MyNorm0.
			if (Quality>0) {
				if (QuadNormIndices!=null) {
					MyGInf.setNormals(NormArr);
				} else {
					if (createSmootingNormals)
						MyNorm.generateNormals(MyGInf);
					else
						MyNorm0.generateNormals(MyGInf);
				}
			}

			MyGInf.compact();
			GeometryArray GArr= MyGInf.getGeometryArray();
			GArr.setCapability(GeometryArray.ALLOW_INTERSECT);
			// Clones of the tree share this geometry, while the appearance below is duplicated for
			// each clone.
			GArr.setDuplicateOnCloneTree(false);

			Shape3D OBJShape= new Shape3D(GArr);
			setBoundingBox(OBJShape, null);
			OBJShape.setUserData(ActFileURL);
			OBJShape.setCapability(Shape3D.ALLOW_BOUNDS_READ);
			OBJShape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
			OBJShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			OBJShape.setCapability(Shape3D.ENABLE_PICK_REPORTING);
			OBJShape.setCapability(Shape3D.ENABLE_COLLISION_REPORTING);

			if (ActApp!=null) {
				Appearance FragmentApp= createAppearance(PolygonAttributes.CULL_BACK);
				// Each fragment gets its own copy, so removing or setting a texture here leaves
				// ActApp unchanged for later fragments.
				FragmentApp.duplicateNodeComponent(ActApp, true);
				FragmentApp.setDuplicateOnCloneTree(true);

				if (TexActive==false) {
					// Without a texture, the texture attributes are dropped and the per-point
					// colors apply.
					FragmentApp.setTextureAttributes(null);
					FragmentApp.getMaterial().setCapability(Material.ALLOW_COMPONENT_WRITE);
				} else {
					setTexture(ActTextureFileName,FragmentApp,0);
					FragmentApp.getTextureAttributes().setCapability(TextureAttributes.ALLOW_MODE_WRITE);
				}

				OBJShape.setAppearance(FragmentApp);
			}

			ModelBranch.addChild(OBJShape);
		}


		// skip the triangles if the last referenced texture coordinate is missing
		if ((TriangleTextIndices!=null)&&(TriangleTextNum>0)) 
			if (UsedTextureCoords.get(TriangleTextIndices[TriangleTextNum-1])==null) TriangleNum= 0;

		if (TriangleNum>0) {
			Point3f[] CoordArr = new Point3f[TriangleNum];
			
			if (TriangleNormIndices!=null)
				NormArr= new Vector3f[TriangleNum];

			Color3f[] ColorArr = new Color3f[TriangleNum];

			if (TexActive) TexArr= new TexCoord2f[TriangleNum];

			for (int i=0; i<TriangleNum; i++) {
				CoordArr[i]= (Point3f) UsedVertexCoords.get( TriangleIndices[i] );
				if (TriangleNormIndices!=null)
					NormArr[i]= (Vector3f) UsedVertexNormCoords.get( TriangleNormIndices[i] );
				if (TexActive)
					TexArr[i]= (TexCoord2f) UsedTextureCoords.get( TriangleTextIndices[i] );
				else
					ColorArr[i]=(Color3f) TriColorVals.get(i);
			}
			
			GeometryInfo MyGInf= new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
			if (TexActive) {
				MyGInf.setTextureCoordinateParams(1, 2);
				MyGInf.setTextureCoordinates(0, TexArr);
			} else
				MyGInf.setColors(ColorArr);
			MyGInf.setCoordinates(CoordArr);

			if (Quality>0) {
				if (TriangleNormIndices!=null) {
					MyGInf.setNormals(NormArr);
				} else {
					if (createSmootingNormals)
						MyNorm.generateNormals(MyGInf);
					else                                
						MyNorm0.generateNormals(MyGInf);
				}
			}

			// Only triangles are stripified; quads go to compact as they are.
			MyStrip.stripify(MyGInf);
			MyGInf.compact();
			GeometryArray GArr= MyGInf.getGeometryArray();
			GArr.setCapability(GeometryArray.ALLOW_INTERSECT);
			GArr.setDuplicateOnCloneTree(false);
			
			Shape3D OBJShape= new Shape3D(GArr);
			setBoundingBox(OBJShape, null);
			OBJShape.setUserData(ActFileURL);
			OBJShape.setCapability(Shape3D.ALLOW_BOUNDS_READ);
			OBJShape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
			OBJShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			OBJShape.setCapability(Shape3D.ENABLE_PICK_REPORTING);
			OBJShape.setCapability(Shape3D.ENABLE_COLLISION_REPORTING);

			if (ActApp!=null) {
				Appearance FragmentApp= createAppearance(PolygonAttributes.CULL_BACK);
				FragmentApp.duplicateNodeComponent(ActApp, true);
				FragmentApp.setDuplicateOnCloneTree(true);

				if (TexActive==false) {
					FragmentApp.setTextureAttributes(null);
					FragmentApp.getMaterial().setCapability(Material.ALLOW_COMPONENT_WRITE);
				} else {
					setTexture(ActTextureFileName,FragmentApp,0);
					FragmentApp.getTextureAttributes().setCapability(TextureAttributes.ALLOW_MODE_WRITE);
				}

				OBJShape.setAppearance(FragmentApp);
			}

			ModelBranch.addChild(OBJShape);
		}

		// Counters restart so the next fragment writes from slot 0 in every index and color
		// buffer.
		QuadNum= 0;
		TriangleNum= 0;
		QuadTextNum= 0;
		TriangleTextNum= 0;
		QuadNormNum= 0;
		TriangleNormNum= 0;
	}




       // -----------------------------------
       //              utility
       // -----------------------------------



	/**
	 * Finds the first CR-Position after the current Position
	 *
	 * @param EndOfNumber The current parser position
	 */
	private int findCR(int EndOfNumber, StringBuffer Cont)
	{
		// For example, in "ab" followed by CR LF and "cd", starting at 0 the first loop stops at 2
		// and the second at 3, the LF. Callers add one to reach 'c'. At end of input the length is
		// returned.
		while ((EndOfNumber < Cont.length()) &&
		       (Cont.charAt(EndOfNumber) != '\n' && Cont.charAt(EndOfNumber) != '\r')) {
			EndOfNumber++;
		}

		while ((EndOfNumber < Cont.length()-1) &&
		       (Cont.charAt(EndOfNumber+1) == '\n' || Cont.charAt(EndOfNumber+1) == '\r')) {
			EndOfNumber++;
		}

		return EndOfNumber;
	}

	/**
	 * Skips Whitespace
	 *
	 * @param Pos The current position in the Cont
	 */
	private int skipSpace(int Pos, StringBuffer Cont)
	{             
		while ((Pos < Cont.length()) && ((Cont.charAt(Pos) == ' ') || (Cont.charAt(Pos) == '\t'))) {
			Pos++;
		}

		return Pos;
	}
	
	/**
	 * Finds the first space (' ' or '\t') after the current Position
	 *
	 * @param EndOfNumber The current parser position
	 */
	private int findSpace(int EndOfNumber)
	{
		while ((EndOfNumber < OBJCont.length()) &&
				(OBJCont.charAt(EndOfNumber) != ' ' && OBJCont.charAt(EndOfNumber) != '\t')) {
			EndOfNumber++;
		}
		
		return EndOfNumber;
	}

	/**
	 * Counts the spaces that follow a non-space character
	 * in the rest of the current line, starting at ParsePos.
	 */
	private int countSpaces() 
	{
		// Counts runs of spaces, not single spaces: "1  2 3" gives 2, and so does "1 2 3 ", as a
		// trailing run before the line end is not counted. Tabs are not counted. The
		// character before actPos is read, so ParsePos must already be past the "f".
		int cnt=0;
		int actPos= ParsePos;
		while ((actPos < OBJCont.length()) &&
				(OBJCont.charAt(actPos) != '\n' && OBJCont.charAt(actPos) != '\r')) {
			if ((OBJCont.charAt(actPos) == ' ')&&
				(OBJCont.charAt(actPos-1) != ' ')){
				cnt++;
			}
			actPos++;
		}
		if (OBJCont.charAt(actPos-1) == ' ') cnt--;
		return cnt;
	}

	
	/**
	 * Finds the first space (' ' or '\t') or CR-Position after the current Position
	 *
	 * @param EndOfNumber The current parser position
	 */
	private int findSpace_CR(int EndOfNumber)
	{
		while ((EndOfNumber < OBJCont.length()) &&
		       (OBJCont.charAt(EndOfNumber) != ' ' && OBJCont.charAt(EndOfNumber) != '\t' &&
		        OBJCont.charAt(EndOfNumber) != '\n' && OBJCont.charAt(EndOfNumber) != '\r')) {
			EndOfNumber++;
		}
		
		return EndOfNumber;
	}

	/**
	 * A very simple case insensitive startsWith method; advances the parser position on a match
	 *
	 * @param compstr The String that shall be looked for
	 */
	private boolean lnStartsWith(String compstr)
	{
		// With fewer than compstr.length() characters left, substring throws
		// StringIndexOutOfBoundsException, which the parse loop treats as end of input.
		if (OBJCont.substring(ParsePos,ParsePos+compstr.length()).equalsIgnoreCase(compstr)) {
			ParsePos+= compstr.length();
			return true;
		} else
			return false;
	}
	/**
	 * A very simple case insensitive startsWith method; advances the MTL parser position on a match
	 *
	 * @param compstr The String that shall be looked for
	 */
	private boolean lnStartsWith(StringBuffer Cont, String compstr)
	{
		// Same rule as above, applied to MtlParsePos and the MTL buffer.
		if (Cont.substring(MtlParsePos,MtlParsePos+compstr.length()).equalsIgnoreCase(compstr)) {
			MtlParsePos+= compstr.length();
			return true;
		} else
			return false;
	}

	/**
	 * finds the end of an integer number string (digits only) starting
	 * at Cont.charAt(pos)
	 * @param pos position in Cont where to start
	 * @return the position of the first non-digit character
	 */
	private int findEOIntNumericPart(int pos, StringBuffer Cont) 
	{
		// No sign is accepted. A number running to the end of the buffer makes charAt throw
		// StringIndexOutOfBoundsException instead of returning.
		for(int i = 0; i < Cont.length(); i++)
		{
			if(!Character.isDigit(Cont.charAt(pos+i)))
				return pos+i;
		}
		return Cont.length();
	}
	
	
	/**
	 * finds the end of a float based number string starting
	 * at Cont.charAt(Pos)
	 * example string: "-0.89999e-01"
	 * @param Pos position in Cont where to start
	 */
	private int findEOFPNumericPart(int Pos, StringBuffer Cont) 
	{
		// Only digits, '.', 'e' and '-' continue a number; '+' and 'E' end it. "-0.89999e-01 1"
		// read from 0 returns 12. Callers starting at ParsePos+1 always include the first
		// character, so a leading '+' still reaches the parse call. A number running to the end of
		// the buffer makes charAt throw StringIndexOutOfBoundsException.
		for(int i = 0; i < Cont.length(); i++)
		{
			if(	!Character.isDigit(Cont.charAt(Pos+i)) && 
					Cont.charAt(Pos+i) != '.' &&
					Cont.charAt(Pos+i) != 'e' &&
					Cont.charAt(Pos+i) != '-')
				return Pos+i;
		}
		// no end of the numeric part found
		return OBJCont.length();
	}
	
	/**
	 * Reads one point's indices from Cont stream and 
	 * stores it in the corresponding arrays (if applicable).
	 *
	 * Updates the global parser position index for further calls.
	 */
	private void parseQuadIndices() {

		// Accepts v, v/vt, v//vn and v/vt/vn. OBJ indices start at 1, so 1 is stored as 0. The
		// caller increments QuadNum, QuadTextNum and QuadNormNum together, so texture and normal
		// indices land in the same slot as their point.
		int EndOfNumber = findEOFPNumericPart( ParsePos+1, OBJCont );
		QuadIndices[QuadNum] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber)) - 1;
		ParsePos = EndOfNumber;

		if (OBJCont.charAt(ParsePos)=='/') {                    // Texture Vertex Normal [or 0]
			ParsePos++;
			if (OBJCont.charAt(ParsePos)!='/') {            // Texture Vertex
				EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );
				// Stored only once a vt line has allocated QuadTextIndices; otherwise the number
				// is parsed and dropped.
				if (QuadTextIndices!=null)
					QuadTextIndices[QuadTextNum] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber))-1;
				ParsePos= EndOfNumber;
			}
			if (OBJCont.charAt(ParsePos)=='/') {            // Normal
				ParsePos++;
				// A slash followed by a space, as in "1/2/ ", carries no normal.
				if (OBJCont.charAt(ParsePos)!=' ') {
					EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );
					if (QuadNormIndices!=null)
						QuadNormIndices[QuadNormNum] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber))-1;
					ParsePos= EndOfNumber;
				}
			}
		}
	}

	/**
	 * Reads one point's indices from Cont stream and 
	 * stores it in the corresponding arrays (if applicable).
	 *
	 * Updates the global parser position index for further calls.
	 */
	private void parseTriangleIndices() {
		int EndOfNumber = findEOFPNumericPart( ParsePos+1, OBJCont );
		TriangleIndices[TriangleNum] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber)) - 1;
		ParsePos = EndOfNumber;

		if(OBJCont.charAt(ParsePos) == '/') {                    // Texture Vertex Normal [or 0]
			ParsePos++;
			if(OBJCont.charAt(ParsePos) != '/') {            // Texture Vertex
				EndOfNumber = findEOFPNumericPart(ParsePos+1, OBJCont);
				if (TriangleTextIndices!=null)
					TriangleTextIndices[TriangleTextNum] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber))-1;
				ParsePos = EndOfNumber;
			}
			if(OBJCont.charAt(ParsePos) == '/') {            // Normal
				ParsePos++;
				if(OBJCont.charAt(ParsePos) != ' ') {
					EndOfNumber = findEOFPNumericPart(ParsePos+1, OBJCont);
					if (TriangleNormIndices!=null)
						TriangleNormIndices[TriangleNormNum] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber))-1;
					ParsePos = EndOfNumber;
				}
			}
		}
	}

	/**
	 * Reads one point's indices from Cont stream and 
	 * stores it in the polygon arrays at the given slot.
	 *
	 * Updates the global parser position index for further calls.
	 */
	private void parsePolyIndices(int number) {
		// Unlike the quad and triangle readers, this always writes polyText and polyNorm. A point
		// without them keeps the values of the previous point in that slot.
		int EndOfNumber = findEOFPNumericPart( ParsePos+1, OBJCont );
		poly[number] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber)) - 1;
		ParsePos = EndOfNumber;

		if(OBJCont.charAt(ParsePos) == '/') {                    // Texture Vertex Normal [or 0]
			ParsePos++;
			if(OBJCont.charAt(ParsePos) != '/') {            // Texture Vertex
				EndOfNumber = findEOFPNumericPart(ParsePos+1, OBJCont);
				polyText[number] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber))-1;
				ParsePos = EndOfNumber;
			}
			if(OBJCont.charAt(ParsePos) == '/') {            // Normal
				ParsePos++;
				if(OBJCont.charAt(ParsePos) != ' ') {
					EndOfNumber = findEOFPNumericPart(ParsePos+1, OBJCont);
					polyNorm[number] = Integer.parseInt(OBJCont.substring(ParsePos, EndOfNumber))-1;
					ParsePos = EndOfNumber;
				}
			}
		}
	}


	/**
	 * Replaces every backslash and the line breaks following it by a single space
	 */
	private void deEscapeOBJCont()
	{
		for (int i=0; i<OBJCont.length(); i++) {
			// For example "2 \" followed by CR LF and "3" becomes "2  3". A backslash followed by
			// anything other than a line break is still replaced by a space.
			if (OBJCont.charAt(i)=='\\') {
				int j= i+1;
				while ((OBJCont.charAt(j)=='\r')||
					   (OBJCont.charAt(j)=='\n'))
					j++;
				OBJCont.delete(i,j);
				OBJCont.insert(i,' ');
			}
		}
	}
	
	
	
	/**
	 * Strips CR or LF from the end of a String
	 *
	 * @param in The Input String
	 */
	private String stripCR(String in)
	{
		// Expects a non-empty string. One made only of line breaks shrinks to empty, and the next
		// charAt throws.
		while (in.charAt(in.length()-1)=='\r'||
			   in.charAt(in.length()-1)=='\n') {
			in= in.substring(0,in.length()-1);
		}
		return in;
	}
	
	
	
	/**
	 * Loads a MTL - File
	 *
	 * @param FName The filename of the MTL-File
	 */
	private void loadMtlLib( String FName )
	{	
		// ActObjMtl stays null until the first newmtl. A property line before it throws
		// NullPointerException, which is not caught here and reaches interpretLoadedFile.
		ObjMtl ActObjMtl= null;

		Color3f TmpColor=null;

		FName= stripCR(FName);
		byte[] b= loadDataFile(FName);
		if(b==null)
			return;
 		
		StringBuffer MtlCont = new StringBuffer(new String(b));
		// A last line without a line break is then read like any other.
		MtlCont.append('\n');
		MtlParsePos = 0;
                        
		try {
			while ((MtlParsePos < MtlCont.length())&&(!stopThread)) {
				MtlParsePos= skipSpace(MtlParsePos,MtlCont);
				int LineEnd= findCR(MtlParsePos,MtlCont);

				if (MtlCont.charAt(MtlParsePos)=='#') {
					MtlParsePos= findCR(MtlParsePos,MtlCont);

				} else if(lnStartsWith(MtlCont, "illum")) {
					MtlParsePos= skipSpace(MtlParsePos,MtlCont);
					int EndOfNumber= findEOIntNumericPart( MtlParsePos, MtlCont );
					ActObjMtl.IllumModel= Integer.parseInt(MtlCont.substring(MtlParsePos,EndOfNumber));
					MtlParsePos= EndOfNumber;

				} else if(lnStartsWith(MtlCont, "newmtl")) {
					MtlParsePos= skipSpace(MtlParsePos,MtlCont);
					LineEnd= findCR(MtlParsePos,MtlCont);
					// findCR stops on the last line-break character, so with CR LF line ends the
					// name arrives as "red" plus CR; stripCR removes the CR.
					ActObjMtl= new ObjMtl(MtlCont.substring(MtlParsePos,LineEnd));
					ActObjMtl.Name= stripCR(ActObjMtl.Name);
					Materials.add(ActObjMtl);
					MtlParsePos= LineEnd;

				} else if ((MtlCont.substring(MtlParsePos,MtlParsePos+2).equals("Kd"))||
						       (MtlCont.substring(MtlParsePos,MtlParsePos+2).equals("Ks"))||
								   (MtlCont.substring(MtlParsePos,MtlParsePos+2).equals("Ka"))) {
					// The two-letter test above is case-sensitive, while lnStartsWith here ignores
					// case.
					if(lnStartsWith(MtlCont, "Ks")) {
						TmpColor= ActObjMtl.Specular;
					} else if(lnStartsWith(MtlCont, "Ka")) {
						TmpColor= ActObjMtl.Ambient;
					} else if(lnStartsWith(MtlCont, "Kd")) {
						TmpColor= ActObjMtl.Diffuse;
					}
					MtlParsePos= skipSpace(MtlParsePos,MtlCont);
					int EndOfNumber= findEOFPNumericPart( MtlParsePos, MtlCont );
					TmpColor.x= Float.parseFloat(MtlCont.substring(MtlParsePos,EndOfNumber));
					MtlParsePos= EndOfNumber;
					MtlParsePos= skipSpace(MtlParsePos,MtlCont);
					EndOfNumber= findEOFPNumericPart( MtlParsePos, MtlCont );
					TmpColor.y= Float.parseFloat(MtlCont.substring(MtlParsePos,EndOfNumber));
					MtlParsePos= EndOfNumber;
					MtlParsePos= skipSpace(MtlParsePos,MtlCont);
					EndOfNumber= findEOFPNumericPart( MtlParsePos, MtlCont );
					TmpColor.z= Float.parseFloat(MtlCont.substring(MtlParsePos,EndOfNumber));
					MtlParsePos= EndOfNumber;
				} else if (lnStartsWith(MtlCont, "map_Kd")) {                 
					MtlParsePos= skipSpace(MtlParsePos,MtlCont);
					LineEnd= findCR(MtlParsePos,MtlCont);
					ActObjMtl.Texture= MtlCont.substring(MtlParsePos,LineEnd);
					ActObjMtl.Texture= stripCR(ActObjMtl.Texture);
					MtlParsePos= LineEnd;

				} else if (lnStartsWith(MtlCont, "Ns")) {
					MtlParsePos= skipSpace(MtlParsePos,MtlCont);
					int EndOfNumber= findEOFPNumericPart( MtlParsePos, MtlCont );
					ActObjMtl.Shininess= Float.parseFloat(MtlCont.substring(MtlParsePos,EndOfNumber));
					MtlParsePos= EndOfNumber;
				} else if (lnStartsWith(MtlCont, "d") ||
							lnStartsWith(MtlCont, "Tr")) {
					// d and Tr set the same field; interpretLoadedFile uses 1 minus this value as
					// transparency.
					MtlParsePos= skipSpace(MtlParsePos,MtlCont);
					int EndOfNumber= findEOFPNumericPart( MtlParsePos, MtlCont );
					ActObjMtl.Transparency= Float.parseFloat(MtlCont.substring(MtlParsePos,EndOfNumber));
					MtlParsePos= EndOfNumber;
				} else {
					int LineStart= MtlParsePos;
					MtlParsePos= findCR(MtlParsePos,MtlCont);
					String Cmd= new String(MtlCont.substring(LineStart,MtlParsePos));
					if (!Cmd.equals("\r")&&!Cmd.equals(" ")&&Cmd.length()>0)
						System.out.println("Unknown or unsupported material-command: \""+Cmd+"\" at \""+
										   new String(MtlCont.substring(LineStart,Math.min(MtlParsePos+20,MtlCont.length())))+"\"");
				}
				// Steps past the line break where the branch stopped.
				MtlParsePos++;
			}
		} catch(StringIndexOutOfBoundsException e) {
			// just ignore erroneous EOF
		}
	}
	


	/**
	 * Parses the loaded OBJ file and adds its geometry to the model branch
	 *
	 * @param ModelBranch the parent node under which the whole scene graph of an object will be placed
	 *
	 * @return true if the desired FileStructe could be loaded, if not, false is returned
	 */
	@Override
	boolean interpretLoadedFile(XBranchGroup ModelBranch, byte[] buffer, String Name)
	{
		Vector VertexCoords= new Vector(20,20); 
		Vector VertexNormCoords= new Vector(20,20); 
		Vector VertexTextCoords= new Vector(20,20); 

		Vector QuadColorVals= new Vector(20,20);
		Vector TriColorVals= new Vector(20,20);

		Appearance ActApp= null;

		boolean normalsFound= false;
		boolean textureCoordsFound= false;
		
		float r=1.0f,g=1.0f,b=1.0f;

		ObjMtl ActObjMtl= null;

		try {
			OBJCont= new StringBuffer(new String(buffer));
			
			// The length test comes first so the eight-character substring cannot run past the
			// end. Files starting with "Caligari" in any letter case are rejected.
			if (OBJCont.length()<8 || OBJCont.substring(0,"Caligari".length()).equalsIgnoreCase("Caligari")) {
				if (MyMsgPipe!=null)
					MyMsgPipe.pipeErrorMessage( getFileName()+": No or damaged OBJ file format!" );
				return false;
			}
			// A last line without a line break is then read like any other.
			OBJCont.append('\n');
			
			// Runs before parsing so a line continued with a backslash reads as a single line.
			deEscapeOBJCont();
			
			// setSize fills the vectors with nulls so get and set work by index up to
			// MAX_VERTEX_NUM and MAX_COLOR_NUM. One more element makes get throw
			// ArrayIndexOutOfBoundsException, reported as a damaged file. Vertex limits apply per
			// file; color and face-point limits apply per fragment, since those counters restart
			// at every flush.
			VertexCoords.setSize(MAX_VERTEX_NUM);
			VertexTextCoords.setSize(MAX_VERTEX_NUM);
			VertexNormCoords.setSize(MAX_VERTEX_NUM);
			TriColorVals.setSize(MAX_COLOR_NUM);
			QuadColorVals.setSize(MAX_COLOR_NUM);
			
			reInitParser();
			
			try {
			while ((ParsePos < OBJCont.length())&&(!stopThread)) {

				ParsePos= skipSpace(ParsePos,OBJCont);

				if (OBJCont.charAt(ParsePos)=='#') {
					ParsePos= findCR(ParsePos,OBJCont);

				} else if(lnStartsWith ("vn")) {
					// At Quality 0 normal lines are skipped entirely, so the normal index arrays
					// stay null and no normals reach the geometry.
					if (Quality>0) {
						// Allocated on the first vn. A null array means no normals were seen,
						// which the index readers and addObjectFragment test for.
						if (normalsFound==false) {
							QuadNormIndices=new int[MAX_POLYGON_POINTS];
							TriangleNormIndices=new int[MAX_POLYGON_POINTS];
							normalsFound=true;
						}
						if (VertexNormCoords.get(VertexNormNum)==null)
							VertexNormCoords.set(VertexNormNum,new Vector3f());
						ParsePos= skipSpace(ParsePos,OBJCont);
						int EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );
						((Vector3f)VertexNormCoords.get(VertexNormNum)).x= Float.parseFloat(OBJCont.substring(ParsePos,EndOfNumber));
						ParsePos= EndOfNumber;
						ParsePos= skipSpace(ParsePos,OBJCont);                                              
						EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );                                    
						((Vector3f)VertexNormCoords.get(VertexNormNum)).y= Float.parseFloat(OBJCont.substring(ParsePos,EndOfNumber));
						ParsePos= EndOfNumber;
						ParsePos= skipSpace(ParsePos,OBJCont);                                                              
						EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );                                    
						((Vector3f)VertexNormCoords.get(VertexNormNum)).z= Float.parseFloat(OBJCont.substring(ParsePos,EndOfNumber));
						ParsePos= EndOfNumber;

						VertexNormNum++;
					} else {
						ParsePos= findCR(ParsePos,OBJCont);
					}

				} else if (lnStartsWith ("vt")) {
					// Allocated on the first vt. A null array means the file gave no texture
					// coordinates.
					if (textureCoordsFound==false) {
						QuadTextIndices=new int[MAX_POLYGON_POINTS];
						TriangleTextIndices = new int[MAX_POLYGON_POINTS];
						textureCoordsFound= true;
					}
					if (VertexTextCoords.get(VertexTextNum)==null)
						VertexTextCoords.set(VertexTextNum,new TexCoord2f());
					ParsePos= skipSpace(ParsePos,OBJCont);
					int EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );                                                        
					((TexCoord2f)VertexTextCoords.get(VertexTextNum)).x= Float.parseFloat(OBJCont.substring(ParsePos,EndOfNumber));
					ParsePos= EndOfNumber;
					// The second and third values are read only when a space directly follows the
					// previous value. A tab ends the coordinates of the line.
					if (OBJCont.charAt(ParsePos)==' ') {
						ParsePos= skipSpace(ParsePos,OBJCont);
						EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );                                    
						((TexCoord2f)VertexTextCoords.get(VertexTextNum)).y= Float.parseFloat(OBJCont.substring(ParsePos,EndOfNumber));
						ParsePos= EndOfNumber;
						if (OBJCont.charAt(ParsePos)==' ') {
							// the third texture coordinate is only validated, not stored
							ParsePos= skipSpace(ParsePos,OBJCont);
							EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );                                                                            
							Float.parseFloat( OBJCont.substring(ParsePos,EndOfNumber) );
							ParsePos= findCR( EndOfNumber, OBJCont );
						}
					}
					VertexTextNum++;

				} else if (lnStartsWith ("v")) {
					if (VertexCoords.get(VertexNum)==null)
						VertexCoords.set(VertexNum,new Point3f());
					ParsePos= skipSpace(ParsePos,OBJCont);
					int EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );                                                                    
					((Point3f)VertexCoords.get(VertexNum)).x= Float.parseFloat(OBJCont.substring(ParsePos,EndOfNumber));
					ParsePos= EndOfNumber;
					ParsePos= skipSpace(ParsePos,OBJCont);                                              
					EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );
					((Point3f)VertexCoords.get(VertexNum)).y= Float.parseFloat(OBJCont.substring(ParsePos,EndOfNumber));
					ParsePos= EndOfNumber;
					ParsePos= skipSpace(ParsePos,OBJCont);                                              
					EndOfNumber= findEOFPNumericPart( ParsePos+1, OBJCont );
					((Point3f)VertexCoords.get(VertexNum)).z= Float.parseFloat(OBJCont.substring(ParsePos,EndOfNumber));
					ParsePos= EndOfNumber;
					VertexNum++;

				} else if (lnStartsWith("f")) {
					ParsePos= skipSpace(ParsePos,OBJCont);
					// The point count is derived from the spaces in the line:
					// 4 points are stored as a quad, 3 points as a triangle,
					// any other count is split into a fan of triangles.
					int Points = countSpaces() + 1;
					if(Points == 4)
					{
						for(int cnt = 0; cnt < 4; cnt++)
						{
							while((ParsePos < OBJCont.length()) && OBJCont.charAt(ParsePos) == ' ') ParsePos++;
							parseQuadIndices();
							
							// Color slots are reused after a flush resets QuadNum, so an existing
							// Color3f is overwritten in place.
							if (QuadColorVals.get(QuadNum)==null)
								QuadColorVals.set(QuadNum,new Color3f(r,g,b));
							else
								((Color3f)QuadColorVals.get(QuadNum)).set(r,g,b);
							QuadNum++;
							if (QuadTextIndices!=null) QuadTextNum++;
							if (QuadNormIndices!=null) QuadNormNum++;
						}
					}
					else if(Points == 3)
					{
						for(int cnt = 0; cnt < 3; cnt++)
						{
							while((ParsePos < OBJCont.length()) && OBJCont.charAt(ParsePos) == ' ') ParsePos++;
							parseTriangleIndices();
							// Same slot reuse as for quads, keyed by TriangleNum.
							if (TriColorVals.get(TriangleNum)==null)
								TriColorVals.set(TriangleNum,new Color3f(r,g,b));
							else
								((Color3f)TriColorVals.get(TriangleNum)).set(r,g,b);
							TriangleNum++;
							if (TriangleTextIndices!=null) TriangleTextNum++;
							if (TriangleNormIndices!=null) TriangleNormNum++;
						}
					} else {
						int EndOfNumber = ParsePos + 1;
						
						ParsePos = skipSpace(ParsePos, OBJCont);
						
						EndOfNumber = ParsePos + 1;
						EndOfNumber = findSpace(ParsePos + 1);
						
						parsePolyIndices(0);
						
						ParsePos = skipSpace(ParsePos, OBJCont);
						
						EndOfNumber = ParsePos + 1;
						EndOfNumber = findSpace(ParsePos + 1);
						parsePolyIndices(2);
						
						
						
						// triangle loop ------------------------
						
						for(int cnt = 1; cnt < Points - 1; cnt++)
						{ 
							// The previous last point becomes the middle one, so every triangle
							// shares poly[0] and the edge to the point read before.
							poly[1] = poly[2];
							polyText[1] = polyText[2];
							polyNorm[1] = polyNorm[2];
							
							ParsePos = skipSpace(ParsePos, OBJCont);
							
							EndOfNumber = ParsePos + 1;
							EndOfNumber = findSpace_CR(ParsePos + 1);
							
							parsePolyIndices(2);
							
							for(int cnt2 = 0; cnt2 < 3; cnt2++)
							{
								TriangleIndices[TriangleNum] = poly[cnt2];
								if (TriColorVals.get(TriangleNum)==null)
									TriColorVals.set(TriangleNum,new Color3f(r,g,b));
								else
									((Color3f)TriColorVals.get(TriangleNum)).set(r,g,b);
								TriangleNum++;
								if(TriangleTextIndices != null){
									TriangleTextIndices[TriangleTextNum] = polyText[cnt2];
									TriangleTextNum++;
								}
								if(TriangleNormIndices != null){
									TriangleNormIndices[TriangleNormNum] = polyNorm[cnt2];
									TriangleNormNum++;
								}
							}
						}
						
					}
					
				// Skips whatever remains of the face line. findCR leaves ParsePos on the last line
				// break, and the increment at the loop end steps past it.
				ParsePos= findCR(ParsePos,OBJCont);

				} else if(lnStartsWith ("p")) {
					ParsePos= findCR(ParsePos,OBJCont);

				} else if (lnStartsWith("g")) {
					ParsePos= findCR(ParsePos,OBJCont);
					
				} else if (lnStartsWith("mtllib")) {
					ParsePos= skipSpace(ParsePos,OBJCont);                       
					int LineEnd= findCR(ParsePos,OBJCont);
					loadMtlLib(OBJCont.substring(ParsePos,LineEnd));
					ParsePos= LineEnd;

				} else if(lnStartsWith("usemtl")) {
					ParsePos= skipSpace(ParsePos,OBJCont);                       
					int LineEnd= findCR(ParsePos,OBJCont);
					
					String MaterialName= OBJCont.substring(ParsePos,LineEnd);
					MaterialName= stripCR(MaterialName);
					// If no material has this name, the loop ends without a match and the current
					// material and colors stay in effect.
					for(int i = 0; i < Materials.size(); i++) {
						ObjMtl NewObjMtl= (ObjMtl) Materials.get(i);
						
						if (NewObjMtl.Name.equals(MaterialName)==false) continue;
						// A repeated usemtl for the current material neither flushes nor rebuilds
						// anything, so its faces keep accumulating into the same fragment.
						if (NewObjMtl==ActObjMtl) break; 

						ActObjMtl= NewObjMtl;

						// The geometry collected so far is flushed with the old ActApp and
						// ActTextureFileName before either is replaced, so it keeps the material
						// it was read under. Moving this call below the assignments would give
						// that geometry the new material.
						addObjectFragment(ModelBranch,QuadIndices,QuadNormIndices,QuadTextIndices,
	                                      TriangleIndices,TriangleNormIndices,TriangleTextIndices,
										  VertexCoords,VertexNormCoords,VertexTextCoords,
	                                      QuadColorVals,TriColorVals,
				   			              ActApp);
	
						ActApp= createAppearance(PolygonAttributes.CULL_BACK);
						ActApp.getMaterial().setDiffuseColor(ActObjMtl.Diffuse);
						if (ActObjMtl.IllumModel>=1)  // Ambient Color
							ActApp.getMaterial().setAmbientColor(ActObjMtl.Ambient);
						if (ActObjMtl.IllumModel>=2) {
							ActApp.getMaterial().setSpecularColor(ActObjMtl.Specular);
							ActApp.getMaterial().setShininess(ActObjMtl.Shininess);
						}
						
						if (ActObjMtl.Texture!=null)
							ActTextureFileName=ActObjMtl.Texture;
						else
							ActTextureFileName= null;
					
						// Per-point color used when a fragment has no texture: the mean of
						// diffuse, specular and ambient, for example 0.9, 0.3 and 0.0 give 0.4.
						// Faces read before the first matching usemtl get white.
						r=(ActObjMtl.Diffuse.x+ActObjMtl.Specular.x+ActObjMtl.Ambient.x)/3.0f;
						g=(ActObjMtl.Diffuse.y+ActObjMtl.Specular.y+ActObjMtl.Ambient.y)/3.0f;
						b=(ActObjMtl.Diffuse.z+ActObjMtl.Specular.z+ActObjMtl.Ambient.z)/3.0f;

						// A d or Tr value of 1.0 adds no transparency attributes. Below that the
						// transparency is 1 minus the value, so d 0.25 gives 0.75. Mode 0 is used
						// for Quality up to 1, mode 1 above.
						if (ActObjMtl.Transparency<1.0f) {
							if (Quality<=1)
								ActApp.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST,
												    								        1.0f-ActObjMtl.Transparency));
							else
								ActApp.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST,
												    								        1.0f-ActObjMtl.Transparency));
						}
						break;
					}
					
					ParsePos= LineEnd;

				} else if(lnStartsWith ("s")) {
					ParsePos= skipSpace(ParsePos,OBJCont);

					// Flushed before createSmootingNormals changes, because addObjectFragment
					// reads the flag when it generates normals for the pending points.
					addObjectFragment(ModelBranch,QuadIndices,QuadNormIndices,QuadTextIndices,
										 TriangleIndices,TriangleNormIndices,TriangleTextIndices,
										 VertexCoords,VertexNormCoords,VertexTextCoords,
	                                     QuadColorVals,TriColorVals,
				   						 ActApp);
					
					// Created here so the shade model below has an appearance to change, and so
					// later fragments get an appearance too.
					if (ActApp==null) {
						ActApp= createAppearance(PolygonAttributes.CULL_BACK);
					}

					// Any other argument flushes but leaves the shade model and the flag
					// unchanged. At Quality 0, "on" sets the flag but keeps the shade model.
					if (lnStartsWith("on")) {
						if (Quality!=0)
							ActApp.getColoringAttributes().setShadeModel(ColoringAttributes.NICEST);
						createSmootingNormals= true;

					} else if (lnStartsWith("off")) {
						ActApp.getColoringAttributes().setShadeModel(ColoringAttributes.FASTEST);
						createSmootingNormals= false;

					}

					ParsePos= findCR(ParsePos,OBJCont);

				} else {
					int LineStart= ParsePos;
					ParsePos= findCR(ParsePos,OBJCont);
					String Cmd= new String(OBJCont.substring(LineStart,ParsePos));
					if (!Cmd.equals("\r")&&!Cmd.equals(" ")&&Cmd.length()>0)
						System.out.println("Unknown or unsupported command: \""+Cmd+"\" at \""+
										   new String(OBJCont.substring(LineStart,Math.min(ParsePos+20,OBJCont.length())))+"\"");
				}
				// Every branch leaves ParsePos on the last character it consumed, usually the
				// final line break, and this step moves to the next line.
				ParsePos++;
			}

			} catch(StringIndexOutOfBoundsException sioobe) {
				// An index error ends the parse but keeps everything read so far: the flush below
				// still runs and the method returns true. The nested try covers a position fewer
				// than 100 characters from the end.
				try {
					System.err.println("InterpretFile(): "+sioobe.getLocalizedMessage() + "  " +ParsePos+"\r\n\r\n"+OBJCont.substring(ParsePos,ParsePos+100));
				} catch(StringIndexOutOfBoundsException e) {
					// just ignore it
				}
			}
			
			// Flushes the faces collected since the last usemtl or s line.
			addObjectFragment(ModelBranch,QuadIndices,QuadNormIndices,QuadTextIndices,
							  TriangleIndices,TriangleNormIndices,TriangleTextIndices,
						  	  VertexCoords,VertexNormCoords,VertexTextCoords,
							  QuadColorVals,TriColorVals,
							  ActApp);

			VertexCoords.removeAllElements();
			VertexTextCoords.removeAllElements();
			VertexNormCoords.removeAllElements();

			QuadColorVals.removeAllElements();
			TriColorVals.removeAllElements();
			
			// Materials is a field and would otherwise carry over into the next file loaded.
			Materials.removeAllElements();
			
			return true;
			
		} catch(NullPointerException npe) {
			// This also covers property lines in the MTL file that come before any newmtl.
			npe.printStackTrace();
			if (MyMsgPipe!=null)
				MyMsgPipe.pipeErrorMessage( getFileName()+": Damaged OBJ file format!" );
			return false;
		} catch(ArrayIndexOutOfBoundsException aioobe) {
			// counts or indices in the file exceed the parser buffers
			if (MyMsgPipe!=null)
				MyMsgPipe.pipeErrorMessage( getFileName()+": Damaged OBJ file format!" );
			return false;
		}
	}
}
