package com.valvolin.j3d.loaders.DXF;

class DxfE_FaceDef extends DxfEntity {

    public static int TRIANGLE = 1;
    public static int QUAD = 2;
    int  m_iv[];
    int  m_flags;
   
    DxfE_FaceDef( DxfDocument pdoc,
                  PairContainer pc,
                  String entityType ) {

        super( pdoc, pc, entityType );
        parse( pc );
    }

    private void parse( PairContainer pc ) {
        int iv1 , iv2 , iv3 , iv4;

        pc.getValue( Dxf.CODE70, "0" );
        // Codes 71 to 73 have no default. A value that is not an integer makes new Integer throw
        // NumberFormatException. A negative index only marks the edge from that vertex invisible.
        iv1 = Math.abs( new Integer( pc.getValue( Dxf.CODE71 ) ).intValue() );
        iv2 = Math.abs( new Integer( pc.getValue( Dxf.CODE72 ) ).intValue() );
        iv3 = Math.abs( new Integer( pc.getValue( Dxf.CODE73 ) ).intValue() );
        iv4 = Math.abs( new Integer( pc.getValue( Dxf.CODE74, "0" ) ).intValue() );
        // a missing or zero fourth index marks a triangle
        if( iv4 == 0 ) {
            m_iv = new int[] { iv1, iv2, iv3 };
        } else {
            m_iv = new int[] { iv1, iv2, iv3, iv4 };
        }
    }

    /**
     * The type follows the index count: 3 indices give TRIANGLE, 4 give QUAD.
     */
    int getFaceType() {
        return m_iv.length==3?TRIANGLE:QUAD;
    }
}
