package com.valvolin.j3d.loaders.DXF;

interface GeometrySource{
	
	/**
	 * Resets the walk to the first section. Call it before getSectionLength or operateSection.
	 */
	void start();
	double getRouteLength();
	boolean endOfRoute();
	double getSectionLength();
	/**
	* @param operation Operation required at the start.
	* 0 = move, 1 = draw, 2 or above = other operations without drawing
	* @param distance How long we want to operate on section before calling again.
	* 0 < distance <= getSectionLength().
	* For default continuous single operation use operation=1, distance=getSectionLength();
	*/
	void operateSection(int operation, double distance);

}
