/*
 * Wraps one row of ComplexNumber values for row operations and ordering. Each row carries
 * sortIndex, a string with one character per element; updateIndex rebuilds it after every in-place
 * change, and compareTo orders rows by it. Instance methods such as sum and divide rewrite this
 * row's cells, while the static versions work on a cloned array and return a new Rows. Parcelling
 * writes sortIndex and the cells; isChange is not written, so an unparcelled row has it false.
 */
package ru.zallalix.matrix.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Rows implements Comparable<Object>, Parcelable {

    private String sortIndex;
    private ComplexNumber[] arrRow;

    private boolean isChange;

    public Rows(ComplexNumber[] arrRow){

        this.arrRow = arrRow;
        this.setChange(false);
        updateIndex();
    }

    /**
     * Throws ClassCastException for an argument that is not a Rows. Because "1" sorts before "2",
     * rows with fewer leading zero elements come first: "2211" precedes "2221".
     */
    @Override
    public int compareTo(Object row) {

        Rows tmp = (Rows)row;
        return this.sortIndex.compareTo(tmp.sortIndex);
    }

    public ComplexNumber[] getArray(){

        return this.arrRow;
    }

    /**
     * There is no bounds check, so an index outside the row throws ArrayIndexOutOfBoundsException.
     */
    public ComplexNumber getElement(int index){

        return this.arrRow[index];
    }

    /**
     * A character is "2" only while every earlier character is "2" and the checks on the current
     * element find it zero. From the first nonzero element on, every character is "1". The row (0,
     * 0, 5, 0) gives "2211", and an empty row gives an empty string.
     */
    public void updateIndex(){

        this.sortIndex = "";
        long matrixRows = this.arrRow.length;

        for (int i = 0; i < matrixRows; ++i){
            ComplexNumber rowElement = this.arrRow[i];
            Fraction fraction = rowElement.getImaginaryPart();
            if (!fraction.isNil()){            //если мнимая часть не равна нулю
                this.sortIndex += "1";
            }
            else if (fraction.getDecimalNumber() != 0){     //если дробное число отлично от нуля
                this.sortIndex += "1";
            }
            else if (!this.sortIndex.replace("2", "").equals("")){ //если до этого уже встречались ненулевые элементы
                this.sortIndex += "1";
            }
            else if (rowElement.getRealPart().isNil()){  //если мнимая и вещественная часть нулевые
                this.sortIndex += "2";
            }
            else{       //если вещественная часть не нулевая
                this.sortIndex += "1";
            }
        }
    }

    public static void updateIndex(Rows row){

        if (row != null) {
            row.updateIndex();
        }
    }

    public boolean isNil() {

        for (int i = 0; i < this.arrRow.length; ++i) {
            if (!ComplexNumber.isNil(this.arrRow[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null row counts as all-zero, and an empty row also returns true.
     */
    public static boolean isNil(Rows row) {

        return (row != null) ? row.isNil() : true;
    }

    /**
     * row must have at least as many elements as this one; any extra elements in row are ignored.
     */
    public void sum(Rows row){

        for (int i = 0; i < this.arrRow.length; ++i){
            this.arrRow[i] = ComplexNumber.sum(this.arrRow[i], row.arrRow[i]);
        }
        updateIndex();
    }

    /**
     * first's array is cloned and each slot is replaced by the sum, so first keeps its own cells;
     * the result gets a freshly computed sortIndex.
     */
    public static Rows sum(Rows first, Rows second){

        ComplexNumber[] arrFirst = first.getArray().clone();
        for (int i = 0; i < arrFirst.length; ++i){
            arrFirst[i] = ComplexNumber.sum(arrFirst[i], second.arrRow[i]);
        }
        return new Rows(arrFirst);
    }

    public void subtract(Rows row){

        for (int i = 0; i < this.arrRow.length; ++i){
            this.arrRow[i] = ComplexNumber.subtract(this.arrRow[i], row.arrRow[i]);
        }
        updateIndex();
    }

    public static Rows subtract(Rows first, Rows second){

        ComplexNumber[] arrFirst = first.getArray().clone();
        for (int i = 0; i < arrFirst.length; ++i){
            arrFirst[i] = ComplexNumber.subtract(arrFirst[i], second.arrRow[i]);
        }
        return new Rows(arrFirst);
    }

    public void multiply(ComplexNumber complexNumber){

        for (int i = 0; i < this.arrRow.length; ++i){
            this.arrRow[i] = ComplexNumber.multiply(this.arrRow[i], complexNumber);
        }
        updateIndex();
    }

    public static Rows multiply(Rows row, ComplexNumber complexNumber){

        ComplexNumber[] arrRow = row.getArray().clone();
        for (int i = 0; i < arrRow.length; ++i){
            arrRow[i] = ComplexNumber.multiply(arrRow[i], complexNumber);
        }
        return new Rows(arrRow);
    }

    /**
     * The scalar is wrapped in a ComplexNumber and passed to the ComplexNumber overload.
     */
    public static Rows multiply(Rows row, int scalar){

        return multiply(row, new ComplexNumber(scalar));
    }

    public static Rows multiply(Rows row, long scalar){

        return multiply(row, new ComplexNumber(scalar));
    }

    public void divide(ComplexNumber complexNumber){

        for (int i = 0; i < this.arrRow.length; ++i){
            this.arrRow[i] = ComplexNumber.divide(this.arrRow[i], complexNumber);
        }
        updateIndex();
    }

    public static Rows divide(Rows row, ComplexNumber complexNumber){

        ComplexNumber[] arrRow = row.getArray().clone();
        for (int i = 0; i < arrRow.length; ++i){
            arrRow[i] = ComplexNumber.divide(arrRow[i], complexNumber);
        }
        return new Rows(arrRow);
    }

    public static Rows divide(Rows row, int scalar){

        return divide(row, new ComplexNumber(scalar));
    }

    public static Rows divide(Rows row, long scalar){

        return divide(row, new ComplexNumber(scalar));
    }

    /**
     * Returns true only when other is non-null, has the same length and each pair of cells passes
     * ComplexNumber.equals.
     */
    public boolean equals(Rows other){

        if ((other != null)) {
            ComplexNumber[] arrRowOther = other.getArray();
            if (this.arrRow.length == arrRowOther.length) {
                for (int i = 0; i < this.arrRow.length; ++i) {
                    if (!ComplexNumber.equals(this.arrRow[i], arrRowOther[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * first must not be null, since the call is made on it; a null second gives false.
     */
    public static boolean equals(Rows first, Rows second){

        return first.equals(second);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int customFlag) {

        parcel.writeString(this.sortIndex);
        parcel.writeTypedArray(this.arrRow, 0);
    }

    /**
     * sortIndex is read as stored rather than rebuilt, and isChange keeps its default false.
     */
    private Rows(Parcel parcel) {

        this.sortIndex = parcel.readString();
        this.arrRow = parcel.createTypedArray(ComplexNumber.CREATOR);
    }

    public static final Parcelable.Creator<Rows> CREATOR = new Parcelable.Creator<Rows>() {

        @Override
        public Rows createFromParcel(Parcel parcel) {

            return new Rows(parcel);
        }

        @Override
        public Rows[] newArray(int size) {

            return new Rows[size];
        }
    };

    public boolean getChange() {

        return this.isChange;
    }

    /**
     * Only the constructor and this setter write the flag; nothing in Rows reads it except
     * getChange.
     */
    public void setChange(boolean isChange) {

        this.isChange = isChange;
    }
}
