/*
 * Text field that holds an int and formats and parses it with a US-locale NumberFormat limited to
 * whole numbers. XIntegerDocument strips every inserted character that is not a digit or a minus
 * sign. On focus events the parsed value is pulled back into MinVal..MaxVal. getText is blocked,
 * so callers read the field through getValue, which parses the raw text.
 */
package com.valvolin.swing;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

// Perfect integer value.

public class XIntegerField extends JTextField
{
 private Toolkit toolkit;
 /**
  * Set up in every constructor path, because both setValue and getValue depend on it.
  */
 private NumberFormat integerFormatter;

 int MinVal = 0;
 int MaxVal = Integer.MAX_VALUE;

 public XIntegerField()
 {
  super( 4 );
  toolkit = Toolkit.getDefaultToolkit();
  integerFormatter = NumberFormat.getNumberInstance( Locale.US );
  integerFormatter.setParseIntegerOnly( true );
  setValue( 0 );
  enableEvents( AWTEvent.FOCUS_EVENT_MASK );
 }

 public XIntegerField( int value, int columns )
 {
  super( columns );
  toolkit = Toolkit.getDefaultToolkit();
  integerFormatter = NumberFormat.getNumberInstance( Locale.US );
  integerFormatter.setParseIntegerOnly( true );
  setValue( value );
 }

 public XIntegerField( int value, int MinVal, int MaxVal )
 {
  super( 4 );
  set( value, MinVal, MaxVal );
 }

 public XIntegerField( int value, int columns, int MinVal, 
    int MaxVal )
 {
  super( columns );
  set( value, MinVal, MaxVal );
 }

 /**
  * Clamps the value before showing it: set(150, 0, 100) shows 100. If MinVal is greater than
  * MaxVal, the max check runs last and wins.
  */
 private void set( int value, int MinVal, int MaxVal ){
  toolkit = Toolkit.getDefaultToolkit();
  integerFormatter = NumberFormat.getNumberInstance( Locale.US );
  integerFormatter.setParseIntegerOnly( true );

  this.MinVal = MinVal;
  this.MaxVal = MaxVal;

  // Check value entered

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
 public void setMaxValue( int MaxVal ) {
  this.MaxVal = MaxVal;
  if ( getValue() > MaxVal ) {
   setValue( MaxVal );
  }
 }

 public void setMinValue( int MinVal ) {
  this.MinVal = MinVal;
  if ( getValue() < MinVal ) {
   setValue( MinVal );
  }
 }

 public int getMaxValue() {
  return( MaxVal );
 }

 public int getMinValue() {
  return( MinVal );
 }

 @Override
 public String getText() {
  throw new RuntimeException( "getText() not supported by XIntegerField class!" );
 }

 public int getValue() {
  int retVal = 0;
  try {
   // Parsing reads the leading number and stops at the first stray character, so "12-3" gives 12.
   // Empty text or a lone "-" gives 0; a number past the int range gives the nearest int.
   retVal = (int) integerFormatter.parse( super.getText() ).doubleValue();
  } catch ( ParseException e ) {
   // Not a number: fall back to 0.
  }
  return( retVal );
 }

 public void setValue( int value ) {
  // setText goes through XIntegerDocument, so the grouping commas the formatter adds are stripped:
  // 1234567 is stored as "1234567".
  setText( integerFormatter.format( value ) );
 }

 public void clearValue() {
  setText( "" );
 }

 @Override
 protected Document createDefaultModel() {
  return new XIntegerDocument();
 }

 protected class XIntegerDocument extends PlainDocument{
  int ActVal;
  @Override
  public void insertString( int offs, String str, AttributeSet a )
      throws BadLocationException {
   // Keep only digits and minus signs.
   char[] source = str.toCharArray();
   // Filtering only removes characters, so the result never needs more room than the source; j
   // counts the characters kept.
   char[] result = new char[ source.length ];
   int j = 0;
   for ( int i = 0; i < result.length; i++ ) {
    if ( Character.isDigit( source[ i ] ) || ( source[ i ] == '-' ) ){
     result[ j++ ] = source[ i ];
    }
   }
   // Only the first j characters are inserted: a pasted "1,234" becomes "1234". A pasted "-5-"
   // keeps both minus signs, and getValue then reads -5.
   super.insertString( offs, new String( result, 0, j ), a );
  }
 }

 @Override
 public void processFocusEvent( FocusEvent e )
 {
  try {
   // With MaxVal 100, the text "250" is replaced by "100" when focus is gained or lost.
   int ActVal = getValue();
   if ( ActVal > MaxVal ) {
    setText( String.valueOf( MaxVal ) );
   } else if( ActVal < MinVal ) {
    setText( String.valueOf( MinVal ) );
   }
  // Called after the clamp, so focus listeners already see the corrected text.
  super.processFocusEvent( e );
  } catch ( NullPointerException ne ) {
   // Ignored.
  }
 }
}
