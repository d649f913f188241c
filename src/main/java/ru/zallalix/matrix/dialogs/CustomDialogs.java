/*
 * Shows a small message dialog whose layout and text come from the launching intent, or from saved
 * state after recreation, and returns which button was pressed. The layout resource id doubles as
 * the dialog mode, so it is passed straight to setContentView. The message is a string resource
 * id, not text. A button click puts the clicked view's id into the result under "id" and closes
 * the dialog.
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
public class CustomDialogs extends Activity {
	
	/**
	 * Mode values are layout resource ids, so any other layout that contains R.id.textMessage
	 * could be passed as "dialogMode".
	 */
	public static final int DLG_OK = R.layout.dialog_ok;
	public static final int DLG_YES_NO = R.layout.dialog_yes_no;
	
	public int dialogMode = DLG_OK;
	/**
	 * String resource id that is handed to TextView.setText(int), not literal text.
	 */
	public int titleMessage;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			setFinishOnTouchOutside( false );
		}

		// Saved state wins over the intent, so a recreated dialog keeps its mode and message.
		if ( savedInstanceState != null ) {
			dialogMode = savedInstanceState.getInt( "dialogMode", DLG_OK );
			titleMessage = savedInstanceState.getInt( "titleMessage", 1 );
		} else {
			Intent intent = getIntent();

			dialogMode = intent.getIntExtra( "dialogMode", DLG_OK );
			titleMessage = intent.getIntExtra( "titleMessage", 1 );
		}
		setContentView( dialogMode );
		
		getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		
		TextView textViewMessage = (TextView)findViewById( R.id.textMessage );
		textViewMessage.setText( titleMessage );
	}
	
	/**
	 * Button handler; the result carries the clicked view's own id, so the caller must compare it
	 * against the button ids in the chosen layout.
	 */
	public void onClick(View v) {
		int id = v.getId();
		Intent answerIntent = new Intent();
		
		answerIntent.putExtra( "id", id );
		setResult( RESULT_OK, answerIntent );
		finish();
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		outState.putInt( "dialogMode", dialogMode );
		outState.putInt( "titleMessage", titleMessage );
		super.onSaveInstanceState( outState );
	}
}
