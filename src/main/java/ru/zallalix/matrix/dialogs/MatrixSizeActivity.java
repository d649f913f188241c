/*
 * Lets the user pick a matrix size with plus/minus buttons and returns it. The starting size comes
 * from the "MatrixRows"/"MatrixCols" intent extras, with 2x2 used when they are absent, or from
 * saved state. SetMatrixSize applies each change and refreshes the label. OK returns both values
 * under the same keys; Cancel returns nothing.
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
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ru.zallalix.matrix.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixSizeActivity extends Activity {
	
	public int matrixRows = 2;
	public int matrixCols = 2;
	
	protected TextView textMatrixSize;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.dialog_matrix_settings );
		
		getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			setFinishOnTouchOutside( false );
		}
		
		// Saved values are read without defaults, so they rely on onSaveInstanceState having
		// written both keys.
		if ( savedInstanceState != null ) {
			matrixRows = savedInstanceState.getInt( "MatrixRows" );
			matrixCols = savedInstanceState.getInt( "MatrixCols" );
		} else {
			Intent intent = getIntent();
			
			matrixRows = intent.getIntExtra( "MatrixRows", matrixRows );
			matrixCols = intent.getIntExtra( "MatrixCols", matrixCols );
		}
		
		textMatrixSize = (TextView)findViewById( R.id.textMatrixSize );
		// A zero step changes nothing and only fills in the size label for the first time.
		SetMatrixSize( 0, 0 );
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		outState.putInt( "MatrixRows", matrixRows );
		outState.putInt( "MatrixCols", matrixCols );
		super.onSaveInstanceState( outState );
	}
	
	/**
	 * Each dimension is checked on its own and kept within 1..9; a step that would leave the range
	 * is ignored. For example, at 9x5 a size-plus step gives 9x6, since rows 10 is rejected but
	 * cols 6 is accepted. The label is rewritten even when nothing changed.
	 */
	public void SetMatrixSize( int incRow, int incCol ) {
		int newMatrixRow = matrixRows + incRow;
		if ( newMatrixRow > 0 && newMatrixRow < 10 ) {
			matrixRows = newMatrixRow;
		}
		
		int newMatrixCol = matrixCols + incCol;
		if ( newMatrixCol > 0 && newMatrixCol < 10 ) {
			matrixCols = newMatrixCol;
		}
		
		textMatrixSize.setText( getString( R.string.text_matrix_size, matrixRows, matrixCols ) );
	}
	
	public void onClickRowPlus( View itemClicked ) {
		SetMatrixSize( 1, 0 );
	}
	
	public void onClickColPlus( View itemClicked ) {
		SetMatrixSize( 0, 1 );
	}
	
	public void onClickSizePlus( View itemClicked ) {
		SetMatrixSize( 1, 1 );
	}
	
	public void onClickRowMinus( View itemClicked ) {
		SetMatrixSize( -1, 0 );
	}
	
	public void onClickColMinus( View itemClicked ) {
		SetMatrixSize( 0, -1 );
	}
	
	public void onClickSizeMinus( View itemClicked ) {
		SetMatrixSize( -1, -1 );
	}

	/**
	 * Returns the size under the same keys that are read on launch, so the caller can pass it back
	 * in unchanged.
	 */
	public void onClickOK( View itemClicked ) {
		Intent answerIntent = new Intent();

		answerIntent.putExtra( "MatrixRows", matrixRows );
		answerIntent.putExtra( "MatrixCols", matrixCols );
		setResult( RESULT_OK, answerIntent );
		finish();
	}
	
	public void onClickCancel( View itemClicked ) {
		finish();
	}
}
