/*
 * Stores a vectorization setting as a mode plus one value. setGrads sets GRADS mode, and all three
 * getters return the same stored value whatever the mode.
 */
package com.valvolin.j3d.loaders.DXF;

final class Vectorization {
	static final int GRADS = 0;
	static final int SCALE_GRADS = 1;
	static final int VERTEX = 2;
	
	private int mode;
	private double value;
	
	int getMode() {
		return this.mode;
	}
	
	double getGrads() {
		return this.value;
	}
	
	double getScaleGrads() {
		return this.value;
	}
	
	double getVertexCount() {
		return this.value;
	}
	
	void setGrads(double grads) {
		this.mode = GRADS;
		this.value = grads;
	}

}
