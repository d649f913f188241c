/*
 * Keeps two editable matrices, A and B, and a 1x1 scalar λ, and does every edit and every
 * operation in another activity started for a result. The grid adapters hold A and B. A cell click
 * or a size button sends out the matrix or its size, and onActivityResult uses the request code to
 * write the answer back into the right adapter. The chosen menu id goes to startOperation, which
 * reads A, B and λ at that moment, and the operation's HTML answer is loaded into the WebView.
 */
package ru.zallalix.matrix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import ru.zallalix.matrix.adapters.GridAdapter;
import ru.zallalix.matrix.classes.Matrix;
import ru.zallalix.matrix.dialogs.CustomMenu;
import ru.zallalix.matrix.dialogs.KeypadActivity;
import ru.zallalix.matrix.dialogs.MatrixSizeActivity;
import ru.zallalix.matrix.operations.MatrixAddition;
import ru.zallalix.matrix.operations.MatrixDeterminant;
import ru.zallalix.matrix.operations.MatrixInverse;
import ru.zallalix.matrix.operations.MatrixMultiplication;
import ru.zallalix.matrix.operations.MatrixRang;
import ru.zallalix.matrix.operations.MatrixScalarMultiplication;
import ru.zallalix.matrix.operations.MatrixSubtraction;
import ru.zallalix.matrix.operations.MatrixTranspose;

/**
 * The main screen: matrices A and B with their grids, the scalar λ, the operations menu and the
 * HTML explanation of the last operation.
 */
public class MainActivity extends Activity {

	/**
	 * Request codes: the keypad and the size dialog add the matrix index, 0 for A and 1 for B.
	 */
	private static final int REQUEST_KEYPAD = 10;
	/**
	 * Keypad and size codes take two values each (10–11, 20–21), so the base codes must stay at
	 * least two apart for the range checks in onActivityResult to pick the right branch.
	 */
	private static final int REQUEST_SIZE = 20;
	private static final int REQUEST_LAMBDA = 30;
	private static final int REQUEST_MENU = 40;
	private static final int REQUEST_OPERATION = 50;

	/**
	 * In both arrays index 0 is A and index 1 is B, the same index that is added to the keypad and
	 * size request codes.
	 */
	private final GridView[] grids = new GridView[2];
	private final GridAdapter[] adapters = new GridAdapter[2];
	/**
	 * λ is a one-element matrix so it can use the same keypad and parcel path as A and B; a keypad
	 * result replaces it outright.
	 */
	private Matrix lambda;
	private Button buttonLambda;
	private WebView webViewResult;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );

		grids[0] = (GridView)findViewById( R.id.gridMatrixA );
		grids[1] = (GridView)findViewById( R.id.gridMatrixB );
		String[] names = { "A", "B" };
		for ( int i = 0; i < 2; i++ ) {
			// The listener needs a final copy because i keeps changing; the copy picks the adapter
			// and the request code, 10 or 11.
			final int index = i;
			adapters[i] = new GridAdapter( this, new Matrix( names[i], 2 ) );
			grids[i].setAdapter( adapters[i] );
			// The column count must follow the adapter so the cells wrap into rows;
			// onActivityResult sets it again after a resize.
			grids[i].setNumColumns( adapters[i].getCols() );
			grids[i].setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
					Intent intent = new Intent( MainActivity.this, KeypadActivity.class );
					// The keypad gets the whole matrix and the clicked cell, and it returns the
					// whole edited matrix.
					intent.putExtra( "matrix", adapters[index].getMatrix() );
					intent.putExtra( "position", position );
					intent.putExtra( "dialogType", KeypadActivity.DLG_FULL );
					startActivityForResult( intent, REQUEST_KEYPAD + index );
				}
			} );
		}

		lambda = new Matrix( getString( R.string.text_lambda ), 1 );
		buttonLambda = (Button)findViewById( R.id.buttonLambda );
		showLambda();
		webViewResult = (WebView)findViewById( R.id.webViewResult );
	}

	private void showLambda() {
		// λ holds 0 at start, so the button first reads "λ = 0".
		buttonLambda.setText( lambda.getMatrixName() + " = " + lambda.getValueString( 0 ) );
	}

	private void onClickSize( int index ) {
		Intent intent = new Intent( this, MatrixSizeActivity.class );
		intent.putExtra( "MatrixRows", adapters[index].getRows() );
		intent.putExtra( "MatrixCols", adapters[index].getCols() );
		// Request code 20 for A or 21 for B tells onActivityResult which adapter to resize.
		startActivityForResult( intent, REQUEST_SIZE + index );
	}

	public void onClickSizeA( View itemClicked ) {
		onClickSize( 0 );
	}

	public void onClickSizeB( View itemClicked ) {
		onClickSize( 1 );
	}

	public void onClickLambda( View itemClicked ) {
		Intent intent = new Intent( this, KeypadActivity.class );
		intent.putExtra( "matrix", lambda );
		intent.putExtra( "position", 0 );
		intent.putExtra( "dialogType", KeypadActivity.DLG_LIGHT );
		startActivityForResult( intent, REQUEST_LAMBDA );
	}

	public void onClickOperations( View itemClicked ) {
		Intent intent = new Intent( this, CustomMenu.class );
		intent.putExtra( "menuResource", R.xml.menu_operations );
		startActivityForResult( intent, REQUEST_MENU );
	}

	/**
	 * Starts the operation whose menu tag is id: binary ones take A and B (λ and A for the scalar
	 * product) as matrix1 and matrix2, the others take A as matrix.
	 */
	private void startOperation( int id ) {
		Matrix first = adapters[0].getMatrix();
		Matrix second = adapters[1].getMatrix();
		Class<?> operation;
		if ( id == R.id.menu_addition ) {
			operation = MatrixAddition.class;
		} else if ( id == R.id.menu_subtraction ) {
			operation = MatrixSubtraction.class;
		} else if ( id == R.id.menu_multiplication ) {
			operation = MatrixMultiplication.class;
		} else if ( id == R.id.menu_scalar_multiplication ) {
			operation = MatrixScalarMultiplication.class;
			// The scalar product sends λ as matrix1 and A as matrix2; B is not used.
			second = first;
			first = lambda;
		} else {
			// A null second marks a one-matrix operation, and below it selects the single "matrix"
			// extra.
			second = null;
			if ( id == R.id.menu_transpose ) {
				operation = MatrixTranspose.class;
			} else if ( id == R.id.menu_determinant ) {
				operation = MatrixDeterminant.class;
			} else if ( id == R.id.menu_inverse ) {
				operation = MatrixInverse.class;
			} else {
				// Any other id starts the rank operation, including the 0 that onActivityResult
				// passes when "id" is missing.
				operation = MatrixRang.class;
			}
		}
		Intent intent = new Intent( this, operation );
		if ( second == null ) {
			intent.putExtra( "matrix", first );
		} else {
			intent.putExtra( "matrix1", first );
			intent.putExtra( "matrix2", second );
		}
		startActivityForResult( intent, REQUEST_OPERATION );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// A cancel, or a result without data, leaves A, B and λ as they were; a keypad Cancel, for
		// example, sends RESULT_CANCELED and no intent.
		if ( resultCode != RESULT_OK || data == null ) {
			return;
		}
		if ( requestCode == REQUEST_LAMBDA ) {
			lambda = data.getParcelableExtra( "matrix" );
			showLambda();
		} else if ( requestCode == REQUEST_MENU ) {
			startOperation( data.getIntExtra( "id", 0 ) );
		} else if ( requestCode == REQUEST_OPERATION ) {
			// Only the last operation's HTML is shown; each new result replaces the page.
			webViewResult.loadDataWithBaseURL( null, data.getStringExtra( "result" ), "text/html", "utf-8", null );
		} else if ( requestCode >= REQUEST_KEYPAD && requestCode < REQUEST_KEYPAD + 2 ) {
			// Request code 10 or 11, minus 10, gives the matrix index; notifyDataSetChanged then
			// makes the grid redraw its cells.
			adapters[requestCode - REQUEST_KEYPAD].setMatrix( data.getParcelableExtra( "matrix" ) );
			adapters[requestCode - REQUEST_KEYPAD].notifyDataSetChanged();
		} else if ( requestCode >= REQUEST_SIZE && requestCode < REQUEST_SIZE + 2 ) {
			int index = requestCode - REQUEST_SIZE;
			// Missing extras fall back to 2x2. The column count is updated before the redraw, so
			// Rows + on a 2x2 B leaves six cells in two columns.
			adapters[index].setSize( data.getIntExtra( "MatrixRows", 2 ), data.getIntExtra( "MatrixCols", 2 ) );
			grids[index].setNumColumns( adapters[index].getCols() );
			adapters[index].notifyDataSetChanged();
		}
	}
}
