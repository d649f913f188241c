/*
 * Shows a progress dialog while a background task builds an HTML page that explains multiplying a
 * matrix by a scalar, then returns that page and the product matrix to the caller. onCreate reads
 * two Matrix extras, one whose element 0 is the scalar and one holding the matrix, then creates
 * MyTask, links it and runs it; a task taken from the saved bundle is only relinked. The task
 * reports progress over two passes of rows*cols cells. onPostExecute hands the text and matrix to
 * onMatrixCalculationCompleted, which sets RESULT_OK and finishes. The output is held in static
 * fields shared by every task instance.
 */
package ru.zallalix.matrix.operations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Locale;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.GlobalFunctions;
import ru.zallalix.matrix.classes.Matrix;

/**
 * This activity is intended to ensure the work of matrix-scalar multiplication
 * while maintaining a summary of the execution in a background thread.    
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixScalarMultiplication extends Activity {

	/**
	 * The running task, stored under the key "MyTask" in onSaveInstanceState and detached in
	 * onDestroy.
	 */
	MyTask mt;
	/**
	 * Read by the task in onProgressUpdate. That callback runs on the main thread, so it cannot
	 * fire before onCreate has assigned this field, even though the task starts first.
	 */
	ProgressBar myProgressBar;

	/** 
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		// Makes the window background transparent, so only the dialog layout is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// setFinishOnTouchOutside exists only from Honeycomb on; it keeps a touch outside the
		// dialog from closing it mid-calculation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false);

		if (savedInstanceState != null) {
			// Same key used in onSaveInstanceState; if nothing is found, mt stays null and a fresh
			// task is started below.
			mt = savedInstanceState.getParcelable("MyTask");
		}

		if (mt == null) { // No restored task, create and start a new one
			Intent intent = getIntent();

			// Element 0 of this matrix is used as the scalar. If either extra is missing, the
			// activity finishes without calling setResult.
			Matrix matrix1 = intent.getParcelableExtra("matrix1");
			if (matrix1 == null) {
				finish();
				return;
			}

			Matrix matrix2 = intent.getParcelableExtra("matrix2");
			if (matrix2 == null) {
				finish();
				return;
			}

			mt = new MyTask();
			mt.matrix1 = matrix1;
			mt.matrix2 = matrix2;
			// Names are copied into the task so the background thread can build labels without
			// touching the Matrix objects for them.
			mt.matrix1Name = matrix1.getMatrixName();
			mt.matrix2Name = matrix2.getMatrixName();
			// Linking must precede execute: PrintResult returns false at once when no activity is
			// attached, and then nothing is delivered.
			mt.link(this);
			mt.execute();
		} else {
			// Points the surviving task at this new instance, so progress and the result reach the
			// live dialog.
			mt.link(this);
		}
		
		// Instance ProgressBar object:
		myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Set maximum progress:
		myProgressBar.setMax(100);
		// Set progress drawable from resources:
		myProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
		((TextView) findViewById(R.id.textMessage)).setText(R.string.text_message_dialog_progress);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching stops a task that outlives this instance from updating a destroyed progress
		// bar or delivering a result to it; every task callback checks for null.
		if (mt != null)
			mt.unLink();
	}

	/**
	 * cancel(false) does not interrupt the thread. The loops in PrintResult poll isCancelled, and
	 * per AsyncTask rules onPostExecute is not called for a cancelled task, so no result is set
	 * before finish.
	 */
	public void onClickCancel(View itemClicked) {
		if (mt != null)
			mt.cancel(false);
		finish();
	}

	/**
	 * Runs on the main thread from onPostExecute; the caller receives the HTML under "result" and
	 * the product under "matrixResult".
	 */
	protected void onMatrixCalculationCompleted(StringBuilder sbResult, Matrix matrixResult) {
		String result = sbResult.toString();
		Intent answerIntent = new Intent();
		answerIntent.putExtra("result", result);
		answerIntent.putExtra("matrixResult", matrixResult);
		setResult(RESULT_OK, answerIntent);
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("MyTask", mt);
		super.onSaveInstanceState(outState);
	}

	// Background task: multiplication of a matrix by a scalar
	static class MyTask extends AsyncTask<String, Integer, Boolean> implements Parcelable {

		/**
		 * Set and cleared only on the main thread through link and unLink.
		 */
		private MatrixScalarMultiplication activity; // Reference to activity
		private Matrix matrix1; // First matrix.
		private Matrix matrix2; // Second matrix.
		private String matrix1Name; // First matrix name.
		private String matrix2Name; // Second matrix name.
		/**
		 * Static, so each run overwrites the output of any earlier run, and onPostExecute reads
		 * whatever was stored last.
		 */
		private static StringBuilder sbResult; // Result of working.
		private static Matrix matrixResult; // Resulting matrix.

		void link(MatrixScalarMultiplication act) {
			activity = act;
		}

		void unLink() {
			activity = null;
		}

		/**
		 * The params are ignored, since execute is called with none; all work happens in
		 * PrintResult.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			return PrintResult();
		}

		@Override
		protected void onPostExecute(Boolean completed) {
			// On the main thread, like link and unLink. A result is delivered only when the page
			// was fully built and an activity is still attached; otherwise nothing is returned.
			if (completed && (activity != null)) {
				activity.onMatrixCalculationCompleted(sbResult, matrixResult);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (activity != null) {
				// Percentage completed:
				float percent = (float) values[0] / values[1] * 100;
				activity.myProgressBar.setProgress((int) percent);
			}
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		/**
		 * Print result of multiplication matrix by scalar.
		 */
		public boolean PrintResult() {
			// Resource strings need an attached activity, so nothing is built without one. It is
			// read once, as onDestroy clears the field on the main thread.
			MatrixScalarMultiplication activity = this.activity;
			if (activity == null)
				return false;
			// The scalar is taken as element 0 of the first matrix; its other elements are not
			// used.
			ComplexNumber scalar = matrix1.getValue(0);
			ComplexNumber[][] arrayMatrix = matrix2.getArrayMatrix();
			int rows = matrix2.getRows();
			int cols = matrix2.getCols();

			// All resource strings are fetched up front while the activity reference is known to
			// be non-null.
			String strOriginalScalar = activity.getResources().getString(R.string.text_original_scalar, matrix1Name);
			String strOriginalMatrix = activity.getResources().getString(R.string.text_original_matrix, matrix2Name);
			String strRuleScalarMultiplication = activity.getResources().getString(R.string.text_rule_matrix_scalar_multiplication);
			String strMatrixScalarMultiplication = activity.getResources().getString(R.string.text_matrix_scalar_multiplication, matrix1Name, matrix2Name);
			String strResultMatrix = activity.getResources().getString(R.string.text_result_matrix_scalar_multiplication);

			// A new builder for each run replaces the shared static one, so text from an earlier
			// run is dropped.
			sbResult = new StringBuilder();

			// Print beginning html document:
			sbResult.append("<html>\n");
			sbResult.append("<head>\n");
			sbResult.append("<title></title>\n");
			sbResult.append("<style type=\"text/css\">\n");
			sbResult.append(".matrix {\n");
			sbResult.append("\tborder-spacing: 10;\n");
			sbResult.append("\tborder-left: 1px solid black;\n");
			sbResult.append("\tborder-right: 1px solid black;\n");
			sbResult.append("\t-webkit-border-radius: 15px;\n");
			sbResult.append("\t-moz-border-radius: 15px;\n");
			sbResult.append("\tborder-radius: 15px;\n");
			sbResult.append("}\n");
			sbResult.append(".number {\n");
			sbResult.append("\toverflow: hidden;\n");
			sbResult.append("\twhite-space: nowrap;\n");
			sbResult.append("\tmargin: auto;\n");
			sbResult.append("\tborder-collapse: collapse; \n");
			sbResult.append("\tborder: 0px; \n");
			sbResult.append("}\n");
			sbResult.append("TD {\n");
			sbResult.append("\tpadding: 0px; \n");
			sbResult.append("}\n");
			sbResult.append("#fraction {\n");
			sbResult.append("\ttext-align: center;\n");
			sbResult.append("}\n");
			sbResult.append("#fraction #numerator {\n");
			sbResult.append("\tvertical-align: bottom;\n");
			sbResult.append("\tborder-bottom: 1px solid Black;\n");
			sbResult.append("}\n");
			sbResult.append("#fraction #denominator {\n");
			sbResult.append("\tvertical-align: top;\n");
			sbResult.append("}\n");
			sbResult.append("</style>\n");
			sbResult.append("</head>\n");
			sbResult.append("<body>\n");

			sbResult.append("<br>\n<b>");
			sbResult.append(strRuleScalarMultiplication);
			sbResult.append("</b><br>\n");

			// Print rule scalar matrix multiplication:
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append(" * ");
			sbResult.append(matrix2Name);
			sbResult.append(" = ");
			sbResult.append(matrix1Name);
			sbResult.append("&nbsp;*&nbsp;</td>\n");
			// Element names are the lower-cased matrix name, so matrix "A" is shown with elements
			// a11, a12 and so on.
			String matrix2ElementName = matrix2Name.toLowerCase(Locale.getDefault());
			// A false return from a printing helper abandons the page; onPostExecute then delivers
			// nothing.
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, matrix2ElementName, "matrix"))
				return false;
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n");

			// Calculating matrix C:
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("<td>\n");
			sbResult.append("<table class=\"matrix\">\n");

			// Both passes count each cell once. A 2x3 matrix gives a total of 12: the symbolic
			// pass ends at 6 (50%) and the numeric pass at 12 (100%).
			int totalSize = rows * cols * 2;
			int currentSize = 0;

			for (int i = 0; i < rows; i++) {
				sbResult.append("<tr>\n");
				for (int j = 0; j < cols; j++) {
					currentSize++;
					publishProgress(currentSize, totalSize);
					// break leaves only the inner loop. The outer loop still closes each row,
					// publishing once more and breaking again, and the cancel check after the page
					// returns false.
					if (isCancelled()) {
						break;
					}
					sbResult.append("<td align=\"right\">");
					sbResult.append("<table class=\"number\">\n");
					sbResult.append("<tr>\n");
					sbResult.append("<td>\n");
					sbResult.append(matrix1Name);
					sbResult.append("*");
					sbResult.append(matrix2ElementName);
					sbResult.append("<sub>");
					// The 1-based row and column are appended with no separator, so i=0, j=1 gives
					// the subscript 12.
					sbResult.append(i + 1);
					sbResult.append(j + 1);
					sbResult.append("</sub>");
					sbResult.append("</td>\n");
					sbResult.append("</tr>\n");
					sbResult.append("</table>\n");
					sbResult.append("</td>\n");
				}
				sbResult.append("</tr>\n");
			}
			sbResult.append("</table>\n");
			sbResult.append("</td>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			// Repeats the notation with elements named c, to show the result matrix C
			// symbolically.
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, "c", "matrix"))
				return false;
			sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strOriginalScalar);
			sbResult.append("</b><br>\n");

			// Print original scalar:
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append("&nbsp;=&nbsp;</td>\n");
			GlobalFunctions.printNumber(sbResult, scalar);
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strOriginalMatrix);
			sbResult.append("</b><br>\n");

			// Print original matrix:
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix2Name);
			sbResult.append("&nbsp;=&nbsp;</td>\n");
			// The input matrix is printed as it stands, before any product is computed.
			if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix, "matrix"))
				return false;
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strMatrixScalarMultiplication);
			sbResult.append("</b><br>\n");

			// Print matrix scalar multiplication:
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append(" * ");
			sbResult.append(matrix2Name);
			sbResult.append("&nbsp;=&nbsp;</td>\n");
			GlobalFunctions.printMatrixElement(sbResult, scalar, true);
			sbResult.append("<td>&nbsp;*&nbsp;</td>\n");
			if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix, "matrix"))
				return false;
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("<td>\n");
			sbResult.append("<table class=\"matrix\">\n");

			// Calculating matrix result:
			int[] dimensions = {rows, cols};
			// Allocates a rows x cols array whose references start as null; cells skipped after a
			// cancel stay null.
			ComplexNumber[][] arrResult = (ComplexNumber[][]) Array.newInstance(ComplexNumber.class, dimensions);

			for (int i = 0; i < rows; i++) {
				sbResult.append("<tr>\n");
				for (int j = 0; j < cols; j++) {
					currentSize++;
					publishProgress(currentSize, totalSize);
					if (isCancelled()) {
						break;
					}
					ComplexNumber element = arrayMatrix[i][j];
					// Each product is stored for the result while the page shows the unevaluated
					// factors scalar*element.
					arrResult[i][j] = ComplexNumber.multiply(scalar, element);
					sbResult.append("<td align=\"center\">\n");
					sbResult.append("<table class=\"number\">\n");
					sbResult.append("<tr>\n");
					GlobalFunctions.printMatrixElement(sbResult, scalar, true);
					sbResult.append("<td>*</td>");
					GlobalFunctions.printMatrixElement(sbResult, element, false);
					sbResult.append("</tr>\n");
					sbResult.append("</table>\n");
					sbResult.append("</td>\n");
				}
				sbResult.append("</tr>\n");
			}
			sbResult.append("</table>\n");
			sbResult.append("</td>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			// The products are printed here as the outcome of the expansion, and again below under
			// the result heading.
			if (!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix"))
				return false;
			sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strResultMatrix);
			sbResult.append("</b><br>\n");

			// Print result matrix:
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>C&nbsp;=&nbsp;</td>\n");
			if (!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix"))
				return false;
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");

			// Print end html document
			sbResult.append("</body>\n");
			sbResult.append("</html>\n");
			
			// Checked after the whole page is built, so a cancelled run never replaces
			// matrixResult and is never delivered.
			if (isCancelled()) {
				return false;
			}

			// Create resulting matrix:
			matrixResult = new Matrix("C", arrResult);
			return true;
		}
	}
}
