/*
 * Subtracts one matrix from another of the same size in a dialog-styled activity and returns both
 * the difference and an HTML page explaining each step. onCreate reads the two matrices from the
 * launching intent, checks their sizes and starts a background MyTask. That task builds the page,
 * moves the progress bar, and finally calls onMatrixCalculationCompleted, which hands the page and
 * the result matrix back to the caller. The task keeps a reference to whichever activity instance
 * is current: link sets it, onDestroy clears it, and onSaveInstanceState stores the task so a
 * recreated activity can relink to it instead of starting over.
 */
package ru.zallalix.matrix.operations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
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

import java.util.Locale;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.GlobalFunctions;
import ru.zallalix.matrix.classes.Matrix;
import ru.zallalix.matrix.dialogs.CustomDialogs;

@SuppressWarnings("ConstantConditions")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixSubtraction extends Activity
{
	/**
	 * Request code passed with the size-mismatch error dialog.
	 */
	protected final static int DLG_OK = 1;
	/**
	 * Static so the background task can read it without going through an activity; it is set from
	 * resources on every onCreate, before any task is started or relinked.
	 */
	protected static String strMinus;
	ProgressBar myProgressBar;
	MyTask mt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false);
		strMinus = getString(R.string.text_minus);
		// A task found in the saved state is relinked rather than restarted, so a rotation does
		// not repeat the calculation.
		if(savedInstanceState != null)
			mt = savedInstanceState.getParcelable("MyTask");
		if(mt == null)
		{
			Intent intent = getIntent();
			Matrix matrix1 = intent.getParcelableExtra("matrix1");
			if(matrix1 == null)
			{
				// A missing operand ends the activity without setResult, so the caller receives
				// RESULT_CANCELED.
				finish();
				return;
			}

			Matrix matrix2 = intent.getParcelableExtra("matrix2");
			if(matrix2 == null)
			{
				finish();
				return;
			}

			// Subtraction is element by element, so both dimensions must match; for example 2x3
			// minus 3x2 opens the error dialog and finishes this activity without a result.
			if(matrix1.getRows() != matrix2.getRows() || matrix1.getCols() != matrix2.getCols())
			{
				Intent intentCustomDialogs = new Intent(MatrixSubtraction.this, CustomDialogs.class);
				intentCustomDialogs.putExtra("dialogMode", R.layout.dialog_ok);
				intentCustomDialogs.putExtra("titleMessage", R.string.text_error_matrix_subtraction);
				startActivityForResult(intentCustomDialogs, DLG_OK);
				finish();
				return;
			}
			mt = new MyTask();
			mt.matrix1 = matrix1;
			mt.matrix2 = matrix2;
			mt.matrix1Name = matrix1.getMatrixName();
			mt.matrix2Name = matrix2.getMatrixName();
			// Linking before execute lets the first progress update find an activity.
			mt.link(this);
			mt.execute();
		}
		else
			mt.link(this);

		// The task is already running, but its progress updates are delivered on the main thread,
		// which is still inside onCreate, so myProgressBar is assigned before onProgressUpdate can
		// use it.
		myProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		myProgressBar.setMax(100);
		myProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
		TextView textMessage = (TextView)findViewById(R.id.textMessage);
		textMessage.setText(R.string.text_message_dialog_progress);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unlinking keeps the finished activity from being touched; while nothing is linked,
		// progress and the final result are skipped.
		if(mt != null)
			mt.unLink();
	}

	@SuppressWarnings("UnusedParameters")
	public void onClickCancel(View itemClicked)
	{
		// cancel(false) does not interrupt the worker; PrintResult notices the flag at its next
		// isCancelled check, and finishing without setResult reports RESULT_CANCELED.
		if(mt != null)
			mt.cancel(false);
		finish();
	}

	/**
	 * Returns the HTML text under "result" and the difference matrix under "matrixResult", then
	 * closes the progress dialog.
	 */
	protected void onMatrixCalculationCompleted(final StringBuilder sbResult, final Matrix matrixResult)
	{
		final String result = sbResult.toString();
		Intent answerIntent = new Intent();
		answerIntent.putExtra("result", result);
		answerIntent.putExtra("matrixResult", matrixResult);
		setResult(RESULT_OK, answerIntent);
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stored under the same key that onCreate reads back.
		outState.putParcelable("MyTask", mt);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs PrintResult off the main thread and reports through whichever MatrixSubtraction is
	 * linked; link and unLink are called from the activity lifecycle on the main thread.
	 */
	static class MyTask extends AsyncTask<String, Integer, Boolean> implements Parcelable
	{
		private MatrixSubtraction activity;
		/**
		 * Static, so these hold the output of the most recent task to build them; onPostExecute
		 * reads them right after PrintResult writes them.
		 */
		private static StringBuilder sbResult;
		private static Matrix matrixResult;
		private Matrix matrix1;
		private Matrix matrix2;
		/**
		 * Names are copied at task creation and label both the symbolic and numeric parts of the
		 * page.
		 */
		private String matrix1Name;
		private String matrix2Name;

		void link(MatrixSubtraction act)
		{
			activity = act;
		}

		void unLink()
		{
			activity = null;
		}

		@SuppressWarnings("NullableProblems")
		@Override
		protected Boolean doInBackground(final String... params)
		{
			// The params are ignored; all input comes from the fields set in onCreate.
			return PrintResult();
		}

		@Override
		protected void onPostExecute(final Boolean completed)
		{
			// On the main thread, like link and unLink. The result is delivered only when the page
			// was fully built and an activity is still linked. Otherwise the task ends silently.
			if(completed && activity != null)
				activity.onMatrixCalculationCompleted(sbResult, matrixResult);
		}

		@Override
		protected void onProgressUpdate(final Integer... values)
		{
			// values carries the cells done and the total; with a 2x3 pair the total is 12, so
			// after the first grid values are 6 and 12 and the bar shows 50.
			super.onProgressUpdate(values);
			if(activity != null)
				activity.myProgressBar.setProgress((int)((float)values[0] / values[1] * 100f));
		}

		@Override
		public int describeContents()
		{
			// No file descriptors are written, so no flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}

		@SuppressWarnings("StringConcatenationMissingWhitespace")
		public boolean PrintResult()
		{
			// Resource strings come from the linked activity, so nothing can be built once it has
			// been unlinked. It is read once, as onDestroy clears the field on the main thread.
			final MatrixSubtraction activity = this.activity;
			if(activity == null)
				return false;
			// The page runs in order: the rule with symbolic notation, the symbolic element-wise
			// differences, the c notation, both original matrices, the numbers substituted, and
			// the result matrix C. If any GlobalFunctions call fails, the method returns false,
			// and the partial page is never delivered.
			ComplexNumber[][] arrayMatrix1 = matrix1.getArrayMatrix();
			ComplexNumber[][] arrayMatrix2 = matrix2.getArrayMatrix();

			final int rows = matrix1.getRows();
			final int cols = matrix1.getCols();
			final String strOriginalMatrix1 = activity.getResources().getString(R.string.text_original_matrix, matrix1Name);
			final String strOriginalMatrix2 = activity.getResources().getString(R.string.text_original_matrix, matrix2Name);
			final String strRuleMatrixSubtraction = activity.getResources().getString(R.string.text_rule_matrix_subtraction);
			final String strMatrixSubtraction = activity.getResources().getString(R.string.text_matrix_subtraction, matrix1Name, matrix2Name);
			final String strResultMatrix = activity.getResources().getString(R.string.text_result_matrix_subtraction);
			int currentSize = 0;
			// The builder is replaced on each run, so text from an earlier task does not carry
			// over.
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
			sbResult.append(strRuleMatrixSubtraction);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append("&nbsp;");
			sbResult.append(strMinus);
			sbResult.append("&nbsp;");
			sbResult.append(matrix2Name);
			sbResult.append(" = &nbsp;</td>\n");
			// Lowercased names serve as element letters, so matrix A is shown with elements a; the
			// default locale decides the case mapping.
			String matrix1Element = matrix1Name.toLowerCase(Locale.getDefault());
			if(!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, matrix1Element, "matrix"))
				return false;
			sbResult.append("<td>&nbsp;");
			sbResult.append(strMinus);
			sbResult.append("&nbsp;</td>\n");
			String matrix2Element = matrix2Name.toLowerCase(Locale.getDefault());
			if(!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, matrix2Element, "matrix"))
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
			// Each cell is counted twice, once in the symbolic grid and once in the numeric grid,
			// so the progress bar reaches 100 only after the second pass.
			final int totalSize = rows * cols * 2;
			for(int i = 0; i < rows; i++)
			{
				sbResult.append("<tr>\n");
				for(int j = 0; j < cols; j++)
				{
					currentSize++;
					publishProgress(currentSize, totalSize);
					// A break ends only the current row; each later row breaks again at its first
					// cell, so the loop stops adding cells quickly once cancelled.
					if(isCancelled())
						break;
					sbResult.append("<td align=\"right\">");
					sbResult.append("<table class=\"number\">\n");
					sbResult.append("<tr>\n");
					sbResult.append("<td>\n");
					sbResult.append(matrix1Element);
					sbResult.append("<sub>");
					// Row and column numbers are appended back to back, so row 2, column 3
					// produces the subscript 23.
					sbResult.append(i + 1);
					sbResult.append(j + 1);
					sbResult.append("</sub>");
					sbResult.append(strMinus);
					sbResult.append(matrix2Element);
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
			// The lowercase c elements name the result matrix C that the page labels further down.
			if(!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, "c", "matrix"))
				return false;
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
			if(!GlobalFunctions.printMatrix(sbResult, arrayMatrix1, "matrix"))
				return false;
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
			if(!GlobalFunctions.printMatrix(sbResult, arrayMatrix2, "matrix"))
				return false;
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strMatrixSubtraction);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append("&nbsp;");
			sbResult.append(strMinus);
			sbResult.append("&nbsp;\n");
			sbResult.append(matrix2Name);
			sbResult.append("&nbsp;=&nbsp;</td>\n");
			if(!GlobalFunctions.printMatrix(sbResult, arrayMatrix1, "matrix"))
				return false;
			sbResult.append("<td>");
			sbResult.append("&nbsp;");
			sbResult.append(strMinus);
			sbResult.append("&nbsp;\n");
			sbResult.append("</td>\n");
			if(!GlobalFunctions.printMatrix(sbResult, arrayMatrix2, "matrix"))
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
			// Filled cell by cell in the second pass and used both for the printed result and for
			// the returned Matrix.
			ComplexNumber[][] arrResult = new ComplexNumber[rows][cols];
			for(int i = 0; i < rows; i++)
			{
				sbResult.append("<tr>\n");
				for(int j = 0; j < cols; j++)
				{
					currentSize++;
					publishProgress(currentSize, totalSize);
					if(isCancelled())
						break;
					ComplexNumber element1 = arrayMatrix1[i][j];
					ComplexNumber element2 = arrayMatrix2[i][j];
					// The difference is computed in the same loop that prints the two operands, so
					// the progress count also covers the arithmetic.
					arrResult[i][j] = ComplexNumber.subtract(element1, element2);
					sbResult.append("<td align=\"center\">\n");
					sbResult.append("<table class=\"number\">\n");
					sbResult.append("<tr>\n");

					// Each cell shows the first operand's element, the minus sign and then the
					// second operand's element, in the same row and column as in the symbolic
					// grid.
					GlobalFunctions.printMatrixElement(sbResult, element1, true);
					sbResult.append("<td>");
					sbResult.append(strMinus);
					sbResult.append("</td>");
					GlobalFunctions.printMatrixElement(sbResult, element2, false);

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
			if(!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix"))
				return false;
			sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n<b>");
			sbResult.append(strResultMatrix);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>C&nbsp;=&nbsp;</td>\n");
			if(!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix"))
				return false;
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("</body>\n");
			sbResult.append("</html>\n");
			// A run cancelled part-way returns false here, so no result matrix is stored and
			// onPostExecute delivers nothing; AsyncTask also skips onPostExecute after cancel.
			if(isCancelled())
				return false;
			// Named "C" to match the labels written into the page.
			matrixResult = new Matrix("C", arrResult);
			return true;
		}
	}
}
