package com.valvolin.j3d.loaders.DXF;

import javax.vecmath.Point3d;

/*
 * Класс описывает некоторую матрицу.
 */
public final class Matrix
{
	/**
	 * Массив, содержащий значения коэффициентов матрицы построчно.
	 * */
	double[] m;

	/**
	 * Переменные, содержащие размеры матрицы.
	 * */
	int width;
	int height;

	/**
	 * Переменные, используемый алгоритмом умножения (конкатенации) матриц.
	 * */
	int[] rapid;
	int[] rapid2;

	/**
	 * Флаг, указывающий на то, что смещения строк в массиве rapid уже
	 * вычислены.
	 * */
	boolean optimized = false;

	/**
	 * <p>
	 * Конструктор матрицы, создаваемый стандартными средствами.
	 * </p>
	 * 
	 * @param rows
	 *            Число строк в создаваемой матрице.
	 * @param columns
	 *            Число столбцов в создаваемой матрице.
	 * @param pM
	 *            Массив, определяющий коэффициенты матрицы.
	 */
	Matrix(int rows, int columns, double[] pM)
	{
		// The array is cloned, so later edits never reach the caller's array. init takes columns
		// before rows.
		double[] temp = pM.clone();
		init(columns, rows, temp);
	}

	/**
	 * <p>
	 * Конструктор матрицы, создаваемый стандартными средствами.
	 * </p>
	 * 
	 * @param rows
	 *            Число строк в создаваемой матрице.
	 * @param columns
	 *            Число столбцов в создаваемой матрице.
	 */
	Matrix(int rows, int columns)
	{
		double[] temp = new double[rows * columns];
		init(columns, rows, temp);
	}

	/**
	 * <p>
	 * Конструктор матрицы, предназначенный для создание копии заданной матрицы.
	 * </p>
	 * 
	 * @param copy
	 *            Класс матрицы, копия которой, должна быть создана.
	 */
	Matrix(Matrix copy)
	{
		double[] temp = copy.m.clone();
		init(copy.width, copy.height, temp);
	}

	/**
	 * <p>
	 * Функция, безусловно подготавливающую матрицу.
	 * </p>
	 * 
	 * @param pwidth
	 *            Число колонок создаваемой матрицы.
	 * @param pheight
	 *            Число строк создаваемой матрицы.
	 * @param pm
	 *            Массив, хранящий значения коэффициентов матрицы.
	 */
	private void init(int pwidth, int pheight, double[] pm)
	{
		m = pm;
		width = pwidth;
		height = pheight;
		// rapid holds row offsets of the right-hand matrix, one per row. That count equals this
		// width, so max(width, height) is enough.
		int max = Math.max(width, height);
		rapid = new int[max];
		rapid2 = new int[max];
	}

	/**
	 * <p>
	 * Установка значения матричного коэффициента.
	 * </p>
	 * 
	 * @param row
	 *            Номер строки, где расположен элемент, значение которой должно
	 *            быть обновлено.
	 * @param column
	 *            Номер столбца, где расположен элемент, значение которой должно
	 *            быть обновлено.
	 * @param value
	 *            Новое значение коэффициента матрицы.
	 */
	void setValue(int row, int column, double value)
	{
		// Row and column are 1-based over the row-major array: (2,3) in a 4x4 matrix is index 6.
		m[(row - 1) * width + (column - 1)] = value;
	}

	/**
	 * <p>
	 * Устанавливает данную матрицу в матрицу поворота вокруг оси Z.
	 * <p>
	 * 
	 * @param protation
	 *            Угол поворота, выраженный в градусах.
	 */
	void setToRotatedOZ_3D(double protation)
	{
		// These fixed indices assume a 4x4 row-major matrix applied to column vectors: x' = x cos
		// - y sin, so a positive angle turns counterclockwise.
		double rotrad = Math.toRadians(protation);
		double sin = Math.sin(rotrad);
		double cos = Math.cos(rotrad);
		
		m[0] = cos;
		m[1] = -sin;
		m[2] = 0.0;
		m[3] = 0.0;
		m[4] = sin;
		m[5] = cos;
		m[6] = 0.0;
		m[7] = 0.0;
		m[8] = 0.0;
		m[9] = 0.0;
		m[10] = 1.0;
		m[11] = 0.0;
		m[12] = 0.0;
		m[13] = 0.0;
		m[14] = 0.0;
		m[15] = 1.0;
	}

	/**
	 * <p>
	 * Устанавливает данную матрицу c заданными элементами в масштабирующую
	 * трехмерную матрицу.
	 * <p>
	 * 
	 * @param sx
	 *            Коэффициент масштабирования вдоль оси X.
	 * @param sy
	 *            Коэффициент масштабирования вдоль оси Y.
	 * @param sz
	 *            Коэффициент масштабирования вдоль оси Z.
	 */
	void setToScaled3D(double sx, double sy, double sz)
	{
		m[0] = sx;
		m[1] = 0.0;
		m[2] = 0.0;
		m[3] = 0.0;
		m[4] = 0.0;
		m[5] = sy;
		m[6] = 0.0;
		m[7] = 0.0;
		m[8] = 0.0;
		m[9] = 0.0;
		m[10] = sz;
		m[11] = 0.0;
		m[12] = 0.0;
		m[13] = 0.0;
		m[14] = 0.0;
		m[15] = 1.0;
	}

	/**
	 * <p>
	 * Умножение данной матрицы на заданную.
	 * <p>
	 * 
	 * @param pM
	 *            Матрица, на которую должна быть помножена данная матрица.
	 * 
	 */
	void concatenate(Matrix pM)
	{
		// The result keeps this matrix's width and height, so the shape is right only when pM is
		// square with side equal to width. On a size mismatch the matrix stays unchanged.
		final Matrix res = new Matrix(height, width);

		if (width != pM.height)
		{
			return;
		}

		// The offsets are computed once and reused, so every later call must pass a matrix of the
		// same width as the first.
		if (!optimized)
		{
			optimized = true;
			int v = 0;
			for (int u = 0; u < pM.height; u++)
			{
				rapid[u] = v;
				v += pM.width;
			}
		}

		// Обычное умножение матриц; смещения строк pM берутся из rapid.
		int w = 0;
		int k = 0;
		double n = 0;

		final double pMwidth = pM.width;
		final double[] pMm = pM.m;

		for (int b = 0; b < height; b++)
		{

			for (int a = 0; a < pMwidth; a++)
			{

				for (int c = 0; c < width; c++)
				{
					n += m[w + c] * pMm[rapid[c] + a];
				}
				res.m[k++] = n;
				n = 0;
			}
			w += width;
		}
		// The product this * pM replaces the coefficients in place, with pM on the right.
		m = res.m;
	}

	/**
	 * <p>
	 * Умножение данной матрицы на заданную.
	 * <p>
	 * 
	 * @param pM
	 *            Матрица, на которую должна быть помножена данная матрица.
	 */
	Matrix multMatrix(Matrix pM)
	{
		// This matrix is left unchanged. rapid2 is rebuilt on every call, so any pM with height
		// equal to width works, and a mismatch throws.
		final Matrix res = new Matrix(height, pM.width);

		if (width != pM.height)
		{
			throw new IllegalStateException();
		}

		int v = 0;
		for (int u = 0; u < pM.height; u++)
		{
			rapid2[u] = v;
			v += pM.width;
		}

		// Обычное умножение матриц; смещения строк pM берутся из rapid2.
		int w = 0;
		int k = 0;
		double n = 0;

		final double pMwidth = pM.width;
		final double[] pMm = pM.m;

		for (int b = 0; b < height; b++)
		{

			for (int a = 0; a < pMwidth; a++)
			{

				for (int c = 0; c < width; c++)
				{
					n += m[w + c] * pMm[rapid2[c] + a];
				}
				res.m[k++] = n;
				n = 0;
			}
			w += width;
		}

		return res;
	}

	/**
	 * <p>
	 * Возвращает данную точку, преобразованную с помощью данной матрицы.
	 * <p>
	 * 
	 * @param pP
	 *            Исходная точка, которая должна быть преобразована.
	 * @return Преобразованную точку.
	 */
	Point3d multPoint3D(Point3d pP)
	{
		return multPoint3D(pP.x, pP.y, pP.z);
	}

	/**
	 * <p>
	 * Возвращает данную точку, преобразованную с помощью данной матрицы.
	 * <p>
	 * 
	 * @param px
	 *            Координата X точки, которая должна быть преобразована.
	 * @param py
	 *            Координата Y точки, которая должна быть преобразована.
	 * @param pz
	 *            Координата Z точки, которая должна быть преобразована.
	 * @return Преобразованную точку.
	 */
	Point3d multPoint3D(double px, double py, double pz)
	{
		// The point is taken as homogeneous with w = 1, and translation comes from m[3], m[7] and
		// m[11]. The fourth row is never used, so there is no perspective divide.
		if (width != 4 || height != 4)
		{
			throw new IllegalStateException();
		}

		double n = 0;
		double x = 0;
		double y = 0;
		double z = 0;

		double[] pointm = new double[] { px, py, pz, 1 };

		for (int c = 0; c < 4; c++)
		{
			n += m[0 + c] * pointm[c];
		}
		x = n;
		n = 0;
		for (int c = 0; c < 4; c++)
		{
			n += m[4 + c] * pointm[c];
		}
		y = n;
		n = 0;
		for (int c = 0; c < 4; c++)
		{
			n += m[8 + c] * pointm[c];
		}
		z = n;
		n = 0;

		return new Point3d(x, y, z);
	}

	/**
	 * <p>
	 * Заменяет заданную точку новой, преобразованной с помощью данной матрицы.
	 * <p>
	 * 
	 * @param pP
	 *            Трехмерная точка, значение которой следует заменить.
	 */
	void multPoint3D_Static(Point3d pP)
	{
		if (width != 4 || height != 4)
		{
			throw new IllegalStateException();
		}
		// think about multiplication M * pP, not pP * M
		double n = 0;
		// Results are held in locals and written to pP only at the end, so every row reads the
		// point's original coordinates.
		double x = 0;
		double y = 0;
		double z = 0;

		double[] pointm = Util.Point3dToArray(pP);

		for (int c = 0; c < 4; c++)
		{
			n += m[0 + c] * pointm[c];
		}
		x = n;
		n = 0;
		for (int c = 0; c < 4; c++)
		{
			n += m[4 + c] * pointm[c];
		}
		y = n;
		n = 0;
		for (int c = 0; c < 4; c++)
		{
			n += m[8 + c] * pointm[c];
		}
		z = n;
		n = 0;

		pP.x = x;
		pP.y = y;
		pP.z = z;
	}

	/**
	 * <p>
	 * Устанавливает данную матрицу как описание матрицы тождественного
	 * преобразования.
	 * <p>
	 */
	private void setIdentityMatrix()
	{

		// w is the column and h the row. 1.0 goes where they match, which also works for
		// non-square shapes.
		final int k = width * height;
		int w = 0;
		int h = 0;
		for (int i = 0; i < k; i++)
		{

			if (w == h)
			{
				m[i] = 1.0;
			}
			else
			{
				m[i] = 0.0;
			}

			if (++w == width)
			{
				w = 0;
				h++;
			}
		}
	}

	/**
	 * <p>
	 * Возвращает единичную трехмерную матрицу.
	 * <p>
	 * 
	 * @return Класс трехмерной единичной матрицы.
	 */
	public static Matrix getIdentityMatrix3D()
	{
		// This is a 4x4 homogeneous identity, the size the point transforms require.
		Matrix m = new Matrix(4, 4);
		m.setIdentityMatrix();
		return m;
	}
}
