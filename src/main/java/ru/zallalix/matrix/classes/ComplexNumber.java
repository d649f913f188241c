/*
 * Represents a complex number as a pair of Fraction parts and provides static arithmetic, tests
 * and text formatting on it. Instance queries and getters put a new Fraction in place of a null
 * part before use. Static operations replace a null operand with new ComplexNumber() and build a
 * fresh result. Parceling writes the two parts in order, and the private parcel constructor reads
 * them back in the same order.
 */
package ru.zallalix.matrix.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class ComplexNumber implements Parcelable {

	private Fraction realPart;
	private Fraction imaginaryPart;

	public ComplexNumber() {
		this.realPart = new Fraction();
		this.imaginaryPart = new Fraction();
	}
	
	public ComplexNumber(Fraction realPart) {
		this.realPart = realPart;
		this.imaginaryPart = new Fraction();
	}

	public ComplexNumber(int realPart) {
		this.realPart = new Fraction(realPart);
		this.imaginaryPart = new Fraction();
	}
	
	public ComplexNumber(long realPart) {
		this.realPart = new Fraction(realPart);
		this.imaginaryPart = new Fraction();
	}
	
	public ComplexNumber(double realPart) {
		this.realPart = new Fraction(realPart);
		this.imaginaryPart = new Fraction();
	}

	public ComplexNumber(Fraction realPart, Fraction imaginaryPart) {
		this.realPart = realPart;
		this.imaginaryPart = imaginaryPart;
	}

	/**
	 * Getters store a new Fraction in place of a null part, so they never return null.
	 */
	public Fraction getRealPart() {
		if (realPart == null) {
			realPart = new Fraction();
		}
		return realPart;
	}
	public void setRealPart(Fraction realPart) {
		this.realPart = (realPart != null) ? realPart : new Fraction();
	}

	public Fraction getImaginaryPart() {
		if (imaginaryPart == null) {
			imaginaryPart = new Fraction();
		}
		return this.imaginaryPart;
	}
	public void setImaginaryPart(Fraction imaginaryPart) {
		this.imaginaryPart = (imaginaryPart != null) ? imaginaryPart : new Fraction();
	}

	/**
	 * The sign is the real part's, or the imaginary part's when the real part is nil: -3i is
	 * negative, 2-5i is not.
	 */
	public boolean isNegative() {

		if (realPart == null) {
			realPart = new Fraction();
		}
		if (imaginaryPart == null) {
			imaginaryPart = new Fraction();
		}

		if (realPart.isNil()) {
			return imaginaryPart.isNegative();
		} else {
			return realPart.isNegative();
		}
	}

	public static boolean isNegative(ComplexNumber complexNumber) {
		return ((complexNumber != null) ? complexNumber.isNegative() : false);
	}

	public boolean isNil() {

		if (realPart == null) {
			realPart = new Fraction();
		}
		if (imaginaryPart == null) {
			imaginaryPart = new Fraction();
		}

		return realPart.isNil() && imaginaryPart.isNil() ? true : false;
	}

	/**
	 * A null number counts as nil here, while isNegative and isComplex give false for null.
	 */
	public static boolean isNil(ComplexNumber complexNumber) {
		return ((complexNumber != null) ? complexNumber.isNil() : true);
	}

	public boolean isComplex() {

		if (realPart == null) {
			realPart = new Fraction();
		}
		if (imaginaryPart == null) {
			imaginaryPart = new Fraction();
		}

		return !imaginaryPart.isNil() ? true : false;
	}

	public static boolean isComplex(ComplexNumber complexNumber) {
		return (complexNumber != null) ? complexNumber.isComplex() : false;
	}

	public static ComplexNumber sum(ComplexNumber a, ComplexNumber b) {

		if (a == null) { a = new ComplexNumber(); }
		if (b == null) { b = new ComplexNumber(); }
		
		ComplexNumber result = new ComplexNumber();

		// Adds part by part: (1+2i)+(3-i) gives 4+i.
		result.realPart = Fraction.sum(a.realPart, b.realPart);
		result.imaginaryPart = Fraction.sum(a.imaginaryPart, b.imaginaryPart);

		return result;
	}

	public static ComplexNumber subtract(ComplexNumber a, ComplexNumber b) {

		if (a == null) { a = new ComplexNumber(); }
		if (b == null) { b = new ComplexNumber(); }

		ComplexNumber result = new ComplexNumber();

		result.realPart = Fraction.subtract(a.realPart, b.realPart);
		result.imaginaryPart = Fraction.subtract(a.imaginaryPart, b.imaginaryPart);

		return result;
	}

	public static ComplexNumber multiply(ComplexNumber a, ComplexNumber b) {

		if (a == null) { a = new ComplexNumber(); }
		if (b == null) { b = new ComplexNumber(); }

		ComplexNumber result = new ComplexNumber();
		Fraction tmp1, tmp2;

		// Uses (a+bi)(c+di) = (ac-bd)+(ad+bc)i; for (1+2i)(3+4i) that is (3-8)+(4+6)i = -5+10i.
		tmp1 = Fraction.multiply(a.realPart, b.realPart);
		tmp2 = Fraction.multiply(a.imaginaryPart, b.imaginaryPart);
		result.realPart = Fraction.subtract(tmp1, tmp2);

		tmp1 = Fraction.multiply(a.realPart, b.imaginaryPart);
		tmp2 = Fraction.multiply(a.imaginaryPart, b.realPart);
		result.imaginaryPart = Fraction.sum(tmp1, tmp2);

		return result;
	}

	public static ComplexNumber multiply(ComplexNumber a, int b) {
		return ComplexNumber.multiply(a, new ComplexNumber(b));
	}
	
	public static ComplexNumber multiply(ComplexNumber a, double b) {
		return ComplexNumber.multiply(a, new ComplexNumber(b));
	}

	public static ComplexNumber divide(ComplexNumber a, ComplexNumber b) {

		if (a == null) { a = new ComplexNumber(); }
		if (b == null) { b = new ComplexNumber(); }

		ComplexNumber result = new ComplexNumber();
		Fraction tmp1, tmp2;

		// Divides by multiplying with the divisor's conjugate: the shared denominator is c²+d²,
		// the real part is (ac+bd) over it and the imaginary part (bc-ad) over it. For
		// (1+2i)/(1+i): denominator 2, real 3/2, imaginary (2-1)/2 = 1/2.
		tmp1 = Fraction.multiply(b.realPart, b.realPart);
		tmp2 = Fraction.multiply(b.imaginaryPart, b.imaginaryPart);
		Fraction denominator = Fraction.sum(tmp1, tmp2);

		tmp1 = Fraction.multiply(a.realPart, b.realPart);
		tmp2 = Fraction.multiply(a.imaginaryPart, b.imaginaryPart);
		Fraction numerator = Fraction.sum(tmp1, tmp2);

		result.realPart = Fraction.divide(numerator, denominator);

		tmp1 = Fraction.multiply(b.realPart, a.imaginaryPart);
		tmp2 = Fraction.multiply(b.imaginaryPart, a.realPart);
		numerator = Fraction.subtract(tmp1, tmp2);
		result.imaginaryPart = Fraction.divide(numerator, denominator);

		return result;
	}

	public static ComplexNumber divide(ComplexNumber a, int b) {
		return ComplexNumber.divide(a, new ComplexNumber(b));
	}
	
	public static ComplexNumber divide(ComplexNumber a, double b) {
		return ComplexNumber.divide(a, new ComplexNumber(b));
	}

	/**
	 * Overloads rather than overrides Object.equals, so it runs only when the argument's static
	 * type is ComplexNumber; a null argument compares as new ComplexNumber().
	 */
	public boolean equals(ComplexNumber other) {

		ComplexNumber a = (other != null) ? other : new ComplexNumber();
		return Fraction.equals(this.realPart, a.realPart) && Fraction.equals(this.imaginaryPart, a.imaginaryPart);

	}
	
	public static boolean equals(ComplexNumber a, ComplexNumber b) {
		a = (a != null) ? a : new ComplexNumber();
		b = (b != null) ? b : new ComplexNumber();
		return a.equals(b);
	}

	@Override
	public String toString() {

		if (realPart == null) {
			realPart = new Fraction();
		}
		if (imaginaryPart == null) {
			imaginaryPart = new Fraction();
		}

		String str;
		// Omits nil parts and writes a unit imaginary coefficient as just i: real 3 with imaginary
		// -1 gives 3-i, 0 with 1 gives i, 2 with 1 gives 2+i.
		if (Fraction.isNil(realPart) && Fraction.isNil(imaginaryPart)) {
			str = "0";
		} else {
			if (Fraction.isNil(imaginaryPart)) {
				str = realPart.toString();
			} else {
				str = imaginaryPart.toString();
				str = (str.equals("1")) ? "" : str;
				str = (str.equals("-1")) ? "-" : str;
				
				if (Fraction.isNil(realPart)) {
					str += "i";
				} else {
					// No plus is inserted for a negative imaginary part, whose text is expected to
					// start with its own minus sign.
					if (imaginaryPart.isNegative()) {
						str = realPart.toString()
								+ str + "i";
					} else {
						str = realPart.toString()
								+ "+" + str + "i";
					}
				}
			}
		}

		return str;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.realPart);
		parcel.writeValue(this.imaginaryPart);
	}
	
	public static final Creator<ComplexNumber> CREATOR = //
	new Creator<ComplexNumber>() {
		@Override
		public ComplexNumber createFromParcel(Parcel in) {
			return new ComplexNumber(in);
		}

		@Override
		public ComplexNumber[] newArray(int size) {
			return new ComplexNumber[size];
		}
	};

	private ComplexNumber(Parcel parcel) {
		// Reads the parts with Fraction's class loader in the order writeToParcel wrote them;
		// changing one order without the other would swap the parts.
		this.realPart = (Fraction)parcel.readValue(Fraction.class.getClassLoader());
		this.imaginaryPart = (Fraction)parcel.readValue(Fraction.class.getClassLoader());
	}
}
