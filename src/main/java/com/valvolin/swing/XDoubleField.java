/*
 * Text field that holds a double. It keeps typed text parseable as a number and pulls out-of-range
 * values back to its limits on focus events. setValue rounds values to numDecPlaces decimals
 * before showing them; getValue parses the raw text and gives 0 when the text is not a number. The
 * XDoubleDocument installed by createDefaultModel drops any insertion that would make the text
 * unparseable, and getText is blocked, so callers read the field through getValue.
 */
package com.valvolin.swing;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

// Perfect double value.

public class XDoubleField extends JTextField
{
 	private Toolkit toolkit;

	/**
	 * Limits applied by set, by setMinValue and setMaxValue, and on focus events; this is the
	 * default range unless a constructor or setter changes it.
	 */
	double MinVal = 0.0;
	double MaxVal = Integer.MAX_VALUE;
	/**
	 * Number of decimals checkValue keeps.
	 */
	private int numDecPlaces = 5;

	public XDoubleField()
    {
		super( 4 );
		toolkit = Toolkit.getDefaultToolkit();
        setValue( 0.0 );
	}

	public XDoubleField( int numDecPlaces )
    {
		super( 4 );
		toolkit = Toolkit.getDefaultToolkit();
        setValue( 0.0 );
		this.numDecPlaces = numDecPlaces;
	}

	public XDoubleField( double value, int columns ){
		super( columns );
		toolkit = Toolkit.getDefaultToolkit();
        setValue( value );
	}

	public XDoubleField( double value, double MinVal, double MaxVal )
    {
		super( 4 );
        set( value, MinVal, MaxVal );
    }

	public XDoubleField( double value, int columns, double MinVal, double MaxVal )
    {
		super( columns );
        set( value, MinVal, MaxVal );
    }

	public XDoubleField( double value, int columns, double MinVal, double MaxVal, int numDecPlaces )
    {
		super( columns );
		this.numDecPlaces = numDecPlaces;
        set( value, MinVal, MaxVal );
    }

    /**
     * Clamps the value before showing it: set(12, 0, 10) shows 10.0. If MinVal is greater than
     * MaxVal, the max check runs last and wins.
     */
    private void set( double value, double MinVal, double MaxVal )
    {
		toolkit = Toolkit.getDefaultToolkit();
		this.MinVal = MinVal;
        this.MaxVal = MaxVal;

		// Check value entered.

		if ( value < MinVal ) {
			value = MinVal;
		}
		if ( value > MaxVal ) {
			value = MaxVal;
		}
		setValue( value );
    }

    /**
     * Narrowing a limit pulls the current value in at once; setMinValue does the same from below.
     */
    public void setMaxValue( double MaxVal ) {
        this.MaxVal = MaxVal;
        if ( getValue() > MaxVal ) {
            setValue( MaxVal );
        }
    }

    public void setMinValue( double MinVal ) {
        this.MinVal = MinVal;
        if ( getValue() < MinVal ) {
            setValue( MinVal );
        }
    }

    public double getMaxValue() {
        return( MaxVal );
    }

    public double getMinValue() {
        return( MinVal );
    }

	@Override
	public String getText() {
		throw new RuntimeException( "getText() not supported by XDoubleField class!" );
	}

	public double getValue(){
		double retVal = 0;
		try {
			// Reads through super.getText(), because this class's own getText throws.
			retVal = Double.parseDouble( super.getText() );
		}
		catch ( NumberFormatException ex ) {
			// Not a number: fall back to 0.
		}
		return( retVal );
	}

    /**
     * Scales, rounds and scales back: with 5 places, 3.14159265 becomes round(314159.265) =
     * 314159, then 3.14159. If the scaled value is past the long range, Math.round caps it, so the
     * result comes back at about 9.22e13.
     */
    private double checkValue( double value )
    {
        //  Force no. of decimals.

        long i = Math.round( value * Math.pow( 10, numDecPlaces ) );
        return( i / Math.pow( 10, numDecPlaces ) );
    }

	public void setValue( double value )
    {
        value = checkValue( value );
		setText( String.valueOf( value ) );
		// Moves the caret to the start so a long number is shown from its first digit.
		setCaretPosition( 0 );
	}

	public void clearValue(){
		// Empty text reads back as 0 through getValue.
		setText( "" );
	}

	@Override
	protected Document createDefaultModel() {
		return new XDoubleDocument();
	}

	protected class XDoubleDocument extends PlainDocument
    {
	  	double ActVal;
		@Override
		public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException
        {
			String text = getText( 0, getLength() );
			try {
				// The whole text must stay a number; "0" is appended so a partial "-", "." or "1." passes.
				Double.parseDouble( text.substring( 0, offs ) + str + text.substring( offs ) + "0" );
			}
			catch ( NumberFormatException ex ) {
				// The rejected text is dropped without any notice.
				return;
			}
			try {

				// Test if number.

				Double.parseDouble( str );
				// Text that parses whole, such as a pasted "12.5", is inserted in one piece.
				// Typing "e" after "1" passes the first check as "1e0", but it is not a number,
				// "-" or "." on its own, so it is dropped here.
				super.insertString( offs, str, a );
			}
			catch ( NumberFormatException ex ) {
				// Check if user is entering the minus sign or decimal point.

				if ( str.equalsIgnoreCase( "-" ) ) {
					super.insertString( offs, str, a );
				}
				else if ( str.equalsIgnoreCase( "." ) ) {
					super.insertString( offs, str, a );
				}
			}
		}
	}

    @Override
    public void processFocusEvent( FocusEvent e )
    {
		try {
			// Runs for both focus gain and focus loss; a value outside the range is replaced by
			// the limit, rounded the same way setValue rounds.
			double ActVal = getValue();
			if ( ActVal > MaxVal ) {
				setText( String.valueOf( checkValue( MaxVal ) ) );
            }
			else if( ActVal < MinVal ) {
				setText( String.valueOf( checkValue( MinVal ) ) );
            }
			// Called after the clamp, so focus listeners already see the corrected text.
			super.processFocusEvent( e );
		}
		catch ( NullPointerException ne ) {
			// Ignored.
		}
    } 
}
