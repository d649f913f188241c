/*
 * Inverts a square matrix of complex numbers on a background AsyncTask while a borderless progress
 * dialog is shown, and returns an HTML page of the worked steps together with the inverse to the
 * activity that started it. onCreate reads the matrix from the launching intent and finishes at
 * once if it is missing. For a non-square matrix it opens an error dialog instead; otherwise it
 * creates MyTask, links it to the activity and executes it. PrintResult runs on the worker thread
 * and writes the original matrix, the determinant and either a zero-determinant message or the
 * adjugate scaled by 1/det into the static StringBuilder. onPostExecute passes that text and the
 * result Matrix to onMatrixCalculationCompleted, which sets RESULT_OK and finishes. Expansions are
 * written out only for matrices smaller than 6x6, and cancellation is seen only where isCancelled
 * is polled.
 */
package ru.zallalix.matrix.operations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.GlobalFunctions;
import ru.zallalix.matrix.classes.Matrix;
import ru.zallalix.matrix.dialogs.CustomDialogs;

/**
 * The annotation lets the Honeycomb-level call in onCreate pass the API-level lint check; the call
 * itself is still guarded at runtime by the SDK_INT test.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixInverse extends Activity {
        /**
         * Request code for the error dialog started when the matrix is not square.
         */
        protected static final int DLG_OK = 1;
        /**
         * Static so the nested static MyTask can print the localized signs without holding a
         * Context; onCreate fills both before any task starts.
         */
        protected static String strMinus;
        protected static String strPlus;
        /**
         * The single running task; it is either created fresh or taken from the saved state, and
         * is relinked to each new activity instance.
         */
        MyTask mt;
        ProgressBar myProgressBar;

		@Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The window is shown as a bare dialog: the title is removed before
                // setContentView, as requestWindowFeature requires, and the background is made
                // transparent.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_progress);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // setFinishOnTouchOutside exists only from API 11, so older devices skip it;
                // touching outside must not close the dialog and leave the task running unseen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setFinishOnTouchOutside(false);

                strMinus = getString(R.string.text_minus);
                strPlus = getString(R.string.text_plus);

                // On recreation, the task is looked up in the saved bundle so a calculation
                // already under way is reattached rather than restarted.
                if (savedInstanceState != null) {
                        mt = savedInstanceState.getParcelable("MyTask");
                }

                if (mt == null) {
                        Intent thisIntent = getIntent();
                        Matrix matrix = thisIntent.getParcelableExtra("matrix");
                        // With no matrix extra there is nothing to compute, so the activity closes
                        // without setting a result.
                        if (matrix == null) {
                                finish();
                                return;
                        }
                        // Only square matrices have an inverse; for any other shape the error
                        // dialog is shown and this activity ends without starting a task.
                        if (matrix.getRows() != matrix.getCols()) {
                                Intent intentCustomDialogs = new Intent(this, CustomDialogs.class);
                                intentCustomDialogs.putExtra("dialogMode", R.layout.dialog_ok);
                                intentCustomDialogs.putExtra("titleMessage", R.string.text_error_matrix_inverse);

                                // The dialog is started for a result, but this activity finishes
                                // straight after, so the result is not awaited here.
                                startActivityForResult(intentCustomDialogs, DLG_OK);
                                finish();
                                return;
                        }
                        // The matrix and its name must be set before execute, because PrintResult
                        // reads them on the worker thread.
                        mt = new MyTask();
                        mt.matrix = matrix;
                        mt.matrixName = matrix.getMatrixName();
                        // Linking before execute means PrintResult finds an activity when it reads
                        // the field at its start.
                        mt.link(this);
                        mt.execute();
                } else {
                        // A restored task only needs the new activity instance; it is not executed
                        // again.
                        mt.link(this);
                }

                // Progress updates are delivered through the main thread after onCreate returns,
                // so the bar is already assigned by the time onProgressUpdate uses it.
                myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
                myProgressBar.setMax(100);
                myProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
                TextView textMessage = (TextView) findViewById(R.id.textMessage);
                textMessage.setText(R.string.text_message_dialog_progress);

        }

		@Override
        protected void onDestroy() {
                super.onDestroy();
                // Drops the task's reference so it never calls back into a destroyed activity;
                // onPostExecute and PrintResult both check for null.
                if (mt != null) mt.unLink();
        }

        public void onClickCancel(View itemClicked) {
                // cancel(false) does not interrupt the worker; the loops and PrintResult stop only
                // at their isCancelled checks, and AsyncTask skips onPostExecute for a cancelled
                // task.
                if (mt != null) mt.cancel(false);
                finish();
        }

        /**
         * Called from onPostExecute, so it runs on the main thread.
         */
        protected void onMatrixCalculationCompleted(StringBuilder sbResult, Matrix matrixResult) {
                String result = sbResult.toString();

                // The caller receives two extras: the HTML text under "result", and under
                // "matrixResult" the inverse, which is null when the determinant was zero.
                Intent answerIntent = new Intent();
                answerIntent.putExtra("result", result);
                answerIntent.putExtra("matrixResult", matrixResult);

                setResult(RESULT_OK, answerIntent);
                finish();
        }

		@Override
        public void onSaveInstanceState(Bundle outState) {
                // The task is stored so onCreate can find it again after a configuration change.
                outState.putParcelable("MyTask", mt);
                super.onSaveInstanceState(outState);
        }

        /**
         * Static nested class, so it holds no hidden reference to the activity; its only link is
         * the activity field, which link and unLink set and clear on the main thread.
         */
        static class MyTask extends AsyncTask<String, Integer, Boolean> implements Parcelable {
                private MatrixInverse activity;
                /** Taken by PrintResult for the helpers it calls, which run after it. */
                private Resources res;
                /**
                 * Name shown in the HTML labels, copied from the matrix in onCreate.
                 */
                private String matrixName;
                private Matrix matrix;
                /**
                 * Both results are static and shared by every MyTask instance; PrintResult writes
                 * them on the worker thread and onPostExecute reads them after the run.
                 */
                private static StringBuilder sbResult;
                /**
                 * Null after a zero determinant, otherwise the scaled inverse named "C".
                 */
                private static Matrix matrixResult;

                MyTask() {
                }

                void link(MatrixInverse act) {
                        activity = act;
                }

                void unLink() {
                        activity = null;
                }

				@Override
                protected Boolean doInBackground(String... params) {
                        // The parameters are ignored; all input comes from the fields set before
                        // execute.
                        return PrintResult();
                }

				@Override
                protected void onPostExecute(Boolean completed) {
                        // On the main thread, like link and unLink. The result is delivered only
                        // when PrintResult succeeds and an activity is still linked.
                        if (completed && activity != null) {
                                activity.onMatrixCalculationCompleted(sbResult, matrixResult);
                        }
                }

				@Override
                protected void onProgressUpdate(Integer...values) {
                        super.onProgressUpdate(values);
                        if (activity != null) {
                                // The two values are the finished and total element counts; for
                                // example, 5 of 16 gives 5/16 = 0.3125, shown as 31 percent after
                                // the int cast.
                                activity.myProgressBar.setProgress((int) (((float)values[0]/values[1])*100));
                        }
                }

				@Override
                public int describeContents() {
                        return 0;
                }

				@Override
                public void writeToParcel(Parcel dest, int flags) {
                }

                public boolean PrintResult() {
                        // With no linked activity there are no resources for the text, so the run
                        // yields no result. It is read once, as onDestroy clears the field on the main
                        // thread.
                        MatrixInverse activity = this.activity;
                        if (activity == null) return false;
                        // The matrix is square here, because onCreate rejects any other shape, so
                        // the column count is also the row count.
                        ComplexNumber[][] arrayMatrix = matrix.getArrayMatrix();
                        int arraySize = matrix.getCols();
                        res = activity.getResources();
                        // All strings are loaded before building starts, while the activity taken
                        // above still supplies the resources.
                        String strOriginalMatrix = res.getString(R.string.text_original_matrix, matrixName);
                        String strDeterminantMatrix = res.getString(R.string.text_determinant_matrix);
                        String strDeterminantZero = res.getString(R.string.text_determinant_zero);
                        String strInverseMatrix = res.getString(R.string.text_inverse_matrix);

                        // A fresh builder on each run, so text from an earlier run is never
                        // carried over.
                        sbResult = new StringBuilder();

                        sbResult.append("<html>\n");
                        sbResult.append("<head>\n");
                        sbResult.append("<title></title>\n");

                        // The CSS classes defined here are the ones the printing helpers pass by
                        // name: "matrix" for bracketed matrices and "minor" for the minors shown
                        // in the element steps.
                        sbResult.append("<style type=\"text/css\">\n");
                        sbResult.append(".matrix {\n");
                        sbResult.append("\tborder-spacing: 10;\n");
                        sbResult.append("\tborder-left: 1px solid black;\n");
                        sbResult.append("\tborder-right: 1px solid black;\n");
                        sbResult.append("\t-webkit-border-radius: 15px;\n");
                        sbResult.append("\t-moz-border-radius: 15px;\n");
                        sbResult.append("\tborder-radius: 15px;\n");
                        sbResult.append("}\n");

                        sbResult.append(".minor {\n");
                        sbResult.append("\tborder-spacing: 10;\n");
                        sbResult.append("\tborder-left: 1px solid black;\n");
                        sbResult.append("\tborder-right: 1px solid black;\n");
                        sbResult.append("}\n");

                        sbResult.append(".number {\n");
                        sbResult.append("\toverflow: hidden;\n");
                        sbResult.append("\twhite-space: nowrap;\n");
                        sbResult.append("\tmargin: auto;\n");
                        sbResult.append("\tborder-collapse: collapse; \n");
                        sbResult.append("\tborder: 0px; \n");
                        sbResult.append("}\n");

                        sbResult.append(".left {\n");
                        sbResult.append("\twhite-space: nowrap;\n");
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
                        sbResult.append(strOriginalMatrix);
                        sbResult.append("</b><br>\n");

                        // Label and matrix share one table row, so "A =" is shown beside the
                        // printed matrix.
                        sbResult.append("<table class=\"number\">\n");
                        sbResult.append("<tr>\n");
                        sbResult.append("<td>");
                        sbResult.append(matrixName);
                        sbResult.append("&nbsp;=&nbsp;</td>\n");

                        // A false return from the printer ends the run with no result delivered.
                        if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix, "matrix")) return false;

                        sbResult.append("</tr>\n");
                        sbResult.append("</table>\n");

                        sbResult.append("<br>\n<b>");
                        sbResult.append(strDeterminantMatrix);
                        sbResult.append("</b><br>\n");

                        sbResult.append("<table class=\"number\">\n");

                        // The GetDet helpers append their expansion cells after this label, and
                        // the value follows, so the row reads "det A = expansion = value"; a 1x1
                        // matrix prints no expansion.
                        sbResult.append("<tr><td>det " + matrixName + " </td>\n");

                        // Sign 1 means the expansion is not wrapped in a minus bracket. Expansions
                        // are printed only below 6x6 to keep the page size bounded.
                        ComplexNumber det = GetDet(arrayMatrix, 1, (arraySize < 6));
                        // A cancelled GetDetNxN stops with a partial sum, so the run is abandoned
                        // before that value is printed.
                        if (isCancelled()) return false;
                        sbResult.append("<td>&nbsp;=&nbsp;</td>");
                        GlobalFunctions.printNumber(sbResult, det);
                        sbResult.append("<td>&nbsp;</td>");
                        sbResult.append("</tr></table>\n");

                        sbResult.append("<br>\n");

                        // A zero determinant ends the page here and returns true with no result
                        // matrix, before any inverse is built; this also keeps the 1x1 division
                        // below away from a zero element.
                        if (det.isNil()) {
                                matrixResult = null;
                                sbResult.append("<b>");
                                sbResult.append(strDeterminantZero);
                                sbResult.append("</b>\n");

                                sbResult.append("</body>\n");
                                sbResult.append("</html>\n");
                                return true;
                        }

                        // For size 3 and up this builds the adjugate and reports progress; sizes 1
                        // and 2 return directly with no progress.
                        ComplexNumber[][] arrInverse = GetInverseMatrix(arrayMatrix, (arraySize < 6));
                        if (isCancelled()) return false;

                        sbResult.append("<b>");
                        sbResult.append(strInverseMatrix);
                        sbResult.append("</b><br>\n");

                        sbResult.append("<table class=\"number\">\n");
                        sbResult.append("<tr>\n");
                        // Prints the heading "A^-1 =" with the minus sign from resources as the
                        // exponent.
                        sbResult.append("<td>" + matrixName + "<sup>");
                        sbResult.append(strMinus);
                        sbResult.append("1</sup> = </td>\n");

                        // For sizes above 1 the result is shown as the factor 1/det times the
                        // adjugate; det is replaced by its reciprocal here so the scaling loop
                        // below can reuse it.
                        if (!det.equals(1) && arraySize > 1) {
                                ComplexNumber tmp = new ComplexNumber(1);
                                det = ComplexNumber.divide(tmp, det);
                                GlobalFunctions.printMatrixElement(sbResult, det, true);
                                sbResult.append("<td>&nbsp;*&nbsp;</td>\n");
                        }

                        // The adjugate is printed before scaling, so the page shows the factor and
                        // the integer-style cofactors separately.
                        if (!GlobalFunctions.printMatrix(sbResult, arrInverse, "matrix")) return false;

                        // Names the result "C", matching the name given to the result Matrix.
                        sbResult.append("<td>&nbsp;=&nbsp;C&nbsp;</td>");
                        sbResult.append("<td>&nbsp;</td>");
                        sbResult.append("</tr>\n");
                        sbResult.append("</table>\n");
                        sbResult.append("<br>\n");

                        sbResult.append("</body>\n");
                        sbResult.append("</html>\n");

                        // Checked again after the page is complete, so a late cancel still
                        // delivers nothing.
                        if (isCancelled()) return false;

                        // The 1x1 inverse is already final; larger ones hold the adjugate and are scaled by 1/det
                        if (arraySize > 1) {
                                for (int i = 0; i < arraySize; i++) {
                                        for (int j = 0; j < arraySize; j++) {
                                                // Example: for [[1,2],[3,4]], det = -2 and the
                                                // adjugate is [[4,-2],[-3,1]]; multiplied by 1/det =
                                                // -0.5 this gives [[-2,1],[1.5,-0.5]].
                                                arrInverse[i][j] = ComplexNumber.multiply(arrInverse[i][j], det);
                                        }
                                }
                        }

                        // The scaled array becomes the result that onPostExecute hands to the
                        // activity.
                        matrixResult = new Matrix("C", arrInverse);
                        return true;
                }

                /**
                 * Returns the single element and prints nothing, whatever the flags.
                 */
                private ComplexNumber GetDet1x1(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
                        return  arrMatrix[0][0];
                }

                private ComplexNumber GetDet2x2(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
                        // ad minus bc, worked out before any printing so the value does not depend
                        // on fullCalculation.
                        ComplexNumber tmp = ComplexNumber.multiply(arrMatrix[0][0], arrMatrix[1][1]);
                        ComplexNumber result = tmp;
                        tmp = ComplexNumber.multiply(arrMatrix[0][1], arrMatrix[1][0]);
                        result = ComplexNumber.subtract(result, tmp);

                        if (fullCalculation) {
                                sbResult.append("<td>&nbsp;=&nbsp;</td>");
                                // A sign of -1 wraps the printed expression as "-[ ... ]"; the
                                // returned value is never negated here, because the caller applies
                                // the sign.
                                if (sign == -1)  {
                                        sbResult.append("<td>");
                                        sbResult.append(strMinus);
                                        sbResult.append("[</td>");
                                }

                                // The first element is printed with the flag true and the rest
                                // with false; the flag's effect lies in GlobalFunctions.
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][0], true);
                                sbResult.append("<td> * </td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][1], false);

                                sbResult.append("<td>");
                                sbResult.append(strMinus);
                                sbResult.append("</td>");

                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][1], false);
                                sbResult.append("<td> * </td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][0], false);

                                if (sign == -1) sbResult.append("<td>]</td>");
                        }
                        return  result;
                }

                /**
                 * Rule of Sarrus: the three diagonal products are added and the three
                 * anti-diagonal products subtracted.
                 */
                private ComplexNumber GetDet3x3(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
                        ComplexNumber tmp = ComplexNumber.multiply(arrMatrix[0][0], arrMatrix[1][1]);
                        tmp = ComplexNumber.multiply(tmp, arrMatrix[2][2]);
                        ComplexNumber result = tmp;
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

                        // Printing follows the same order as the computation: three positive
                        // terms, then three terms each preceded by a minus sign.
                        if (fullCalculation) {
                                sbResult.append("<td>&nbsp;=&nbsp;</td>");
                                if (sign == -1) {
                                        sbResult.append("<td>");
                                        sbResult.append(strMinus);
                                        sbResult.append("[</td>");
                                }

                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][0], true);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][1], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][2], false);
                                sbResult.append("<td>+</td>");

                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][1], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][2], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][0], false);
                                sbResult.append("<td>+</td>");

                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][2], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][0], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][1], false);

                                sbResult.append("<td>");
                                sbResult.append(strMinus);
                                sbResult.append("</td>");

                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][2], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][1], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][0], false);

                                sbResult.append("<td>");
                                sbResult.append(strMinus);
                                sbResult.append("</td>");

                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][0], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][2], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][1], false);

                                sbResult.append("<td>");
                                sbResult.append(strMinus);
                                sbResult.append("</td>");

                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[0][1], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[1][0], false);
                                sbResult.append("<td>*</td>");
                                GlobalFunctions.printMatrixElement(sbResult, arrMatrix[2][2], false);

                                if (sign == -1) sbResult.append("<td>]</td>");
                        }
                        return  result;
                }

                /**
                 * Laplace expansion along the first row, recursing through GetDet on each minor;
                 * this handles every size of 4 or more.
                 */
                private ComplexNumber GetDetNxN(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
                        int arraySize = arrMatrix.length;
                        double signElement;
                        // Accumulator starting from the no-argument ComplexNumber, which the sum
                        // loop adds each term to.
                        ComplexNumber result = new ComplexNumber();
                        ComplexNumber detMinor;
                        ComplexNumber tmp, mainElement;
                        ComplexNumber[][] arrMinor;

                        // Only this top level prints; the minors' own determinants are computed
                        // with printing off.
                        if (fullCalculation) {
                                sbResult.append("<td>&nbsp;=&nbsp;</td>");

                                if (sign == -1)  {
                                        sbResult.append("<td>");
                                        sbResult.append(strMinus);
                                        sbResult.append("[</td>");
                                }
                        }

                        for (int j = 0; j < arraySize; j++) {
                                // When cancelled, the loop stops and the partial sum is returned;
                                // callers check isCancelled before using it.
                                if (isCancelled()) break;
                                // Alternating sign for the first-row cofactor: j = 0 gives 1 and j
                                // = 1 gives -1.
                                signElement = 1 - 2*(j%2);
                                mainElement = arrMatrix[0][j];
                                // Minor taken for row 0 and column j of this matrix.
                                arrMinor = MatrixDeterminant.GetMinor(arrMatrix, 0, j);
                                // Printing is off, so the sign passed only serves the printing
                                // branches and has no effect on the value.
                                detMinor = GetDet(arrMinor, signElement, false);
                                // The sign is applied here to the element and the minor's
                                // determinant.
                                tmp = ComplexNumber.multiply(mainElement, signElement);
                                tmp = ComplexNumber.multiply(tmp, detMinor);
                                result = ComplexNumber.sum(result, tmp);

                                if (fullCalculation) {
                                        // No operator before the first term; later terms get a
                                        // localized plus or minus that matches signElement.
                                        if (j > 0) {
                                                if (signElement == +1) {
                                                        sbResult.append("<td>&nbsp;");
                                                        sbResult.append(strPlus);
                                                        sbResult.append("&nbsp;</td>");
                                                } else {
                                                        sbResult.append("<td>&nbsp;");
                                                        sbResult.append(strMinus);
                                                        sbResult.append("&nbsp;</td>");
                                                }
                                        }

                                        GlobalFunctions.printMatrixElement(sbResult, mainElement, false);
                                        sbResult.append("<td>&nbsp;*&nbsp;</td>");
                                        // Each term is printed as the element times the bracketed
                                        // minor, not the minor's value.
                                        GlobalFunctions.printMatrix(sbResult, arrMinor, "matrix");
                                }
                        }

                        if (fullCalculation && sign == -1) sbResult.append("<td>]</td>");
                        return  result;
                }


                /**
                 * Chooses a closed formula for sizes 1 to 3 and cofactor expansion for all larger
                 * ones, so recursion on minors always ends at a 3x3.
                 */
                private ComplexNumber GetDet(ComplexNumber[][] arrMatrix, double sign, boolean fullCalculation) {
                        ComplexNumber result;
                        switch (arrMatrix.length) {
                                case 1:
                                        result = GetDet1x1(arrMatrix, sign, fullCalculation);
                                        break;
                                case 2:
                                        result = GetDet2x2(arrMatrix, sign, fullCalculation);
                                        break;
                                case 3:
                                        result = GetDet3x3(arrMatrix, sign, fullCalculation);
                                        break;
                                default:
                                        result = GetDetNxN(arrMatrix, sign, fullCalculation);
                        }
                        return result;
                }

                /**
                 * Inverse of a 1x1 matrix is 1 divided by its element; PrintResult calls this only
                 * after a nonzero determinant.
                 */
                private ComplexNumber[][] GetInverseMatrix1x1(ComplexNumber[][] arrMatrix) {
                        int[] dimensions = new int[2];
                        dimensions[0] = 1;
                        dimensions[1] = 1;
                        // Array.newInstance with dimensions {1,1} gives a ComplexNumber[1][1]
                        // whose element starts as null.
                        ComplexNumber[][] arrInverse = (ComplexNumber[][]) Array.newInstance(ComplexNumber.class, dimensions);
                        ComplexNumber result = new ComplexNumber(1);
                        result = ComplexNumber.divide(result, arrMatrix[0][0]);
                        arrInverse[0][0] = result;
                        return arrInverse;
                }

                /**
                 * Builds the 2x2 adjugate [[d,-b],[-c,a]]; PrintResult later scales it by 1/det.
                 */
                private ComplexNumber[][] GetInverseMatrix2x2(ComplexNumber[][] arrMatrix) {
                        int[] dimensions = new int[2];
                        dimensions[0] = 2;
                        dimensions[1] = 2;
                        ComplexNumber[][] arrInverse = (ComplexNumber[][]) Array.newInstance(ComplexNumber.class, dimensions);
                        // The diagonal reuses the input's objects rather than new ones.
                        arrInverse[0][0] = arrMatrix[1][1];
                        arrInverse[0][1] = ComplexNumber.multiply(arrMatrix[0][1], -1);
                        arrInverse[1][0] = ComplexNumber.multiply(arrMatrix[1][0], -1);
                        arrInverse[1][1] = arrMatrix[0][0];
                        return arrInverse;
                }

                /**
                 * Builds the adjugate: each cofactor of element (i, j) is stored transposed at (j,
                 * i), with progress reported per element.
                 */
                private ComplexNumber[][] GetInverseMatrixNxN(ComplexNumber[][] arrMatrix, boolean fullCalculation) {
                        int[] dimensions = new int[2];
                        int arraySize = arrMatrix.length;
                        dimensions[0] = arraySize;
                        dimensions[1] = arraySize;
                        ComplexNumber[][] arrInverse = (ComplexNumber[][]) Array.newInstance(ComplexNumber.class, dimensions);
                        ComplexNumber[][] arrMinor;
                        ComplexNumber detMinor;
                        double sign;
                        // Total work for the progress bar; a 4x4 matrix gives 16 steps.
                        int totalSize = arraySize * arraySize;
                        int currentSize = 0;

                        // res was taken by PrintResult, so this does not depend on the activity
                        // still being linked.
                        if (fullCalculation) {
                                // The heading line for the element-by-element cofactor steps.
                                String strElementsMatrix = res.getString(R.string.text_elements_matrix, matrixName);
                                sbResult.append("<b>");
                                sbResult.append(strElementsMatrix);
                                sbResult.append("</b><br>\n");
                        }

                        for (int i = 0; i < arraySize; i++) {
                                for (int j = 0; j < arraySize; j++) {
                                        currentSize++;
                                        // Reported before the work on each element, so the first
                                        // update shows 1 of totalSize.
                                        publishProgress(currentSize, totalSize);
                                        // Breaks only the inner loop; later rows still run but
                                        // stop at once, each publishing one more progress step.
                                        if (isCancelled()) break;
                                        if (fullCalculation) {
                                                sbResult.append("<table class=\"left\">\n");
                                                sbResult.append("<tr>\n");
                                                // Prints "Aij = (-1)^(i+j) *" using 1-based indices.
                                                // Digits are appended with no separator, so row 1
                                                // and column 2 appear as "12".
                                                sbResult.append("<td>" + matrixName + "<sub>");
                                                sbResult.append(i+1);
                                                sbResult.append(j+1);
                                                sbResult.append("</sub> = (");
                                                sbResult.append(strMinus);
                                                sbResult.append("1)<sup>");
                                                sbResult.append(i+1);
                                                sbResult.append("+");
                                                sbResult.append(j+1);
                                                sbResult.append("</sup> *&nbsp;</td>\n");
                                        }

                                        // Cofactor sign from the index parity: for i = 0 and j = 1
                                        // the sum is odd and gives -1; for i = 1 and j = 1 it
                                        // gives 1.
                                        sign = (1 - 2*((i + j)%2));
                                        arrMinor = MatrixDeterminant.GetMinor(arrMatrix, i, j);

                                        // The minor is printed with the "minor" style, whose CSS
                                        // has no rounded corners.
                                        if (fullCalculation) GlobalFunctions.printMatrix(sbResult, arrMinor, "minor");

                                        // With printing on, the minor's expansion follows here,
                                        // and a sign of -1 wraps it in a minus bracket.
                                        detMinor = GetDet(arrMinor, sign, fullCalculation);
                                        // The cofactor value is the minor's determinant times the
                                        // sign, so the number printed below is already signed.
                                        detMinor = ComplexNumber.multiply(detMinor, sign);
                                        // The index is transposed so that the array holds the
                                        // adjugate; for example, the cofactor of row 0 and column
                                        // 1 goes to [1][0].
                                        arrInverse[j][i] = ComplexNumber.sum(arrInverse[j][i], detMinor);
                                        if (fullCalculation) {
                                                sbResult.append("<td>&nbsp;=&nbsp;</td>");
                                                GlobalFunctions.printNumber(sbResult, arrInverse[j][i]);
                                                sbResult.append("<td>&nbsp;</td>");
                                                sbResult.append("</tr>\n</table>\n");
                                                sbResult.append("<br>\n");
                                        }
                                }
                        }
                        return arrInverse;
                }

                private ComplexNumber[][] GetInverseMatrix(ComplexNumber[][] arrMatrix,  boolean fullCalculation) {
                        ComplexNumber[][] result;
                        // Sizes 1 and 2 use direct formulas that print no steps; only size 3 and
                        // up take the fullCalculation flag.
                        switch (arrMatrix.length) {
                                case 1:
                                        result = GetInverseMatrix1x1(arrMatrix);
                                        break;
                                case 2:
                                        result = GetInverseMatrix2x2(arrMatrix);
                                        break;
                                default:
                                        result = GetInverseMatrixNxN(arrMatrix, fullCalculation);
                        }
                        return result;
                }

        }
       
}
