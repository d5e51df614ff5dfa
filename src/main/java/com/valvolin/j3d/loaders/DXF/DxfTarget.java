package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

/**
 * Получатель данных, считанных из DXF: переменных заголовка, объектов,
 * блоков и записей таблиц.
 */
public abstract class DxfTarget{

	/**
	 * Table kinds stored in entry by the Table..._Started methods. UNKNOWN is -1 so it differs
	 * from every real kind, and 0 means no table has started yet.
	 */
	protected final int UNKNOWN = -1, APPID = 1;
	static final int BLOCK_RECORD = 2;
	protected final int DIMSTYLE = 3;
	static final int LAYER = 4, LTYPE = 5, STYLE = 6;
	protected final int UCS = 7, VIEW = 8, VPORT = 9;

	/**
	* Тип таблицы, запись которой сейчас считывается.
	*/
	protected int entry = 0;

	/**
	 * Если необходимо обработать управляющие строки,(например,
	 * &lt;begin header&gt;, &lt;end header&gt;, &lt;begin definitions&gt;, &lt;end
	 * tables&gt;, i.e.) по мере их считывания из DXF, тогда
	 * необходимо определить этот метод для возврата значения true.  Иначе - false
	 * @return  <code>true</code>  для принятия управляющих строк
	 */
	public boolean returnControlStrings(){ return true; }

   /**
	* Переменные заголовка передаются сюда как объекты <code>PairContainer</code>.
	* @param datapair
	*/
	abstract void HeaderVars(PairContainer datapair);
  
   /**
	* Вызывается для каждого считанного объекта.
	* @param ent объект для обработки.
	*/
	abstract void EntityReaded(PairContainer ent, String entityType, DXFObjects DXFObj);
   
   /**
	* Вызывается в начале блока.
	* @param rec PairContainer с данными блока.
	*/
	abstract void BlockStarted(PairContainer rec, String blockName);
   
   /**
	* Вызывается по завершении блока.
	* @param rec PairContainer с данными блока.
	*/
	abstract void BlockCompleted(PairContainer rec);
	/**
	* Когда был обработан один экземпляр таблиц
	*/
	abstract void EntryReaded(PairContainer datapair, String entryName);

	/**
	 * Each table start only records its kind in entry. Nothing in this class resets entry, so it
	 * keeps that kind until the next table start.
	 */
	void TableAPPID_Started(PairContainer tableRec){ entry = APPID; }

	void TableBLOCK_Started(PairContainer tableRec){ entry = BLOCK_RECORD; }

	void TableDIMSTYLE_Started(PairContainer tableRec){ entry = DIMSTYLE; }

	void TableLAYER_Started(PairContainer tableRec){ entry = LAYER; }
	
	void TableLTYPE_Started(PairContainer tableRec){ entry = LTYPE; }

	void TableSTYLE_Started(PairContainer tableRec){ entry = STYLE; }

	void TableUCS_Started(PairContainer tableRec){ entry = UCS; }

	void TableVIEW_Started(PairContainer tableRec){ entry = VIEW; }

	void TableVPORT_Started(PairContainer tableRec){ entry = VPORT; }

	void UnknownTable_Started(PairContainer tableRec){ entry = UNKNOWN; }

	/**
	 * Like the other abstract callbacks this is package-private, so only a class in this package
	 * can implement them and extend DxfTarget.
	 */
	abstract void tableCompleted();
	
	abstract void readed();

}
