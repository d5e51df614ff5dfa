package com.valvolin.j3d.loaders.DXF;

import javax.vecmath.Point3d;

/**
 * DXF POINT object.
 * POINTs on Dxf has no default dimensions,
 * and this loader does not implement Point Style.
 */
class DxfE_Point extends DxfEntity {

	/**
	 * Thickness.
	 */
	double m_thickness;
	
	/**
	 * Location of the POINT.
	 */
	Point3d m_point;
	
	/**
	 * The normal vector, if provided.
	 */
	Point3d m_extrusion;


	/**
	 * Constructor.
	 * @param pdoc Document that contains this entity object.
	 * @param pc List of pairs (partition) for this entity.
	 * @param entityType Type of Dxf entity.
	 */
	DxfE_Point(DxfDocument pdoc, PairContainer pc, String entityType) {
		super(pdoc, pc, entityType);
		parse(pc);
	}


	/**
	 * Gets the coordinate point of this entity.
	 * @return a new Point3d prepared for modifications.
	 */
	Point3d getPoint(){
		// Returns a copy, so callers may change it without moving this POINT.
		return new Point3d(m_point);
	}


	/**
	 * Gets the list of pair values in order to fulfill the properties.
	 * @param pc Container of the pair values.
	 */
	private void parse(PairContainer pc){
		
		// thickness
		double l_thick = new Double(pc.getValue(Dxf.CODE39, "0")).doubleValue();

		// coordinate of the point
		double x = new Double(pc.getValue(Dxf.CODE10)).doubleValue();
		double y = new Double(pc.getValue(Dxf.CODE20)).doubleValue();
		// z defaults to 0 for 2D points. x and y have no default.
		double z = new Double(pc.getValue(Dxf.CODE30, "0")).doubleValue();
		Point3d l_point = new Point3d(x,y,z);

		// normal vector, (0,0,1) when not defined
		x = new Double(pc.getValue(Dxf.CODE210, "0")).doubleValue();
		y = new Double(pc.getValue(Dxf.CODE220, "0")).doubleValue();
		// The extrusion defaults to (0,0,1) when codes 210/220/230 are absent.
		z = new Double(pc.getValue(Dxf.CODE230, "1")).doubleValue();
		Point3d l_extr = new Point3d(x,y,z);

		initPoint(l_point, l_thick, l_extr); 
	}


	/**
	 * Defines the point location, thickness and normal vector.
	 * 
	 * @param ppoint Location of the POINT.
	 * @param pthickness Thickness.
	 * @param pextrusion The normal vector if provided.
	 */
	private void initPoint(Point3d ppoint, double pthickness, Point3d pextrusion) {

		// Only the location is converted. The extrusion vector is kept as read.
		CoordConversionManager.getInstance().processCoord(ppoint);

		m_thickness = pthickness;
		m_point = ppoint;
		m_extrusion = pextrusion;
	}

}
