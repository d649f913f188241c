/*
 * Holds a named matrix of ComplexNumber cells in one flat row-major array whose length is rows
 * times cols. Most constructors go through matrixInitialization, which clamps each dimension to
 * 1..9 and fills the cells as zero, identity or random integers. The two-dimensional-array
 * constructor copies cell references instead. setRows and setCols rebuild the array at a new
 * shape, keeping the overlapping cells and zero-filling new ones. writeToParcel and the private
 * Parcel constructor handle the same four fields in the same order.
 */
package ru.zallalix.matrix.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

public class Matrix implements Parcelable {

    /**
     * Cell (i, j) lives at array[cols * i + j], so in a 3-column matrix row 1, column 2 is index
     * 5. matrixInitialization, setRows and setCols keep array.length equal to rows * cols.
     */
    public int rows, cols;
    public ComplexNumber[] array;
    public String matrixName;

    /**
     * Type codes for matrixInitialization. Any value other than ZERO or IDENTITY gives a random
     * fill.
     */
    public static int ZERO = 0;
    public static int IDENTITY = 1;
    public static int RANDOM = 2;

    public Matrix(Matrix oldMatrix){

        this.copy(oldMatrix);
    }

    /**
     * A null array, no rows or an empty first row falls back to a 2x2 zero matrix.
     */
    public Matrix(String matrixName, ComplexNumber[][] arrResult){

        if (arrResult == null) {
            matrixInitialization(matrixName, 2, 2, ZERO);
            return;
        }

        this.rows = arrResult.length;
        if (rows == 0){
            matrixInitialization(matrixName, 2, 2, ZERO);
            return;
        }

        // The column count comes from the first row only, so each later row needs at least that
        // many entries or the copy loop throws ArrayIndexOutOfBoundsException.
        this.cols = arrResult[0].length;
        if (cols == 0){
            matrixInitialization(matrixName, 2, 2, ZERO);
            return;
        }

        // Unlike matrixInitialization, this path does not clamp the shape to 1..9, and the cells
        // are the same ComplexNumber objects as in arrResult.
        this.matrixName = matrixName;
        int i, j;
        this.array = new ComplexNumber[rows * cols];
        for (i = 0; i < rows; ++i){
            for (j = 0; j < cols; ++j){
                this.array[cols * i + j] = arrResult[i][j];
            }
        }
    }

    public Matrix(String matrixName, int rows, int cols, int matrixType){

        matrixInitialization(matrixName, rows, cols, matrixType);
    }

    public Matrix(String matrixName, int rows, int cols){

        matrixInitialization(matrixName, rows, cols, ZERO);
    }

    public Matrix(String matrixName, int size){

        matrixInitialization(matrixName, size, size, ZERO);
    }

    public Matrix(String matrixName){

        matrixInitialization(matrixName, 2, 2, ZERO);
    }

    /**
     * Replaces the name, the shape and every cell. Each dimension is clamped into 1..9, so a
     * request for 12 rows gives 9 and a request for 0 columns gives 1.
     */
    public void matrixInitialization(String newMatrixName, int newRows, int newCols, int matrixType){

        int i, j, index;
        int randomNumber;

        this.matrixName = newMatrixName;
        if (newRows < 1){
            this.rows = 1;
        }
        else{
            if (newRows > 9) {
                this.rows = 9;
            } else {
                this.rows = newRows;
            }
        }
        if (newCols < 1) {
            this.cols = 1;
        }
        else{
            if (newCols > 9){
                this.cols = 9;
            }
            else{
                this.cols = newCols;
            }
        }

        this.array = new ComplexNumber[rows * cols];
        for (i = 0; i < rows; ++i){
            for (j = 0; j < cols; ++j){
                index = cols * i + j;
                if (matrixType == ZERO){
                    this.array[index] = new ComplexNumber();
                }
                else if(matrixType == IDENTITY){
                    // For a non-square shape the ones run along i == j only, so a 2x3 identity has
                    // ones at (0,0) and (1,1).
                    if (i == j) {
                        this.array[index] = new ComplexNumber(1);
                    }
                    else{
                        this.array[index] = new ComplexNumber();
                    }
                }
                else{
                    // Math.random() is in [0, 1), so the product minus 9 lies in [-9, 11) and
                    // floor gives an integer from -9 to 10. For example, 0.999 gives 10.98 and
                    // then 10.
                    randomNumber = (int)Math.floor((Math.random()*20 - 9));
                    this.array[index] = new ComplexNumber(randomNumber);
                }
            }
        }
    }

    public String getMatrixName() {

        return this.matrixName;
    }

    public int getRows() {

        return this.rows;
    }

    public int getCols() {

        return this.cols;
    }

    public ComplexNumber[] getArray(){

        return this.array;
    }

    public void addCols(){

        setCols(this.cols + 1);
    }

    public void delCols(){

        setCols(this.cols - 1);
    }

    public void setCols(int newCols) {

        if ((newCols < 1) || (newCols > 9) || (newCols == this.cols)) return;
        int i, j, oldCols = this.cols;

        this.cols = newCols;
        ComplexNumber[] newArray = new ComplexNumber[rows * cols];

        // Target cells use the new stride cols while source cells use oldCols, so growing 2x2 to
        // 2x3 moves cell (1, 1) from index 3 to index 4, and column 2 gets new zeros.
        for (i = 0; i < cols; ++i) {
            for (j = 0; j < rows; ++j) {
                if (i >= oldCols){
                    newArray[cols * j + i] = new ComplexNumber();
                }
                else{
                    newArray[cols * j + i] = array[oldCols * j + i];
                }
            }
        }
        array = newArray;
    }

    public void addRows(){

        setRows(this.rows + 1);
    }

    public void delRows(){

        setRows(this.rows - 1);
    }

    /**
     * Rows are appended or dropped at the bottom; because the row stride cols is unchanged, a kept
     * cell sits at the same index in both arrays.
     */
    public void setRows(int newRows) {

        if ((newRows < 1) || (newRows > 9) || (newRows == this.rows)) return;
        int i, j, oldRows = this.rows;

        this.rows = newRows;
        ComplexNumber[] newArray = new ComplexNumber[rows * cols];

        for (i = 0; i < rows; ++i){
            for (j = 0; j < cols; ++j){
                if (i >= oldRows) {
                    newArray[cols * i + j] = new ComplexNumber();
                }
                else{
                    newArray[cols * i + j] = this.array[cols * i + j];
                }
            }
        }
        this.array = newArray;
    }

    /**
     * Builds a rectangular rows x cols array through Array.newInstance; its entries are the same
     * ComplexNumber objects this matrix holds.
     */
    public ComplexNumber[][] getArrayMatrix(){

        int i, j;
        int[] sizes = {this.rows, this.cols};
        ComplexNumber[][] arrayMatrix = (ComplexNumber[][])Array.newInstance(ComplexNumber.class, sizes);
        for (i = 0; i < rows; ++i){
            for (j = 0; j < cols; ++j){
                arrayMatrix[i][j] = this.array[this.cols * i + j];
            }
        }
        return arrayMatrix;
    }

    /**
     * Each dimension is checked on its own, so setSize(3, 12) changes the rows to 3 and leaves the
     * columns as they were.
     */
    public void setSize(int newRows, int newCols){

        setRows(newRows);
        setCols(newCols);
    }

    /**
     * An index outside the array returns a fresh zero ComplexNumber that is not stored in the
     * matrix; a valid index returns the stored cell itself.
     */
    public ComplexNumber getValue(int position){

        ComplexNumber value = new ComplexNumber();
        if ((position > -1) && (position < this.array.length)){
            value = this.array[position];
        }
        return value;
    }

    public String getValueString(int position){

        return this.getValue(position).toString();
    }

    public void setValue(ComplexNumber value, int position){

        if ((position > -1) && (position < this.array.length)){
            this.array[position] = value;
        }
    }

    public void copy(Matrix oldMatrix){

        if (oldMatrix == null) return;
        this.rows = oldMatrix.getRows();
        this.cols = oldMatrix.getCols();
        // The copy gets its own cell array and the name, so setValue on one leaves the other as
        // it is.
        this.array = oldMatrix.getArray().clone();
        this.matrixName = oldMatrix.getMatrixName();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int customFlag) {

        // The private Parcel constructor reads these four fields back in exactly this order.
        parcel.writeInt(this.rows);
        parcel.writeInt(this.cols);
        parcel.writeTypedArray(this.array, 0);
        parcel.writeString(this.matrixName);
    }

    private Matrix(Parcel parcel) {

        this.rows = parcel.readInt();
        this.cols = parcel.readInt();
        this.array = parcel.createTypedArray(ComplexNumber.CREATOR);
        this.matrixName = parcel.readString();
    }

    public static final Parcelable.Creator<Matrix> CREATOR = new Parcelable.Creator<Matrix>() {

        @Override
        public Matrix createFromParcel(Parcel parcel) {

            return new Matrix(parcel);
        }

        @Override
        public Matrix[] newArray(int size) {

            return new Matrix[size];
        }
    };
}
