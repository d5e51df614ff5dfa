package com.valvolin.j3d.loaders.DXF;

import java.util.Iterator;
import java.util.LinkedList;

import javax.media.j3d.Appearance;
import javax.media.j3d.Geometry;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;

/**
 * Хранит геометрию, построенную из блока: список Shape3D-элементов
 * и список TransformGroup-элементов.
 */
public class GeometryContainer{

	/**
	 * shapes3D holds only Shape3D nodes made by addShape3D. groups holds whatever addGroup was
	 * given.
	 */
	LinkedList shapes3D = new LinkedList();
	LinkedList groups = new LinkedList();
   
	/**
	 * Добавляет TransformGroup-узел в список.
	 */
	public void addGroup(TransformGroup group){
   		groups.add(group);
	}
   
	/**
	 * Возвращает итератор по TransformGroup-ам, содержащимся в <code>GeometryContainer</code>.
	 */
	public Iterator getGroupsIterator(){
		// This is a live LinkedList iterator: adding or clearing during iteration makes it throw
		// ConcurrentModificationException.
		return groups.iterator();
	}
   
	/**
	 * Возврат количества TransformGroup-ов в <code>GeometryContainer</code>
	 */
	public int getGroupsCount(){
		return groups.size();
	}
   
	/**
	 * Удаляет TransformGroup-ы, содержащиеся в <code>GeometryContainer</code>.
	 */
	public void clearGroups(){
		// Only empties the list; the TransformGroup nodes themselves are not touched.
		groups.clear();
	}
   
	/**
	 * Создает Shape3D из геометрии и внешнего вида (если он задан) и добавляет его в список.
	 */
	public void addShape3D(Geometry geom, Appearance appear){ 
		// A null appearance uses the one-argument Shape3D constructor instead of passing null on.
		if(appear == null) shapes3D.add(new Shape3D(geom));
		else shapes3D.add(new Shape3D(geom, appear));
	}
   
	/**
	 * Возвращает итератор по Shape3D-элементам, содержащимся в <code>GeometryContainer</code>.
	 */
	public Iterator getShape3DIterator(){
		return shapes3D.iterator();
	}
   
	/**
	 * Возврат количества Shape3D-элементов, содержащихся в <code>GeometryContainer</code>
	 */
	public int getShape3DCount(){
   		return shapes3D.size();
	}

	/**
	 * Удаляет Shape3D-элементы, содержащиеся в
	 * данном <code>GeometryContainer</code>.
	 */
	public void clear3D(){
		shapes3D.clear();
	}
}
