/*
 * Drives MainActivity under Robolectric and plays the part of every screen it starts. answer takes
 * the next started intent, checks its class, runs that activity and feeds its result code and
 * intent back through receiveResult. The tests cover the start state, round trips for a cell edit,
 * a resize and λ, and check that each of the eight menu items starts the matching operation with
 * the right matrices and ends with its HTML in the WebView.
 */
package ru.zallalix.matrix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.zallalix.matrix.Screens.press;
import static ru.zallalix.matrix.Screens.run;
import static ru.zallalix.matrix.Screens.start;
import static ru.zallalix.matrix.Screens.values;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;
	private GridView gridA;
	private GridView gridB;

	@Before
	public void startApp() {
		// setup takes the activity through create, start and resume, so its views and grids exist.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		gridA = main.findViewById(R.id.gridMatrixA);
		gridB = main.findViewById(R.id.gridMatrixB);
	}

	/** What the grid shows, cell by cell. */
	static String cells(GridView grid) {
		// Lets pending main-thread work run, so the grid has laid out its cell views before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh 2x2 grid gives "2 columns: 0 0 0 0".
		StringBuilder sb = new StringBuilder(grid.getNumColumns() + " columns:");
		for (int i = 0; i < grid.getChildCount(); i++) {
			sb.append(' ').append(((TextView) grid.getChildAt(i)).getText());
		}
		return sb.toString();
	}

	/** Runs the activity that main started last, and hands its result back to main. */
	private <T extends Activity> T answer(Class<T> cls, boolean background, Consumer<T> action) throws InterruptedException {
		// getNextStartedActivity takes the intent off the queue, so calls made one after another
		// answer the starts in order.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Operations finish from a background task, so they go through run, which waits up to 20
		// seconds for the finish.
		T activity = background ? run(cls, started) : start(cls, started);
		action.accept(activity);
		// Handing back the started intent itself lets the shadow match it to the request code main
		// used.
		shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return activity;
	}

	@Test
	public void startShowsBothMatricesLambdaAndOperations() {
		assertEquals("2 columns: 0 0 0 0", cells(gridA));
		assertEquals("2 columns: 0 0 0 0", cells(gridB));
		assertEquals("λ = 0", ((Button) main.findViewById(R.id.buttonLambda)).getText().toString());
		press(main, main.getString(R.string.button_operations));
		assertEquals(CustomMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editCellResizeAndSetLambda() throws Exception {
		// Position 1 of a 2x2 matrix is the second cell of the first row, so entering 7 there
		// gives "0 7 0 0".
		gridA.performItemClick(gridA.getChildAt(1), 1, 1);
		// peek leaves the intent in the queue for answer to take.
		Intent started = shadowOf(main).peekNextStartedActivity();
		assertEquals(1, started.getIntExtra("position", -1));
		assertEquals(KeypadActivity.DLG_FULL, started.getIntExtra("dialogType", 0));
		answer(KeypadActivity.class, false, keypad -> press(keypad, "7", "OK"));
		assertEquals("2 columns: 0 7 0 0", cells(gridA));

		press(main, main.getString(R.string.button_size_b));
		answer(MatrixSizeActivity.class, false, size -> press(size, "Rows +", "OK"));
		// Rows + turns the 2x2 B into 3x2, which is six zero cells in two columns.
		assertEquals("2 columns: 0 0 0 0 0 0", cells(gridB));

		press(main, "λ = 0");
		assertEquals(KeypadActivity.DLG_LIGHT, shadowOf(main).peekNextStartedActivity().getIntExtra("dialogType", 0));
		answer(KeypadActivity.class, false, keypad -> press(keypad, "5", "OK"));
		assertEquals("λ = 5", ((Button) main.findViewById(R.id.buttonLambda)).getText().toString());
	}

	@Test
	public void eachMenuChoiceRunsItsOperationAndShowsTheResult() throws Exception {
		// Each row holds the menu position, then the operation class, then pairs of extra key and
		// expected matrix name; position 3 checks the λ, A swap.
		Object[][] choices = {
				{ 0, MatrixAddition.class, "matrix1", "A", "matrix2", "B" },
				{ 1, MatrixSubtraction.class, "matrix1", "A", "matrix2", "B" },
				{ 2, MatrixMultiplication.class, "matrix1", "A", "matrix2", "B" },
				{ 3, MatrixScalarMultiplication.class, "matrix1", "λ", "matrix2", "A" },
				{ 4, MatrixTranspose.class, "matrix", "A" },
				{ 5, MatrixDeterminant.class, "matrix", "A" },
				{ 6, MatrixInverse.class, "matrix", "A" },
				{ 7, MatrixRang.class, "matrix", "A" },
		};
		for (Object[] choice : choices) {
			press(main, main.getString(R.string.button_operations));
			answer(CustomMenu.class, false, menu -> {
				ListView list = menu.findViewById(R.id.listViewMenu);
				// Clicking the view built for a position answers the menu the way a tap would.
				list.getAdapter().getView((Integer) choice[0], null, list).performClick();
			});

			Intent operation = shadowOf(main).peekNextStartedActivity();
			// Steps by two over the key and name pairs; the one-matrix rows hold a single pair.
			for (int i = 2; i < choice.length; i += 2) {
				Matrix m = operation.getParcelableExtra((String) choice[i]);
				assertEquals(choice[i + 1], m.getMatrixName());
			}
			@SuppressWarnings("unchecked")
			Activity done = answer((Class<Activity>) choice[1], true, operationDone -> { });
			WebView webView = main.findViewById(R.id.webViewResult);
			// The shown page must be exactly the string the operation returned.
			assertEquals(shadowOf(done).getResultIntent().getStringExtra("result"),
					shadowOf(webView).getLastLoadDataWithBaseURL().data);
		}
	}
}
