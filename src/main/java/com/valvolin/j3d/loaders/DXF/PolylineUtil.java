package com.valvolin.j3d.loaders.DXF;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

final class PolylineUtil
{

	/**
	 * <p>
	 * Разбивает полилинию на вершины; сегменты с ненулевой выпуклостью
	 * заменяются набором точек дуги.
	 * </p>
	 */
	static List vectorize(Vectorization pVec, List pVertexlist, boolean pClosed,
			boolean pHasWidth)
	{
		final int len = pVertexlist.size();

		int vi = 0;
		int istrip = 0;

		// The single null is a placeholder slot. Each segment overwrites the slot at istrip with
		// its first point and inserts the rest after it, so consecutive segments share their
		// common endpoint once.
		final List vlist = new ArrayList(4);
		vlist.add(null);

		for (vi = 0; vi < len; vi++)
		{
			final PolyVertex2D vert = (PolyVertex2D) pVertexlist.get(vi);
			// The index wraps to 0, so the last vertex pairs with the first for a closed
			// polyline's closing segment.
			final int vix = (vi + 1) % len;
			final PolyVertex2D vert2 = (PolyVertex2D) pVertexlist.get(vix);

			double grads;
			Vertex[] vect;

			if (vert.bulge != 0)
			{
				final MathArc marc = vert.getArc(vert2.x, vert2.y);

				// Mode 2 gives each arc a fixed vertex count, and mode 1 makes the step shrink as
				// the radius grows. Any other mode uses a fixed angle. vectorize still caps the
				// step at 20 degrees.
				if (pVec.getMode() == Vectorization.VERTEX)
				{
					grads = marc.getTotalAngle() / pVec.getVertexCount();
				}
				else if (pVec.getMode() == Vectorization.SCALE_GRADS)
				{
					grads = pVec.getScaleGrads() / marc.getRadius();
				}
				else
				{
					grads = pVec.getGrads();
				}
				final Point3d[] vectaux = marc.vectorize(grads);

				if (vectaux.length < 2)
				{
					throw new IllegalStateException();
				}

				// For a negative bulge the arc points run from the second vertex to the first, so
				// they are reversed back into polyline order.
				final boolean reverse = vert.bulge < 0;
				vect = process(vectaux, vert.startWidth, vert.endWidth,
						reverse, pHasWidth);
				final int vectlen = vect.length;

				vlist.set(istrip, vect[0]);
				for (int n = 1; n < vectlen; n++)
				{
					vlist.add(istrip + n, vect[n]);
				}
				istrip += vectlen-1;
			}
			else
			{
				final Vertex v1 = new Vertex(new Point3d(vert.x, vert.y, 0),
						vert.startWidth, vert.endWidth);
				final Vertex v2 = new Vertex(new Point3d(vert2.x, vert2.y, 0),
						vert2.startWidth, vert2.endWidth);
				vlist.set(istrip, v1);
				istrip++;
				vlist.add(istrip, v2);
			}
			// an open polyline has no closing segment from the last vertex
			if (vi + 1 == len - 1 && !pClosed)
			{
				break;
			}
		}
		return vlist;
	}

	/**
	 * <p>
	 * Устанавливает толщину элементов в заданной линии.
	 * </p>
	 * 
	 * @param coords
	 *            Массив координат группируемых точек.
	 * @param start1
	 *            Толщина в начальной точке.
	 * @param end1
	 *            Толщина в конечной точке.
	 * @param reverse
	 *            Значение, определяющее порядок расположения элемента в
	 *            результирующем массиве.
	 * @param hasWidth
	 *            Учитывать ли толщину.
	 * @return Результирующий массив, соотносящий друг с другом значения
	 *         координат и толщины.
	 */
	static Vertex[] process(Point3d[] coords, double start1, double end1,
			boolean reverse, boolean hasWidth)
	{
		Vertex[] values = new Vertex[coords.length];
		final int incr = reverse ? -1 : 1;
		final int init = reverse ? coords.length - 1 : 0;
		final int fin = reverse ? -1 : coords.length;
		int n = 0;
		if (hasWidth)
		{
			// The width is split into coords.length steps, so the last point ends at end1. For 0
			// to 1 over 4 points this gives 0-0.25, ..., 0.75-1.0.
			final double wincr = (end1 - start1) / coords.length;
			double tempstart = start1;
			double tempend = start1 + wincr;
			for (int i = init; i != fin; i += incr)
			{
				values[n] = new Vertex(coords[i], tempstart, tempend);
				tempstart = tempend;
				tempend = tempstart + wincr;
				n++;
			}
		}
		else
		{
			for (int i = init; i != fin; i += incr)
			{
				values[n] = new Vertex(coords[i], 0, 0);
				n++;
			}
		}
		return values;
	}

	/**
	 * <p>
	 * Сравнение двух вершин.
	 * </p>
	 * 
	 * @param pv1
	 *            Первая вершина.
	 * @param pv2
	 *            Вторая вершина.
	 * @return 0 в случае равенства.
	 */
	static int compare(Object pv1, Object pv2)
	{
		// pv2 is cast to pv1's type, so mixed types throw ClassCastException. The result is only 0
		// for exactly equal coordinates or 1 otherwise, never an ordering.
		if (pv1 instanceof DxfE_Vertex)
		{
			return compareVertex3D((DxfE_Vertex) pv1, (DxfE_Vertex) pv2);
		}
		else
		{
			return compareVertex2D((PolyVertex2D) pv1, (PolyVertex2D) pv2);
		}
	}

	private static int compareVertex3D(DxfE_Vertex pv1, DxfE_Vertex pv2)
	{
		return pv1.x == pv2.x && pv1.y == pv2.y && pv1.z == pv2.z ? 0 : 1;
	}

	private static int compareVertex2D(PolyVertex2D pv1, PolyVertex2D pv2)
	{
		return pv1.x == pv2.x && pv1.y == pv2.y ? 0 : 1;
	}

}
