/*
 * Holds one number either as a fraction of two longs or, when decimalNumber is nonzero, as a
 * double. The static sum, subtract, multiply and divide read null as zero. When both operands are
 * decimal they work in doubles; otherwise they turn any decimal operand into an exact fraction
 * with convertToFraction, combine numerators and denominators, and reduce with simplifying, which
 * also moves the sign to the numerator. Setters switch between the two forms by clearing the
 * fields of the other. Parcelable support writes the three fields in a fixed order so Android can
 * pass a Fraction between components.
 */
package ru.zallalix.matrix.classes;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Класс для работы с нецелыми числами, в т.ч. десятичными дробями
 * */
public class Fraction implements Parcelable{
    private long numerator; //числитель
    private long denominator; //знаменатель
    /**
     * A nonzero value puts the object in decimal mode, and the checks below then ignore the other
     * two fields; a zero value means rational mode, so a decimal zero cannot be told apart from
     * 0/1.
     */
    private double decimalNumber; //десятичное представление

    /**
     * Android rebuilds a Fraction from a Parcel through this creator, which uses the private
     * Parcel constructor at the end of the class.
     */
    public static final Parcelable.Creator<Fraction> CREATOR = new Parcelable.Creator<Fraction>() {
        public Fraction createFromParcel(Parcel in) {
            return new Fraction(in);
        }

        public Fraction[] newArray(int size) {
            return new Fraction[size];
        }
    };

    public Fraction() {
        numerator = 0;
        denominator = 1;
        decimalNumber = 0;
    }

    public Fraction(long num) {
        numerator = num;
        denominator = 1;
        decimalNumber = 0;
    }

    /**
     * Reduced at once, so new Fraction(4, -6) becomes -2/3: the sign goes to the numerator and
     * both parts are divided by their gcd of 2.
     */
    public Fraction(long num, long denom) {
        numerator = num;
        denominator = denom;
        decimalNumber = 0;
        simplifying(); //calls automatically
    }

    /**
     * Rounded half up to four places, so 0.33335 is stored as 0.3334, while numerator and
     * denominator stay 0 and 1.
     */
    public Fraction(double DecimalNumber) {
        numerator = 0;
        denominator = 1;
        decimalNumber = GlobalFunctions.roundUp(DecimalNumber, 4);
    }

    public double getDecimalNumber() {
        return decimalNumber;
    }

    /**
     * Unlike the double constructor, this setter stores the value without rounding.
     */
    public void setDecimalNumber(double decimalNumber) {
        this.decimalNumber = decimalNumber;
        numerator = 0;
        denominator = 1;
    }

    public long getNumerator() {
        return numerator;
    }

    /**
     * Leaves decimal mode, so the value becomes this numerator over the existing denominator;
     * nothing is reduced.
     */
    public void setNumerator(int numerator) {
        this.numerator = numerator;
        decimalNumber = 0;
    }

    public void setNumerator(long numerator) {
        this.numerator = numerator;
        decimalNumber = 0;
    }

    public long getDenominator() {
        return denominator;
    }

    /**
     * A zero denominator resets the whole value to 0/1, and a negative one moves its sign to the
     * numerator, so a numerator of 3 with setDenominator(-4) gives -3/4; the result is not
     * reduced.
     */
    public void setDenominator(int denominator) {
        decimalNumber = 0;
        if (denominator == 0) {
            numerator = 0;
            this.denominator = 1;
        } else if (denominator < 0) {
            numerator *= -1;
            this.denominator = denominator * -1;
        } else {
            this.denominator = denominator;
        }
    }

    public void setDenominator(long denominator) {
        decimalNumber = 0;
        if (denominator == 0) {
            numerator = 0;
            this.denominator = 1;
        } else if (denominator < 0) {
            numerator *= -1;
            this.denominator = denominator * -1;
        } else {
            this.denominator = denominator;
        }
    }

    //simplifying of fractional part
    public void simplifying() {
        // A decimal value has no numerator and denominator to reduce.
        if (decimalNumber != 0) return;
        long tmpNumerator = Math.abs(numerator);
        long tmpDenominator = Math.abs(denominator);
        // isNegative reads the fields before they are overwritten, so the original signs decide
        // whether the numerator becomes negative, and the denominator is left positive.
        if (isNegative()) {
            numerator = -tmpNumerator;
            denominator = tmpDenominator;
        } else {
            numerator = tmpNumerator;
            denominator = tmpDenominator;
        }
        if (numerator == 0 || denominator == 1) return;
        // Taking the gcd of the absolute values keeps the divisor positive, so the sign just set
        // survives the division.
        long gcd = GlobalFunctions.gcd(tmpNumerator, tmpDenominator);
        numerator /= gcd;
        denominator /= gcd;
    }

    public boolean isNegative() {
        if (decimalNumber == 0) {
            // Compared by sign, since numerator * denominator can overflow long.
            if (numerator != 0 && denominator != 0 && (numerator < 0) != (denominator < 0)) return true;
            else return false;
        } else {
            if (decimalNumber < 0) return true;
            else return false;
        }
    }

    public static boolean isNegative(Fraction a) {
        if (a == null) return false;
        return a.isNegative();
    }

    public boolean isNil() {
        // Zero whatever the denominator, since a zero numerator makes the fraction zero.
        if (decimalNumber == 0 && numerator == 0) return true;
        else return false;
    }

    /**
     * A null Fraction counts as zero here, which matches how the arithmetic methods read null,
     * while the static isNegative and isDecimal answer false for it.
     */
    public static boolean isNil(Fraction a) {
        if (a == null) return true;
        return a.isNil();
    }

    public boolean isDecimal() {
        if (decimalNumber != 0) return true;
        else return false;
    }

    public static boolean isDecimal(Fraction a) {
        if (a == null) return false;
        return a.isDecimal();
    }

    /**
     * Decimal input with a fractional part is rewritten in place and a itself is returned, so any
     * holder of a sees the change; a whole decimal gives a new Fraction and leaves a as it is.
     */
    public static Fraction convertToFraction(Fraction a) {
        if (a == null) {
            return new Fraction();
        }
        // A rational value is returned as the same object, unchanged.
        if (a.decimalNumber == 0) return a;

        int sign = 1;

        if (a.decimalNumber < 0) {
            sign = -1;
        }

        // The absolute value is kept apart, so a whole decimal returned as a new Fraction leaves a
        // with its own sign.
        double number = GlobalFunctions.abs(a.decimalNumber);
        long intPart;
        String strNumber;
        String strIntPart;
        String strDecPart;
        int rank;

        // Rounding to four places first keeps the decimal part to at most four digits, so it fits
        // the int parse below.
        number = GlobalFunctions.roundUp(number, 4);

        strNumber = GlobalFunctions.decimalFormat(number, "0.0###"); //to string, never in E notation
        // getDecimalFormat fixes the separator to '.', so this search works whatever the device
        // locale.
        rank = strNumber.indexOf("."); //index point
        strIntPart = strNumber.substring(0, rank);
        intPart = Long.parseLong(strIntPart);
        if (rank == 0) {
            return new Fraction(sign * intPart);
        }
        strDecPart = strNumber.substring(rank + 1);
        // For 2.75 the text is "2.75", giving intPart 2 and fracPart 75; a text such as "3.0"
        // gives fracPart 0, meaning the decimal was whole.
        long fracPart = Integer.parseInt(strDecPart);
        if (fracPart == 0) {
            return new Fraction(sign * intPart);
        }

        // The denominator becomes 10 to the power of the number of decimal digits, so leading
        // zeros count: 0.05 gives 5/100.
        a.decimalNumber = 0;
        a.denominator = 10;
        rank = strDecPart.length();
        for (int i = 1; i < rank; i++) {
            a.denominator *= 10;
        }
        // Tracing -2.75: the denominator is 100 and the numerator is 100 * 2 + 75 = 275, then
        // -275, and simplifying divides by 25 to give -11/4.
        a.numerator = a.denominator * intPart + fracPart;
        a.numerator *= sign;
        a.simplifying();
        return a;
    }

    public static Fraction sum(Fraction a, Fraction b) {
        if (a == null) {
            a = new Fraction();
        }
        if (b == null) {
            b = new Fraction();
        }
        // When an operand is zero, the other operand object itself is returned rather than a copy,
        // so later changes to the result reach that argument.
        if (isNil(a) && isNil(b)) {
            return a;
        }
        if (isNil(a)) {
            return b;
        }
        if (isNil(b)) {
            return a;
        }
        // Two decimals stay decimal, and the constructor rounds the sum to four places.
        if (a.decimalNumber != 0 && b.decimalNumber != 0) {
            a = new Fraction(a.decimalNumber + b.decimalNumber);
        } else {
            Fraction c = new Fraction();
            // Decimal operands become exact fractions here, possibly rewriting the caller's
            // objects, before a/b + c/d = (ad + bc)/bd; 1/2 + 0.25 gives (1*4 + 1*2)/8 = 6/8,
            // which reduces to 3/4.
            a = convertToFraction(a);
            b = convertToFraction(b);
            c.numerator = a.numerator * b.denominator + b.numerator * a.denominator;
            c.denominator = a.denominator * b.denominator;
            c.simplifying();
            return c;
        }
        return a;
    }

    public static Fraction sum(Fraction a, int b) {
        return sum(a, new Fraction(b));
    }

    public static Fraction sum(Fraction a, long b) {
        return sum(a, new Fraction(b));
    }

    public static Fraction subtract(Fraction a, Fraction b) {
        if (a == null) {
            a = new Fraction();
        }
        if (b == null) {
            b = new Fraction();
        }
        if (isNil(a) && isNil(b)) {
            return a;
        }
        // 0 - b is computed as b times -1, which yields a new object rather than b.
        if (isNil(a)) {
            return multiply(b, -1);
        }
        if (isNil(b)) {
            return a;
        }
        if (a.decimalNumber != 0 && b.decimalNumber != 0) {
            a = new Fraction(a.decimalNumber - b.decimalNumber);
        } else {
            Fraction c = new Fraction();
            a = convertToFraction(a);
            b = convertToFraction(b);
            c.numerator = a.numerator * b.denominator - b.numerator * a.denominator;
            c.denominator = a.denominator * b.denominator;
            c.simplifying();
            return c;
        }
        return a;
    }

    public static Fraction subtract(Fraction a, int b) {
        return subtract(a, new Fraction(b));
    }

    public static Fraction subtract(Fraction a, long b) {
        return subtract(a, new Fraction(b));
    }

    public static Fraction multiply(Fraction a, Fraction b) {
        if (a == null) {
            a = new Fraction();
        }
        if (b == null) {
            b = new Fraction();
        }
        // A zero factor gives a fresh zero rather than either operand.
        if (isNil(a) || isNil(b)) {
            a = new Fraction();
            return a;
        }
        if (a.decimalNumber != 0 && b.decimalNumber != 0) {
            a = new Fraction(a.decimalNumber * b.decimalNumber);
        } else {
            Fraction c = new Fraction();
            a = convertToFraction(a);
            b = convertToFraction(b);
            // Numerators and denominators multiply straight across and simplifying reduces the
            // result, so 2/3 * 3/4 = 6/12 = 1/2.
            c.numerator = a.numerator * b.numerator;
            c.denominator = a.denominator * b.denominator;
            c.simplifying();
            return c;
        }
        return a;
    }

    public static Fraction multiply(Fraction a, int b) {
        return multiply(a, new Fraction(b));
    }

    public static Fraction multiply(Fraction a, long b) {
        return multiply(a, new Fraction(b));
    }

    public static Fraction divide(Fraction a, Fraction b) {
        // A null on either side yields a new zero through the final return.
        if (a == null) {
            a = new Fraction();
        } else if (b == null) {
            a = new Fraction();
        } else if (isNil(a)) {
            return a;
        } else if (isNil(b)) {
            return b;
        } else if (a.decimalNumber != 0 && b.decimalNumber != 0) {
            a = new Fraction(a.decimalNumber / b.decimalNumber);
        } else {
            Fraction c = new Fraction();
            a = convertToFraction(a);
            b = convertToFraction(b);
            c.numerator = a.numerator * b.denominator;
            // Dividing multiplies by the reciprocal, so the denominator may come out negative: 1/2
            // ÷ -3/4 gives 4 over -6, which simplifying turns into -2/3.
            c.denominator = a.denominator * b.numerator;
            c.simplifying();
            return c;
        }
        return a;
    }

    public static Fraction divide(Fraction a, int b) {
        return divide(a, new Fraction(b));
    }

    public static Fraction divide(Fraction a, long b) {
        return divide(a, new Fraction(b));
    }

    /**
     * Takes a Fraction, so it overloads Object.equals(Object) instead of overriding it. Two
     * decimals are compared exactly; otherwise both sides become reduced fractions, so 0.5 equals
     * 1/2.
     */
    public boolean equals(Fraction b) {
        if (b == null) b = new Fraction();
        if (this.isNil() && b.isNil()) return true;
        if (this.decimalNumber != 0 && b.decimalNumber != 0) {
            if (this.decimalNumber == b.decimalNumber) return true;
            else return false;
        } else {
            Fraction numA;
            // this is copied before conversion so it keeps its own form, but b goes straight to
            // convertToFraction and is rewritten in place if it holds a decimal with a fractional
            // part.
            if (this.decimalNumber == 0) {
                numA = new Fraction(this.numerator, this.denominator);
            } else {
                numA = new Fraction(this.decimalNumber);
            }
            numA = convertToFraction(numA);
            b = convertToFraction(b);
            numA.simplifying();
            b.simplifying();
            if (numA.numerator == b.numerator && numA.denominator == b.denominator) return true;
            else return false;
        }
    }

    public boolean equals(int b) {
        return equals(new Fraction(b));
    }

    public boolean equals(long b) {
        return equals(new Fraction(b));
    }

    public static boolean equals(Fraction a, Fraction b) {
        if (a == null) a = new Fraction();
        if (b == null) b = new Fraction();
        return a.equals(b);
    }

    @Override
    public String toString() {
        // Decimals print with up to four places and no trailing zeros, so 2.50 prints as "2.5";
        // fractions print as "-3/4", or as a plain integer when the denominator is 1.
        if (decimalNumber != 0) {
            return GlobalFunctions.decimalFormat(decimalNumber,"0.####");
        }
        if (numerator == 0)
            return String.valueOf(numerator);
        if (denominator == 1)
            return String.valueOf(numerator);
        return String.valueOf(numerator) + "/" + denominator;
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order numerator, denominator, decimalNumber must match the reads in the Parcel
     * constructor below.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(numerator);
        parcel.writeLong(denominator);
        parcel.writeDouble(decimalNumber);
    }

    private Fraction(Parcel parcel) {
        numerator = parcel.readLong();
        denominator = parcel.readLong();
        decimalNumber = parcel.readDouble();
    }
}
