package ru.zallalix.matrix.classes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class GlobalFunctions {
    /*
    Алгоритм нахождения НОД на основе алгоритма Евклида (далее везде в проекте используется эта функция)
    */
    public static long gcd(long a, long b) {
        // gcd(12, 18) runs gcd(18, 12), gcd(12, 6), gcd(6, 0) and gives 6. Since Java % keeps the
        // dividend's sign, negative inputs can give a negative result, so callers pass absolute
        // values.
        return b != 0 ? gcd(b, a % b) : a;
    }

    /*
    Поиск наименьшего кратного двух чисел
    */
    public static long lcm(long a, long b) {
        // Dividing before multiplying keeps the intermediate smaller: lcm(4, 6) = (4 / 2) * 6 =
        // 12.
        return (a / gcd(a, b)) * (b);
    }

    public static long abs(long a) {
        if (a < 0) a *= -1;
        return a;
    }

    public static int abs(int a) {
        if (a < 0) a *= -1;
        return a;
    }

    public static double abs(double a) {
        if (a < 0) a *= -1;
        return a;
    }


    //Округление чисел до заданного количества порядков
    public static double roundUp(double aNumber, int len) {
        // The BigDecimal is built from the double's decimal string, not its exact binary value, so
        // rounding acts on the printed digits. HALF_UP rounds halves away from zero: 1.23455 gives
        // 1.2346 and -1.23455 gives -1.2346.
        BigDecimal aBigNumber = new BigDecimal("" + aNumber);
        aBigNumber = aBigNumber.setScale(len, BigDecimal.ROUND_HALF_UP);
        return aBigNumber.doubleValue();
    }

    //format numbers
    public static DecimalFormat getDecimalFormat(String format){
        // Fixed symbols make the output use '.' whatever the device locale; the space appears only
        // when the pattern has grouping.
        DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
        unusualSymbols.setDecimalSeparator('.');
        unusualSymbols.setGroupingSeparator(' ');
        return new DecimalFormat(format, unusualSymbols);
    }

    //format number by the given pattern
    public static String decimalFormat(String number, String format){
        // DecimalFormat formats numbers, not strings, so the text is read as a BigDecimal first.
        return getDecimalFormat(format).format(new BigDecimal(number));
    }

    //format number by the given pattern
    public static String decimalFormat(double number, String format){
        // With "0.####", 2.5 gives "2.5" and 3.0 gives "3".
        return getDecimalFormat(format).format(number);
    }

    public static void printDoubleNumber(StringBuilder sbResult, double number){
        sbResult.append("<td>");
        // The sign is written as the &minus; entity, then the absolute value is formatted.
        if (number < 0) sbResult.append("&minus;");
        sbResult.append(decimalFormat(Math.abs(number),"0.####"));
        sbResult.append("</td>\n");
    }

    public static void printIntegerNumber(StringBuilder sbResult, int number){
        sbResult.append("<td>");
        if (number < 0) sbResult.append("&minus;");
        sbResult.append(Math.abs(number));
        sbResult.append("</td>\n");
    }

    public static void printIntegerNumber(StringBuilder sbResult, long number){
        sbResult.append("<td>");
        if (number < 0) sbResult.append("&minus;");
        sbResult.append(Math.abs(number));
        sbResult.append("</td>\n");
    }

    public static void printFraction(StringBuilder sbResult, Fraction number){
        // The argument is reduced in place before splitting.
        number.simplifying();
        long num = number.getNumerator();
        long denom = number.getDenominator();
        // Java % keeps the numerator's sign: -7/2 gives remain -1 and firstN (-7 + 1) / 2 = -3,
        // printed as "−3" followed by 1/2.
        long remain = num % denom; //number of numerator
        long firstN = (num - remain) / denom; //number of integer
        if (firstN < 0) {
            sbResult.append("<td>&minus;");
            sbResult.append(-firstN);
            sbResult.append("</td>\n");
        } else if (firstN > 0) {
            sbResult.append("<td>");
            sbResult.append(firstN);
            sbResult.append("</td>\n");
        } else if (number.isNegative()) {
            sbResult.append("<td>");
            sbResult.append("&minus;");
            sbResult.append("</td>\n");
        }

        // A positive proper fraction gets no integer cell. A whole number would show remainder 0
        // over 1, which printFractionNumber avoids by printing integers through another branch.
        sbResult.append("<td>\n");
        sbResult.append("<div id='fraction'>\n");
        sbResult.append("<div id='numerator'>");
        sbResult.append(Math.abs(remain));
        sbResult.append("</div>\n"); //close div
        sbResult.append("<div id='denominator'>");
        sbResult.append(Math.abs(denom));
        sbResult.append("</div>\n"); //close div
        sbResult.append("</div>\n"); //close div
        sbResult.append("</td>\n");
    }

    public static void printFractionNumber(StringBuilder sbResult, Fraction number){
        // Decimal form is checked first because numerator and denominator carry no value then.
        if (number.getDecimalNumber() != 0){
            printDoubleNumber(sbResult,number.getDecimalNumber());
        } else if (number.getNumerator() == 0){
            printIntegerNumber(sbResult,number.getNumerator());
        } else if (number.getDenominator() == 1){
            printIntegerNumber(sbResult,number.getNumerator());
        } else{
            printFraction(sbResult,number);
        }
    }

    //Print number in HTML format
    public static void printNumber(StringBuilder sbResult, ComplexNumber C) {
        sbResult.append("<td align=\"center\">\n");
        sbResult.append("<table class=\"number\">\n"); //open table
        sbResult.append("<tr>\n"); //open row

        Fraction Re = C.getRealPart();
        Fraction Im = C.getImaginaryPart();

        //print real part
        //if real part != 0 or both parts are zero, print real part
        boolean bNilRe = Fraction.isNil(Re);
        // Im is non-null whenever bNilIm is false, since isNil treats null as zero; that keeps
        // Im.equals below from throwing.
        boolean bNilIm = Fraction.isNil(Im);

        // The real part is skipped only when it is zero and the imaginary part is not, so 0 prints
        // as "0" and 0+2i as "2i".
        if (bNilRe == false || bNilIm == true) { //if NOT !(bNilRe == true && bNilIm == false)
            //Print first number
            printFractionNumber(sbResult,Re);
        }
        //print "+" or "-"
        //print Imaginary part
        if (bNilIm == false) {
            // "+" is needed only after a printed real part; a negative imaginary part brings its
            // own minus.
            if (!bNilRe && Fraction.isNegative(Im) == false) {
                sbResult.append("<td>+</td>\n");
            }

            // A coefficient of ±1 is not printed: -1 leaves just the minus, 1 leaves nothing,
            // giving "−i" or "i".
            if (Im.equals(-1)){
                sbResult.append("<td>&minus;</td>\n");
            } else if (Im.equals(1)){
                //print nothing
            } else {
                //Print second number
                printFractionNumber(sbResult,Im);
            }
            sbResult.append("<td>i</td>\n");
        }

        sbResult.append("</tr>\n"); //close row
        sbResult.append("</table>\n"); //close table
        sbResult.append("</td>\n");
    }

    //Print matrix element in HTML format
    public static void printMatrixElement(StringBuilder sbResult, ComplexNumber element, boolean bFirstElement) {
        //Print parenthesis if element < 0 or Complex
        boolean bIsPar = false; //is parenthesis indicator
        // Parentheses go around a negative element unless it is the first, and around any complex
        // element.
        if (bFirstElement == false && element.isNegative() == true) {
            bIsPar = true;
        } else if (ComplexNumber.isComplex(element)) {
            bIsPar = true;
        }

        if (bIsPar) sbResult.append("<td>(</td>\n");
        printNumber(sbResult, element);
        if (bIsPar) sbResult.append("<td>)</td>\n");
    }

    //Print matrix in HTML format
    public static boolean printMatrix(StringBuilder sbResult, ComplexNumber[][] arrPrint, String ParStyle){
        sbResult.append("<td>\n");
        // ParStyle is inserted as the table's CSS class exactly as given.
        sbResult.append("<table class=\"" + ParStyle + "\">\n"); //open matrix
        int row = 0, coll = 0;
        boolean isCorrectOutput = true;
        //printing variables cycle
        for (row = 0; row < arrPrint.length; row++) { //rows number
            sbResult.append("<tr>\n"); //open row
            for (coll = 0; coll < arrPrint[row].length; coll++) { //elements in rows
                printNumber(sbResult, arrPrint[row][coll]);
            }
            sbResult.append("</tr>\n"); //close row
        }
        sbResult.append("</table>\n"); //close matrix
        sbResult.append("</td>\n");
        return isCorrectOutput;
    }

    //Print matrix like notation in HTML format
    public static boolean printMatrixNotation(StringBuilder sbResult, int rows, int colls, String matrElem, String ParStyle){
        sbResult.append("<td>\n");
        sbResult.append("<table class=\"" + ParStyle + "\">\n");

        for (int i = 0; i < rows; i++) {
            sbResult.append("<tr>\n");
            for (int j = 0; j < colls; j++) {
                sbResult.append("<td align=\"center\">\n");
                sbResult.append(matrElem);
                sbResult.append("<sub>");
                // Indices are 1-based and written back to back: row 2, column 3 gives matrElem
                // followed by <sub>23</sub>.
                sbResult.append(i + 1);
                sbResult.append(j + 1);
                sbResult.append("</sub>");
                sbResult.append("</td>\n");
            }
            sbResult.append("</tr>\n");
        }

        sbResult.append("</table>\n");
        sbResult.append("</td>\n");
        return true;
    }
}
