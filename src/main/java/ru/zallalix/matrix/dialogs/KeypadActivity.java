/*
 * Lets the user edit the elements of a Matrix one at a time as complex numbers on an on-screen
 * keypad. The real and imaginary parts are kept as editable strings. getResult loads them from the
 * matrix at the current position, and printResult shows them. getFractionNumber parses them back
 * into Fractions for saveResult. Keypad handlers change only the part selected by bImaginary. Next
 * and Previous save the element, move with wrap-around, and reload. OK returns the whole edited
 * matrix, while Cancel closes without setting a result.
 */
package ru.zallalix.matrix.dialogs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.Fraction;
import ru.zallalix.matrix.classes.Matrix;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class KeypadActivity extends Activity {
	
	public static final int DLG_FULL = R.layout.dialog_keypad_full;
	public static final int DLG_LIGHT = R.layout.dialog_keypad;
	
	protected TextView textResult;
	protected TextView textCurrentElement;
	
	/**
	 * Flat index into matrix.array; rows are laid out one after another, as the row/col math in
	 * getResult shows.
	 */
	private int position = -1;
	private Matrix matrix;
	/**
	 * When true, keys edit the imaginary part; an empty imaginary string then means a coefficient
	 * of 1 and "-" means -1.
	 */
	private boolean bImaginary = false;
	
	private String strMatrixName;
	private String strRealPart = "0";
	private String strImaginaryPart = "";
	
	private String strCurrentElement = "";
	
	public int dialogType = DLG_FULL;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			setFinishOnTouchOutside( false );
		}
		
		// Restoring from the Bundle skips getResult, so a half-typed entry survives recreation
		// instead of being reloaded from the matrix.
		if ( savedInstanceState != null ) {
			position = savedInstanceState.getInt( "position", position );
			matrix = savedInstanceState.getParcelable( "matrix" );
			strRealPart = savedInstanceState.getString( "realPart" );
			strImaginaryPart = savedInstanceState.getString( "imaginaryPart" );
			bImaginary = savedInstanceState.getBoolean( "imaginary" );
			strCurrentElement = savedInstanceState.getString( "currentElement" );
			strMatrixName = savedInstanceState.getString( "matrixName" );
			dialogType = savedInstanceState.getInt( "dialogType", 1 );
		} else {
			Intent intent = getIntent();

			matrix = intent.getParcelableExtra( "matrix" );
			// Without a matrix there is nothing to edit, so the activity closes before any layout
			// is set.
			if ( matrix == null ) {
				finish();
				return;
			}
			dialogType = intent.getIntExtra( "dialogType", DLG_FULL );
			position = intent.getIntExtra( "position", position );
			strMatrixName = matrix.getMatrixName();

			getResult();
		}
		setContentView( dialogType );
		
		getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		
		textResult = (TextView)findViewById( R.id.textResult );
		textCurrentElement = (TextView)findViewById( R.id.textCurrentElement );
		printResult();
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		outState.putInt( "dialogType", dialogType );
		outState.putInt( "position", position );
		outState.putString( "realPart", strRealPart );
		outState.putString( "imaginaryPart", strImaginaryPart );
		outState.putBoolean( "imaginary", bImaginary );
		outState.putString( "currentElement", strCurrentElement );
		outState.putString( "matrixName", strMatrixName );
		outState.putParcelable( "matrix", matrix );
		super.onSaveInstanceState( outState );
	}
	
	/**
	 * The imaginary strings are shortened so the display reads "i" or "-i" rather than "1i" or
	 * "-1i". getFractionNumber turns "" and "-" back into 1 and -1.
	 */
	private void getResult() {
		ComplexNumber result = matrix.getValue( position );
		if ( result == null ) {
			result = new ComplexNumber();
		}
		strRealPart = result.getRealPart().toString();
		strImaginaryPart = result.getImaginaryPart().toString();
		
		bImaginary = true;
		if ( strImaginaryPart.equals( "0" ) ) {
			strImaginaryPart = "";
			bImaginary = false;
		} else if ( strImaginaryPart.equals( "1" ) ) {
			strImaginaryPart = "";
		} else if ( strImaginaryPart.equals( "-1" ) ) {
			strImaginaryPart = "-";
		}
		
		// Worked example: cols = 3, position = 4 gives row = 4/3+1 = 2 and col = 4+1-3 = 2. Matrix
		// name "A" then yields "a" with subscript "22". Row and col are joined with no separator.
		if ( dialogType == DLG_FULL ) {
			int row = position / matrix.cols + 1;
			int col = position + 1 - matrix.cols * (row - 1);
			strCurrentElement = strMatrixName.toLowerCase( Locale.getDefault() );
			strCurrentElement += "<sub><small><small>";
			strCurrentElement += row;
			strCurrentElement += col;
			strCurrentElement += "</small></small></sub>";
		}
	}

	private void printResult() {
		String strResult = "";
		// Examples: real "2" with imaginary "-3" shows "2-3i"; real "0" with imaginary "" shows
		// just "i"; real "5" with imaginary "" shows "5+i".
		if ( bImaginary == false ) {
			strResult = strRealPart;
		} else {
			if ( strRealPart.equals( "0" ) ) {
				strResult = strImaginaryPart + "i";
			} else {
				if ( strImaginaryPart.contains( "-" ) ) {
					strResult = strRealPart + strImaginaryPart + "i";
				} else {
					strResult = strRealPart + "+" + strImaginaryPart + "i";
				}
			}
		}
		textResult.setText( strResult );
		if ( dialogType == DLG_FULL ) {
			textCurrentElement.setText( Html.fromHtml( strCurrentElement ) );
		}
	}
	
	/**
	 * Parsing order matters: the special cases "" and "-" come first, then decimals via Double,
	 * then whole numbers, then "a/b". For "3/" an empty denominator is read as 1, giving 3/1.
	 * Non-numeric text would make valueOf throw NumberFormatException.
	 */
	private Fraction getFractionNumber( String strNumber ) {
		Fraction result;
		int fractionPos;
		
		if ( TextUtils.isEmpty( strNumber ) ) {
			if ( bImaginary ) {
				result = new Fraction( 1L );
			} else {
				result = new Fraction( 0L );
			}
		} else if ( strNumber.equals( "-" ) ) {
			if ( bImaginary ) {
				result = new Fraction( -1L );
			} else {
				result = new Fraction( 0L );
			}
		} else if ( strNumber.contains( "." ) ) {
			result = new Fraction( Double.valueOf( strNumber ) );
		} else if ( strNumber.contains( "/" ) == false ) {
			result = new Fraction( Integer.valueOf( strNumber ) );
		} else {
			fractionPos = strNumber.indexOf( "/" );
			int numerator;
			int denominator;

			String strNumeratorResult = strNumber.substring( 0 , fractionPos );
			numerator = Integer.valueOf( strNumeratorResult );
			
			String strDenominatorResult = strNumber.substring( fractionPos + 1 );
			if ( TextUtils.isEmpty( strDenominatorResult ) ) {
				denominator = 1;
			} else {
				denominator = Integer.valueOf( strDenominatorResult );
			}
			
			result = new Fraction( numerator , denominator );
		}
		
		return result;
	}

	
	private void saveResult() {
		Fraction realPart = getFractionNumber( strRealPart );
		// When bImaginary is false the imaginary string is "" or "-", which getFractionNumber
		// turns into 0.
		Fraction imaginaryPart = getFractionNumber( strImaginaryPart );
		
		ComplexNumber result = new ComplexNumber( realPart , imaginaryPart );
		matrix.setValue( result, position );
	}
	
	public void onClickPrevious( View itemClicked ) {
		// Saving before moving keeps the current edit; stepping back from index 0 wraps to the
		// last element.
		saveResult();
		if ( position > 0 ) {
			position --;
		} else {
			position = matrix.array.length - 1;
		}
		getResult();
		printResult();
	}
	
	public void onClickNext( View itemClicked ) {
		// Stepping past the last element wraps to index 0.
		saveResult();
		if ( position < matrix.array.length - 1 ) {
			position ++;
		} else {
			position = 0;
		}
		getResult();
		printResult();
	}
	
	/**
	 * Caps entry length. Digits after a dot or slash stop at four: for "12.3456", length 7 minus
	 * dot index 2 is 5, so nothing is added. A negative whole number stops at sign plus four
	 * digits, and a positive one at four digits. A lone "0" or "-0" is dropped so the new digit
	 * replaces it.
	 */
	public String addNumber( String strNumber , String number ) {
		if ( strNumber.equals( "0" ) ) {
			strNumber = "";
		} else if ( strNumber.equals( "-0" ) ) {
			strNumber = "-";
		} else if ( strNumber.contains( "." ) ) {
			if ( strNumber.length() - strNumber.indexOf( "." ) == 5 ) {
				return strNumber;
			}
		} else if ( strNumber.contains( "/" ) ) {
			if ( strNumber.length() - strNumber.indexOf( "/" ) == 5 ) {
				return strNumber;
			}
		} else if ( strNumber.contains( "-" ) ) {
			if ( strNumber.length() == 5 ) {
				return strNumber;
			}
		} else if ( strNumber.length() == 4 ) {
			return strNumber;
		}
		return strNumber.concat( number );
	}
	
	public void addNumber( String number ) {
		if ( bImaginary ) {
			strImaginaryPart = addNumber( strImaginaryPart, number );
		} else {
			strRealPart = addNumber( strRealPart, number );
		}
		printResult();
	}
	
	public void onClick1( View itemClicked ) {
		addNumber( "1" );
	}
	
	public void onClick2( View itemClicked ) {
		addNumber( "2" );
	}
	
	public void onClick3( View itemClicked ) {
		addNumber( "3" );
	}
	
	public void onClick4( View itemClicked ) {
		addNumber( "4" );
	}
	
	public void onClick5( View itemClicked ) {
		addNumber( "5" );
	}
	
	public void onClick6( View itemClicked ) {
		addNumber( "6" );
	}
	
	public void onClick7( View itemClicked ) {
		addNumber( "7" );
	}
	
	public void onClick8( View itemClicked ) {
		addNumber( "8" );
	}
	
	public void onClick9( View itemClicked ) {
		addNumber( "9" );
	}
	
	/**
	 * A zero is refused right after "/", so a denominator can never start with 0.
	 */
	public void onClick0( View itemClicked ) {
		if ( bImaginary ) {
			if ( !strImaginaryPart.endsWith( "/" ) ) {
				strImaginaryPart = addNumber( strImaginaryPart, "0" );
			}
		} else {
			if ( !strRealPart.endsWith( "/" ) ) {
				strRealPart = addNumber( strRealPart, "0" );
			}
		}
		printResult();
	}
	
	/**
	 * A dot is added only once, and never to an empty entry or a fraction; a bare "-" becomes
	 * "-0.".
	 */
	public String addDot( String strNumber ) {
		if ( TextUtils.isEmpty( strNumber ) == false &&
				strNumber.contains(".") == false &&
				strNumber.contains("/") == false ) {
			if ( strNumber.equals( "-" ) ) {
				strNumber = strNumber.concat( "0" );
			}
			strNumber = strNumber.concat( "." );
		}
		return strNumber;
	}
	
	public void onClickDot( View itemClicked ) {
		if ( bImaginary ) {
			strImaginaryPart = addDot( strImaginaryPart );
		} else {
			strRealPart = addDot( strRealPart );
		}
		printResult();
	}
	
	/**
	 * A slash is not allowed after "0" or "-0", which keeps 0 as a numerator out. A bare "-"
	 * becomes "-1/" so the numerator is never empty.
	 */
	public String addFraction( String strNumber ) {
		if ( TextUtils.isEmpty( strNumber ) == false && 
				strNumber.contains(".") == false &&
				strNumber.contains("/") == false &&
				strNumber.equals( "0" ) == false &&
				strNumber.equals( "-0" ) == false ) {
			if ( strNumber.equals( "-" ) ) {
				strNumber = strNumber.concat( "1" );
			}
			strNumber = strNumber.concat( "/" );
		}
		return strNumber;
	}
	
	public void onClickFraction( View itemClicked ) {
		if ( bImaginary ) {
			strImaginaryPart = addFraction( strImaginaryPart );
		} else {
			strRealPart = addFraction( strRealPart );
		}
		printResult();
	}
	
	/**
	 * Toggles a leading minus; replace removes every "-" in the string.
	 */
	public void onClickSign( View itemClicked ) {
		String strSign = "-";
		
		if ( bImaginary ) {
			if ( strImaginaryPart.startsWith( strSign ) ) {
				strImaginaryPart = strImaginaryPart.replace( strSign, "" );
			} else {
				strImaginaryPart = strSign.concat( strImaginaryPart );
			}
		} else {
			if ( strRealPart.startsWith( strSign ) ) {
				strRealPart = strRealPart.replace( strSign, "" );
			} else {
				strRealPart = strSign.concat( strRealPart );
			}
		}
		printResult();
	}
	
	/**
	 * When only one character would remain, the part resets to its empty value: "" for the
	 * imaginary part (coefficient 1) and "0" for the real part.
	 */
	public String deleteNumber( String strNumber ) {
		int length = strNumber.length();
		length --;
		
		if ( length > 0 ) {
			return strNumber.substring( 0 , length );
		} else {
			if ( bImaginary ) {
				return "";
			} else {
				return "0";
			}
		}
	}
	
	public void onClickDelete( View itemClicked ) {
		if ( bImaginary == false ) {
			strRealPart = deleteNumber( strRealPart );
		} else {
			// Deleting from an empty or "-" imaginary part leaves imaginary mode and keeps the
			// string as is; the saved value then treats it as 0.
			if ( TextUtils.isEmpty( strImaginaryPart ) ) {
				bImaginary = false;
			} else if ( strImaginaryPart.equals( "-" ) ) {
				bImaginary = false;
			} else {
				strImaginaryPart = deleteNumber( strImaginaryPart );
			}
		}
		printResult();
	}
	
	public void onClickClean( View itemClicked ) {
		strRealPart = "0";
		strImaginaryPart = "";
		
		bImaginary = false;
		
		printResult();
	}
	
	/**
	 * Unfinished real entries such as "-", "-0" and "0." are normalised to "0" before switching.
	 * The imaginary part then starts empty, so it shows as "i". The key does nothing once already
	 * in imaginary mode.
	 */
	public void onClickI( View itemClicked ) {
		if ( bImaginary == false ) {
			if ( strRealPart.equals( "-0" ) ) {
				strRealPart = "0";
			} else if ( strRealPart.equals( "0." ) ) {
				strRealPart = "0";
			} else if ( strRealPart.equals( "-0." ) ) {
				strRealPart = "0";
			} else if ( strRealPart.equals( "-" ) ) {
				strRealPart = "0";
			}
			strImaginaryPart = "";
			bImaginary = true;
			
			printResult();
		}
	}
	
	public void onClickOK( View itemClicked ) {
		// The current element is saved first, so the returned matrix holds the last edit too.
		saveResult();
		Intent answerIntent = new Intent();
		
		answerIntent.putExtra( "matrix", matrix );
		setResult( RESULT_OK, answerIntent );
		finish();
	}
	
	/**
	 * No setResult here, so the caller gets Activity's default RESULT_CANCELED.
	 */
	public void onClickCancel( View itemClicked ) {
		finish();
	}
}
