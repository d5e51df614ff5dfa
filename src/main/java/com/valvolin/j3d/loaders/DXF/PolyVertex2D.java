package com.valvolin.j3d.loaders.DXF;

/**
 * <p> Класс, определяющий данные о вершинах полилинии.</p>
 */
final class PolyVertex2D
{
	/**
	 * bulge describes the segment from this vertex to the next one, not the vertex itself.
	 */
	PolyVertex2D(double px, double py, double pstartWidth, 
			double pendWidth, double pbulge)
	{
		x = px;
		y = py;
		startWidth = pstartWidth;
		endWidth = pendWidth;
		bulge = pbulge;
	}

	/**
	 * <p> Координаты вершинных точек.</p> 
	 */
	double x;
	double y;
	/**
	 * <p> Значения толщин, задаваемых данной вершиной соответствующей полилинии.</p>
	 */
	double startWidth;
	double endWidth;
	/**
	 * <p>
	 * Данные, определяющие величин выпуклости соответствующего
	 * сегмента полилинии. Выпуклость есть отношение расстояния от
	 * внешней дуги, проходящей посередине сегмента,
	 * перпендикулярно хорде, к длине полсегмент.
	 * </p>
	 */
	double bulge;

	/**
	 * <p>
	 * Вычисляет дугу окружности, заданную параметрами данной
	 * вершины полилинии и переданной вторую вершины, представляющую
	 * некоторый сегмент исходной полилинии. Геометрические 
	 * данные для построения окружности неявно рассчитываются.
	 * </p>
	 * 
	 * @param x2
	 *            Координата X второй вершины. Первая берется из данной вершины. 
	 * @param y2
	 *            Координата Y второй вершины.
	 * @return Программное представление дуги окружности, образующей
	 * параметрами переданными точками.
	 */
	public MathArc getArc(double x2, double y2)
	{
		// Returns null when bulge is 0. Otherwise the arc lies in the z = 0 plane, and for a
		// negative bulge its angles run from (x2, y2) back to this vertex.
		return MathArc.getArc(bulge, x, y, x2, y2);
	}

}
