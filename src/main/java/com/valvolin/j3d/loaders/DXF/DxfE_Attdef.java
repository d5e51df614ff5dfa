package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

class DxfE_Attdef extends DxfE_Text
    {
    String m_tag;
    String m_prompt;
    int m_flags;


    DxfE_Attdef(DxfDocument pdoc,PairContainer pc,String entityType)
        {
        super(pdoc,pc,entityType);
        parse(pc);
        return;
        }

    private void parse(PairContainer pc)
        {
        // Falls back to the whole pair list when the AcDbAttributeDefinition group is absent.
        PairContainer pct = pc.getSubclassPairs("AcDbAttributeDefinition");

        if( pct == null )
            {
            pct = pc;
            }

        // Prompt and tag have no default and may be null.
        String l_prompt = pct.getValue(Dxf.CODE3);
        String l_tag = pct.getValue(Dxf.CODE2);


        // Flags and vertical justification default to 0.
        int l_attflags = new Integer(pct.getValue(Dxf.CODE70, "0")).intValue(); //attribute flags

        int l_vertJustification = new Integer(pct.getValue(Dxf.CODE74, "0")).intValue(); //vertical text justification
        
        initAttdef( l_tag,l_prompt,l_attflags, l_vertJustification);

        return;
        }

    private void initAttdef(String tag,String prompt, int flags, int vertJust)
        {
        m_tag = tag;
        m_prompt = prompt;
        m_flags = flags;

        // Replaces the vertical justification the DxfE_Text constructor set, because this runs
        // after super().
        m_vertJustification= vertJust;

        //For the text shape for rendering use tag as the string....
        m_string = m_tag;

        return;
        }//initAttdef()

  /**
     * This should check to see if there is an attrib within the the block reference.
     * If there is not, then this shape should be used for rendering.
     * This is to be used when creating an insert version of the block reference.
     */
    public boolean vectorize3D(GeometryContainer gc,Matrix ptransform,DXFObjects DXFObj)
        {
        //first check the containing block
        //see if the block has an attrib with the same tag
        //if it does do the vectorization using that attrib
        //else do the vectorization using this text drawable

        DxfBlock parent = getParentBlock();
        // The lookup is by tag, so the attribute's own text is drawn instead of the tag.
        DxfE_Attrib att = parent.getAttribute(m_tag);
        if( att != null )
            {
            //if there is an attribute with the same tag.
            //render with it using its text string
            att.vectorize3D(gc,ptransform,DXFObj);
            }
        else
            {
            //if no corresponding attribute just render with the default attdef string
            super.vectorize3D(gc,ptransform,DXFObj);
            }

        // Always true, whatever the delegate returned, including when its layer is off.
        return true;
        }//vectorize3d()

    }//class DxfE_Attdef
