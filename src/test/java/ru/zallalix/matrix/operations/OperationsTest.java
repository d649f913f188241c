/*
 * Runs each operation activity on its own, with matrices packed under "matrix" or "matrix1" and
 * "matrix2" as MainActivity sends them, and waits for the background task to finish it. A finished
 * run is checked through its "result" page and its "matrixResult" matrix, while bad input must end
 * at once with RESULT_CANCELED and an OK message dialog. Further tests cancel before the task runs
 * and turn the screen while the task is mid-work.
 */
package ru.zallalix.matrix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.zallalix.matrix.Screens.matrix;
import static ru.zallalix.matrix.Screens.press;
import static ru.zallalix.matrix.Screens.run;
import static ru.zallalix.matrix.Screens.start;
import static ru.zallalix.matrix.Screens.values;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.Fraction;
import ru.zallalix.matrix.classes.Matrix;
import ru.zallalix.matrix.dialogs.CustomDialogs;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {

	static Intent unary(Matrix m) {
		return new Intent().putExtra("matrix", m);
	}

	static Intent binary(Matrix m1, Matrix m2) {
		return new Intent().putExtra("matrix1", m1).putExtra("matrix2", m2);
	}

	/** The HTML of a finished operation, after checking that it answered RESULT_OK. */
	static String html(Activity activity) {
		// Checking the code first makes a cancelled operation fail here rather than on a missing
		// extra.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("result");
	}

	/** The result matrix of a finished operation. */
	static String result(Activity activity) {
		// A whole page ends in </html>; the result matrix is then printed as rows x cols followed
		// by its elements.
		assertTrue(html(activity).contains("</html>"));
		return values((Matrix) shadowOf(activity).getResultIntent().getParcelableExtra("matrixResult"));
	}

	@Test
	public void addition() throws Exception {
		Activity a = run(MatrixAddition.class, binary(matrix("A", 2, 2, 1, 2, 3, 4), matrix("B", 2, 2, 5, 6, 7, -8)));
		// Element by element: 1+5, 2+6, 3+7 and 4+(−8).
		assertEquals("2x2: 6 8 10 -4", result(a));
	}

	@Test
	public void subtraction() throws Exception {
		Activity a = run(MatrixSubtraction.class, binary(matrix("A", 1, 3, 1, 2, 3), matrix("B", 1, 3, 5, 2, -1)));
		assertEquals("1x3: -4 0 4", result(a));
	}

	@Test
	public void multiplication() throws Exception {
		Activity a = run(MatrixMultiplication.class,
				binary(matrix("A", 2, 3, 1, 2, 3, 4, 5, 6), matrix("B", 3, 2, 7, 8, 9, 10, 11, 12)));
		// Row 1 by column 1 is 1·7 + 2·9 + 3·11 = 58; row 2 by column 2 is 4·8 + 5·10 + 6·12 =
		// 154.
		assertEquals("2x2: 58 64 139 154", result(a));
	}

	@Test
	public void scalarMultiplication() throws Exception {
		Matrix lambda = new Matrix("λ", 1);
		lambda.setValue(new ComplexNumber(new Fraction(1, 2), new Fraction(1)), 0);
		Activity a = run(MatrixScalarMultiplication.class, binary(lambda, matrix("A", 1, 2, 2, 3)));
		// (1/2 + i)·2 = 1+2i and (1/2 + i)·3 = 3/2+3i.
		assertEquals("1x2: 1+2i 3/2+3i", result(a));
	}

	@Test
	public void transpose() throws Exception {
		Activity a = run(MatrixTranspose.class, unary(matrix("A", 2, 3, 1, 2, 3, 4, 5, 6)));
		// The rows 1 2 3 and 4 5 6 become columns, which read row by row as 1 4 2 5 3 6.
		assertEquals("3x2: 1 4 2 5 3 6", result(a));
	}

	@Test
	public void determinant() throws Exception {
		// 4x4 expands along the first row into 3x3 minors, which take the rule of Sarrus:
		// 2·5 − 0·(−5) + 1·(−4) − 3·(−2) = 12.
		Activity a = run(MatrixDeterminant.class, unary(matrix("A", 4, 4,
				2, 0, 1, 3,
				1, 3, 2, 0,
				1, 1, 2, 1,
				0, 2, 1, 1)));
		assertEquals("1x1: 12", result(a));
		// A 1x1 determinant is its element, with a whole page.
		a = run(MatrixDeterminant.class, unary(matrix("A", 1, 1, 7)));
		assertEquals("1x1: 7", result(a));
	}

	@Test
	public void inverse() throws Exception {
		Activity a = run(MatrixInverse.class, unary(matrix("A", 2, 2, 1, 2, 3, 4)));
		// The determinant is 1·4 − 2·3 = −2, so the inverse is (1/−2)·[4 −2; −3 1].
		assertEquals("2x2: -2 1 3/2 -1/2", result(a));
		// From 3x3 on, the adjugate is built from cofactors; this matrix has determinant 1.
		a = run(MatrixInverse.class, unary(matrix("A", 3, 3, 1, 2, 3, 0, 1, 4, 5, 6, 0)));
		// The first element is the cofactor of a11, 1·0 − 4·6 = −24, divided by the determinant 1.
		assertEquals("3x3: -24 18 5 20 -15 -4 -5 4 1", result(a));
		// A singular matrix: the page says so.
		a = run(MatrixInverse.class, unary(matrix("A", 2, 2, 1, 2, 2, 4)));
		// 1·4 − 2·2 = 0, so no inverse exists.
		assertTrue(html(a).contains(a.getString(R.string.text_determinant_zero)));
		// and hands back no matrix, not the inverse found before.
		assertNull(shadowOf(a).getResultIntent().getParcelableExtra("matrixResult"));
	}

	@Test
	public void rank() throws Exception {
		// Row 1 is half of row 2, and the fraction is cleared first.
		Matrix m = matrix("A", 3, 3, 0, 1, 3, 1, 2, 6, 1, 0, 1);
		// The first element becomes 1/2, which makes row 1 (1/2, 1, 3), half of row 2 (1, 2, 6).
		m.setValue(new ComplexNumber(new Fraction(1, 2)), 0);
		Activity a = run(MatrixRang.class, unary(m));
		assertTrue(html(a).contains(a.getString(R.string.text_result_matrix_rang, 2, "A")));
		// 7 is not twice 3, so the two rows are independent and the rank is 2.
		a = run(MatrixRang.class, unary(matrix("A", 2, 3, 1, 2, 3, 2, 4, 7)));
		assertTrue(html(a).contains(a.getString(R.string.text_result_matrix_rang, 2, "A")));
		// A new matrix holds only zeros, so its rank is 0.
		a = run(MatrixRang.class, unary(new Matrix("A", 2)));
		assertTrue(html(a).contains(a.getString(R.string.text_result_matrix_rang, 0, "A")));
	}

	@Test
	public void errorDialogs() {
		Matrix square = matrix("A", 2, 2, 1, 2, 3, 4);
		Matrix wide = matrix("B", 2, 3, 1, 2, 3, 4, 5, 6);
		Matrix complex = new Matrix("A", 2);
		complex.setValue(new ComplexNumber(new Fraction(1), new Fraction(1)), 3);
		// Addition and subtraction fail on 2x2 against 2x3; multiplication fails because the first
		// matrix has 3 columns and the second 2 rows; determinant and inverse reject a non-square
		// matrix; rank rejects a complex element.
		Object[][] cases = {
				{ MatrixAddition.class, binary(square, wide), R.string.text_error_matrix_addition },
				{ MatrixSubtraction.class, binary(square, wide), R.string.text_error_matrix_subtraction },
				{ MatrixMultiplication.class, binary(wide, square), R.string.text_error_matrix_multiplication },
				{ MatrixDeterminant.class, unary(wide), R.string.text_error_matrix_determinant },
				{ MatrixInverse.class, unary(wide), R.string.text_error_matrix_inverse },
				{ MatrixRang.class, unary(complex), R.string.text_error_matrix_rang },
		};
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity a = start((Class<Activity>) c[0], (Intent) c[1]);
			// The check runs during start-up, so the activity is already finishing with
			// RESULT_CANCELED when start returns.
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			Intent dialog = shadowOf(a).getNextStartedActivity();
			assertEquals(CustomDialogs.class.getName(), dialog.getComponent().getClassName());
			assertEquals(CustomDialogs.DLG_OK, dialog.getIntExtra("dialogMode", 0));
			assertEquals(c[0].toString(), (int) (Integer) c[2], dialog.getIntExtra("titleMessage", 0));
		}
	}

	@Test
	public void cancelHandsBackNothing() {
		List<Runnable> held = new ArrayList<>();
		// The executor only collects the task's runnable, so Cancel is pressed before any work is
		// done.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MatrixTranspose a = start(MatrixTranspose.class, unary(matrix("A", 1, 1, 5)));
		press(a, a.getString(R.string.button_cancel));
		// The held task then runs and the main-thread callbacks are drained; the result must still
		// be the cancel, with no intent.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}

	/** A matrix whose first read by the task waits until the test lets it go on. */
	static class Held extends Matrix {
		/**
		 * reached opens when the task first reads the array, and go holds that read until the test
		 * releases it.
		 */
		final CountDownLatch reached = new CountDownLatch(1);
		final CountDownLatch go = new CountDownLatch(1);

		Held(Matrix m) {
			// getArrayMatrix is called on m, a plain Matrix, so building the copy does not wait.
			super(m.matrixName, m.getArrayMatrix());
		}

		@Override
		public ComplexNumber[][] getArrayMatrix() {
			// Only the first read waits: after countDown the count is 0, so later reads pass
			// straight through.
			if (reached.getCount() > 0) {
				reached.countDown();
				try {
					go.await();
				} catch (InterruptedException e) {
					// The override cannot throw InterruptedException, so it is wrapped in an
					// unchecked exception.
					throw new IllegalStateException(e);
				}
			}
			return super.getArrayMatrix();
		}
	}

	@Test
	public void aTaskFinishingWhileItsScreenIsRecreatedHandsItsPageToTheNewScreen() throws Exception {
		// Each case needs its own Held, because a latch opens only once.
		Held[] held = new Held[8];
		for (int i = 0; i < held.length; i++) {
			held[i] = new Held(matrix("A", 3, 3, 1, 2, 3, 0, 1, 4, 5, 6, 0));
		}
		// An identity B of the same size keeps the sum, the difference and the product defined.
		Matrix b = matrix("B", 3, 3, 1, 0, 0, 0, 1, 0, 0, 0, 1);
		Object[][] cases = {
				{ MatrixAddition.class, binary(held[0], b) },
				{ MatrixSubtraction.class, binary(held[1], b) },
				{ MatrixMultiplication.class, binary(held[2], b) },
				{ MatrixScalarMultiplication.class, binary(matrix("λ", 1, 1, 2), held[3]) },
				{ MatrixTranspose.class, unary(held[4]) },
				{ MatrixDeterminant.class, unary(held[5]) },
				{ MatrixInverse.class, unary(held[6]) },
				{ MatrixRang.class, unary(held[7]) },
		};
		for (int i = 0; i < cases.length; i++) {
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) cases[i][0];
			Intent intent = ((Intent) cases[i][1]).setClass(RuntimeEnvironment.getApplication(), cls);
			List<Runnable> tasks = new ArrayList<>();
			// The task is held instead of run, so a separate thread can run it while this thread
			// changes the screen.
			ShadowPausedAsyncTask.overrideExecutor(tasks::add);
			ActivityController<Activity> screen = Robolectric.buildActivity(cls, intent).setup();
			// A one-element array lets the worker lambda record what it threw.
			Throwable[] thrown = new Throwable[1];
			Thread worker = new Thread(() -> {
				try {
					tasks.get(0).run();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			});
			worker.start();
			// Blocks until the task is inside its work, reading the held matrix.
			held[i].reached.await();
			// The screen turns: the old one is saved and destroyed while the task runs, and the
			// task finishes before the new one is made.
			Bundle saved = new Bundle();
			screen.pause().stop().saveInstanceState(saved).destroy();
			// The task finishes only after the old screen has been destroyed.
			held[i].go.countDown();
			worker.join();
			// Finishing with no live screen must not throw.
			assertNull(cls.getSimpleName(), thrown[0]);
			// The new screen comes from the same intent and the saved bundle, and it must end
			// finished, with RESULT_OK and a whole page.
			Activity again = Robolectric.buildActivity(cls, intent).setup(saved).get();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(cls.getSimpleName(), again.isFinishing());
			assertTrue(cls.getSimpleName(), html(again).contains("</html>"));
		}
	}
}
