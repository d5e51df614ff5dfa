/*
 * Builds Java 3D geometry for a polyline without width, given as an array of vertices. For a
 * missing or continuous line type, addGeometry draws every vertex as one LineStripArray. Otherwise
 * the line type's design receives this object as a GeometrySource, and its operateSection calls
 * collect dash endpoints into lines and dots into points, which are then packed into LineArray and
 * PointArray shapes. start must run before operateSection, since it sets the vertex pointer,
 * current point and section length.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.util.Iterator;
import java.util.LinkedList;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.PointArray;
import javax.vecmath.Point3d;

/**
 * Строит геометрию полилинии без ширины.
 */
final class LinestripSimple implements GeometrySource{

   	protected Point3d[] vertices;
   	protected Appearance appear;
   	/**
   	 * Point pairs, each pair one dash, filled by operation 1.
   	 */
   	private LinkedList lines;
   	/**
   	 * Dot positions recorded by operation 0.
   	 */
   	private LinkedList points;
   	/**
   	 * Current position on the route; it may be the same object as a vertex or a list entry.
   	 */
   	private Point3d vaux;
   	private int vpointer;
   	private double sectionLen, lx, ly;
   	protected double linetypeScale;
   	protected DxfLineType lineType;

   LinestripSimple(Point3d[] pvertices, ColoringAttributes pcolor, DXFObjects DXFObj){
	   	vertices = pvertices;
		appear = DXFObj.createAppearance(0);
	   	appear.setColoringAttributes(pcolor);
   }
   void setLineType(DxfLineType plinetype, double plineTypeScale){
		lineType = plinetype;
		linetypeScale = plineTypeScale;
	}
   
   void addGeometry(GeometryContainer gc){
	   if(lineType != null && !lineType.isContinuous()){
		   lineType.design(this, linetypeScale);
		   if(lines != null){
			   LineArray geolines = new LineArray(lines.size(), GeometryArray.BY_REFERENCE | GeometryArray.COORDINATES);
			   int i = 0;
			   Iterator it = lines.iterator();
			   // Flattened x, y, z per point, since BY_REFERENCE geometry reads its coordinates
			   // from this array.
			   double newPoints[] = new double[lines.size() * 3];
			   while(it.hasNext()){
				   Point3d point = (Point3d) it.next();
				   newPoints[i * 3] = point.x;
				   newPoints[i * 3 + 1] = point.y;
				   newPoints[i * 3 + 2] = point.z;
				   i++;
			   }
			   geolines.setCoordRefDouble(newPoints);
			   gc.addShape3D(geolines, appear);
		   }
		   if(points != null){
			   PointArray geopoints = new PointArray(points.size(), GeometryArray.BY_REFERENCE | GeometryArray.COORDINATES);
			   int i = 0;
			   Iterator it = points.iterator();
			   double newPoints[] = new double[points.size() * 3];
			   while(it.hasNext()){
				   Point3d point = (Point3d) it.next();
				   newPoints[i * 3] = point.x;
				   newPoints[i * 3 + 1] = point.y;
				   newPoints[i * 3 + 2] = point.z;
				   i++;
			   }
			   geopoints.setCoordRefDouble(newPoints);
			   gc.addShape3D(geopoints, appear);
		   }
	   }else{
		   // One strip through all vertices in order, with no section walk.
		   LineStripArray lines = new LineStripArray(vertices.length, GeometryArray.BY_REFERENCE | GeometryArray.COORDINATES, 
		   	new int[]{vertices.length});
		   double newPoints[] = new double[vertices.length * 3];
		   for(int i = 0; i < vertices.length; i++){
			   newPoints[i * 3] = vertices[i].x;
			   newPoints[i * 3 + 1] = vertices[i].y;
			   newPoints[i * 3 + 2] = vertices[i].z;
		   }
		   lines.setCoordRefDouble(newPoints);
		   gc.addShape3D(lines, appear);		   
	   }
   }
   
   public void start(){
		vpointer = 0;
		vaux = vertices[0];
		sectionLen = calcSectionLength();
	}

	/**
	 * Sum of the planar XY section lengths; zero for a single vertex.
	 */
	public double getRouteLength(){
		double retval = 0.0d;
		int numcoords = vertices.length - 1;
		for(int i = 0; i < numcoords; i++){
			double dx = vertices[i].x - vertices[i+1].x,
				dy = vertices[i].y - vertices[i+1].y;
			retval += Math.sqrt((dx*dx)+(dy*dy));
		}
		return retval;
	}

	public boolean endOfRoute(){
		if(vpointer == vertices.length - 1) return true;
		return false;
	}

	public double getSectionLength(){
		return sectionLen;
	}
	
   /**
    * Moves distance along the current section by linear interpolation, z included. Example: for
    * section (0,0)-(10,0), distance 4 gives landa 0.4, a new point (4,0) and 6 left.
    */
   public void operateSection(int operation, double distance){
		Point3d vaux2 = new Point3d();
		// для операций, отличных от 0, вычисляем конечную точку участка
		if(operation != 0){
			lx = vertices[vpointer + 1].x - vaux.x;
			ly = vertices[vpointer + 1].y - vaux.y;
			double landa = distance/sectionLen;
			vaux2.x = vaux.x + landa * lx;
			vaux2.y = vaux.y + landa * ly;
			vaux2.z = vaux.z + landa * (vertices[vpointer + 1].z - vaux.z);
		}else vaux2 = vaux;
		if(operation == 0){
			if(points == null) points = new LinkedList();
			points.add(vaux);
		}else if(operation == 1){
			if(lines == null) lines = new LinkedList();
			lines.add(vaux);
			lines.add(vaux2);
		}
		vaux = vaux2;
		sectionLen -= distance;
		// The next section starts only when the distances sum to exactly this length; at the last
		// vertex the route ends without computing a new length.
		if(sectionLen == 0.0d){
			vpointer++;
			if(vpointer == (vertices.length - 1)){
				return;
			}
			sectionLen = calcSectionLength();
			vaux = vertices[vpointer];
		}
	}
	
	/**
	 * Planar length from vertex vpointer to the next, ignoring z: (0,0,0) to (3,4,9) gives 5.
	 */
	double calcSectionLength(){
		lx = vertices[vpointer].x - vertices[vpointer+1].x;
		ly = vertices[vpointer].y - vertices[vpointer+1].y;
		return Math.sqrt((lx*lx)+(ly*ly));
	}
}
