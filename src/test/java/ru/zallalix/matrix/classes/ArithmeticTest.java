/*
 * Checks the number and matrix classes through their string forms. It covers Fraction reduction,
 * sign and decimal handling, ComplexNumber arithmetic and text, the HTML cells GlobalFunctions
 * prints, and Matrix resizing and copying.
 */
package ru.zallalix.matrix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArithmeticTest {

	static ComplexNumber complex(int re, int im) {
		return new ComplexNumber(new Fraction(re), new Fraction(im));
	}

	/**
	 * Drops the newlines and the wrapper cell and table around a number, leaving only its inner
	 * cells to compare.
	 */
	static String html(ComplexNumber c) {
		StringBuilder sb = new StringBuilder();
		GlobalFunctions.printNumber(sb, c);
		return sb.toString().replace("\n", "").replace("<td align=\"center\"><table class=\"number\"><tr>", "")
				.replace("</tr></table></td>", "");
	}

	@Test
	public void fractions() {
		// 6/−4 is reduced by 2 and the sign moves to the numerator: −3/2.
		assertEquals("-3/2", new Fraction(6, -4).toString());
		assertEquals("5/6", Fraction.sum(new Fraction(1, 2), new Fraction(1, 3)).toString());
		assertEquals("-1/2", Fraction.subtract(new Fraction(), new Fraction(1, 2)).toString());
		assertEquals("-1/2", Fraction.divide(new Fraction(3, 4), new Fraction(-3, 2)).toString());
		// Dividing by zero gives a nil fraction rather than an exception.
		assertTrue(Fraction.divide(new Fraction(3, 4), new Fraction()).isNil());
		// numerator * denominator passes the long range; the sign stays right.
		assertEquals("4000000000/3000000001", new Fraction(4000000000L, 3000000001L).toString());
		assertEquals("-4000000000/3000000001", new Fraction(4000000000L, -3000000001L).toString());
	}

	@Test
	public void decimalsMeetFractions() {
		// Two decimals stay decimal; a decimal with a fraction becomes a fraction.
		assertEquals("0.3", Fraction.sum(new Fraction(0.1), new Fraction(0.2)).toString());
		assertEquals("1/3", Fraction.multiply(new Fraction(0.5), new Fraction(2, 3)).toString());
		// 0.05 is 5/100, which reduces to 1/20; −2.75 is −275/100, which is −11/4.
		assertEquals("1/20", Fraction.convertToFraction(new Fraction(0.05)).toString());
		assertEquals("-11/4", Fraction.convertToFraction(new Fraction(-2.75)).toString());
		// A whole negative decimal keeps its sign when it is used twice.
		Fraction minusThree = new Fraction(-3.0);
		assertEquals("-1", Fraction.multiply(minusThree, new Fraction(1, 3)).toString());
		assertEquals("-3/2", Fraction.multiply(minusThree, new Fraction(1, 2)).toString());
		// 0.0005 is 1/2000, so adding 1 gives 2001/2000.
		assertEquals("2001/2000", Fraction.sum(new Fraction(0.0005), new Fraction(1)).toString());
		assertEquals("3000000001", Fraction.sum(new Fraction(3000000000.5), new Fraction(1, 2)).toString());
		assertEquals("2.5", GlobalFunctions.decimalFormat("2.50", "0.####"));
		assertTrue(new Fraction(0.5).equals(new Fraction(1, 2)));
		assertFalse(new Fraction(0.5).equals(new Fraction(1, 3)));
	}

	@Test
	public void complexNumbers() {
		// (1+2i)(3+4i) = 3 + 4i + 6i + 8i² = −5+10i.
		assertEquals("-5+10i", ComplexNumber.multiply(complex(1, 2), complex(3, 4)).toString());
		// Multiplying by the conjugate: (1+2i)(1−i)/2 = (3+i)/2.
		assertEquals("3/2+1/2i", ComplexNumber.divide(complex(1, 2), complex(1, 1)).toString());
		assertEquals("3+i", complex(3, 1).toString());
		assertEquals("-i", complex(0, -1).toString());
		// A purely imaginary number with a negative part counts as negative; 2−3i does not.
		assertTrue(complex(0, -3).isNegative());
		assertFalse(complex(2, -3).isNegative());
	}

	@Test
	public void htmlNumbers() {
		// −7/2 is printed as the mixed number −3 and 1/2, using &minus; and nested divs.
		assertEquals("<td>&minus;3</td><td><div id='fraction'><div id='numerator'>1</div><div id='denominator'>2</div></div></td>",
				html(new ComplexNumber(new Fraction(-7, 2))));
		assertEquals("<td>3</td><td>&minus;</td><td>i</td>", html(complex(3, -1)));
		assertEquals("<td>2</td><td>i</td>", html(complex(0, 2)));
		assertEquals("<td>&minus;2.5</td>", html(new ComplexNumber(-2.5)));

		// A negative element that is not the first, and any complex one, is put in parentheses.
		StringBuilder sb = new StringBuilder();
		GlobalFunctions.printMatrixElement(sb, new ComplexNumber(-2), true);
		assertFalse(sb.toString().contains("("));
		GlobalFunctions.printMatrixElement(sb, new ComplexNumber(-2), false);
		GlobalFunctions.printMatrixElement(sb, complex(1, 1), true);
		// Splitting with limit −1 counts the "(" cells: one for the second −2 and one for 1+i, and
		// none for the first −2.
		assertEquals(2, sb.toString().split("<td>\\(</td>", -1).length - 1);

		sb = new StringBuilder();
		GlobalFunctions.printMatrixNotation(sb, 2, 3, "a", "matrix");
		// Row 2, column 3 of a matrix named a is written with the subscript 23.
		assertTrue(sb.toString().contains("a<sub>23</sub>"));
	}

	@Test
	public void resizeKeepsElementsInTheirRowsAndColumns() {
		Matrix m = new Matrix("A", new ComplexNumber[][] { { complex(1, 0), complex(2, 0) }, { complex(3, 0), complex(4, 0) } });
		// Growing 2x2 to 3x3 keeps each element in its row and column and fills the new row and
		// column with zeros.
		m.setSize(3, 3);
		assertEquals("[1, 2, 0, 3, 4, 0, 0, 0, 0]", java.util.Arrays.toString(m.array));
		m.setSize(1, 2);
		assertEquals("[1, 2]", java.util.Arrays.toString(m.array));
		// A row count of zero leaves the matrix as it was.
		m.setSize(0, 10);
		assertEquals("[1, 2]", java.util.Arrays.toString(m.array));
	}

	@Test
	public void aCopyIsAMatrixOfItsOwn() {
		Matrix m = new Matrix("A", new ComplexNumber[][] { { complex(1, 0), complex(2, 0) } });
		Matrix copy = new Matrix(m);
		// Writing to the copy must leave the source array untouched.
		copy.setValue(complex(5, 0), 0);
		assertEquals("[1, 2]", java.util.Arrays.toString(m.array));
		assertEquals("[5, 2]", java.util.Arrays.toString(copy.array));
		assertEquals("A", copy.getMatrixName());
	}
}
