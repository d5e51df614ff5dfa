/*
 * Shows a modal dialog holding a JColorChooser with OK and Cancel buttons, and constructing it
 * displays the dialog and blocks until a button closes it. Both constructors go through
 * startDynColorChooser, which keeps the start color, builds the layout in jbInit and shows the
 * dialog. One shared SymAction listener sends both buttons to closeDynChooser. On Cancel that
 * method puts the start color back into the chooser before disposing, so returnColor afterwards
 * gives the picked color after OK and the start color after Cancel.
 */
package com.valvolin.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
*  Dynamic colorchooserdialog with okay & cancel buttons.
*
*  <P>
* 
*  @param:	  StartColor - The initially selected color.
*			  Title    - The title of the dialog.
* 
*  <P>
*
*
*/

public class DynColorChooser extends JDialog
{
    /**
     * Created in startDynColorChooser with the start color, and still read by returnColor after
     * the dialog has been disposed.
     */
    private JColorChooser jColorChooser1;
	private JPanel CtrlPanel        = new JPanel();
	private JButton OKButton        = new JButton();
	private JButton CancelButton    = new JButton();
    /**
     * The start color, written back into the chooser on Cancel.
     */
    private Color OldColor;

//+==========================================================+
//| startDynColorChooser() is called from both constructors. |
//+----------------------------------------------------------+
	public DynColorChooser( Color StartColor, String Title ) {
		super();
        // Without a position the dialog opens at 25,25.
        startDynColorChooser( StartColor, Title, 25, 25 );
	}

	public DynColorChooser( Color StartColor, String Title, int x, int y ) {
		super();
        startDynColorChooser( StartColor, Title, x, y );
	}

	private void startDynColorChooser( Color StartColor, String Title, int x, int y ) {

		try
        {
            // Store properties.

            OldColor = StartColor;

            // Init. dialog.
            jColorChooser1 = new JColorChooser( StartColor );
			// Must run after jColorChooser1 is created, because jbInit adds the chooser to the
			// content pane.
			jbInit();
			setTitle( Title );
			setBounds( x, y, 300, 200 );
			// pack resizes the dialog to its preferred size, replacing the 300 by 200 given to
			// setBounds but keeping the x,y position.
			pack();
			setModal( true );
			// setModal comes first, so this call blocks until closeDynChooser disposes the dialog,
			// and the constructor only returns once the user has pressed a button.
			setVisible( true );
		}
        catch ( Exception e ) {
			e.printStackTrace();
		}
	}

    /**
     * Call after the constructor has returned; it gives whatever color the chooser holds at that
     * point.
     */
    public Color returnColor(){
        return( jColorChooser1.getColor() );
    }

	private void jbInit() throws Exception
	{
		getContentPane().setLayout( new BorderLayout( 2, 2 ) );
		// Cancel is added before OK, so it appears on OK's left.
		CtrlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		OKButton.setText("OK");
		CancelButton.setText("Cancel");
		CtrlPanel.add(CancelButton, null);
		getContentPane().add(jColorChooser1, "Center");
		getContentPane().add(CtrlPanel, "South");
		CtrlPanel.add(OKButton, null);

		// Decorate buttons.

		OKButton.addActionListener( aSymAction );
		CancelButton.addActionListener( aSymAction );
	}

    private void closeDynChooser( boolean Success )
    {
        if ( !Success ){
            jColorChooser1.setColor( OldColor );
        }
        OKButton.removeActionListener( aSymAction );
        CancelButton.removeActionListener( aSymAction );
        removeAll();
        dispose();
    }

	// Class that handles the actions.

	class SymAction implements ActionListener {
        // Handles Actions

		@Override
		public void actionPerformed( ActionEvent e ) {
			Object object = e.getSource();
			if ( object == CancelButton )
				closeDynChooser( false );
			else if ( object == OKButton )
				closeDynChooser( true );
		}
	}
    /**
     * Field initializers run right after super() and before the constructor body, so this listener
     * already exists when jbInit registers it.
     */
    private SymAction aSymAction = new SymAction();
}
