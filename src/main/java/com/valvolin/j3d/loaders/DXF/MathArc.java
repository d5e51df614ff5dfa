package com.valvolin.j3d.loaders.DXF;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/*
 * Cласс описывает некоторую дугу окружности в евклидовом трехмерном
 * пространстве.
 */
final class MathArc
{
	/**
	 * Координаты центра окружности, которой принадлежит дуга.
	 * */
	Point3d m_center;

	/**
	 * Радиус окружности, которой принадлежит дуга.
	 * */
	double m_radius;

	/**
	 * Начальный угол, определяющий данную дугу на окружности.
	 * */
	double m_startAngle;

	/**
	 * Конечный угол, определяющий данную дугу на окружности.
	 * */
	double m_endAngle;

	/**
	 * Вектор, задающий ось вращения, которая перпендикулярна плоскости
	 * окружности.
	 * */
	Vector3d m_extrusion;

	/*
	 * Векторы, определяющие плоскоцть окружности.
	 * */
	Vector3d m_vx;
	Vector3d m_vy;

	/**
	 * <p>
	 * Величина выпуклости или вогнутости дуги, равная отношению расстояния
	 * проекции точки дуги, проведенной перпендикулярно хорде, к половине длины
	 * хорды.
	 */
	double bulge;
    
	/**
	 * <p>
	 * Конструктор.
	 * </p>
	 * 
	 * @param pcenter
	 *            Координаты центра окружности, которой принадлежит дуга.
	 * @param pradius
	 *            Радиус окружности, которой принадлежит дуга.
	 * @param pstartAngle
	 *            Начальный угол, определяющий данную дугу на окружности. По
	 *            умолчанию также определяет направление вращения дуги.
	 * @param pendAngle
	 *            Конечный угол, определяющий данную дугу на окружности. По
	 *            умолчанию также определяет направление вращения дуги.
	 * @param pextrusion
	 *            Вектор, задающий ось вращения, которая перпендикулярна
	 *            плоскости окружности.
	 */
	MathArc(Point3d pcenter, double pradius, double pstartAngle,
			double pendAngle, Point3d pextrusion)
	{
		m_center = new Point3d(pcenter);
		m_radius = pradius;
		m_startAngle = pstartAngle;
		m_endAngle = pendAngle;
		m_extrusion = new Vector3d(pextrusion);

		m_vx = new Vector3d();
		m_vy = new Vector3d();
		// Per the DXF arbitrary axis rule, crossing with world Y when the extrusion lies within
		// 1/64 of the Z axis keeps the cross product away from a near-zero vector that would
		// normalize unstably.
		if (Math.abs(pextrusion.x) < 1 / 64f && Math.abs(pextrusion.y) < 1 / 64f)
		{
			m_vx.cross(new Vector3d(0, 1, 0), m_extrusion);
		}
		else
		{
			m_vx.cross(new Vector3d(0, 0, 1), m_extrusion);
		}
		m_vx.normalize();

		// m_vx must already be normalized and perpendicular to m_extrusion, so extrusion × vx
		// completes a right-handed frame for the circle plane.
		m_vy.cross(m_extrusion, m_vx);
		m_vy.normalize();
	}

	/**
	 * <p>
	 * Возвращает радиус окружности, которой принадлежит дуга.
	 * </p>
	 * 
	 * @return Радиус дуги.
	 */
	double getRadius()
	{
		return m_radius;
	}

	/**
	 * <p>
	 * Возвращает данные об угле, охваченным данной дугой.
	 * </p>
	 * 
	 * @return Угол дуги в градусах.
	 */
	double getTotalAngle()
	{
		final double total;
		if (m_endAngle < m_startAngle)
		{
			// The arc wraps through 0 degrees: start 350, end 10 gives 20. Equal angles give 0,
			// not a full circle.
			total = m_endAngle + (360 - m_startAngle);
		}
		else
		{
			total = m_endAngle - m_startAngle;
		}
		return total;
	}

	/**
	 * <p>
	 * Разбивает данную дугу в полилинию.
	 * @param grads Заданное значение дискретизации, то есть принятый значение 
	 *          угла между двумя соседними вершинами.
	 * </p>
	 * 
	 * @return Значения координат опорных точек, определяющие полилинию.
	 */
	Point3d[] vectorize(double grads)
	{
		// A zero step would divide by zero below; steps are also capped at 20 degrees, so an arc
		// is never coarser than that.
		if (grads == 0)
		{
			grads = 1;
		}
		grads = Math.min(20, grads);
		double diff = getTotalAngle();
		// Both endpoints are counted: a 90 degree arc with a 20 degree step gives round(4.5) + 1 =
		// 6 vertices, and an arc shorter than half a step still gets its two ends.
		int vertices = Math.max(1, (int) Math.round(diff / grads)) + 1;
		
		// The step is recomputed so the last vertex lands exactly on the end angle. In the example
		// above it becomes 18 degrees.
		double newgrads = diff / (vertices - 1);
		double g = m_startAngle;
		
		final double cx = m_center.x;
		final double cy = m_center.y;
		final double cz = m_center.z;
		
		final double mix = m_vy.x;
		final double miy = m_vy.y;
		final double miz = m_vy.z;
		final double MaX = m_vx.x;
		final double MaY = m_vx.y;
		final double MaZ = m_vx.z;

		Point3d[] verts = new Point3d[vertices];
        double r;
        
    	for (int i = 0; i < vertices; i++)
		{
			g %= 360;
			r = Math.toRadians(g);
			// Point = center + r * (vx cos g + vy sin g), so angle 0 lies along m_vx and 90
			// degrees along m_vy.
			final double x = m_radius * (mix * Math.sin(r) + MaX * Math.cos(r)) + cx;
			final double y = m_radius * (miy * Math.sin(r) + MaY * Math.cos(r)) + cy;
			final double z = m_radius * (miz * Math.sin(r) + MaZ * Math.cos(r)) + cz;

			verts[i] = new Point3d(x, y, z);
			g += newgrads;
		}
    	
        return verts;
		
	}
	
	/**
	 * <p>
	 * Разбивает данную дугу в полилинию.
	 * @param bulge Величина выпуклости или вогнутости дуги, равная отношению расстояния
	 *          проекции точки дуги, проведенной перпендикулярно хорде, к половине длины
	 *          хорды.
	 * @param pointX1 Координата по оси X, определяющая первую точку сегмента полилинии. 
	 * @param pointY1 Координата по оси Y, определяющая первую точку сегмента полилинии.
	 * @param pointX2 Координата по оси X, определяющая вторую точку сегмента полилинии. 
	 * @param pointY2 Координата по оси Y, определяющая вторую точкусегмента полилинии.
	 * </p>
	 * 
	 * @return Математическое представление некоторой дуги окружности,
	 *          которая задана значениями выпуклости и двумя точками на ней.
	 */
	static MathArc getArc(double bulge, double pointX1, double pointY1,
			double pointX2, double pointY2)
	{
		// A zero bulge is a straight segment and returns null, so callers must test for it first.
		if (bulge == 0)
		{
			return null;
		}

		// Bulge is tan(theta/4) of the included angle, so this is cot(theta/2), the center's
		// offset from the chord midpoint per half chord. A bulge of 1 gives 0, a semicircle
		// centered on the midpoint.
		final double cot = (1 / bulge - bulge) / 2.0;
		// The center is the chord midpoint shifted by cot/2 along the chord turned 90 degrees
		// left. (0,0) to (2,0) with bulge 1 gives center (1,0) and radius 1.
		final double cx = (pointX1 + pointX2 - cot * (pointY2 - pointY1)) / 2.0;
		final double cy = (pointY2 + pointY1 + cot * (pointX2 - pointX1)) / 2.0;
		final double rad = Math.sqrt((cx - pointX1)*
					(cx - pointX1) + (cy - pointY1)*(cy - pointY1));
				
		// atan only returns -90..90 degrees. A point straight above or below the center divides by
		// zero, and the infinite result still gives ±90.
		double startAng = Math.toDegrees(Math.atan((pointY1 - cy) / (pointX1 - cx)));
		double endAng = Math.toDegrees(Math.atan((pointY2 - cy) / (pointX2 - cx)));

		// The left half-plane adds 180 and negative right-half angles add 360, so both angles end
		// in [0, 360).
		if (pointX1 - cx < 0)
		{
			startAng += 180;
		}
		else if (startAng < 0)
		{
			startAng += 360;
		}

		if (pointX2 - cx < 0)
		{
			endAng += 180;
		}
		else if (endAng < 0)
		{
			endAng += 360;
		}

		// A negative bulge runs clockwise from point 1 to point 2. Swapping makes it
		// counterclockwise from point 2 to point 1, matching getTotalAngle and vectorize.
		if (bulge < 0)
		{
			final double temp = endAng;
			endAng = startAng;
			startAng = temp;
		}

		// With extrusion +Z, m_vx becomes +X and m_vy +Y, so the angles above are measured in the
		// XY plane.
		return new MathArc(new Point3d(cx, cy, 0), rad, startAng, endAng,
				new Point3d(0, 0, 1));

	}

}
