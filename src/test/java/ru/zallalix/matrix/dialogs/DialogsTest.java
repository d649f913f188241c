/*
 * Starts each dialog activity on its own with an intent built the way MainActivity builds it,
 * presses its buttons by their text, and reads the result code and intent it hands back. The tests
 * cover the keypad's element navigation, its key rules, its state across recreation and its
 * Cancel, the size limits, the menu's titles and id, and the message dialogs' button ids.
 */
package ru.zallalix.matrix.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.zallalix.matrix.Screens.press;
import static ru.zallalix.matrix.Screens.start;
import static ru.zallalix.matrix.Screens.values;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.Matrix;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The extras are named as the keypad reads them: the matrix, the cell index counted row by
	 * row, and the dialog type.
	 */
	static Intent keypad(Matrix matrix, int position, int dialogType) {
		return new Intent().putExtra("matrix", matrix).putExtra("position", position).putExtra("dialogType", dialogType);
	}

	@Test
	public void fullKeypadEditsEveryElementAndHandsBackTheMatrix() {
		KeypadActivity keypad = start(KeypadActivity.class, keypad(new Matrix("A", 2), 0, KeypadActivity.DLG_FULL));
		// Position 0 of a 2x2 matrix is row 1, column 1.
		assertEquals("a11", text(keypad, R.id.textCurrentElement));
		// 3, / and 4 give 3/4, and ± flips it to −3/4.
		press(keypad, "3", "/", "4", "±");
		assertEquals("-3/4", text(keypad, R.id.textResult));
		// Elements go row by row, so 2.5 lands in a12 and 1+2i in a21.
		press(keypad, "▶", "2", ".", "5", "▶", "1", "i", "2");
		assertEquals("1+2i", text(keypad, R.id.textResult));
		assertEquals("a21", text(keypad, R.id.textCurrentElement));
		// From the last element ▶ wraps to the first, and ◀ back again.
		press(keypad, "▶", "▶");
		assertEquals("-3/4", text(keypad, R.id.textResult));
		press(keypad, "◀");
		assertEquals("a22", text(keypad, R.id.textCurrentElement));
		press(keypad, "OK");
		assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
		Matrix result = shadowOf(keypad).getResultIntent().getParcelableExtra("matrix");
		// Row by row: a11 = −3/4, a12 = 2.5, a21 = 1+2i, and a22 keeps its 0.
		assertEquals("2x2: -3/4 2.5 1+2i 0", values(result));
	}

	@Test
	public void keypadKeysFollowTheirRules() {
		KeypadActivity keypad = start(KeypadActivity.class, keypad(new Matrix("λ", 1), 0, KeypadActivity.DLG_LIGHT));
		// The light keypad for λ has no element label.
		assertNull(keypad.findViewById(R.id.textCurrentElement));
		// At most four digits; no denominator starting with 0.
		press(keypad, "1", "2", "3", "4", "5", "/", "0", "6");
		// The fifth digit, 5, is dropped and the 0 after / is ignored, which leaves 1234/6.
		assertEquals("1234/6", text(keypad, R.id.textResult));
		press(keypad, "Del", "Del", "Del", "Del", "Del", "Del", "Del");
		// Six Del presses remove the six characters of 1234/6; the seventh, on an empty entry,
		// still shows 0.
		assertEquals("0", text(keypad, R.id.textResult));
		// ± on an empty coefficient of i gives −i; Del on it drops the imaginary part.
		press(keypad, "7", "i", "±");
		assertEquals("7-i", text(keypad, R.id.textResult));
		press(keypad, "Del");
		assertEquals("7", text(keypad, R.id.textResult));
		// After C, the keys ., i and 3 give the pure imaginary 3i, as the result shows.
		press(keypad, "C", ".", "i", "3", "OK");
		Matrix result = shadowOf(keypad).getResultIntent().getParcelableExtra("matrix");
		assertEquals("1x1: 3i", values(result));
	}

	@Test
	public void keypadKeepsTheImaginaryPartWhenTheScreenTurns() {
		Intent intent = keypad(new Matrix("A", 2), 0, KeypadActivity.DLG_FULL);
		ActivityController<KeypadActivity> screen = Robolectric
				.buildActivity(KeypadActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), KeypadActivity.class)).setup();
		press(screen.get(), "1", "i");
		// recreate destroys the activity and rebuilds it through saved instance state, so the
		// pending 1+i must come back from the bundle.
		screen.recreate();
		assertEquals("1+i", text(screen.get(), R.id.textResult));
		press(screen.get(), "OK");
		Matrix result = shadowOf(screen.get()).getResultIntent().getParcelableExtra("matrix");
		assertEquals("2x2: 1+i 0 0 0", values(result));
	}

	@Test
	public void keypadCancelHandsBackNothing() {
		KeypadActivity keypad = start(KeypadActivity.class, keypad(new Matrix("A", 2), 1, KeypadActivity.DLG_FULL));
		press(keypad, "5", "Cancel");
		assertTrue(keypad.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());
		// With no result intent, MainActivity's null-data check leaves the matrix as it was.
		assertNull(shadowOf(keypad).getResultIntent());
	}

	@Test
	public void matrixSizeStaysWithinOneToNine() {
		MatrixSizeActivity size = start(MatrixSizeActivity.class, new Intent().putExtra("MatrixRows", 9).putExtra("MatrixCols", 1));
		assertEquals(size.getString(R.string.text_matrix_size, 9, 1), text(size, R.id.textMatrixSize));
		// From 9x1, Rows + at 9 and Cols − at 1 change nothing, Size + raises only the columns to
		// 2, and two Rows − presses give 7x2.
		press(size, "Rows +", "Cols −", "Size +", "Rows −", "Rows −");
		assertEquals(size.getString(R.string.text_matrix_size, 7, 2), text(size, R.id.textMatrixSize));
		press(size, "OK");
		Intent result = shadowOf(size).getResultIntent();
		assertEquals(7, result.getIntExtra("MatrixRows", 0));
		assertEquals(2, result.getIntExtra("MatrixCols", 0));
	}

	@Test
	public void menuShowsTheTitlesAndHandsBackTheTag() {
		CustomMenu menu = start(CustomMenu.class, new Intent().putExtra("menuResource", R.xml.menu_operations));
		ListView list = menu.findViewById(R.id.listViewMenu);
		ListAdapter adapter = list.getAdapter();
		// The operations menu has eight items, and position 4 is the transpose, whose text reads
		// "AT".
		assertEquals(8, adapter.getCount());
		assertEquals("A + B", ((Button) adapter.getView(0, null, list)).getText().toString());
		Button transpose = (Button) adapter.getView(4, null, list);
		assertEquals("AT", transpose.getText().toString());
		transpose.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		// The result carries the item's resource id, which is the value startOperation compares.
		assertEquals(R.id.menu_transpose, shadowOf(menu).getResultIntent().getIntExtra("id", 0));
	}

	@Test
	public void messageDialogsHandBackTheButtonPressed() {
		CustomDialogs ok = start(CustomDialogs.class, new Intent().putExtra("titleMessage", R.string.text_error_matrix_addition));
		assertEquals(ok.getString(R.string.text_error_matrix_addition), text(ok, R.id.textMessage));
		press(ok, "OK");
		// Without dialogMode the dialog still offers OK, and pressing it returns that button's
		// view id.
		assertEquals(R.id.buttonOk, shadowOf(ok).getResultIntent().getIntExtra("id", 0));

		CustomDialogs yesNo = start(CustomDialogs.class, new Intent().putExtra("dialogMode", CustomDialogs.DLG_YES_NO)
				.putExtra("titleMessage", R.string.text_determinant_zero));
		assertEquals(yesNo.getString(R.string.text_determinant_zero), text(yesNo, R.id.textMessage));
		press(yesNo, "No");
		// No still returns RESULT_OK; only the id tells which button was pressed.
		assertEquals(Activity.RESULT_OK, shadowOf(yesNo).getResultCode());
		assertEquals(R.id.buttonNo, shadowOf(yesNo).getResultIntent().getIntExtra("id", 0));
	}
}
