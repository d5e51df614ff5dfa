/*
 * Polyline vertex data: a coordinate, kept by reference, plus the segment's start and end widths.
 */
package com.valvolin.j3d.loaders.DXF;

import javax.vecmath.Point3d;

final class Vertex {
	Point3d coord;
	double startWidth;
	double endWidth;
	
	Vertex() {
	}
	
	Vertex(Point3d pcoord, double pstartWidth, double pendWidth) {
		this.coord = pcoord;
		this.startWidth = pstartWidth;
		this.endWidth = pendWidth;
	}
}
