package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.QuadArray;
import javax.vecmath.Point3d;

/**
 * Строит геометрию полилинии с сегментами переменной ширины.
 */
final class LinestripComplex implements GeometrySource{

	private Vertex[] vertices;
	private boolean closedPolyline;
	private Appearance appear;
	private double lineTypeScale;
	private DxfLineType lineType;
	// Хранение построенных геометрических подобъектов.
	// lines - последовательность пар Point3d, каждая пара задает отрезок.
	private LinkedList lines;
	private ArrayList quads;
	/**
	 * Two entries per segment: index 2k is its start, 2k+1 its end. x,y hold the normal (dy, -dx),
	 * and z holds twice the segment length.
	 */
	private Point3d[] perpend;
	private Vertex vaux = new Vertex(), vaux2 = new Vertex();
	private Point3d[] auxPoints;
	/**
	 * vpointer is the start vertex of the current segment, and ppointer = 2 * vpointer indexes
	 * perpend.
	 */
	private int vpointer, ppointer;
	private double sectionLen, endWidth, lx, ly;
	// Индекс последнего четырехугольника, построенного для предыдущего сегмента,
	// для соединения с текущим:
	private int previousIndex;
	private double previousWidth;
		
	/**
	 * pstrip must hold Vertex objects, at least two of them, because vertices[0] and vertices[1]
	 * are read.
	 */
	LinestripComplex(List pstrip, boolean pclosed, ColoringAttributes cattr, DXFObjects DXFObj){
		// переносим список в массив Vertex:
		vertices = new Vertex[pstrip.size()];
		Iterator it = pstrip.iterator();
		for(int i = 0; it.hasNext(); i++){
			vertices[i] = (Vertex) it.next();
		}
		closedPolyline = pclosed;
		// Lines and quads share this one appearance and its coloring attributes.
		appear = DXFObj.createAppearance(0);
		appear.setColoringAttributes(cattr);
		// These scratch points are reused. perpendicularLines writes only x and y, so z stays 0.
		// Values are copied before being stored because the next call overwrites them.
		auxPoints = new Point3d[4];
		for(int i = 0; i < 4; i++) auxPoints[i] = new Point3d();
	}
	public void setLineType(DxfLineType plinetype, double plineTypeScale){
		lineType = plinetype;
		lineTypeScale = plineTypeScale;
	}
	void addGeometry(GeometryContainer gc){
		// Must run before design or continuousDesign, since operateSection reads
		// perpend[ppointer].
		calcPerpendiculars();
		if(lineType != null && !lineType.isContinuous()){
			lineType.design(this, lineTypeScale);
		}else{
			continuousDesign();
		}
		if(lines != null){
			// lines holds point pairs, so its size is the vertex count. With BY_REFERENCE, Java 3D
			// uses newPoints directly instead of copying it.
			LineArray geolines = new LineArray(lines.size(), GeometryArray.BY_REFERENCE | GeometryArray.COORDINATES);
			int i = 0;
			Iterator it = lines.iterator();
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
		if(quads != null){
			// Every quad adds exactly four points, so quads.size() is a multiple of 4, as
			// QuadArray needs.
			QuadArray geoquads = new QuadArray(quads.size(), GeometryArray.BY_REFERENCE | GeometryArray.COORDINATES);
			int i = 0;
			Iterator it = quads.iterator();
			double newPoints[] = new double[quads.size() * 3];
			while(it.hasNext()){
				Point3d point = (Point3d) it.next();
				newPoints[i * 3] = point.x;
				newPoints[i * 3 + 1] = point.y;
				newPoints[i * 3 + 2] = point.z;
				i++;
			}
			geoquads.setCoordRefDouble(newPoints);
			gc.addShape3D(geoquads, appear);
		}
	}
	
	private void calcPerpendiculars(){
		int numverts = vertices.length;
		// Two entries for each of the n - 1 segments.
		perpend = new Point3d[(numverts - 1)*2];
		// перпендикуляры к первому, промежуточным и последнему сегментам;
		// z хранит удвоенную длину перпендикуляра:
		Point3d coord0 = vertices[0].coord;
		Point3d coord1 = vertices[1].coord;
		double vpx = coord1.y - coord0.y;
		double vpy = coord0.x - coord1.x;
		// z is twice the length, so scaling the normal by width / z moves width / 2 to each side.
		double vpk = 2 * Math.sqrt((vpx*vpx) + (vpy*vpy));
		perpend[0] = new Point3d(vpx, vpy, vpk);
		int ip = 1;
		for(int i = 1; i < numverts - 1; i++){
			Point3d coord2 = vertices[i + 1].coord;
			// Recomputes the previous segment's normal as that segment's end entry, so both
			// entries of a segment point the same way.
			vpx = coord1.y - coord0.y;
			vpy = coord0.x - coord1.x;
			vpk = 2 * Math.sqrt((vpx*vpx) + (vpy*vpy));
			perpend[ip++] = new Point3d(vpx, vpy, vpk);		
			vpx = coord2.y - coord1.y;
			vpy = coord1.x - coord2.x;
			vpk = 2 * Math.sqrt((vpx*vpx) + (vpy*vpy));
			perpend[ip++] = new Point3d(vpx, vpy, vpk);		
			coord0 = coord1;
			coord1 = coord2;
		}
		vpx = coord1.y - coord0.y;
		vpy = coord0.x - coord1.x;
		vpk = 2 * Math.sqrt((vpx*vpx) + (vpy*vpy));
		if(!closedPolyline){
			perpend[ip] = new Point3d(vpx, vpy, vpk);		
		}else{
			// для закрытых полилиний последний перпендикуляр совпадает с первым.
			perpend[ip] = perpend[0];
		}
	}

	// Вычисляет концы отрезков длиной len1 и len2, перпендикулярных маршруту
	// в точках p1 и p2 (по их перпендикулярам perp1 и perp2);
	// для p2 точки записываются в обратном порядке.
	private void perpendicularLines(Point3d p1, Point3d p2, Point3d perp1, Point3d perp2, double len1, double len2, Point3d[] destPoints){
		// работа в p1:
		double vpx = perp1.x, vpy = perp1.y, vpk = perp1.z;
		// landa = len1 / (2 * length). For segment (0,0)-(4,0) with width 2: normal (0,-4), z = 8,
		// landa = 0.25, points (0,-1) and (0,1).
		double landa = len1/vpk, kx = landa * vpx, ky = landa * vpy;
		destPoints[0].x = p1.x + kx;
		destPoints[0].y = p1.y + ky;
		destPoints[1].x = p1.x - kx;
		destPoints[1].y = p1.y - ky;
		// работа в p2 ...
		if(p2 == null) return;
		vpx = perp2.x; 
		vpy = perp2.y;
		vpk = perp2.z;
		landa = len2/vpk;
		kx = landa * vpx;
		ky = landa * vpy;
		// The reversed order makes corners 0,1,2,3 run around the quad instead of crossing it.
		destPoints[2].x = p2.x - kx;
		destPoints[2].y = p2.y - ky;
		destPoints[3].x = p2.x + kx; 
		destPoints[3].y = p2.y + ky;
	}
	private void continuousDesign(){
		// Continuous style: one draw over each whole section, so sectionLen drops exactly to 0 and
		// the walk moves on.
		int operation = 1;
		start();
		while(!endOfRoute()){
			double seclen = getSectionLength();
			operateSection(operation, seclen);
		}
	}
	public void start(){
		vpointer = 0;
		ppointer = 0;
		previousIndex = -1;
		previousWidth = 0;
		// New points, so moving vaux does not move vertices[0]. Only x and y are copied, so z
		// stays 0.
		vaux.coord = new Point3d();
		vaux2.coord = new Point3d();
		Point3d temp = vertices[0].coord;
		vaux.coord.x = temp.x;
		vaux.coord.y = temp.y;
		vaux.startWidth = vertices[0].startWidth;
		endWidth = vertices[0].endWidth;
		sectionLen = calcSectionLength();
	}
	public double getRouteLength(){
		double retval = 0.0d;
		// Sums 2D section lengths; Z is ignored.
		int numcoords = vertices.length - 1;
		for(int i = 0; i < numcoords; i++){
			double dx = vertices[i].coord.x - vertices[i+1].coord.x,
				dy = vertices[i].coord.y - vertices[i+1].coord.y;
			retval += Math.sqrt((dx*dx)+(dy*dy));
		}
		return retval;
	}
	public boolean endOfRoute(){
		// vpointer on the last vertex means no section is left.
		if(vpointer == vertices.length - 1) return true;
		return false;
	}
	public double getSectionLength(){
		return sectionLen;
	}
	private Point3d correctSegment(Point3d a1, Point3d a2, Point3d b1, Point3d b2){
		// Точка пересечения прямых a1-a2 и b1-b2; уравнение прямой:
		// (y2 - y1) * x + (x1 - x2) * y = (x1 * y2 - x2 * y1)
		double AX = a2.x - a1.x, AY = a2.y - a1.y, BX = b1.x - b2.x, BY = b1.y - b2.y;
		// Solves the two line equations by Cramer's rule. The result has z = 0.
		double DET = (AX * BY) + (AY * -BX);
		double A = AY * a2.x - AX * a2.y, B = BY * b1.x - BX * b1.y;
		double D1 = A * -BX + B * AX, D2 = AY * B - BY * A;
		double x = D1/DET, y = D2/DET;
		return new Point3d(x, y, 0);
	}
	// Обрабатывает участок длиной distance текущего сегмента:
	// операция 0 добавляет поперечный отрезок в текущей точке без сдвига,
	// операция 1 строит четырехугольник и сдвигает точку,
	// прочие операции только сдвигают точку.
	public void operateSection(int operation, double distance){
		// для операций, отличных от 0, вычисляем конечную точку участка и ширину в ней
		if(operation != 0){
			// lx, ly run from the current point to the segment end, so landa = distance /
			// sectionLen scales what is left.
			lx = vertices[vpointer + 1].coord.x - vaux.coord.x;
			ly = vertices[vpointer + 1].coord.y - vaux.coord.y;
			double landa = distance/sectionLen;
			vaux2.coord.x = vaux.coord.x + landa * lx;
			vaux2.coord.y = vaux.coord.y + landa * ly;
			// Width changes linearly over the remaining section: start 2, end 0, sectionLen 10,
			// distance 5 gives 1.
			vaux2.startWidth = vaux.startWidth - ((vaux.startWidth - endWidth) * distance)/sectionLen;
		}
		if(operation == 1){
			perpendicularLines(vaux.coord, vaux2.coord, perpend[ppointer],
				perpend[ppointer+1], vaux.startWidth, vaux2.startWidth, auxPoints);
//*****************************НАЧАЛО ПРИСОЕДИНЕНИЯ***************************
			if(quads == null) quads = new ArrayList();
			// Если предыдущий четырехугольник примыкает к текущему, но стык не совпадает,
			// углы стыка заменяются точками пересечения их сторон.
			if(previousIndex >= 0 && !auxPoints[1].equals((Point3d) quads.get(previousIndex+2))){
					// When previousIndex is not -1, it points at the first of the last four
					// entries in quads, so +1 to +3 are that quad's other corners. A point equal
					// in x, y and z means the sides already meet.
					Point3d corre1 = correctSegment((Point3d) quads.get(previousIndex+1),
						(Point3d) quads.get(previousIndex+2), auxPoints[1], auxPoints[2]);
					// corre2 joins the sides through corners 0 and 3, and corre1 the sides through
					// 1 and 2, in the order quads keeps.
					Point3d corre2 = correctSegment((Point3d) quads.get(previousIndex),
						(Point3d) quads.get(previousIndex+3), auxPoints[0], auxPoints[3]);
					// Начало нового четырехугольника - скорректированные точки стыка:
					quads.add(corre2);
					quads.add(corre1);
					// Добавление точек конца текущего участка:
					quads.add(new Point3d(auxPoints[2]));
					quads.add(new Point3d(auxPoints[3]));
					// конец предыдущего четырехугольника тоже переносим в точки стыка:
					quads.set(previousIndex+2, corre1);
					quads.set(previousIndex+3, corre2);
					// сдвиг для следующего присоединения:
					previousIndex += 4;
					previousWidth = vaux2.startWidth;
			}else{
				// No previous quad, or the joint already matches: this quad starts a new chain.
				previousIndex = quads.size();
				previousWidth = vaux2.startWidth;
				// добавление точек четырехугольника без коррекции:
				quads.add(new Point3d(auxPoints[0]));
				quads.add(new Point3d(auxPoints[1]));
				quads.add(new Point3d(auxPoints[2]));
				quads.add(new Point3d(auxPoints[3]));	
			}
//**********************************КОНЕЦ ПРИСОЕДИНЕНИЯ***************************
		}else if(operation == 0){
			// A crossing line breaks the chain, so the next quad is not joined to the one before.
			previousIndex = -1;
			previousWidth = 0.0f;
			// поперечный отрезок шириной полосы в текущей точке:
			perpendicularLines(vaux.coord, null, perpend[ppointer], null, vaux.startWidth, -1.0d, auxPoints);
			if(lines == null) lines = new LinkedList();
			lines.add(new Point3d(auxPoints[0]));
			lines.add(new Point3d(auxPoints[1]));
		}else{ 
			// прочие операции прерывают присоединение.
			previousIndex = -1;
			previousWidth = 0;
		}
		// Operation 0 neither moves the point nor consumes distance.
		if(operation != 0){
			vaux.coord.x = vaux2.coord.x;
			vaux.coord.y = vaux2.coord.y;
			vaux.startWidth = vaux2.startWidth;
			sectionLen -= distance;
		}
		// Exact comparison: a section ends only when the distances passed add up exactly to its
		// length.
		if(sectionLen == 0.0d){
			vpointer++;
			ppointer += 2;
			// Returns before calcSectionLength, which would read past the last vertex.
			if(vpointer == (vertices.length - 1)){
				return;
			}
			sectionLen = calcSectionLength();
			// при разрыве ширины между сегментами присоединение не выполняется
			if(vertices[vpointer - 1].endWidth != vertices[vpointer].startWidth){
				previousIndex = -1;
				previousWidth = 0;
			}
			// переход к началу следующего сегмента:
			endWidth = vertices[vpointer].endWidth;
			Point3d temp = vertices[vpointer].coord;
			vaux.coord.x = temp.x;
			vaux.coord.y = temp.y;
			vaux.coord = new Point3d(temp);
			vaux.startWidth = vertices[vpointer].startWidth;
		}
		return;	
	}
	private double calcSectionLength(){
		lx = vertices[vpointer].coord.x - vertices[vpointer+1].coord.x;
		ly = vertices[vpointer].coord.y - vertices[vpointer+1].coord.y;
		return Math.sqrt((lx*lx)+(ly*ly));
	}
}
