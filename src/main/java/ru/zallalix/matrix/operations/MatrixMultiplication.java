/*
 * Runs as a transparent progress dialog that multiplies two matrices passed in the intent extras
 * "matrix1" and "matrix2". It hands back an HTML step-by-step explanation under "result" and the
 * product under "matrixResult". onCreate checks the inputs, then starts the nested task, which
 * holds the activity only through link and unLink. The task builds the HTML and the product on a
 * background thread and reports progress to the bar. On success it calls
 * onMatrixCalculationCompleted, which sets the result and finishes. If the sizes don't match, an
 * error dialog is opened instead; on recreation, the task is read back from the saved state and
 * relinked.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixMultiplication extends Activity
{
	
	/**
	 * Request code for the error dialog; this activity finishes right after launching it, so it
	 * never waits for that result.
	 */
	protected static final int DLG_OK = 1;
	
	/**
	 * Read back from the saved state under "MyTask" when present, so a recreated activity relinks
	 * to the running task instead of starting another.
	 */
	MyTask mt;
	
	/**
	 * Assigned after the task is started, but progress callbacks are delivered on the main thread,
	 * so none can run before onCreate returns.
	 */
	ProgressBar myProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_progress);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        // Tapping outside doesn't dismiss the dialog; the only user exit is onClickCancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
        {
        	setFinishOnTouchOutside(false);
        }
		
		if(savedInstanceState != null) 
		{
			mt = savedInstanceState.getParcelable("MyTask");
		} 
		
		if(mt == null) 
		{
			Intent intent = getIntent();
			
			Matrix matrix1 = intent.getParcelableExtra("matrix1");
			
			// Finishing without setResult leaves the caller with the default RESULT_CANCELED; the
			// same applies when matrix2 is missing.
			if(matrix1 == null)
			{
				finish();
				return;
			}
			
			Matrix matrix2 = intent.getParcelableExtra("matrix2");
			
			if(matrix2 == null)
			{
				finish();
				return;
			} 
			
			// The first matrix's column count must equal the second's row count; for example, 2x3
			// times 3x4 passes and gives 2x4, while 2x3 times 2x3 is rejected.
			if (matrix1.getCols() != matrix2.getRows())
			{	
				Intent intentCustomDialogs = new Intent(this, CustomDialogs.class);
		        
		        intentCustomDialogs.putExtra("dialogMode", R.layout.dialog_ok);
		        intentCustomDialogs.putExtra("titleMessage", R.string.text_error_matrix_multiplication); 
		        
		        startActivityForResult(intentCustomDialogs, DLG_OK);
		        
		        finish();
		        
		        return;
			}
			
			mt = new MyTask();
			
			mt.matrix1 = matrix1;
			mt.matrix2 = matrix2;
			
			mt.matrix1Name = matrix1.getMatrixName();
			mt.matrix2Name = matrix2.getMatrixName();
			
			// Linked before execute, so the progress and completion callbacks already have an
			// activity to update.
			mt.link(this);
			
			mt.execute();
		} 	
		else
		{
			mt.link(this); 	
		}
		
		myProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		
        // 100 matches the percentage computed in onProgressUpdate.
        myProgressBar.setMax(100); 
        myProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
        
        TextView textMessage=(TextView)findViewById(R.id.textMessage);
        
        textMessage.setText(R.string.text_message_dialog_progress);
	}
	
	/**
	 * Static, so it keeps no implicit reference to the activity; its only link is the activity
	 * field, which onDestroy clears.
	 */
	static class MyTask extends AsyncTask<String, Integer, Boolean> implements Parcelable
	{
		private MatrixMultiplication activity;
		
		private Matrix matrix1;
		private Matrix matrix2;
		
		private String matrix1Name;
		private String matrix2Name;
		
		/**
		 * Static, so every task instance shares these; PrintResult replaces them on each run, and
		 * onPostExecute hands them to the activity.
		 */
		private static StringBuilder sbResult;
		private static Matrix matrixResult;
		
		void link(MatrixMultiplication act) 
		{
			activity = act;
		}
		
		void unLink() 
		{
			activity = null;
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{	
			return PrintResult();
		}
		
		@Override
		protected void onPostExecute(Boolean completed)
		{
			// On the main thread, like link and unLink. The activity is told only on success;
			// cancellation or a failed print step finishes with no callback.
			if (completed)
			{
				if(activity != null)
				{
					activity.onMatrixCalculationCompleted(sbResult, matrixResult);
				}
			}
		}
		
		 @Override
	     protected void onProgressUpdate(Integer... values) 
	     {
	         super.onProgressUpdate(values);
	         // values[0] is the step count and values[1] the total; the float division keeps
	         // fractions, e.g. 12 of 48 gives 0.25*100 = 25 rather than an integer 0.
	         if(activity != null) activity.myProgressBar.setProgress((int)(((float)values[0]/values[1])*100));
	     }

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			
		}
		
		/**
		 * Builds the HTML in this order: the symbolic rule, the formula for each result element,
		 * both source matrices, the expanded products, and the final matrix. It returns false if
		 * the activity is already gone, if any GlobalFunctions print call fails, or if the task
		 * was cancelled; only on true is matrixResult set.
		 */
		public boolean PrintResult()
		{
			// Read once: onDestroy clears the field on the main thread while this runs.
			MatrixMultiplication activity = this.activity;
			if (activity == null) return false;
			
			ComplexNumber[][] arrayMatrix1 = matrix1.getArrayMatrix();
			ComplexNumber[][] arrayMatrix2 = matrix2.getArrayMatrix();
			
			int rows1 = matrix1.getRows();
			int cols1 = matrix1.getCols();
			
			int rows2 = matrix2.getRows();
			int cols2 = matrix2.getCols();
			
			// All strings are fetched up front through the single activity reference read above.
			String strOriginalMatrix1 = activity.getResources().getString(R.string.text_original_matrix, this.matrix1Name);
			String strOriginalMatrix2 = activity.getResources().getString(R.string.text_original_matrix, this.matrix2Name);
			String strRuleMatrixMultiplication = activity.getResources().getString(R.string.text_rule_matrix_multiplication);
			String strWhere = activity.getResources().getString(R.string.text_where);
			String strMatrixMultiplication = activity.getResources().getString(R.string.text_matrix_multiplication, this.matrix1Name, this.matrix2Name);
			String strResultMatrix = activity.getResources().getString(R.string.text_result_matrix_multiplication);
			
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
			sbResult.append(strRuleMatrixMultiplication);
			sbResult.append("</b><br>\n");
			
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(this.matrix1Name);
			sbResult.append(" * ");
			sbResult.append(this.matrix2Name);
			sbResult.append(" = &nbsp;</td>\n");
			
			// The lower-cased matrix name becomes the element letter, e.g. name "A" gives elements
			// written as a with subscripts.
			String matrix1Element = this.matrix1Name.toLowerCase(Locale.getDefault());
			
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows1, cols1, matrix1Element, "matrix")) return false;
			
			sbResult.append("<td>&nbsp;*&nbsp;</td>\n");
			
			String matrix2Element = this.matrix2Name.toLowerCase(Locale.getDefault());
			
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows2, cols2, matrix2Element, "matrix")) return false;
			
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n");
			
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			
			// The symbolic product has rows1 rows and cols2 columns, named with "c".
			if (!GlobalFunctions.printMatrixNotation(sbResult, rows1, cols2, "c", "matrix")) return false;
			
			sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			
			sbResult.append("<br>\n<b>");
			sbResult.append(strWhere);
			sbResult.append("</b><br>\n");
			
			// rows2 equals cols1 (checked in onCreate), so this is the shared inner dimension
			// summed over. For 2x3 times 3x4, the maximum progress is 2*4*3*2 = 48 steps.
			int countExtreme = rows2;
		        
			// Each product term is visited twice: once for the formula, once for the computation
			int maxProgress = rows1*cols2*rows2*2;
			int progress = 0;
			
			sbResult.append("<table class=\"number\">\n");
			for (int i=0; i<rows1; i++)
			{
				for (int j=0; j<cols2; j++)
				{
					sbResult.append("<tr>\n");
					sbResult.append("<td>");
				
					sbResult.append("c");
					sbResult.append("<sub>");
					// Row and column are written one-based and back to back, e.g. i=0, j=1 gives c
					// with subscript "12".
					sbResult.append(i + 1);
					sbResult.append(j + 1);
					sbResult.append("</sub> = ");
				
					// Cancellation stops the inner loop early and leaves partial HTML; the
					// isCancelled check at the end then makes the method return false.
					for (int k=0; k<countExtreme && !isCancelled(); k++)
					{
						progress++;
						publishProgress(progress, maxProgress);
	                   
						// A plus sign goes between terms, never before the first.
						if (k > 0) 
						{
							sbResult.append(" + ");
						}
					
						sbResult.append(matrix1Element);
						sbResult.append("<sub>");
						sbResult.append(i + 1);
						sbResult.append(k + 1);
						sbResult.append("</sub>");
					
						sbResult.append("*");
					
						sbResult.append(matrix2Element);
						sbResult.append("<sub>");
						sbResult.append(k + 1);
						sbResult.append(j + 1);
						sbResult.append("</sub>");
					}
					sbResult.append("</td>\n");
					sbResult.append("</tr>\n");
				}	
			}
			sbResult.append("</table>\n");
	        
			sbResult.append("<br>\n<b>");
			sbResult.append(strOriginalMatrix1);
			sbResult.append("</b><br>\n");
		    
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append("&nbsp;=&nbsp;</td>\n");
		   
			if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix1, "matrix")) return false;
		    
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
		   
			if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix2, "matrix")) return false;
		    
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			         
			sbResult.append("<br>\n<b>");
			sbResult.append(strMatrixMultiplication);
			sbResult.append("</b><br>\n");
				
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>");
			sbResult.append(matrix1Name);
			sbResult.append(" * ");
			sbResult.append(matrix2Name);
			sbResult.append(" = &nbsp;</td>\n");
				   
			if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix1, "matrix")) return false;
				    
			sbResult.append("<td>&nbsp;*&nbsp;</td>\n");
				   
			if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix2, "matrix")) return false;
			
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
			sbResult.append("<br>\n");
		
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
			sbResult.append("<td>\n");
			sbResult.append("<table class=\"matrix\">\n");
		
			// Entries start null and are filled by adding each product term through
			// ComplexNumber.sum.
			ComplexNumber[][] arrResult = new ComplexNumber[rows1][cols2];
		
			for (int i=0; i<rows1; i++)
			{
				sbResult.append("<tr>\n");
			
				for (int j=0; j<cols2; j++)
				{
					sbResult.append("<td align=\"center\">\n");
					sbResult.append("<table class=\"number\">\n");
					sbResult.append("<tr>\n");
					
					for (int k=0; k<countExtreme && !isCancelled(); k++)
					{
						progress++;
						publishProgress(progress, maxProgress);
						
						ComplexNumber a = arrayMatrix1[i][k];
						ComplexNumber b = arrayMatrix2[k][j];
						
						ComplexNumber c = ComplexNumber.multiply(a, b);
						
						// Each element follows c[i][j] = sum over k of a[i][k]*b[k][j]; e.g. row
						// [1 2] times column [3 4] gives 1*3 + 2*4 = 11.
						arrResult[i][j] = ComplexNumber.sum(arrResult[i][j], c);
										   
						if (k>0) 
						{
							sbResult.append("<td>+</td>");
						}
							
						GlobalFunctions.printMatrixElement(sbResult, a, k == 0);
										   
						sbResult.append("<td>*</td>");
				   
						GlobalFunctions.printMatrixElement(sbResult, b, false);
					}
					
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
			// The product is printed twice: once to close the expanded equation with "= C", and
			// again under the result heading.
			if (!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix")) return false;
			sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
	        
			sbResult.append("<br>\n<b>");
			sbResult.append(strResultMatrix);
			sbResult.append("</b><br>\n");
		    
			sbResult.append("<table class=\"number\">\n");
			sbResult.append("<tr>\n");
			sbResult.append("<td>C&nbsp;=&nbsp;</td>\n");
			if (!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix")) return false;
			sbResult.append("</tr>\n");
			sbResult.append("</table>\n");
		    
			sbResult.append("</body>\n");
			sbResult.append("</html>\n");
		    
			// Checked after the HTML is complete, so a cancelled run never stores a partial
			// product in matrixResult.
			if (isCancelled()) return false;
			
			matrixResult = new Matrix("C", arrResult);
			
			return true;
		}
	}
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The task keeps running after this; unlinking only stops its callbacks from reaching a
        // destroyed activity, and a recreated activity relinks in onCreate.
        if(mt != null) mt.unLink();
    }
	
	public void onClickCancel(View itemClicked)
	{
		// cancel(false) doesn't interrupt the thread; the loops in PrintResult notice it through
		// isCancelled. The activity then finishes with no result set.
		if(mt != null) mt.cancel(false);
		finish();
	}
	
	/**
	 * Invoked from onPostExecute, so it runs on the main thread.
	 */
	protected void onMatrixCalculationCompleted(StringBuilder sbResult, Matrix matrixResult)
	{
		String result = sbResult.toString();
		
		Intent answerIntent = new Intent();
		  		  
		// The caller reads the HTML under "result" and the product under "matrixResult"; sbResult
		// is the task's shared static builder, turned into a String here.
		answerIntent.putExtra("result", result);
		answerIntent.putExtra("matrixResult", matrixResult);
		  				            
		setResult(RESULT_OK, answerIntent);
		
		finish();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saved under the same key onCreate reads, so a recreated activity can find and relink
		// this task.
		outState.putParcelable("MyTask", mt);
		super.onSaveInstanceState(outState);
	}
	
}
