/*
 * Computes the determinant of a square complex matrix passed in the launching intent and returns
 * it together with an HTML page explaining the calculation. The activity shows a progress layout,
 * checks the matrix, then hands it to the nested MyTask, which works on a background thread,
 * reports per-column progress to the progress bar and, on success, calls
 * onMatrixCalculationCompleted to put the HTML and a one-value result matrix into the activity
 * result. The task reaches the activity only through link and unLink, so a destroyed activity is
 * never touched. Inside the task, GetDet uses a closed formula for sizes one to three and
 * first-row cofactor expansion above that, recursing through GetMinor, while PrintDetRules writes
 * the matching symbolic rule.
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

import java.util.Locale;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.GlobalFunctions;
import ru.zallalix.matrix.classes.Matrix;
import ru.zallalix.matrix.dialogs.CustomDialogs;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixDeterminant extends Activity {
	protected static final int DLG_OK = 1; // Код запроса для диалогового окна с сообщением об ошибке
	/**
	 * These three strings are static so the static nested MyTask can read them from its background
	 * thread without holding the activity; they are filled in onCreate before execute is called,
	 * so they are set before the task reads them.
	 */
	protected static String strLambda; // Текстовая константа строки "λ"
	protected static String strMinus; // Текстовая константа строки "-"
	protected static String strPlus; // Текстовая константа строки "+"
	
	/**
	 * Updated by MyTask.onProgressUpdate through the linked activity, so it must be assigned
	 * before the first progress value arrives on the main thread.
	 */
	ProgressBar myProgressBar; 
	
	/**
	 * The running task; it is kept across recreation attempts through the "MyTask" bundle key
	 * written in onSaveInstanceState.
	 */
	MyTask mt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Removes the title and makes the window background transparent so only the
		// dialog_progress layout is visible, giving the activity a dialog look.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_progress);
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    // setFinishOnTouchOutside exists only from Honeycomb on, so older devices skip it; with
	    // it, a tap outside does not finish the activity while the task runs.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	setFinishOnTouchOutside (false);
	    }
	    
		strLambda = getString(R.string.text_lambda);
		strMinus = getString(R.string.text_minus);
		strPlus = getString(R.string.text_plus);
		
		// A task found in the saved state is only relinked, so the calculation is not started a
		// second time.
		if (savedInstanceState != null) {
            mt = savedInstanceState.getParcelable("MyTask");
        }
        
        if (mt == null) {
            Matrix matrix = getIntent().getParcelableExtra("matrix"); // Получение квадратной матрицы, для которой необходимо найти определитель
			// Without a matrix extra there is nothing to compute, so the activity closes without
			// setting a result.
			if (matrix == null) {
				finish();
				return;
			}
			
			// A non-square matrix has no determinant: the error dialog activity is started and
			// this activity finishes at once instead of waiting for the dialog's result.
			if (matrix.getRows() != matrix.getCols()) {
				Intent intentCustomDialogs = new Intent(this, CustomDialogs.class);
				intentCustomDialogs.putExtra("dialogMode", R.layout.dialog_ok);
				intentCustomDialogs.putExtra("titleMessage", R.string.text_error_matrix_determinant);
				startActivityForResult(intentCustomDialogs, DLG_OK);
				finish();
				return;
			}
            // Fields are set and the activity linked before execute, because PrintResult reads
            // matrix, matrixName and the activity as soon as the background thread starts.
            mt = new MyTask();
            mt.matrix = matrix;
            mt.matrixName = matrix.getMatrixName();
            mt.link(this);
            mt.execute();
        } else {
            mt.link(this);
        }
        
        // The progress bar uses a 0–100 range because onProgressUpdate converts the current and
        // total column counts into a percentage.
        myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        myProgressBar.setMax(100);
        myProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
        
        ((TextView)findViewById(R.id.textMessage)).setText(R.string.text_message_dialog_progress);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unlinking stops onProgressUpdate and onPostExecute from calling into this destroyed
		// instance; the task itself keeps running.
		if (mt != null) {
			mt.unLink();
		}
	}
	
	/**
	 * Функция вызывается, когда пользователь нажимает кнопку "Отмена"
	 * @param itemClicked представление (оно тут не нужно)
	 */
	public void onClickCancel(View itemClicked) {
		// cancel(false) does not interrupt the thread; the task notices it through isCancelled at
		// each top-level column and before building the final result, and onPostExecute is then
		// not run.
		if (mt != null) {
			mt.cancel(false);	
		}
		this.finish();
	}
	
	/**
	 * Called from MyTask.onPostExecute on the main thread; it sends the HTML under "result" and
	 * the one-element matrix under "matrixResult" to the caller and closes the activity.
	 */
	protected void onMatrixCalculationCompleted(StringBuilder sbResult, Matrix matrixResult) {
		String result = sbResult.toString();
		Intent answerIntent = new Intent();
		answerIntent.putExtra("result", result);
		answerIntent.putExtra("matrixResult", matrixResult);
		setResult(RESULT_OK, answerIntent);
		finish();
	}
	
	/**
	 * Функция находит матрицу минора, образованную из элементов arrMatrix, путём вычёркивания строки indexI и столбца indexJ
	 * @param arrMatrix Квадратная матрица
	 * @param indexI Строка матрицы, которую надо вычеркнуть
	 * @param indexJ Столбец матрицы, который надо вычеркнуть
	 * @return Матрица минора
	 */
	public static ComplexNumber[][] GetMinor(ComplexNumber[][] arrMatrix, int indexI, int indexJ) {
		// Copies every element outside the crossed row and column in row-major order, packing them
		// with separate minor indices. Example: for a 3×3 matrix with indexI 0 and indexJ 1, rows
		// 1–2 and columns 0 and 2 become the 2×2 minor. The element objects are shared with
		// arrMatrix, not copied.
		int n = arrMatrix.length;
		ComplexNumber[][] arrMinor = new ComplexNumber[n - 1][n - 1];
		int minor_i = 0;
		int minor_j = 0;
		
		for (int row = 0; row < n; row++) {
			if (row == indexI) {
				continue;
			}
			// The column index of the minor restarts for every kept row, while minor_i advances
			// only for kept rows, so the skipped row leaves no gap.
			minor_j = 0;
			for (int column = 0; column < n; column++) {
				if (column == indexJ) {
					continue;
				}
				arrMinor [minor_i] [minor_j] = arrMatrix [row] [column];
				minor_j++;
			}
			minor_i++;
		}
		return arrMinor;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Stores the task under the same key onCreate reads back when savedInstanceState is
	    // present.
	    outState.putParcelable("MyTask", mt);
	    super.onSaveInstanceState(outState);
	} 
	
	/**
	 * Params are unused; progress values are (current column, total columns) pairs, and the
	 * Boolean result tells onPostExecute whether PrintResult finished without error or
	 * cancellation.
	 */
	static class MyTask extends AsyncTask<String, Integer, Boolean> implements Parcelable {
		private MatrixDeterminant activity; 
		private Matrix matrix;
		private String matrixName; // Название матрицы
		/**
		 * Both result fields are static, so every MyTask instance writes the same objects;
		 * PrintResult replaces sbResult at the start of each run and matrixResult only at its
		 * successful end.
		 */
		private static Matrix matrixResult; // Результат операции в виде матрицы
		private static StringBuilder sbResult; // Результат операции в виде HTML-текста
		
		/**
		 * totalSize is the matrix order and currentSize the number of top-level expansion columns
		 * started; only the outermost GetDet call (fullCalculation true) changes currentSize.
		 */
		private int totalSize;
		private int currentSize;
		
		void link(MatrixDeterminant act) {
			activity = act;
		}
		
		void unLink() {
			activity = null;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			return PrintResult();
		}

		@Override
		protected void onPostExecute(Boolean completed) {
			// On the main thread, like link and unLink. Results are only delivered when
			// PrintResult returns true. Cancellation, a missing activity, or a failed
			// notation/matrix print all deliver nothing.
			if (completed) {
				if (activity != null) {
					activity.onMatrixCalculationCompleted(sbResult, matrixResult);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (activity != null) {
				// Converts the pair into a percentage in float arithmetic; for example columns 2
				// of 5 give 2 / 5 * 100 = 40.
				activity.myProgressBar.setProgress((int) (((float) values[0]) / values[1] * 100));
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
		 * Функция выводит результат, а также правила и промежуточные вычисления
		 * @return результат true – нет ошибок, false – была ошибка
		 */
		public boolean PrintResult() {
			// With no linked activity there are no resources for the labels, so nothing is built.
			// It is read once, as onDestroy clears the field on the main thread.
			MatrixDeterminant activity = this.activity;
			if (activity == null) {
				return false;
			}
			// Builds the HTML in a fixed order: rule notation, symbolic determinant rule, original
			// matrix, expanded calculation with the value, and for orders above one a final "det =
			// value = λ" line.
			ComplexNumber[][] arrayMatrix = matrix.getArrayMatrix(); // Получение массива, содержащего квадратную матрицу
			int rows = matrix.getRows(); // Количество строк матрицы
			int cols = matrix.getCols(); // Количество столбцов матрицы
			
			// Progress total is the row count because GetDetNxN publishes one step per column of
			// the first row; for orders one to three no progress is published.
			totalSize = rows;
			currentSize = 0;
			
	        String strOriginalMatrix = activity.getResources().getString(R.string.text_original_matrix, matrixName); // Текстовая строка: "Исходная матрица"
	        String strDeterminantMatrix = activity.getResources().getString(R.string.text_determinant_matrix); // Текстовая строка: "Определитель матрицы"
	        String strRuleMatrixDeterminant = activity.getResources().getString(R.string.text_rule_matrix_determinant); // Текстовая строка: "Правило вычисления определителя матрицы"
	        String strResultMatrix = activity.getResources().getString(R.string.text_result_matrix_determinant); // Текстовая строка: "Результат"
	        sbResult = new StringBuilder();
	        
			// The style block defines the classes and ids used by the printed tables: "matrix"
			// draws rounded side borders, "number" keeps a row on one line, and the fraction ids
			// stack numerator over denominator.
			sbResult.append("<html>\n");
			sbResult.append("<head>\n");
			sbResult.append("<title></title>\n");
			sbResult.append("<style type=\"text/css\">\n");
			sbResult.append(".matrix {\n");
			sbResult.append("	border-spacing: 10px;\n");
			sbResult.append("	border-left: 1px solid black;\n");
			sbResult.append("	border-right: 1px solid black;\n");
			sbResult.append("	-webkit-border-radius: 15px;\n");
			sbResult.append("	-moz-border-radius: 15px;\n");
			sbResult.append("	border-radius: 15px;\n");
			sbResult.append("}\n");
			sbResult.append(".number {\n");
			sbResult.append("	overflow: hidden;\n");
			sbResult.append("	white-space: nowrap;\n");
			sbResult.append("	margin: auto;\n");
			sbResult.append("	border-collapse: collapse; \n");
			sbResult.append("	border: 0px; \n");
			sbResult.append("}\n");
			sbResult.append("TD {\n");
			sbResult.append("	padding: 0px; \n");
			sbResult.append("}\n");
			sbResult.append("#fraction {\n");
			sbResult.append("	text-align: center;\n");
			sbResult.append("}\n");
			sbResult.append("#fraction #numerator {\n");
			sbResult.append("	vertical-align: bottom;\n");
			sbResult.append("	border-bottom: 1px solid Black;\n");
			sbResult.append("}\n");
			sbResult.append("#fraction #denominator {\n");
			sbResult.append("	vertical-align: top;\n");
			sbResult.append("}\n");
			sbResult.append("</style>\n");
			sbResult.append("</head>\n");
			sbResult.append("<body>\n");
			
			sbResult.append("<br>\n<b>");
			sbResult.append(strRuleMatrixDeterminant);
			sbResult.append("</b><br>\n");
			
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrixName);
			sbResult.append("&nbsp;=&nbsp;");
			sbResult.append("</td>\n");
			
			// Element names are the lowercased matrix name in the device locale, so a matrix named
			// "A" gives elements written as a with subscripts such as a11.
			String matrixElementName = matrixName.toLowerCase(Locale.getDefault());
			// A false return from the notation or matrix printer aborts the whole run, so a partly
			// built page is never delivered.
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, matrixElementName, "matrix")) {
				return false;
			}
			
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			
			sbResult.append("<br>\n");
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append("det ");
			sbResult.append(matrixName);
			sbResult.append("</td>\n");
			
			// Writes only the symbolic rule into the same table row after "det A"; the numeric
			// work happens later in GetDet.
			PrintDetRules(matrixElementName, rows);
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			
			sbResult.append("<br>\n<b>");
			sbResult.append(strOriginalMatrix);
			sbResult.append("</b><br>\n");
			
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrixName);
			sbResult.append("&nbsp;=&nbsp;");
			sbResult.append("</td>\n");
			if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix, "matrix")) {
				return false;
			}
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			
			sbResult.append("<br>\n<b>");
			sbResult.append(strDeterminantMatrix);
			sbResult.append("</b><br>\n");
			
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append("det ");
			sbResult.append(matrixName);
			sbResult.append("</td>\n");
			sbResult.append("<td>");
			sbResult.append("&nbsp;=&nbsp;");
			sbResult.append("</td>");
			// The top-level call passes sign 1 and fullCalculation true, so this call alone prints
			// its expansion terms and publishes progress; the printed terms end with "=" and the
			// value follows through printNumber.
			ComplexNumber det = GetDet(arrayMatrix, 1, true);
			GlobalFunctions.printNumber(sbResult, det);
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			
			// Cancellation can cut GetDetNxN short and leave a partial sum in det, so the run
			// stops here before that value is reported.
			if (isCancelled()) {
				return false;
			}
			
			// For a 1×1 matrix the determinant equals its only element, so the extra summary line
			// is left out.
			if (rows != 1) {
				sbResult.append("<br>\n<b>");
				sbResult.append(strResultMatrix);
				sbResult.append("</b><br>\n");
				
				sbResult.append("<table class=\"number\">\n");
				sbResult.append("<tr>\n");
				
				sbResult.append("<td>");
				sbResult.append("det ");
				sbResult.append(matrixName);
				sbResult.append("&nbsp;=&nbsp;");
				sbResult.append("</td>\n");
				GlobalFunctions.printNumber(sbResult, det);
				
				sbResult.append("<td>");
				sbResult.append("&nbsp;=&nbsp;" + MatrixDeterminant.strLambda);
				sbResult.append("</td>\n");
				
				sbResult.append("</tr>\n");
				sbResult.append("</table>\n");
			}
			
			sbResult.append("</body>\n");
			sbResult.append("</html>\n");
			
			if (isCancelled()) {
				return false;
			}
			
			// The delivered matrix holds just the determinant, named with the λ string, stored
			// with setValue at position 0.
			matrixResult = new Matrix(strLambda, 1);
			
			matrixResult.setValue(det, 0);
			
			return true;
		}
		
		/**
		 * For a single element the determinant is that element; the sign and fullCalculation
		 * arguments do not change the result, and nothing is printed.
		 */
		private ComplexNumber GetDet1x1(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
			
			return (arrMatrix[0][0]);
		}
		
		private void PrintDet1x1Rules(String matrixElementName) {
			sbResult.append("<td>");
			sbResult.append("&nbsp;=&nbsp;");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>11</sub>");
			sbResult.append("</td>\n");
		}
		
		/**
		 * Computes a11·a22 − a12·a21; for example [[1,2],[3,4]] gives 1·4 − 2·3 = −2. In full mode
		 * the same four elements are printed in that order, ending with "=".
		 */
		private ComplexNumber GetDet2x2(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
			ComplexNumber tmp = ComplexNumber.multiply(arrMatrix[0][0], arrMatrix[1][1]);
			ComplexNumber result = tmp;
			tmp = ComplexNumber.multiply(arrMatrix[0][1], arrMatrix[1][0]);
			result = ComplexNumber.subtract(result, tmp);
			if (fullCalculation) {
				// The true flag is passed only for the leading element of the printed expression;
				// all following elements pass false.
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][0], true);
				sbResult.append("<td>");
				sbResult.append(" * ");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][1], false);
				
				sbResult.append("<td>");
				sbResult.append(" ");
				sbResult.append(strMinus);
				sbResult.append(" ");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][1], false);
				
				sbResult.append("<td>");
				sbResult.append(" * ");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][0], false);
				
				sbResult.append("<td>");
				sbResult.append("&nbsp;=&nbsp;");
				sbResult.append("</td>");
			}
			return (result);
		}
		
		private void PrintDet2x2Rules(String matrixElementName) {
			sbResult.append("<td>");
			
			sbResult.append("&nbsp;=&nbsp;");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>11</sub>");
			sbResult.append("*");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>22</sub>");
			sbResult.append(" ");
			sbResult.append(strMinus);
			sbResult.append(matrixElementName);
			sbResult.append(" <sub>12</sub>");
			sbResult.append("*");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>21</sub>");
			
			sbResult.append("</td>\n");
		}
		
		/**
		 * Uses the rule of Sarrus: the three products along the main-diagonal direction are added
		 * and the three along the other direction subtracted, in the same order the printed form
		 * below lists them.
		 */
		private ComplexNumber GetDet3x3(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
			ComplexNumber tmp = ComplexNumber.multiply(arrMatrix[0][0], arrMatrix[1][1]);
			ComplexNumber result = ComplexNumber.multiply(tmp, arrMatrix[2][2]);
			tmp = ComplexNumber.multiply(arrMatrix[0][1], arrMatrix[1][2]);
			tmp = ComplexNumber.multiply(tmp, arrMatrix[2][0]);
			result = ComplexNumber.sum(result, tmp);
			tmp = ComplexNumber.multiply(arrMatrix[0][2], arrMatrix[1][0]);
			tmp = ComplexNumber.multiply(tmp, arrMatrix[2][1]);
			result = ComplexNumber.sum(result, tmp);
			tmp = ComplexNumber.multiply(arrMatrix[0][2], arrMatrix[1][1]);
			tmp = ComplexNumber.multiply(tmp, arrMatrix[2][0]);
			result = ComplexNumber.subtract(result, tmp);
			tmp = ComplexNumber.multiply(arrMatrix[0][0], arrMatrix[1][2]);
			tmp = ComplexNumber.multiply(tmp, arrMatrix[2][1]);
			result = ComplexNumber.subtract(result, tmp);
			tmp = ComplexNumber.multiply(arrMatrix[0][1], arrMatrix[1][0]);
			tmp = ComplexNumber.multiply(tmp, arrMatrix[2][2]);
			result = ComplexNumber.subtract(result, tmp);
			if (fullCalculation) {
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][0], true);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][1], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][2], false);
				
				sbResult.append("<td>");
				sbResult.append("&nbsp;+&nbsp;");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][1], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][2], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][0], false);
				
				sbResult.append("<td>");
				sbResult.append("&nbsp;+&nbsp;");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][2], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][0], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][1], false);
				
				sbResult.append("<td>");
				sbResult.append("&nbsp;");
				sbResult.append(strMinus);
				sbResult.append("&nbsp;");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][2], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][1], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][0], false);
				
				sbResult.append("<td>");
				sbResult.append("&nbsp;");
				sbResult.append(strMinus);
				sbResult.append("&nbsp;");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][0], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][2], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][1], false);
				
				sbResult.append("<td>");
				sbResult.append("&nbsp;");
				sbResult.append(strMinus);
				sbResult.append("&nbsp;");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][1], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][0], false);
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
				GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][2], false);

				sbResult.append("<td>");
				sbResult.append("&nbsp;=&nbsp;");
				sbResult.append("</td>");
			}
			return (result);
		}
		
		/**
		 * Spreads the six-term rule over three table rows by closing the row and opening a new one
		 * with an empty first cell, so the continuation lines sit under the rule rather than under
		 * "det A".
		 */
		private void PrintDet3x3Rules(String matrixElementName) {
			sbResult.append("<td>");
			sbResult.append("&nbsp;=&nbsp;");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>11</sub>");
			sbResult.append("*");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>22</sub>");
			sbResult.append("*");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>33</sub>");
			sbResult.append(" + ");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>12</sub>");
			sbResult.append("*");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>23</sub>");
			sbResult.append("*");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>31</sub>");
			sbResult.append(" + ");
			sbResult.append("</td></tr>");
			
			sbResult.append("<tr><td></td><td>");
			sbResult.append("&nbsp;+&nbsp;");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>13</sub>");
			sbResult.append("*");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>21</sub>");
			sbResult.append("*");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>32</sub>");
			sbResult.append("&nbsp;");
			sbResult.append(strMinus);
			sbResult.append("&nbsp;");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>13</sub>");
			sbResult.append("*");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>22</sub>");
			sbResult.append("*");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>31</sub>");
			sbResult.append("&nbsp;");
			sbResult.append(strMinus);
			sbResult.append("&nbsp;");
			sbResult.append("</td></tr>");
			
			sbResult.append("<tr><td></td><td>");
			sbResult.append("&nbsp;");
			sbResult.append(strMinus);
			sbResult.append("&nbsp;");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>11</sub>");
			sbResult.append("*");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>23</sub>");
			sbResult.append("*");
			sbResult.append(matrixElementName);
			sbResult.append("<sub>32</sub>");
			sbResult.append("&nbsp;");
			sbResult.append(strMinus);
			sbResult.append("&nbsp;");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>12</sub>");
			sbResult.append("*");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>21</sub>");
			sbResult.append("*");
			
			sbResult.append(matrixElementName);
			sbResult.append("<sub>33</sub>");
			
			sbResult.append("</td>\n");
		}

		/**
		 * Expands along the first row: for each column j it adds sign·a(0,j)·det(minor without row
		 * 0 and column j), where the minor's determinant comes from GetDet with fullCalculation
		 * false, so nested levels neither print nor publish progress.
		 */
		private ComplexNumber GetDetNxN(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
			ComplexNumber result = new ComplexNumber();
	        for (int j = 0; j < arrMatrix.length; j++) {
	        	if (fullCalculation) {
		        	// Progress is published before the column is computed, so for a 4×4 matrix the
		        	// bar shows 25% while the first minor is still being evaluated.
		        	currentSize++;
		        	publishProgress(currentSize, totalSize);
		        }
	        	// Cancellation stops the loop early and returns the partial sum; PrintResult
	        	// checks isCancelled afterwards and discards it.
	        	if (isCancelled()) {
	        		break;
	        	}
	            // Alternates 1, −1, 1, … by column because the row index is always 0 here; for
	            // example j = 3 gives 1 − 2·1 = −1.
	            double signElement = 1 - (2 * (j % 2)); // Знак (−1) ^ k, где k – сумма номеров строки и столбца
	            ComplexNumber mainElement = arrMatrix[0][j]; // Главный элемент для вычисления определителя
	            ComplexNumber[][] arrMinor = GetMinor(arrMatrix, 0, j);
	            ComplexNumber detMinor = GetDet(arrMinor, signElement, false);
	            
	            ComplexNumber tmp = ComplexNumber.multiply(mainElement, signElement);
				tmp = ComplexNumber.multiply(tmp, detMinor);
				result = ComplexNumber.sum(result, tmp);
				
				if (fullCalculation) {
		            // The first term gets no sign cell; later terms get plus or minus from the
		            // same alternating sign used in the sum.
		            if (j > 0) {
		                if (signElement == 1) { // Если знак положительный
		                	sbResult.append("<td>");
		                	sbResult.append("&nbsp;");
		                	sbResult.append(strPlus);
		                	sbResult.append("&nbsp;");
		                	sbResult.append("</td>");
		                } else { // Если знак отрицательный
		                	sbResult.append("<td>");
		                	sbResult.append("&nbsp;");
		                	sbResult.append(strMinus);
		                	sbResult.append("&nbsp;");
		                	sbResult.append("</td>");
		                }
		            }
		            
		            GlobalFunctions.printMatrixElement(sbResult, mainElement, false);
		            
		            sbResult.append("<td>");
		            sbResult.append("*");
		            sbResult.append("</td>");
		            
		            // In full mode each minor is printed as a whole matrix beside its element; the
		            // minors' own expansions are not printed.
		            GlobalFunctions.printMatrix(sbResult, arrMinor, "matrix");
				}
	        }
	        if (fullCalculation) {
	        	sbResult.append("<td>");
	            sbResult.append("&nbsp;=&nbsp;");
	            sbResult.append("</td>");
	        }
	        return (result);
		}
		
		/**
		 * Mirrors GetDetNxN symbolically: one signed term per first-row element, each followed by
		 * a table of the element names of its minor.
		 */
		private void PrintDetNxNRules(String matrixElementName, int arraySize) {
			sbResult.append("<td>");
			sbResult.append("&nbsp;=&nbsp;");
			for (int j = 0; j < arraySize; j++) { // По столбцам
				int signElement = 1 - (2 * (j % 2)); // Знак (−1) ^ k, где k – сумма номеров строки и столбца
				if (j > 0) {
					if (signElement == 1) { // Если знак положительный
						sbResult.append("<td>");
						sbResult.append("&nbsp;");
						sbResult.append(strPlus);
						sbResult.append("&nbsp;");
						sbResult.append("</td>");
					} else { // Если знак отрицательный
						sbResult.append("<td>");
						sbResult.append("&nbsp;");
						sbResult.append(strMinus);
						sbResult.append("&nbsp;");
						sbResult.append("</td>");
					}
		        }
				sbResult.append("<td align=\"right\">");
				sbResult.append("&nbsp;");
				sbResult.append(matrixElementName);
				sbResult.append("<sub>");
				sbResult.append("1");
				// The subscript is built by writing the row digit and then the column number with
				// no separator, so column index 2 gives a13 and a tenth column would give a110.
				sbResult.append(j+1);
				sbResult.append("</sub>");
				sbResult.append("</td>\n");
				
				sbResult.append("<td>");
				sbResult.append("*");
				sbResult.append("</td>");
					
				sbResult.append("<td>\n");						
				sbResult.append("<table class=\"matrix\">\n");
				// Rows start at 1 and column j is skipped, while names keep the original indices;
				// for a 4×4 matrix and j = 0 the minor shows rows 2–4 and columns 2–4.
				for (int m = 1; m < arraySize; m++) { // По строкам
					sbResult.append("<tr>\n");
					for (int n = 0; n < arraySize; n++) { // По столбцам
						if (n == j) { // Пропускаем первую строку и столбец j
							continue;
						}
						sbResult.append("<td align=\"center\">\n");
						sbResult.append(matrixElementName);
						sbResult.append("<sub>");
						sbResult.append(m+1);
						sbResult.append(n+1);
						sbResult.append("</sub>");
						sbResult.append("</td>\n");
					}
					sbResult.append("</tr>\n");
				}
				sbResult.append("</table>\n");
				sbResult.append("</td>\n");
				
				sbResult.append("<td>");
				sbResult.append("&nbsp;");
				sbResult.append("</td>");
			}
		}
		
		/**
		 * Вычисление определителя квадратной матрицы
		 * @param arrMatrix Квадратная матрица
		 * @param sign Знак (-1)^k, где k – сумма номеров строки и столбца, для нахождения минора
		 * @return Определитель квадратной матрицы
		 */
		public ComplexNumber GetDet(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
			ComplexNumber result;
	        // Dispatches on the array length rather than on a stored size, so recursive calls on
	        // smaller minors pick the closed formulas once they reach order three.
	        switch (arrMatrix.length) {
	            case 1: { // 1×1
	                result = GetDet1x1(arrMatrix, sign, fullCalculation);
	                break;
	            }
	            case 2: { // 2×2
	                result = GetDet2x2(arrMatrix, sign, fullCalculation);
	                break;
	            }
	            case 3: { // 3×3
	            	result = GetDet3x3(arrMatrix, sign, fullCalculation);
	                break;
	            }
	            default: { // n×n
	                result = GetDetNxN(arrMatrix, sign, fullCalculation);
	                break;
	            }
	        }
	        return (result);
	    }
		
		/**
		 * Вывод правила вычисления определителя
		 * @param matrixElementName Имя элемента матрицы
		 * @param arraySize Размер квадратной матрицы
		 */
		public void PrintDetRules(String matrixElementName, int arraySize) {
	        // Uses the same size cases as GetDet so the printed rule matches the calculation that
	        // follows it.
	        switch (arraySize) {
	            case 1: { // 1×1
	                PrintDet1x1Rules(matrixElementName);
	                break;
	            }
	            case 2: { // 2×2
	                PrintDet2x2Rules(matrixElementName);
	                break;
	            }
	            case 3: { // 3×3
	            	PrintDet3x3Rules(matrixElementName);
	                break;
	            }
	            default: { // n×n
	                PrintDetNxNRules(matrixElementName, arraySize);
	                break;
	            }
	        }
		}
	}
}
