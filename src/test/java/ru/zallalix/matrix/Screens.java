package ru.zallalix.matrix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.Matrix;

/** Test helpers: start activities as Android does, press buttons by their text, build matrices. */
public class Screens {

	/** Starts the activity named by the intent's component, or cls, through its whole start-up. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Starts an operation and waits until its background task finishes the activity. */
	public static <T extends Activity> T run(Class<T> cls, Intent intent) throws InterruptedException {
		T activity = start(cls, intent);
		long end = System.currentTimeMillis() + 20000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("finished", activity.isFinishing());
		return activity;
	}

	/** Clicks the view whose text is text, as a person would. */
	public static void press(Activity activity, String... texts) {
		for (String text : texts) {
			View view = find(activity.getWindow().getDecorView(), text);
			assertTrue("no button " + text, view != null && view.performClick());
		}
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A matrix of whole numbers, row by row. */
	public static Matrix matrix(String name, int rows, int cols, int... values) {
		Matrix m = new Matrix(name, rows, cols);
		for (int i = 0; i < values.length; i++) {
			m.setValue(new ComplexNumber(values[i]), i);
		}
		return m;
	}

	/** "rows x cols: elements" */
	public static String values(Matrix m) {
		StringBuilder sb = new StringBuilder(m.rows + "x" + m.cols + ":");
		for (ComplexNumber c : m.array) {
			sb.append(' ').append(c);
		}
		return sb.toString();
	}
}
