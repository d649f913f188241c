package ru.zallalix.matrix.operations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.CalculationResults;
import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.Fraction;
import ru.zallalix.matrix.classes.GlobalFunctions;
import ru.zallalix.matrix.classes.Matrix;
import ru.zallalix.matrix.classes.Rows;
import ru.zallalix.matrix.dialogs.CustomDialogs;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixRang extends Activity {
	ProgressBar myProgressBar;
	MyTask mt;
	
	protected static final int DLG_OK = 1;
	
	@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, or the window feature request fails.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // убираем заголовок
		setContentView(R.layout.dialog_progress);
		// убираем фон активити, чтобы диалог отображался с прозрачным фоном  
	    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    
	    // This keeps the dialog-styled activity open when the user touches outside it; the only
	    // way out is the cancel button.
	    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    	this.setFinishOnTouchOutside(false);
	    
	    if (savedInstanceState != null) {
        	mt = savedInstanceState.getParcelable("MyTask");
        }
        
        // A restored task means a calculation is already running, so it is only relinked rather
        // than started again.
        if (mt == null) {
        	final Intent intent = getIntent(); // извлекаем данные
    		Matrix matrix = intent.getParcelableExtra("matrix");
    		if (matrix == null) {
    			finish();
    			return;
    		} else {
    			// Проверяем матрицу на комплексность
    			ComplexNumber[] arrRows = matrix.getArray();
    			// The elements are stored row-major in one array, at index i*cols+j. One complex
    			// element is enough to refuse the rank, show the dialog and close without a
    			// result.
    			for (int i=0; i<matrix.rows; i++) {
    				for (int j=0; j<matrix.cols; j++) {
    					ComplexNumber arrElement = arrRows[i*matrix.cols+j];
    					if (ComplexNumber.isComplex(arrElement)) {
    						final Intent intentCustomDialogs = new Intent(this, CustomDialogs.class);  
    						intentCustomDialogs.putExtra("dialogMode", R.layout.dialog_ok);
    						intentCustomDialogs.putExtra("titleMessage", R.string.text_error_matrix_rang);
    						startActivityForResult(intentCustomDialogs, DLG_OK);
    						finish();
    						return;
    					}
    				}
    			}
    			
    			mt = new MyTask();
    			mt.matrix = matrix; 
    			mt.matrixName = matrix.getMatrixName();
    			mt.link(this); 
    			mt.execute();
    		}
        } else {
        	mt.link(this); // восстановим ссылку на активити MatrixRang
        }
		
		// получаем элемент ProgressBar
        myProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        // задаем диапазон значений
        myProgressBar.setMax(100); // 100%
        // устанавливаем красивое вращение - определяем тип Drawable  
	    myProgressBar.setProgressDrawable(
	    		getResources().getDrawable(R.drawable.progress_bar));
	    
	    TextView textView = (TextView)findViewById(R.id.textMessage);
		textView.setText(R.string.text_message_dialog_progress);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops the reference to the destroyed activity. A PrintResult not yet started then
        // returns false at once, and progress updates are ignored.
        if (mt != null) mt.unLink();
    }
	
	/**
	 * Обработчик нажатия на кнопку "Прервать"
	 * @param view
	 */
	public void onClickCancel(View view) {
		// Cancels without interrupting; the background loop notices at its next check.
		if (mt!=null) mt.cancel(false);
		finish();
	}
	
	/**
	 * Завершение вычисления
	 * @param sbResult
	 */
	protected void onMatrixCalculationCompleted(StringBuilder sbResult) {
		String result = sbResult.toString();
		// формирует результирующий интент
		final Intent answerIntent = new Intent();
		// The whole HTML solution is returned to the caller under "result".
		answerIntent.putExtra("result", result);
		// устанавливает результирующий интент, переданный из метода,
		// как предопределенный набор результатов и закрывает активити,
		// завершая тем самым его работу
		setResult(RESULT_OK, answerIntent);
	
		finish();
	}
	
	// сохранение при смене ориентации и пр. аналогично как Parcelable а не сериализация
    public void onSaveInstanceState (Bundle outState) {
    	// The task is kept in the bundle so a recreated activity can relink to it in onCreate
    	// instead of starting a new one.
    	outState.putParcelable("MyTask", mt);
    	super.onSaveInstanceState(outState);
    }
	
	/**
	 * Процесс
	 */
	static class MyTask extends AsyncTask<String, Integer, Boolean> implements Parcelable {
		public Matrix matrix;
		public String matrixName;
		/**
		 * Static, so one buffer is shared by every MyTask instance; PrintResult replaces it at the
		 * start of each run, and printMatrix appends to whatever run set it last.
		 */
		private static StringBuilder sbResult;
		MatrixRang activity; 
		// Taken by PrintResult for the helpers it calls, which run after it.
		private Resources res;
		
		void link(MatrixRang a) {
			activity = a;
		}
		
		void unLink() {
			activity = null;
		}
		
		// Запускается в фоновом потоке вне UI и запускает выполнение долгой работы
		@Override
		protected Boolean doInBackground(String... params) {
			return PrintResult();
		}
		
		@Override
		protected void onPostExecute(Boolean completed) {
			// The result goes to the activity on the main thread, where link and unLink run too.
			// Nothing is delivered if the run was cancelled, failed to print, or the activity was
			// unlinked.
			if (completed && activity!=null) {
				// Завершение вычисления
				activity.onMatrixCalculationCompleted(sbResult);
			}
		}
		
		// Обновляет элементы пользовательского интерфейса, сообщая о ходе выполнения.
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Обновляем ProgressBar
			if (activity!=null)
				activity.myProgressBar.setProgress((int)((float)progress[0]/progress[1]*100));
		}
		
		@Override  
	    public int describeContents() {  
	        return 0;  
	    }  
		
		@Override  
	    public void writeToParcel(Parcel dest, int flags) {  
	    }
		
		/**
		 * Обработка операции вывода результата вычисления
		 * @return
		 */
		public boolean PrintResult() {
			// Without a linked activity there are no resources for the messages, so nothing is
			// computed. It is read once, as onDestroy clears the field on the main thread.
			MatrixRang activity = this.activity;
			if (activity==null) return false;
			res = activity.getResources();
			// Хранилище исходной матрицы
			ComplexNumber[][] arrayMatrix = matrix.getArrayMatrix();
			// Сообщение об исходной матрице
			String strOriginalMatrix = activity.getResources().getString(
					R.string.text_original_matrix, matrixName);			
			// Сообщение о решении ранга матрицы
			String strSolution = activity.getResources().getString(R.string.text_solution_matrix_rang);
			
			sbResult = new StringBuilder();
			
			sbResult.append("<html>\n");
			sbResult.append("<head>\n");
			sbResult.append("<title></title>\n");
			sbResult.append("<style type=\"text/css\">\n");
			sbResult.append(".matrix {\n");
			sbResult.append("	border-spacing: 10;\n");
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
			sbResult.append(strOriginalMatrix);
			sbResult.append("</b><br>\n");
			sbResult.append("<table class=\"number\">\n"); 
			sbResult.append("<tr>\n"); 
			sbResult.append("<td>"); 
			sbResult.append(matrixName); 
			sbResult.append("&nbsp;=&nbsp;</td>\n"); 
			
			// Выведем матрицу в вычисления
			if (GlobalFunctions.printMatrix(sbResult, arrayMatrix, "matrix")) {
				sbResult.append("</tr>\n"); 
				sbResult.append("</table>\n"); 
				
				// Разобьём матрицу на строки
				int matrixRows = arrayMatrix.length;  
				Rows[] arrayRows = new Rows[matrixRows];
				for (int i=0; i<matrixRows; i++) arrayRows[i] = new Rows(arrayMatrix[i]); 
				
				// Результаты вычисления
				CalculationResults calcResult = new CalculationResults(arrayRows);
				
				// Удаляем нулевые строки
				calcResult = removeZeroRows(calcResult);
				if (calcResult.isChange) printMatrix(calcResult);
				
				// Если дробь, то преобразуем все числа в обыкновенную дробь и
				// приведём строки к целым значениям				
				calcResult = removeFraction(calcResult);
				if (calcResult.isChange) printMatrix(calcResult);
				
				// для прогрессбара 
				int totalSize = 1;
				
				// The loop ends only when calculationComplete clears isRunning. Cancellation is
				// checked once per pass.
				while (calcResult.isRunning) { 
					// заносим в объект текущие значения для отображения процесса выполнения
					totalSize *= 2;
					publishProgress(totalSize - 1, totalSize);
					
					// cancel(false) does not interrupt the thread; this check and the one at the
					// end are what stop the work.
					if (isCancelled()) return false;
					
					// Проверяем переводится ли матрица в ступенчатую форму путём вычитания строк
					calcResult = executeSubtracting(calcResult);
					if (calcResult.isChange) printMatrix(calcResult);
					
					calcResult = calculationComplete(calcResult);
					if (calcResult.isChange) {
						// Удаляем нулевые строки
						calcResult = removeZeroRows(calcResult);
						if (calcResult.isChange) printMatrix(calcResult);
						
						// Сортируем строки матрицы
						calcResult = sortRows(calcResult);
						if (calcResult.isChange) printMatrix(calcResult);
					}
					
				}
				
				// The rank reported is the number of rows left after zero rows are removed and
				// elimination has finished.
				String strResultMatrix = activity.getResources().getString(R.string.text_result_matrix_rang, 
						calcResult.arrRows.length,
						matrixName);
				
				sbResult.append("<br>\n<b>");
				sbResult.append(strSolution);
				sbResult.append("<br>");
				sbResult.append(strResultMatrix);
				sbResult.append("<br></b>\n");			
				sbResult.append("</body>\n");
				sbResult.append("</html>\n");
				
				// Even with the HTML complete, a cancel that arrived late suppresses the result.
				return !isCancelled();
			}			
			
			return false;
		}
		
		/**
		 * Функция избавления от дробей
		 * @param calcResult
		 * @return
		 */
		private CalculationResults removeFraction(CalculationResults calcResult) {
			Rows[] arrRows = calcResult.arrRows;
			boolean isChange = false;
			String messageText = "";
			for (int i=0, matrixRows=arrRows.length; i<matrixRows; i++) {
				// It starts at 1, so a row that is already whole stays unchanged and produces no
				// message.
				long multiplier = 1; // на единицу не умножать
				ComplexNumber[] arrRow = arrRows[i].getArray();
				for (int j=0, matrixCols=arrRow.length; j<matrixCols; j++) {
					ComplexNumber element = arrRow[j];
					if (!element.isNil()) {
						Fraction realFraction = element.getRealPart();
						realFraction = Fraction.convertToFraction(realFraction);
						realFraction.simplifying();
						element.setRealPart(realFraction);
						Fraction imaginaryFraction = element.getImaginaryPart();
						imaginaryFraction = Fraction.convertToFraction(imaginaryFraction);
						imaginaryFraction.simplifying();
						element.setImaginaryPart(imaginaryFraction);
						
						// Наименьшее общее кратное
						long lcm = GlobalFunctions.lcm(
								realFraction.getDenominator(), 
								imaginaryFraction.getDenominator());
						
						// The multiplier is the LCM of all denominators in the row. For example,
						// 1/2 and 2/3 give 6, and multiplying by 6 leaves only whole numbers.
						multiplier = GlobalFunctions.lcm(lcm, multiplier);
						
						arrRow[j] = element;
					}
				}
				
				if (multiplier != 1) {
					messageText += res.getString(
							R.string.text_multiply_row_matrix_rang, 
							i+1, 
							multiplier) + "</br>";
					// This writes into calcResult's own array, and the elements above were also
					// changed in place, so the input result changes as well.
					arrRows[i] = Rows.multiply(arrRows[i], multiplier);
					isChange = true;
				}
			}
			
			CalculationResults calcResultNew = new CalculationResults(arrRows, isChange, 
					calcResult.isRunning, calcResult.currentRow, calcResult.currentColumn, 
					messageText);
			
			return calcResultNew;
		}
		
		/**
		 * Удаляем нулевые строки
		 * @param calcResult
		 * @return
		 */
		private CalculationResults removeZeroRows(CalculationResults calcResult) {
			// The flag is reset so a later check does not react to an earlier step. The same
			// object comes back when no row is zero.
			calcResult.isChange = false; // сбрасываем признак изменения
			Rows[] arrRows = calcResult.arrRows;
			// Результирующий массив строк
			ArrayList<Rows> resultList = new ArrayList<Rows>();
			int matrixRows = arrRows.length;
			String delRows = "";
			
			for (int i=0; i<matrixRows; i++) {
				if (!Rows.isNil(arrRows[i])) 
					resultList.add(arrRows[i]);
				else {// удаляем
					// Row numbers are 1-based and joined with ", ", for example "2, 4".
					if (TextUtils.isEmpty(delRows))
						delRows += i+1;
					else 
						delRows += ", "+(i+1);
				}
			}
			
			int resultListSize = resultList.size();
			if (resultListSize != matrixRows) {
				arrRows = resultList.toArray(new Rows[resultListSize]);
				String messageText;
				if (resultListSize == 0) {
					messageText = res.getString(R.string.text_error_zero_matrix);
				} else if (matrixRows - resultListSize == 1) {
					messageText = res.getString(R.string.text_delete_zero_row, delRows);
				} else { 
					messageText = res.getString(R.string.text_delete_zero_rows, delRows);
				}
				CalculationResults calcResultNew = new CalculationResults(arrRows, true, 
						calcResult.isRunning, calcResult.currentRow, calcResult.currentColumn, 
						messageText);
				return calcResultNew;
			} else
				return calcResult;
		}
		
		/**
		 * Сортируем строки матрицы
		 * @param calcResult
		 * @return
		 */
		private CalculationResults sortRows(CalculationResults calcResult) {
			Rows[] arrRows = calcResult.arrRows;
			boolean isChange = false; 
			Rows[] arrRowsOld = arrRows.clone();
			// Sorts in place using the Rows natural ordering; the clone keeps the old order for
			// comparison.
			Arrays.sort(arrRows);
			String numRows = "";
			int newNumRow = 0;

			for (int i=0, matrixRows=arrRows.length; i<matrixRows; i++) {
				// numRows collects every changed position except the last, and newNumRow holds the
				// last one. Changes at positions 1 and 3 give "1" and 3.
				if (!Rows.equals(arrRows[i], arrRowsOld[i])) {
					isChange = true;
					if (newNumRow > 0) {
						if (TextUtils.isEmpty(numRows))
							numRows += newNumRow;
						else 
							numRows += ", "+newNumRow;
					}
					newNumRow = i + 1; 
				}
			}
			
			String messageText = "";
			
			if (isChange) {
				messageText = res.getString(
						R.string.text_change_places_rows_matrix, 
						numRows, 
						newNumRow);
			}
			
			CalculationResults calcResultNew = new CalculationResults(arrRows, isChange, 
					calcResult.isRunning, calcResult.currentRow, calcResult.currentColumn, 
					messageText);
			return calcResultNew;
		}
		
		/**
		 * Функция подготовки результата вычитания
		 * @param calcResultOld
		 * @param arrayRows
		 * @param factor
		 * @param index1
		 * @param index2
		 * @return
		 */
		private CalculationResults getSubtractionResult(CalculationResults calcResultOld, 
				Rows[] arrayRows, 
				double factor, 
				int index1, 
				int index2) {
			// Округляем коэффициент
			factor = GlobalFunctions.roundUp(factor, 0);

			// Если коэффициент отличен от нуля,
			// то вычтем строки и 
			// сравним полученные результаты между собой
			if (factor != 0) {
				// The clone is shallow. The other rows are shared, but slot index1 gets a new row
				// from Rows.subtract, so the caller's array keeps its old row.
				Rows[] newArrayRows = arrayRows.clone();
				String formulas = "";
				Rows newRows;
				if (factor > 0) {
					if (factor == 1) {
						// Вычитаем вторую строку из первой строки
						newRows = newArrayRows[index2];
						formulas = res.getString(
								R.string.text_subtract_row, index1 + 1, index2 + 1) + "</br>";
					} else {
						newRows = Rows.multiply(newArrayRows[index2], (int)factor);
						formulas = res.getString(
								R.string.text_multiplied_and_subtract_row, index1 + 1, index2 + 1, (int)factor) + "</br>";
					}
				} else {
					if (factor == -1) {
						// Прибавляем вторую строку к первой
						newRows = Rows.multiply(newArrayRows[index2], (int)factor);
						formulas = res.getString(
								R.string.text_addition_row, index1 + 1, index2 + 1) + "</br>";
					} else {
						newRows = Rows.multiply(newArrayRows[index2], (int)factor);
						formulas = res.getString(
								R.string.text_multiplied_and_addition_row, index1 + 1, index2 + 1, -(int)factor) + "</br>";
					}
				}
				// Вычтем строки
				newArrayRows[index1] = Rows.subtract(newArrayRows[index1], newRows);
				// The marked row is skipped by subtractingRows for the rest of this elimination
				// step, until cleanChangeRows clears the marks.
				newArrayRows[index1].setChange(true);
				
				CalculationResults calcResultNew = new CalculationResults(newArrayRows, true, 
						calcResultOld.isRunning, 
						calcResultOld.currentRow, calcResultOld.currentColumn, 
						formulas);
				// Если результат лучше текущего
				if (calcResultNew.coefficient > calcResultOld.coefficient) {
					calcResultOld = calcResultNew;
				}
			}
			return calcResultOld;
		}
		
		/**
		 * Вычитание строк
		 * @param calcResult
		 * @return
		 */
		private CalculationResults subtractingRows(CalculationResults calcResult) { 
			Rows[] arrRows = calcResult.arrRows;  
			// Текущая строка
			int currentRow = calcResult.currentRow;  
			// Текущий столбец
			int currentColumn = calcResult.currentColumn;
			String messageText = calcResult.messageText;
			
			// Обнулим коэффициент
			calcResult.setCoefficient(0);
			calcResult.isChange = false;
			
			long i_rki, j_rkj;
			
			// Пока не достигли последней строки
			for (int i=currentRow, cycles=arrRows.length; i<cycles-1; i++) {
				// Если уже вычтенная строка, то пропускаем
				if (arrRows[i].getChange()) continue;
				
				// Числитель элемента первой строки в текущем столбце
				ComplexNumber element1 = arrRows[i].getElement(currentColumn);
				// Only the numerator of the real part is compared. Complex matrices are rejected
				// in onCreate, and removeFraction has already scaled the rows to whole numbers.
				i_rki = element1.getRealPart().getNumerator();
				
				// A zero in the current column leaves nothing to eliminate with, so the row cannot
				// serve as a pivot.
				if (i_rki == 0) continue;
				
				// Перебираем последующие строки с ненулевым элементом в текущем столбце
				for (int j=i+1; j<cycles; j++) {
					// Если уже вычтенная строка, то пропускаем
					if (arrRows[j].getChange()) continue;
					
					ComplexNumber element2 = arrRows[j].getElement(currentColumn);
					j_rkj = element2.getRealPart().getNumerator();
					
					if (j_rkj == 0) continue;
				
					// Коэффициент
					double factor;
					
					// Получение результата вычитания строки
					factor = (double)i_rki / j_rkj;					
					// Both directions are tried for each pair. With 6 and 3 in the column, row i
					// minus 2*row j is tried first. The reverse factor 0.5 is then rounded by
					// roundUp and tried only if the result is non-zero.
					calcResult = getSubtractionResult(calcResult, arrRows, factor, i, j);
					
					factor = (double)j_rkj / i_rki;
					calcResult = getSubtractionResult(calcResult, arrRows, factor, j, i);
				}
					
			}
			
			// The text saved before the pass is prepended, so earlier steps stay ahead of the new
			// formula in the explanation.
			if (!TextUtils.isEmpty(messageText)) calcResult.addMessageLeft(messageText);
			
			return calcResult;
		}
		
		/**
		 * Завершение вычитания строки матрицы
		 * @param calcResultOld
		 * @return
		 */
		private CalculationResults executeSubtracting(CalculationResults calcResultOld) {
			calcResultOld.cleanMessageText();
			CalculationResults calcResultNew = calcResultOld.clone();
			
			while(true) {
				// Repeats passes until a pass finds no improving subtraction. The last improving
				// state is returned, not the final unchanged pass.
				calcResultNew = subtractingRows(calcResultNew);
				if (!calcResultNew.isChange) {
						calcResultOld.cleanChangeRows();
						return calcResultOld;
				} else 
					calcResultOld = calcResultNew.clone();
			}
		}
		
		/**
		 * Завершение вычисления
		 * @param calcResult
		 * @return
		 */
		private CalculationResults calculationComplete(CalculationResults calcResult) {
			Rows[] arrRows = calcResult.arrRows;
			boolean isRunning = calcResult.isRunning;
			int currentRow = calcResult.currentRow;
			int currentColumn = calcResult.currentColumn;
			int countItem = 0;
			for (int i=currentRow, matrixRows=arrRows.length; i<matrixRows; i++) {
				ComplexNumber arrElement = arrRows[i].getElement(currentColumn);
				if (!ComplexNumber.isNil(arrElement)) countItem++;
				 
				// В столбце больше одного ненулевого элемента - переходить дальше рано
				if (countItem > 1) {
					calcResult.isChange = false;
					return calcResult;
				}
			}
			
			currentColumn += 1;
			// Exactly one non-zero entry makes it the pivot and the row advances. An all-zero
			// column moves only to the next column.
			if (countItem == 1) { 
				currentRow += 1;
			}
			
			// Stops once the pivot row reaches the last row, because nothing below it is left to
			// eliminate.
			if ((currentRow >= arrRows.length-1)) 
				isRunning = false;
			
			calcResult = new CalculationResults(arrRows, true, isRunning, currentRow, 
					currentColumn, "");
			
			return calcResult;
		}
		
		/**
		 * Вывод матрицы
		 * @param calcResult
		 */
		private void printMatrix(CalculationResults calcResult) {
			// The flag is cleared after printing so the same state is not printed twice.
			calcResult.isChange = false;
			Rows[] arrRows = calcResult.arrRows;
			sbResult.append("<table class=\"number\">\n"); 
			
			// Пояснение
			String messageText = calcResult.messageText;
			if (!TextUtils.isEmpty(messageText)) {
				sbResult.append("<tr><br><b>\n"); 
				sbResult.append(messageText); 
				sbResult.append("</b></tr>\n");
			}
			
			sbResult.append("<tr>\n"); 
			sbResult.append("<td>\n");
			sbResult.append("<table class=\"matrix\">\n");
			
			for (int i=0, matrixRows=arrRows.length; i<matrixRows; i++) {
				sbResult.append("<tr>\n");
				
				ComplexNumber[] arrRow = arrRows[i].getArray();
				for (int j=0, matrixCols=arrRow.length; j<matrixCols; j++) {
					GlobalFunctions.printNumber(sbResult, arrRow[j]);
				}
				
				sbResult.append("</tr>\n");
			}
			
			sbResult.append("</table>\n");  
			sbResult.append("</td>\n");
			sbResult.append("</tr>\n"); 
			sbResult.append("</table>\n");
		}

	}
}
