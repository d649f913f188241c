/*
 * Adds two matrices in a background task behind a progress dialog, then returns an HTML
 * walk-through of the sum and the result matrix to the caller. onCreate reads the parcelable
 * extras "matrix1" and "matrix2" and checks that their sizes match. It then fills a MyTask, links
 * it to the activity and executes it. The task reads resource strings through the linked activity,
 * reports progress to myProgressBar and, on success, passes its output to
 * onMatrixCalculationCompleted, which sets RESULT_OK and finishes. onDestroy unlinks the task,
 * onSaveInstanceState stores it under "MyTask", and onCreate links a restored task to the new
 * instance.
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
import ru.zallalix.matrix.dialogs.CustomDialogs;

/**
 * The activity holds one task at a time in mt. TargetApi covers the setFinishOnTouchOutside call,
 * which onCreate only makes when the SDK check passes.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixAddition extends Activity {
	/**
	 * Assigned in onCreate after mt.execute(). onProgressUpdate runs on the main thread, so it
	 * cannot run before onCreate returns and the field is set.
	 */
	ProgressBar myProgressBar;

	/**
	 * Request code for the error dialog started when the matrix sizes differ.
	 */
	protected static final int DLG_OK = 1;

	/**
	 * Called through execute() with no arguments, so params is unused. Yields true only when the
	 * full HTML and the result matrix were built without cancellation.
	 */
	static class MyTask extends AsyncTask<String, Integer, Boolean>
			implements Parcelable {
		/**
		 * Static, so every MyTask instance shares them. PrintResult writes them on the worker
		 * thread and onPostExecute reads them afterwards on the main thread.
		 */
		private static StringBuilder sbResult;
		private static Matrix matrixResult;
		/**
		 * Null between unLink and the next link, and each use checks for null first.
		 */
		private MatrixAddition activity;

		/**
		 * Set by onCreate before execute. matrix1 alone fixes rows and cols for every loop;
		 * onCreate has already rejected a matrix2 of a different size.
		 */
		private Matrix matrix1;
		private Matrix matrix2;
		private String matrix1Name;
		private String matrix2Name;

		/**
		 * Called on the main thread from onCreate, both for a new task and for one taken from
		 * saved state.
		 */
		void link(MatrixAddition act) {
			activity = act;
		}

		void unLink() {
			activity = null;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return PrintResult();
		}

		/**
		 * Runs on the main thread, where link and unLink run too, so the output reaches the
		 * activity linked when the work ends, even one recreated meanwhile. It is handed over
		 * only when PrintResult succeeds and an activity is still linked; otherwise it is dropped.
		 */
		@Override
		protected void onPostExecute(Boolean completed) {
			if (completed && activity != null) {
				activity.onMatrixCalculationCompleted(sbResult, matrixResult);
			}
		}

		@Override
		protected void onProgressUpdate (Integer... values) {
			super.onProgressUpdate(values);
			if (activity != null) {
				// Turns the step pair into a percentage for a bar whose maximum is 100, for
				// example 5 of 12 steps gives 41.67, truncated to 41.
				activity.myProgressBar.setProgress((int) ((float) values[0] / values[1] * 100));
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
		 * Appends the HTML in a fixed order: rule heading, symbolic A + B, cellwise symbolic sums,
		 * symbolic C, both source matrices, numeric A + B, cellwise numeric sums, numeric C, and
		 * finally C under the result heading. Returns false if no activity is linked, if any
		 * GlobalFunctions print helper fails, or if the task was cancelled.
		 */
		public boolean PrintResult() {
			// Read once: onDestroy clears the field on the main thread while this runs.
			MatrixAddition activity = this.activity;
			if (activity == null) {
				return false;
			}

			// ============================================
			// Объявляем структуры для хранения значений
			// ============================================
			ComplexNumber [][] complexMatrix1 = matrix1.getArrayMatrix();
			// complexMatrix2 is indexed with matrix1's rows and cols, so the size check in
			// onCreate must hold.
			ComplexNumber [][] complexMatrix2 = matrix2.getArrayMatrix();

			int rows = matrix1.getRows();
			int cols = matrix1.getCols();

			// ============================================
			// Получаем необходимые для отображения строки
			// ============================================

			String strOriginalMatrix1 = activity.getResources().getString(R.string.text_original_matrix, matrix1Name);
			String strOriginalMatrix2 = activity.getResources().getString(R.string.text_original_matrix, matrix2Name);
			String strRuleMatrixAddition = activity.getResources().getString(R.string.text_rule_matrix_addition);
			String strMatrixAddition = activity.getResources().getString(R.string.text_matrix_addition, matrix1Name, matrix2Name);
			String strResultMatrix = activity.getResources().getString(R.string.text_result_matrix_addition);

			// ============================================
			// Формируем вывод
			// ============================================
			sbResult = new StringBuilder();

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
			sbResult.append(strRuleMatrixAddition);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append(" + ");
			sbResult.append(matrix2Name);
			sbResult.append(" = &nbsp;</td>\n");
			// The lowercased matrix name, in the default locale, becomes the element symbol; a
			// matrix named "A" gives entries a with subscripts.
			String matrix1ElementName = matrix1Name.toLowerCase(Locale.getDefault());
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, matrix1ElementName, "matrix")) {
				return false;
			}
			sbResult.append("<td>&nbsp;+&nbsp;</td>\n");
			String matrix2ElementName = matrix2Name.toLowerCase(Locale.getDefault());
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, matrix2ElementName, "matrix")) {
				return false;
			}
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("<td>\n");
			sbResult.append("<table class=\"matrix\">\n");
			// Counts two passes over every cell: the symbolic loop below and the numeric loop
			// further down. For 2×3 this is 12 steps, so the first loop ends at 6 (50%) and the
			// second at 12 (100%).
			int totalSize = rows * cols * 2;
			int currentSize = 0;

			for (int i = 0; i < rows; i++) {
				sbResult.append("<tr>\n");
				for (int j = 0; j < cols; j++) {
					currentSize++;
					publishProgress(currentSize, totalSize);
					// break exits only the inner loop, so the outer loop still appends the
					// remaining row tags; the isCancelled check before the return then discards
					// the output.
					if (this.isCancelled()) {
						break;
					}
					sbResult.append("<td align=\"right\">");
					sbResult.append("<table class=\"number\">\n");
					sbResult.append("<tr>\n");
					sbResult.append("<td>\n");
					sbResult.append(matrix1ElementName);
					sbResult.append("<sub>");
					// The 1-based row and column indices are written back to back, so the cell at
					// row 0, column 1 gets the subscript "12".
					sbResult.append(i + 1);
					sbResult.append(j + 1);
					sbResult.append("</sub>");
					sbResult.append("+");
					sbResult.append(matrix2ElementName);
					sbResult.append("<sub>");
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
			// The result is written symbolically with element symbol "c", matching the final
			// matrix name "C".
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, "c", "matrix")) {
				return false;
			}
			sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strOriginalMatrix1);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append("&nbsp;=&nbsp;</td>\n");

			if (!GlobalFunctions.printMatrix(sbResult, complexMatrix1, "matrix")) {
				return false;
			}
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strOriginalMatrix2);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix2Name);
			sbResult.append("&nbsp;=&nbsp;</td>\n");

			if (!GlobalFunctions.printMatrix(sbResult, complexMatrix2, "matrix")) {
				return false;
			}
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strMatrixAddition);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append(" + ");
			sbResult.append(matrix2Name);
			sbResult.append("&nbsp;=&nbsp;</td>\n");

			if (!GlobalFunctions.printMatrix(sbResult, complexMatrix1, "matrix")) {
				return false;
			}
			sbResult.append("<td>&nbsp;+&nbsp;</td>\n");

			if (!GlobalFunctions.printMatrix(sbResult, complexMatrix2, "matrix")) {
				return false;
			}
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n");

			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("<td>\n");
			sbResult.append("<table class=\"matrix\">\n");

			// Array.newInstance with dimensions {rows, cols} creates a rows×cols array of null
			// entries, which the numeric loop below fills.
			int[] matrixResultSize = new int[]{rows, cols};
			ComplexNumber[][] arrResult = (ComplexNumber[][]) Array.newInstance(ComplexNumber.class, matrixResultSize);

			for (int i = 0; i < rows; i++) {
				sbResult.append("<tr>\n");
				for (int j = 0; j < cols; j++) {
					// currentSize carries over from the symbolic loop, so progress here runs from
					// halfway to full.
					currentSize++;
					publishProgress(currentSize, totalSize);
					if (this.isCancelled()) {
						break;
					}
					ComplexNumber Num1 = complexMatrix1[i][j];
					ComplexNumber Num2 = complexMatrix2[i][j];
					// The sum is stored in the same pass that prints its two terms, so the numeric
					// C printed below comes from exactly these cells.
					arrResult[i][j] = ComplexNumber.sum(Num1, Num2);

					sbResult.append("<td align=\"center\">\n");
					sbResult.append("<table class=\"number\">\n");
					sbResult.append("<tr>\n");
					GlobalFunctions.printMatrixElement(sbResult, Num1, true);
					sbResult.append("<td>+</td>");
					GlobalFunctions.printMatrixElement(sbResult, Num2, false);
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
			// arrResult is printed twice: here as the last step of the equality chain, and again
			// under the result heading.
			if (!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix")) {
				return false;
			}
			sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strResultMatrix);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>C&nbsp;=&nbsp;</td>\n");
			if (!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix")) {
				return false;
			}
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("</body>\n");
			sbResult.append("</html>\n");

			// A task cancelled at any point returns false here, so onPostExecute delivers
			// nothing.
			if (this.isCancelled()) {
				return false;
			}

			// Built only after the cancellation check, and named "C" to match the symbol used
			// throughout the HTML.
			matrixResult = new Matrix("C", arrResult);

			return true;
		}
	}

	MyTask mt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);

		// A transparent window background leaves only the progress dialog layout visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// устанавливаем false только для API 11 и выше
			setFinishOnTouchOutside(false);
		}

		// A saved task takes the place of a new one; only when none is saved does the code read
		// the intent extras.
		if (savedInstanceState != null) {
			mt = savedInstanceState.getParcelable("MyTask");
		}

		if (mt == null) {
			Intent intent = getIntent();
			Matrix matrix1 = intent.getParcelableExtra("matrix1");
			// A missing extra finishes the activity without calling setResult.
			if (matrix1 == null) {
				finish();
				return;
			}

			Matrix matrix2 = intent.getParcelableExtra("matrix2");
			if (matrix2 == null) {
				finish();
				return;
			}

			// Addition needs equal row and column counts. On a mismatch the code opens the error
			// dialog through CustomDialogs and finishes at once, without setting a result.
			if (matrix1.getRows() != matrix2.getRows() || matrix1.getCols() != matrix2.getCols()) {
				Intent intentCustomDialogs = new Intent(MatrixAddition.this, CustomDialogs.class);
				intentCustomDialogs.putExtra("dialogMode", R.layout.dialog_ok);
				intentCustomDialogs.putExtra("titleMessage", R.string.text_error_matrix_addition);
				startActivityForResult(intentCustomDialogs, DLG_OK);
				finish();
				return;
			}

			// Inputs and the link are set before execute, so PrintResult sees both on the worker
			// thread.
			mt = new MyTask();
			mt.matrix1 = matrix1;
			mt.matrix2 = matrix2;
			mt.matrix1Name = matrix1.getMatrixName();
			mt.matrix2Name = matrix2.getMatrixName();
			mt.link(this);
			// Вызываем задание
			mt.execute();
		} else {
			// Links the restored task to this new instance so that its progress and result reach
			// it.
			mt.link(this);
		}
		myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		myProgressBar.setMax(100);
		myProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));

		TextView textMessage = (TextView) findViewById(R.id.textMessage);
		textMessage.setText(R.string.text_message_dialog_progress);
	}

	@Override
	protected void onDestroy() {
		// Unlinking stops the task from reaching a destroyed activity; a result that arrives while
		// unlinked is dropped by onPostExecute.
		super.onDestroy();
		if (mt != null) {
			mt.unLink();
		}
	}

	/**
	 * cancel(false) does not interrupt the worker. PrintResult polls isCancelled and returns
	 * false. finish runs without setResult, so the caller gets a cancelled result.
	 */
	public void onClickCancel(View itemClicked) {
		if (mt != null) {
			mt.cancel(false);
		}
		finish();
	}

	/**
	 * Runs on the main thread from onPostExecute. The HTML goes back as the string extra "result"
	 * and the matrix as the parcelable extra "matrixResult".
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
		// Stored under "MyTask", the key onCreate reads back from the saved Bundle.
		outState.putParcelable("MyTask", mt);
		super.onSaveInstanceState(outState);
	}
}
