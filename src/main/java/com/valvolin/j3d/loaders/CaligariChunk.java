/*
 * Parses one chunk of a little-endian binary model stream held in a byte buffer. Each chunk has a
 * 20-byte header (a 4-character type, minor and major version shorts, chunk ID, parent ID and body
 * size) followed by a body whose layout depends on the type. readChunk reads the header, then
 * chooses a branch by type. It either fills this object's fields (name, axis, transform, material
 * values) or, for polygon chunks, appends ShapeFragmentContainer objects to the caller's list, one
 * for each run of faces that share a material. The private readers share the field offset as a
 * cursor and subtract what they consume from Size, so they must be called in the order the data is
 * laid out. getActOffset then tells the caller where the next chunk begins.
 */
package com.valvolin.j3d.loaders;

import java.util.LinkedList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

class CaligariChunk {
	/**
	 * Face flag bits tested on each polygon's flag byte. The SHADE_ and FACET_ bits are instead
	 * ORed into Flags by material chunks from single character codes.
	 */
	final static int F_HOLE = 0x0008;
	final static int F_BACKCULL = 0x0010;
	final static int SHADE_FLAT = 0x0100;
	final static int SHADE_PHONG = 0x0200;
	final static int SHADE_METAL = 0x0400;
	final static int FACET_FACETED = 0x1000;
	final static int FACET_AUTOFACETED = 0x2000;
	final static int FACET_SMOOTH = 0x4000;
		
	/**
	 * Four-character tags compared with the first four header bytes to choose how the body is
	 * read.
	 */
	final static String ID_GROUP = "Grou";
	final static String ID_POLYGONS = "PolH";
	final static String ID_MATERIAL = "Mat1";
	final static String ID_AXES = "Axes";
	final static String ID_CHANNEL = "Chan";
	final static String ID_DDIVISION = "DDiv";
	final static String ID_DEFORMATION = "DefP";
	final static String ID_SCENE = "Scen";
	final static String ID_LIGHT = "Lght";
	final static String ID_PHYSICS = "PhAS";
	
	String type;
	short MajorVersion, MinorVersion;
	/**
	 * Size starts as the body length from the header and is decremented by every read, so what
	 * remains drives the skips and the material map loop.
	 */
	int ChunkID, ParentID, Size;
	/**
	 * readChunk only ORs bits into this, so an instance reused for several chunks keeps bits from
	 * earlier ones.
	 */
	int Flags = 0;
	
	String Name;
    Point3f LocalAxis;
    Transform3D CurrentPosition;
    
    private Point3f[] Vertices;
    private TexCoord2f[] UVCoords;
    
    /**
     * Working arrays for the current polygon chunk. TriNum, QuadNum and the UV counters count
     * index slots used (three per triangle, four per quad), not faces.
     */
    private int[] TriUVIndices, QuadUVIndices;
    private int[] QuadIndices, TriIndices;
    int QuadNum = 0, TriNum = 0, TriUVNum, QuadUVNum;
    
    short MaterialIndex;
    float r, g, b, opacity, ambient, specular, hilight, refraction;
    String Texture;
    float URepeats, VRepeats;
    
    /**
     * Set false by readChunk when the type tag matches none of the branches.
     */
    boolean handledType = false;
    boolean wasProcessed = false;
    
    /**
     * Read cursor shared by every reader below, advanced past each value it consumes.
     */
    private int offset;
    
    /**
     * Converts a signed byte to 0..255, e.g. -1 becomes 255.
     */
    private int getB(byte b) {
    	if (b < 0) return 256+b;
    	return b;	
    }
    
    /**
     * Low byte first: bytes 0x34, 0x12 give 0x1234. The cast makes values from 0x8000 upward
     * negative.
     */
    private short getShort(byte[] buffer, int offset) {
    	return (short)(getB(buffer[offset])+(getB(buffer[offset+1])<<8));
    }

    /**
     * Low byte first over four bytes. The top byte shifted by 24 lands in the sign bit, so the sum
     * is the same two's complement value.
     */
    private int getInt(byte[] buffer, int offset) {
        return getB(buffer[offset])+(getB(buffer[offset+1])<<8)+(getB(buffer[offset+2])<<16)+(getB(buffer[offset+3])<<24);
    }
    
    private float getFloat(byte[] buffer, int offset) {
    	return Float.intBitsToFloat(getInt(buffer,offset));    	
	}

    /**
     * Ensures count items of at least bytesPerItem bytes fit between offset and the buffer end,
     * e.g. 100 bytes left at 12 bytes per vertex allows at most 8. The exception is caught in
     * readChunk, which then returns false.
     */
    private int checkCount(byte[] buffer, int count, int bytesPerItem) {
        if (count < 0 || count > (buffer.length - offset) / bytesPerItem)
            throw new IndexOutOfBoundsException("Invalid element count " + count + " at offset " + offset);
        return count;
    }
    
    /**
     * Layout is a duplicate counter short, a length short, then that many name bytes decoded with
     * the platform default charset. Name "Cube" with counter 2 is stored as "Cube,2".
     */
    private void readName(byte[] buffer) {
    	short dupecnt = getShort(buffer,offset); 
    	offset += 2; Size -= 2;
		short length = getShort(buffer,offset); 
		offset += 2; Size -= 2;
		Name = new String(buffer,offset,length)+","+dupecnt;
		offset += length;
		Size -= length;
	}
    
    /**
     * Consumes 48 bytes: four 3-float vectors, of which only the first is kept.
     */
    private void readLocalAxes(byte[] buffer) {
    	float x = getFloat(buffer,offset); offset += 4; Size -= 4;
		float y = getFloat(buffer,offset); offset += 4; Size -= 4;
		float z = getFloat(buffer,offset); offset += 4; Size -= 4;
		LocalAxis = new Point3f(x,y,z);
		
		// Ignore the rest (three further 3-float vectors)
		offset += 12; Size -= 12;
		offset += 12; Size -= 12;
		offset += 12; Size -= 12;		    	
	}
	
    /**
     * The 12 floats are the top three rows of a 4x4 matrix in row-major order, as
     * Transform3D(float[]) expects. The fixed bottom row 0 0 0 1 completes it as an affine
     * transform.
     */
    private void readCurrentPosition(byte[] buffer) {
    	float[] f = new float[16];
    	for (int i = 0; i < 12; i++) {
			f[i] = Float.intBitsToFloat(getInt(buffer,offset));
    		offset += 4;
		}
		Size -= 48;
		f[12] = 0; f[13] = 0; f[14] = 0; f[15] = 1;
		CurrentPosition = new Transform3D(f);
	}
	
    /**
     * Emits the faces gathered so far as one fragment for matIndex, doing nothing while no
     * material has been seen (-1). Empty index arrays are passed as null. With size > 0, new
     * arrays sized for size faces are allocated and the counters zeroed, so the next run writes
     * from index 0 into arrays other than those just passed on. UV index arrays are recreated only
     * when the chunk has UV coordinates.
     */
    private void addShapeFragment(Point3f[] Vertices, TexCoord2f[] UVCoords, int matIndex,
                                  LinkedList SFList, int size) {
            if (matIndex ==  -1) return;
            if (TriNum == 0) TriIndices = null;
            if (QuadNum == 0) QuadIndices = null;            
            SFList.add(new ShapeFragmentContainer(ChunkID,matIndex,TriNum,QuadNum,TriUVNum,QuadUVNum,
                                                  Vertices,UVCoords,TriIndices,QuadIndices,TriUVIndices,QuadUVIndices));
            if (size > 0) {
                TriIndices = new int[size*3];
                QuadIndices = new int[size*4];
                if (this.UVCoords != null) {
                    TriUVIndices = new int[size*3];
                    QuadUVIndices = new int[size*4]; 
                }
                TriNum = 0;
                QuadNum = 0;
                TriUVNum = 0;
                QuadUVNum = 0;                
            }
        }
	
    /**
     * Returns true when the chunk was read, including unrecognised types (then handledType is
     * false), and false when any read runs past the buffer. For an unrecognised type the cursor
     * stays just after the 20-byte header.
     */
    boolean readChunk(byte[] buffer, int inoffset, LinkedList SFList) {
    	offset = inoffset;
        try {
            // Minor version precedes major version in the header.
            type = new String(buffer, offset, 4); offset += 4;
            MinorVersion = getShort(buffer, offset); offset += 2;
            MajorVersion = getShort(buffer, offset); offset += 2;
            ChunkID = getInt(buffer, offset); offset += 4;
            ParentID = getInt(buffer, offset); offset += 4;
            Size = getInt(buffer, offset); offset += 4;
            
            handledType = true;

            // Only the name is kept; the rest of the body is skipped using the remaining Size.
            if (type.equals(CaligariChunk.ID_SCENE)) {
                readName(buffer);
                offset += Size; Size = 0;
                return true;  
            }

            if (type.equals(CaligariChunk.ID_GROUP)) {
                readName(buffer);
                readLocalAxes(buffer);
                readCurrentPosition(buffer);
                return true;
            }
        
            if (type.equals(CaligariChunk.ID_AXES)) {
                readCurrentPosition(buffer);
                return true;
            }    
        
            // These types are skipped whole by their body size.
            if (type.equals(CaligariChunk.ID_CHANNEL) ||
                type.equals(CaligariChunk.ID_LIGHT) ||
                type.equals(CaligariChunk.ID_PHYSICS)                ) {
                offset += Size; Size = 0;
                return true;
            }
        
            if (type.equals(CaligariChunk.ID_DDIVISION)) {
                offset += Size; Size = 0;
                return true;
            }

            // Same leading layout as a group; anything after the transform is skipped.
            if (type.equals(CaligariChunk.ID_DEFORMATION)) {
                readName(buffer);
                readLocalAxes(buffer);
                readCurrentPosition(buffer);
                offset += Size; Size = 0;
                return true;
            }

            if (type.equals(CaligariChunk.ID_POLYGONS)) {
            	int ctr;
            	float f[] = new float[3];
            	
                readName(buffer);
			    readLocalAxes(buffer);
			    readCurrentPosition(buffer);

			    // Vertex count, each vertex three floats (12 bytes).
			    ctr = getInt(buffer,offset); offset += 4; 
                Size -= 4;
                checkCount(buffer, ctr, 12);
    		    Vertices = new Point3f[ctr];
    		    for (int i = 0; i < ctr; i++) {
                    f[0] = getFloat(buffer,offset); offset += 4; Size -= 4;
                    f[1] = getFloat(buffer,offset); offset += 4; Size -= 4;
                    f[2] = getFloat(buffer,offset); offset += 4; Size -= 4;
                    Vertices[i] = new Point3f(f);
                }
    	    							                    
 			    // UV count, each two floats (8 bytes). Zero leaves UVCoords null, which turns off
 			    // all UV index storage below.
 			    ctr = getInt(buffer,offset); offset += 4; Size -= 4; 
    		    if (ctr > 0) {
    			    checkCount(buffer, ctr, 8);
    			    UVCoords = new TexCoord2f[ctr];
    			    for (int i = 0; i < ctr; i++) {
            		    f[0] = getFloat(buffer,offset); offset += 4; Size -= 4;
            		    f[1] = getFloat(buffer,offset); offset += 4; Size -= 4;
    				    UVCoords[i] = new TexCoord2f(f[0],f[1]);
                    }
                } else UVCoords = null;
    		
    		    // Face count. Arrays of ctr*3 and ctr*4 slots hold the worst cases of all
    		    // triangles or all quads. Each face record takes at least 3 bytes (flag byte plus
    		    // vertex count short).
    		    ctr = getInt(buffer,offset); offset += 4; Size -= 4; 
    		    if (ctr > 0) {
        		    checkCount(buffer, ctr, 3);
        		    // -1 means no material seen yet, so the first face never triggers a fragment.
        		    short matIndex = -1, prevMatIndex = -1;
                    TriIndices = new int[ctr*3]; 
                    TriNum = 0; TriUVNum = 0;
                    QuadIndices = new int[ctr*4]; 
                    QuadNum = 0; QuadUVNum = 0;
                    
                    if (UVCoords != null) {        		                
                        TriUVIndices = new int[ctr*3];
                        QuadUVIndices = new int[ctr*4]; 
                    }
				
			        int flags; short VertNum;
			        for (int i = 0; i < ctr; i++) {
			            // Each face record is a flag byte, a vertex count short, then for non-hole
			            // faces a material short and one (vertex index, UV index) int pair per
			            // corner.
			            flags = getB(buffer[offset]);  offset += 1; Size -= 1;
			            // One back-culled face marks the whole chunk.
			            if ((flags & CaligariChunk.F_BACKCULL) == CaligariChunk.F_BACKCULL) Flags |= CaligariChunk.F_BACKCULL;
				        VertNum = getShort(buffer,offset);  offset += 2; Size -= 2;

				        if ((flags & CaligariChunk.F_HOLE) != CaligariChunk.F_HOLE) {
					        matIndex = getShort(buffer,offset); offset += 2; Size -= 2;
                            // A change of material flushes the faces gathered so far under the
                            // previous material. For materials 0, 0, 1 the third face emits a
                            // fragment holding the first two.
                            if (matIndex != prevMatIndex && prevMatIndex != -1)
                                addShapeFragment(Vertices,UVCoords,prevMatIndex,SFList,ctr);   

	                        prevMatIndex = matIndex;
                            if (VertNum == 3) {
				                for (int j = 0; j < 3; j++) {
					                // Corners are stored in reverse, flipping the winding: corners
					                // a, b, c land as c, b, a.
					                TriIndices[TriNum+2-j] = getInt(buffer,offset);
							        offset += 4; Size -= 4;
					                // The UV int is skipped even without UV coordinates, so the
					                // cursor stays aligned with the 8-byte corner pairs.
					                if (UVCoords != null)
                                        TriUVIndices[TriUVNum+2-j] = getInt(buffer,offset);
    						        offset += 4; Size -= 4;
    			                } 
                                TriNum += 3;
                                // Advanced even without UVs; the value is then unused because the
                                // UV arrays stay null.
                                TriUVNum += 3;
                            } else if (VertNum == 4) {
				                for (int j = 0; j < 4; j++) {
					                QuadIndices[QuadNum+3-j] = getInt(buffer,offset);
							        offset += 4; Size -= 4;
					                if (UVCoords != null)
                                        QuadUVIndices[QuadUVNum+3-j] = getInt(buffer,offset);
    						        offset += 4; Size -= 4;
    			                } 
                                QuadNum += 4;
                                QuadUVNum += 4;
                            } else { 
                                // Other polygons are split into a triangle fan
                                if (VertNum < 2) throw new IndexOutOfBoundsException("Invalid vertex count " + VertNum + " at offset " + offset);
                                // Each corner needs 8 bytes, which bounds VertNum against the
                                // remaining buffer.
                                checkCount(buffer, VertNum, 8);
                                // Grows the triangle array by (VertNum-2)*3 slots, copying only
                                // the TriNum slots in use.
                                int[] NewTriIndices = new int[TriIndices.length + (VertNum-2)*3];
                                System.arraycopy(TriIndices,0,NewTriIndices,0,TriNum);
                                TriIndices = NewTriIndices;
                                
                                if (UVCoords != null) {
                                    int[] NewTriUVIndices = new int[TriUVIndices.length + (VertNum-2)*3];
                                    System.arraycopy(TriUVIndices,0,NewTriUVIndices,0,TriUVNum);
                                    TriUVIndices = NewTriUVIndices;                                    
                                }
            					// The first two corners seed the fan. Each further corner adds the
            					// triangle (previous corner, first corner, new corner), so a
            					// pentagon 0..4 yields (1,0,2), (2,0,3), (3,0,4). These are
            					// rotations of the reversed corner order used for plain triangles.
            					int startTriIndex1 = getInt(buffer,offset);
	        					offset += 4; Size -= 4;
            					int startUVIndex1 = getInt(buffer,offset);
           						offset += 4; Size -= 4;
	        					int startTriIndex2 = getInt(buffer,offset);
           						offset += 4; Size -= 4;
            					int startUVIndex2 = getInt(buffer,offset);
           						offset += 4; Size -= 4;         						         						  						  								                                                                
                                for (int j=0; j < VertNum-2; j++) {
                                    TriIndices[TriNum] = startTriIndex2;
                                    TriNum += 1;
                					if (UVCoords != null) {
                                        TriUVIndices[TriUVNum] = startUVIndex2;
                                        TriUVNum += 1;
                					}
                                    
                                    TriIndices[TriNum] = startTriIndex1;
                                    TriNum += 1;
                					if (UVCoords != null) {
                                        TriUVIndices[TriUVNum] = startUVIndex1;
                                        TriUVNum += 1;
                					}
                                    
            					    TriIndices[TriNum] = getInt(buffer,offset);
    	        					offset += 4; Size -= 4;
	        						startTriIndex2 = TriIndices[TriNum];
            						TriNum += 1;
                					if (UVCoords != null) {
            							// The new corner's UV index becomes the previous corner
            							// for the next fan triangle.
            							TriUVIndices[TriUVNum] = getInt(buffer,offset);
	           							startUVIndex2 = TriUVIndices[TriUVNum];            					
            							TriUVNum += 1;
            						}
      								offset += 4; Size -= 4;                                            						  						  		
                                }                                
                            }
                        } else {
                        	// Hole faces carry no material short; their 8-byte corner pairs are
                        	// skipped.
                        	offset += 8*VertNum;
                        	Size -= 8*VertNum;
                        }

			        }
                    // The last run is emitted with size 0, so no new arrays are allocated. The
                    // working references are then cleared so nothing carries into the next chunk.
                    if (TriNum == 0) TriIndices = null;
                    if (QuadNum == 0) QuadIndices = null;
                    addShapeFragment(Vertices,UVCoords,matIndex,SFList,0);
           		    Vertices = null;
	    		    UVCoords = null;	    		        
            		QuadUVIndices = null; 
                    TriUVIndices = null;
                    QuadIndices = null; 
                    TriIndices = null;
                    return true;
		        } else return true;
	        }
    
    	    // Layout is a material index short, a shading code byte, a facet code byte, one more
    	    // byte, eight floats, then map records until Size is used up.
    	    if (type.equals(CaligariChunk.ID_MATERIAL)) {
    		    MaterialIndex = getShort(buffer,offset); offset += 2; Size -= 2;
		        // Codes other than 'f', 'p' or 'm' leave all shading bits unset.
		        if (buffer[offset] == 'f') Flags |= CaligariChunk.SHADE_FLAT;
                else if (buffer[offset] == 'p') Flags |= CaligariChunk.SHADE_PHONG;
                else if (buffer[offset] == 'm') Flags |= CaligariChunk.SHADE_METAL;
		        offset += 1; Size -= 1;
		        
		        if (buffer[offset] == 'f') Flags |= CaligariChunk.FACET_FACETED;
                else if (buffer[offset] == 'a') Flags |= CaligariChunk.FACET_AUTOFACETED;
                else if (buffer[offset] == 's') Flags |= CaligariChunk.FACET_SMOOTH;
		        offset += 1; Size -= 1;

                offset += 1; Size -= 1; // don't know what this is!
		        
	    	    r = getFloat(buffer,offset); offset += 4; Size -= 4;
		        g = getFloat(buffer,offset); offset += 4; Size -= 4;
		        b = getFloat(buffer,offset); offset += 4; Size -= 4;
		        opacity = getFloat(buffer,offset); offset += 4; Size -= 4;
		        ambient = getFloat(buffer,offset); offset += 4; Size -= 4;
		        specular = getFloat(buffer,offset); offset += 4; Size -= 4;
		        hilight = getFloat(buffer,offset); offset += 4; Size -= 4;
		        refraction = getFloat(buffer,offset); offset += 4; Size -= 4;
		        
		        // Stays null unless a "t:" map record follows.
		        Texture = null;
		        
		        // Each record starts with a 2-character ID. An unknown ID ends the loop with the
		        // cursor inside the body.
		        while (Size > 0) {
			        String MapID = new String(buffer,offset,2); offset += 2; Size -= 2;
			        if (MapID.equals("t:")) {
				        offset += 1; Size -= 1; // don't know what this is!
				        short len = getShort(buffer,offset); offset += 2; Size -= 2;
				        // Keeps only the base name: "dir\\wood.bmp" loses everything up to the
				        // last backslash, then from the last dot, leaving "wood".
				        Texture = new String(buffer,offset,len);
				        offset += len; Size -= len;
				        // Strip the Windows directory part
				        for (len=(short)(Texture.length()-1); len >= 0; len--) {
					        if (Texture.charAt(len) == '\\') {
						        Texture = Texture.substring(len+1);
						        break;
						    }
					    }
                        // Strip the file extension
                        for (len=(short)(Texture.length()-1); len >= 0; len--) {
                            if (Texture.charAt(len) == '.') {
                                Texture = Texture.substring(0,len);
                                break;
                            }
                        } 
				        // Eight bytes are skipped before the U and V repeat factors.
				        offset += 4; Size -= 4;
				        offset += 4; Size -= 4;
                        URepeats = getFloat(buffer,offset); offset += 4; Size -= 4;
				        VRepeats = getFloat(buffer,offset); offset += 4; Size -= 4;
				    } else if (MapID.equals("e:")) { // Environment map identifier
                        offset += 1; Size -= 1; // don't know what this is!
				        short len = getShort(buffer,offset); offset += 2; Size -= 2;
                        System.out.println("Mat1: skipping map identifier \"e:\"!");
                        offset += checkCount(buffer, len, 1);
                        Size -= len;
				    } else {
					    System.out.println("Mat1: unknown map identifier "+MapID+"!");
					    break;
				    }
    		    }
	    	    return true;
		    }
        
            // Unknown types still return true; callers tell them apart through handledType.
            handledType = false;
            return true;
        } catch (IndexOutOfBoundsException sioobe) {
            System.err.println(sioobe.getLocalizedMessage());
            sioobe.printStackTrace();           
            return false;
        }        
	}
    
    /**
     * Cursor after the last byte consumed, where the caller starts the next chunk.
     */
    int getActOffset() {
    	return offset;
    }
}
