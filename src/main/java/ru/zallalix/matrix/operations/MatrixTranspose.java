/*
 * Shows a small progress dialog while a background task builds an HTML walkthrough of transposing
 * a matrix, then returns that HTML and the transposed matrix to the caller. onCreate reads the
 * matrix from the launching intent, creates MyTask, links it to this activity and runs it. The
 * task reports progress to the bar, and on success calls onMatrixCalculationCompleted, which sets
 * the result intent and finishes. The task is saved under "MyTask" and relinked on recreation. The
 * cancel button or the start's absence of a matrix ends the dialog without a result.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixTranspose extends Activity {

    /**
     * Task whose callbacks reach this activity only while linked; onDestroy unlinks it.
     */
    MyTask mt;
    ProgressBar myProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_progress);

        // сделали окно диалоговым + задали цвет рамка (самое внешнее)
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setFinishOnTouchOutside exists only from Honeycomb; false keeps a touch outside the
        // dialog from closing it, leaving the cancel button or the finished result as the ways
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        // A task found in saved state is only relinked below and not started again.
        if (savedInstanceState != null)
            mt = savedInstanceState.getParcelable("MyTask");

        if (mt == null) {
            Matrix matrix = getIntent().getParcelableExtra("matrix");
            // Without a matrix the activity finishes with no result set, so the caller receives
            // RESULT_CANCELED.
            if (matrix == null) {
                finish();
                return;
            }

            mt = new MyTask();
            mt.matrix = matrix;
            mt.matrixName = matrix.getMatrixName();

            // Linking must precede execute, because PrintResult reads the activity on the
            // background thread and returns false if it is null.
            mt.link(this);
            mt.execute();
        } else {
            mt.link(this);
        }

        // Progress updates are posted to the main thread, which is busy in onCreate, so they
        // cannot arrive before this field is set.
        myProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // A maximum of 100 matches the percentage that onProgressUpdate computes.
        myProgressBar.setMax(100);
        myProgressBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.progress_bar));

        TextView textMessage = (TextView)findViewById(R.id.textMessage);
        textMessage.setText(R.string.text_message_dialog_progress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlinking stops later progress and result callbacks from reaching a destroyed activity.
        if (mt != null)
            mt.unLink();
    }

    public void onClickCancel(View itemClicked) {
        // cancel(false) does not interrupt the worker; its isCancelled checks stop the loops, and
        // a cancelled task gets onCancelled instead of onPostExecute, so no result is sent.
        if (mt != null)
            mt.cancel(false);
        finish();
    }

    protected void onMatrixCalculationCompleted(StringBuilder sbResult, Matrix matrixResult) {

        String result = sbResult.toString();

        // The caller reads the HTML under "result" and the transposed matrix under "matrixResult".
        Intent answerIntent = new Intent();
        answerIntent.putExtra("result", result);
        answerIntent.putExtra("matrixResult", matrixResult);

        setResult(RESULT_OK, answerIntent);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads back.
        outState.putParcelable("MyTask", mt);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs with no parameters, publishes progress as a (current step, total steps) pair and
     * returns whether a complete result was built.
     */
    static class MyTask extends AsyncTask<String, Integer, Boolean> implements Parcelable {

        private MatrixTranspose activity;
        private Matrix matrix;
        private String matrixName;
        /**
         * Static, so shared by all task instances; written on the worker thread and read in
         * onPostExecute.
         */
        private static StringBuilder sbResult;
        private static Matrix matrixResult;

        void link(MatrixTranspose act) {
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
            // False covers a missing activity and a failing print helper; the dialog then stays
            // open.
            if (!completed)
                return;

            if (activity != null) {
                // This runs on the main thread, like link and unLink, so the result intent is set
                // and the activity finished from there.
                activity.onMatrixCalculationCompleted(sbResult, matrixResult);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (activity == null)
                return;

            // Floats keep the ratio from truncating to zero: step 3 of 12 gives 0.25 * 100 = 25.
            activity.myProgressBar.setProgress((int) (((float)values[0] / values[1])*100));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Builds the HTML in four sections: the transpose rule in symbols, the original matrix,
         * the original with its numbers transposed, and the result matrix C. Returns false as soon
         * as a GlobalFunctions printer reports failure.
         */
        public boolean PrintResult() {
            // With no linked activity there are no resources for the headings, so nothing is
            // produced and no result is sent. It is read once, as onDestroy clears the field on the
            // main thread.
            MatrixTranspose activity = this.activity;
            if (activity == null)
                return false;

            // Indexed [row][column]: the transpose loops read arrayMatrix[j][i] with j below rows.
            ComplexNumber[][] arrayMatrix = matrix.getArrayMatrix();

            int rows = matrix.getRows();
            int cols = matrix.getCols();

            String strOriginalMatrix = activity.getResources().getString(R.string.text_original_matrix, matrixName);
            String strRuleMatrixTranspose = activity.getResources().getString(R.string.text_rule_matrix_transpose);
            String strMatrixTranspose = activity.getResources().getString(R.string.text_matrix_transpose, matrixName);
            String strResultMatrix = activity.getResources().getString(R.string.text_result_matrix_transpose);

            // Each run replaces the shared builder with a fresh one.
            sbResult = new StringBuilder();

            sbResult.append("<html>\n");
            sbResult.append("<head>\n");
            sbResult.append("<title></title>\n");
            // The "matrix" class defined here is the name passed to the GlobalFunctions printers
            // below.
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

            sbResult.append("<br>\n").append("<b>").append(strRuleMatrixTranspose).append("</b><br>\n");
            sbResult.append("<table class=\"number\">\n");
            sbResult.append("<tr>\n");
            sbResult.append("<td>").append(matrixName).append("<sup>T</sup>").append(" = &nbsp;</td>\n");
            // Element symbols use the lowercased name, so matrix "A" shows entries such as a with
            // subscripts.
            String matrixElementName = matrixName.toLowerCase(Locale.getDefault());
            if (!GlobalFunctions.printMatrixNotation(sbResult, rows, cols, matrixElementName, "matrix"))
                return false;
            sbResult.append("<td valign=\"top\"><sup>T</sup></td>");

            sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
            sbResult.append("<td>\n");

            sbResult.append("<table class=\"matrix\">\n");

            int currentSize = 0;

            // прогресс считается по двум проходам матрицы
            int totalSize = rows * cols * 2;

            // Each source column becomes a row of the transpose, with the source row index first
            // in the subscript: for a 2x3 matrix A the first printed row is a11, a21.
            for (int i = 0; i < cols; i++) {
                sbResult.append("<tr>\n");

                for (int j = 0; j < rows; j++) {

                    currentSize++;
                    publishProgress(currentSize, totalSize);

                    // The break leaves only the inner loop; the outer loop still closes each row,
                    // and the later cancellation check discards the partial output.
                    if (isCancelled())
                        break;

                    {
                    sbResult.append("<td align=\"center\">").append(matrixElementName).append("<sub>").append(j + 1).append(i + 1).append("</sub>").append("</td>\n");
                    }
                }
                sbResult.append("</tr>\n");
            }

            sbResult.append("</table>\n");

            sbResult.append("</td>\n");
            sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
            sbResult.append("</tr>\n");
            sbResult.append("</table>\n");

            {
                // The original matrix is printed unchanged for reference.
                sbResult.append("<br>\n").append("<b>").append(strOriginalMatrix).append("</b><br>\n");
                sbResult.append("<table class=\"number\">\n");
                sbResult.append("<tr>\n");
                sbResult.append("<td>").append(matrixName).append("&nbsp;=&nbsp;").append("</td>\n");
                if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix, "matrix"))
                    return false;
                sbResult.append("</tr>\n");
                sbResult.append("</table>\n");
            }

            sbResult.append("<br>\n").append("<b>").append(strMatrixTranspose).append("</b><br>\n");
            sbResult.append("<table class=\"number\">\n");
            sbResult.append("<tr>\n");
            sbResult.append("<td>").append(matrixName).append("<sup>T</sup>").append("&nbsp;=&nbsp;").append("</td>\n");
            // The original numbers again, followed by a superscript T and then their transposed
            // layout.
            if (!GlobalFunctions.printMatrix(sbResult, arrayMatrix, "matrix"))
                return false;
            sbResult.append("<td valign=\"top\"><sup>T</sup></td>");

            sbResult.append("<td>&nbsp;=&nbsp;</td>\n");
            sbResult.append("<td>\n");

            sbResult.append("<table class=\"matrix\">\n");

            // Dimensions {cols, rows} give a ComplexNumber[cols][rows], so a 2x3 source yields a
            // 3x2 result.
            ComplexNumber[][] arrResult = (ComplexNumber[][])Array.newInstance(ComplexNumber.class, new int[]{cols, rows});
            for (int i = 0; i < cols; i++) {
                sbResult.append("<tr>\n");
                for (int j = 0; j < rows; j++) {
                    currentSize++;
                    publishProgress(currentSize, totalSize);

                    if (isCancelled())
                        break;

                    // Entry (i, j) of the result takes entry (j, i) of the source, the definition
                    // of a transpose.
                    arrResult[i][j] = arrayMatrix[j][i];

                    // Prints the same source element just stored in arrResult[i][j], so the table
                    // matches C.
                    GlobalFunctions.printNumber(sbResult, arrayMatrix[j][i]);
                }
                sbResult.append("</tr>\n");
            }

            sbResult.append("</table>\n");

            sbResult.append("</td>\n");

            sbResult.append("<td>&nbsp;=&nbsp;C</td>\n");
            sbResult.append("</tr>\n");
            sbResult.append("</table>\n");

            sbResult.append("<br>\n").append("<b>").append(strResultMatrix).append("</b><br>\n");
            sbResult.append("<table class=\"number\">\n");
            sbResult.append("<tr>\n");
            sbResult.append("<td>C&nbsp;=&nbsp;</td>\n");
            if (!GlobalFunctions.printMatrix(sbResult, arrResult, "matrix"))
                return false;
            sbResult.append("</tr>\n");
            sbResult.append("</table>\n");

            sbResult.append("</body>\n");
            sbResult.append("</html>\n");

            // A cancellation during either pass leaves incomplete tables, so no result matrix is
            // created.
            if (isCancelled())
                return false;

            // Named "C" to match the headings in the HTML.
            matrixResult = new Matrix("C", arrResult);

            return true;
        }
    }
}
