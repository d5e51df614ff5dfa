package com.valvolin.j3d.loaders.DXF;

import java.util.LinkedList;

/**
 * Список элементов 3dface с дополнительными данными:
 * <ul>
 * <li>Количество треугольных полигонов (<code>int triangles</code>)</li>
 * <li>Количество четырехугольных полигонов (<code>int quads</code>)</li>
 * <li>Флаг выполненной векторизации  (<code>boolean vectorizationDone</code>)</li>
 * <li>Элемент <code>faceDirection</code> - 3dface с наибольшей координатой Z</li>
 * </ul>
 */
class Face3DContainer extends LinkedList{
	/**
	 * The counters and faceDirection are kept by Face3DParser. Adding to this list directly does
	 * not update them.
	 */
	boolean vectorizationDone;
	int triangles, quads;
	/**
	* Невырожденная грань <code>DxfE_Face3D</code> с наибольшей координатой Z.
	*/
	DxfE_Face3D faceDirection;
}
