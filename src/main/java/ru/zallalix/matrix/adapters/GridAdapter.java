/*
 * Adapts a Matrix of ComplexNumber cells to an Android grid: each position indexes matrix.array
 * directly, and getView shows that element's text in a TextView whose layout size depends on the
 * row count. Edits go through tapCell and the resize methods, which change the shared Matrix in
 * place, so the grid shows them only after its owner refreshes it. Parceling writes the Matrix
 * alone, and the parcel constructor leaves the context unset.
 */
package ru.zallalix.matrix.adapters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.zallalix.matrix.R;
import ru.zallalix.matrix.classes.ComplexNumber;
import ru.zallalix.matrix.classes.Matrix;

public class GridAdapter extends BaseAdapter implements Parcelable {

	private Context context;
	private Matrix matrix;

	public GridAdapter(Context c, Matrix matrix) {
        this.matrix = matrix;
        this.context = c;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only a fresh cell picks its layout: under 4 rows big, 4
		// to 6 medium, 7 or more small, so a 5-row matrix gets grid_cell_medium.
		TextView tvCell = (TextView) convertView;
		if (tvCell == null) {
			LayoutInflater li = LayoutInflater.from(context);
			View customView;
			if (matrix.rows < 4) {
				customView = li.inflate(R.layout.grid_cell_big, parent, false);
			} else if (matrix.rows < 7) {
				customView = li.inflate(R.layout.grid_cell_medium, parent, false);
			} else {
				customView = li.inflate(R.layout.grid_cell_small, parent, false);
			}
			tvCell = (TextView) customView.findViewById(R.id.TextViewCell);
		}
		tvCell.setText(matrix.array[position].toString());
		return tvCell;
	}

	@Override
	public int getCount() {
		return matrix.array.length;
	}
	
	public int getCols() {
		return matrix.cols;
	}
	
	public int getRows() {
		return matrix.rows;
	}

	@Override
	public ComplexNumber getItem(int position) {
		return matrix.array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void tapCell(int position, ComplexNumber result) {
		// Positions outside 0..getCount()-1 are ignored, so a tap mapped to -1 changes nothing.
		if (position > -1 && position < getCount()) {
			matrix.array[position] = result;
		}
	}
	
	/**
	 * The resize calls delegate to Matrix and do not call notifyDataSetChanged, so the caller has
	 * to refresh the grid afterwards.
	 */
	public void addCols() {
		matrix.addCols();
	}
	
	public void delCols() {
		matrix.delCols();
	}
	
	public void setCols(int newCols) {
		matrix.setCols(newCols);
	}
	
	public void addRows() {
		matrix.addRows();
	}
	
	public void delRows() {
		matrix.delRows();
	}
	
	public void setRows(int newRows) {
		matrix.setRows(newRows);
	}
	
	public void setSize(int newRows, int newCols) {
		matrix.setSize(newRows, newCols);
	}

	public Matrix getMatrix() {
        return matrix;
    }
	
	public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeValue(matrix);
	}

	public static final Creator<GridAdapter> CREATOR = //
	new Creator<GridAdapter>() {
		@Override
		public GridAdapter createFromParcel(Parcel in) {
			return new GridAdapter(in);
		}

		@Override
		public GridAdapter[] newArray(int size) {
			return new GridAdapter[size];
		}
	};

	private GridAdapter(Parcel parcel) {
		matrix = (Matrix) parcel.readValue(null);
	}
}
