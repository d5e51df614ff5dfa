/*
 * Builds an attribute text entity: the parent constructor reads the text fields, then parse takes
 * the tag, flags and vertical justification, preferring the AcDbAttribute subclass group and
 * falling back to the whole pair list.
 */
package com.valvolin.j3d.loaders.DXF;

class DxfE_Attrib extends DxfE_Text
    {

    String m_tag;
    String m_prompt;
    int m_flags;


    DxfE_Attrib(DxfDocument pdoc,PairContainer pc,String entityType)
        {
        super(pdoc,pc,entityType);
        parse(pc);
        return;
        }

    private void parse(PairContainer pc)
        {
        PairContainer pct = pc.getSubclassPairs("AcDbAttribute");

        if( pct == null )
            {
            pct = pc;
            }

        String l_tag = pct.getValue(Dxf.CODE2);

        int l_attflags = new Integer(pct.getValue(Dxf.CODE70, "0")).intValue(); //attribute flags

        int l_vertJustification = new Integer(pct.getValue(Dxf.CODE74, "0")).intValue(); //vertical text justification


       
        initAttrib( l_tag,l_attflags, l_vertJustification);

        return;
        }//parse()


    private void initAttrib(String tag,int flags, int vertJust)
        {
        m_tag = tag;
        m_flags = flags;

        // Runs after the parent constructor, so the code 74 value replaces any justification it
        // set.
        m_vertJustification = vertJust;
        return;
        }//initAttrib()


    }//class DxfE_Attrib
