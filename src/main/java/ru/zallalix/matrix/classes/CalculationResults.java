/*
 * Carries the state of a stepwise row reduction: the rows, the current row and column, change and
 * running flags, a user message, and a score from findCoefficient. The constructors that take rows
 * compute that score at once. The no-arg constructor leaves arrRows null, so arrRows has to be set
 * before the row methods are called.
 */
package ru.zallalix.matrix.classes;

public class CalculationResults {
	
	public boolean isChange = false; // произошли изменения из-за которых нужно
										        // заново пробежаться по всем элементам
	public boolean isRunning = true;    // программа работает
	public Rows[] arrRows;              // массив [строка][cтолбец]
	public int currentRow = 0;          // текущее значение строки
	public int currentColumn = 0;       // текущее значение колонки
	public double coefficient = 0;      // коэффициент, требуемый для подчета
										              // полной треугольной формы
	public String messageText = "";     // сообщения которые выдаются пользователю о ходе работы

	public CalculationResults() {
		isChange = false;
		isRunning = true;
	}

	public CalculationResults(Rows[] arrRows) {
		this.arrRows = arrRows;
		this.isChange = false;
		this.isRunning = true;
		this.currentRow = 0;
		this.currentColumn = 0;
		findCoefficient();
	}

	public CalculationResults(Rows[] arrRows, boolean isChange,
							  boolean isRunning, int currentRow,
							  int currentColumn, String messageText) {
		this.arrRows = arrRows;
		this.isChange = isChange;
		this.isRunning = isRunning;
		this.currentRow = currentRow;
		this.currentColumn = currentColumn;
		this.messageText = messageText;
		findCoefficient();
	}

	public void setMessage(String messageText) {
		this.messageText = messageText;
	}

	public void addMessage(String messageText) {
		// Always inserts a space, so adding to an empty message yields a leading space.
		this.messageText += " " + messageText;
	}

	public void addMessageLeft(String messageText) {
		this.messageText = messageText + " " + this.messageText;
	}

	public String getMessage() {
		return messageText;
	}

	@Override
	public CalculationResults clone() {
		CalculationResults calcResultNew = new CalculationResults();
		// Array clone copies only references, so the copy shares its Rows objects with this one.
		calcResultNew.arrRows = this.arrRows.clone();
		calcResultNew.isChange = this.isChange;
		calcResultNew.isRunning = this.isRunning;
		calcResultNew.currentRow = this.currentRow;
		calcResultNew.currentColumn = this.currentColumn;
		calcResultNew.coefficient = this.coefficient;
		calcResultNew.messageText = this.messageText;
		return calcResultNew;
	}
	
	public void cleanMessageText() {
		this.messageText = "";
	}
	
	public void cleanChangeRows() {
		int matrixRows = arrRows.length;
		// Only rows from currentRow down are cleared; earlier rows keep their flags.
		for (int i = this.currentRow; i < matrixRows; i++) {
			arrRows[i].setChange(false);
		}
	}
	
	public void setCoefficient(double coefficient) {
		this.coefficient = coefficient;
	}

	public double getCoefficient() {
		return coefficient;
	}
	
	public int getQuantityRow() {
		return arrRows.length;
	}
	
	public int getQuantityCol() {
		// Counts the columns of row 0 only; with no rows it returns 0.
		return (arrRows.length > 0) ? arrRows[0].getArray().length : 0;
	}

	/**
	 * Scores the block from currentRow and currentColumn by real numerators only. A zero adds 10
	 * while its row has had no non-zero entry yet and 2 after one; a non-zero adds 1/|numerator|.
	 * For row [0, 2, 0] from column 0: 10 + 0.5 + 2 = 12.5.
	 */
	public void findCoefficient() {
		coefficient = 0;
		int matrixRows = arrRows.length;
		boolean previousElementIsNull = true;
		for (int i = currentRow; i < matrixRows; i++) {
			ComplexNumber[] arrRow = arrRows[i].getArray();
			previousElementIsNull = true;

			int matrixCols = arrRow.length;
			for (int j = this.currentColumn; j < matrixCols; j++) {
				long absNumerator = GlobalFunctions
						.abs(arrRow[j].getRealPart().getNumerator());

				if (absNumerator == 0) {
					if (previousElementIsNull) {
						coefficient += 10;
					} else {
						coefficient += 2;
					}
				} else {
					coefficient += 1D / absNumerator;
					if (previousElementIsNull) {
						previousElementIsNull = false;
					}
				}
			}
		}

	}
	


}
