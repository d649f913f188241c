/*
 * Shows a list menu built by MenuAdapter from a resource id and returns the chosen item. The
 * resource id comes from the intent on first launch. After recreation, the adapter itself is taken
 * back from the saved Bundle as a Parcelable. A click reads an Integer tag from the clicked view
 * and returns it under "id" as RESULT_OK, then finishes.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.adapters.MenuAdapter;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomMenu extends Activity implements OnClickListener {
	
	private MenuAdapter menuAdapter;
	/**
	 * Resource id handed to MenuAdapter; 0 is used when the intent carries no "menuResource".
	 */
	private int menuResource = 0;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView( R.layout.activity_menu );
		
		getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			setFinishOnTouchOutside( false );
		}
		
		// The adapter restored from the Bundle is reused as is; a new one is built only when
		// nothing was restored.
		if ( savedInstanceState != null ) {
			menuAdapter = savedInstanceState.getParcelable( "menuAdapter" );
			menuResource = savedInstanceState.getInt( "menuResource" );
		} else {
			Intent intent = getIntent();
			
			menuResource = intent.getIntExtra( "menuResource", menuResource );
		}
		
		if ( menuAdapter == null ) {
			menuAdapter = new MenuAdapter( this, menuResource );
		}
		
		ListView listViewMain = (ListView)findViewById( R.id.listViewMenu);
		listViewMain.setAdapter( menuAdapter );
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		// Saving the adapter as a Parcelable lets the menu come back from the Bundle instead of
		// being rebuilt from menuResource.
		outState.putParcelable( "menuAdapter", menuAdapter );
		outState.putInt( "menuResource", menuResource );
		super.onSaveInstanceState( outState );
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view must carry an Integer tag. Its value, not the view id, is what the
		// caller receives.
		int id = (Integer) v.getTag();
		Intent answerIntent = new Intent();
		
		answerIntent.putExtra( "id", id );
		setResult( RESULT_OK, answerIntent );
		finish();
	}
}
