/*
 * Fixed-size grid of doubles indexed by row, then column, with every cell starting at 0.0. An
 * out-of-range index throws ArrayIndexOutOfBoundsException.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

public class Matrix2 {
	private int col;
	private int row;
	private double matrix[][];
		
	Matrix2(int R,int C){
		matrix = new double[R][C];
		
		for(col=0; col<C; col++){
			for(row=0; row<R; row++){
				matrix[row][col] = 0.0f;
			}
		}
		
	}
	
	public double getValue(int R,int C){
		return matrix[R][C];
	}
	
	public void setValue(double value,int R,int C){
		matrix[R][C] = value;
	}

}
