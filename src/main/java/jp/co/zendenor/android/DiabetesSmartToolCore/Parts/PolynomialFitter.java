package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import java.util.ArrayList;

/**
 * Least-squares polynomial fit. All state is static and rebuilt on each call, so calls must not
 * overlap.
 */
public class PolynomialFitter
{
	private static int count;
	private static Matrix2 normalMatrix;
	private static ArrayList<Double> coefficients;

	//計算後のa,b'c行列 XをY多項式近似曲線の数式を展開の形でもってくる

	private static void gaussElimination(int power) {
		//掃き出し
		for (pivot = 0; pivot < power; pivot++) {
			//ピボットの値が0の場合ピボットを変更する
			if (normalMatrix.getValue(pivot, pivot) == 0) {
				selectPivot(power);
			}
			double temp = normalMatrix.getValue(pivot, pivot);
			for (row = 0; row < power; row++) {
				normalMatrix.setValue(normalMatrix.getValue(row, pivot) / temp, row, pivot);
			}
			coefficients.set(pivot, coefficients.get(pivot) / temp);
			for (column = 0; column < power; column++) {
				temp = normalMatrix.getValue(pivot, column);
				if (pivot == column) continue;
				for (row = pivot; row < power; row++) {
					double value = normalMatrix.getValue(row, column);
					normalMatrix.setValue(value - normalMatrix.getValue(row, pivot) * temp, row, column);
				}
				coefficients.set(column, coefficients.get(column) - temp * coefficients.get(pivot));
			}
		}
	}

	private static int pivot, row, column;

	/**
	 * Swaps the pivot column with the first later column that has a nonzero in the pivot row, and
	 * swaps the matching coefficients entries with it.
	 */
	private static boolean selectPivot(final int power) {
		//ピボットの変更　データを移動
		//ピボット入れ替え用カラム選択(ピボット行で０以外の値を発見したカラムを取得する）
		for (column = pivot; column < power && normalMatrix.getValue(pivot, column) == 0; column++) {
			if (column == power) break;
		}
		if (column == power) {
			System.out.println("解くこと不可");
			return false;
		}
		for (row = pivot; row < power; row++) {
			double value = normalMatrix.getValue(row, pivot);
			normalMatrix.setValue(normalMatrix.getValue(row, column), row, pivot);
			normalMatrix.setValue(value, row, column);
		}
		//Y値を移動する
		double yValue = coefficients.get(pivot);
		coefficients.set(pivot, coefficients.get(column));
		coefficients.set(column, yValue);

		if (normalMatrix.getValue(pivot, column) == 0) {
			System.out.println("解くこと不可");
			return false;
		}
		return true;
	}

	public static ArrayList<Double> leastSquares(
			final ArrayList<Double> X,
			final ArrayList<Double> Y, final int power) {
		//powerは多項式の個数
		count = X.size() > Y.size() ? Y.size() : X.size();
		normalMatrix = new Matrix2(power, power);
		coefficients = new ArrayList<>();
		for (int cnt = 0; cnt < power; cnt++) {
			for (int cnt2 = 0; cnt2 < power; cnt2++) {
				// Normal equations: each entry is the sum of x^(cnt+cnt2). The first entry sums
				// Math.pow(x, 0), which equals count. Entry cnt of coefficients is the sum of x^cnt times y.
				normalMatrix.setValue(
						sumPowers(X, cnt + cnt2),
						cnt2, cnt);
			}
			//X2Yなど
			coefficients.add(sumProducts(X, Y, cnt, 1));
		}
		//数列を連立多項式に展開して解を求める
		gaussElimination(power);

		// This list was created in this call, so a later call does not overwrite it.
		return coefficients;
	}

	private static double sumPowers(final ArrayList<Double> array,
									final int power) {
		double result = 0;
		for (int cnt = 0; cnt < count; cnt++) {
			result += Math.pow(array.get(cnt), power);
		}
		return result;
	}

	private static double sumProducts(final ArrayList<Double> array,
									  final ArrayList<Double> Y, final int power1,
									  final int power2) {
		double result = 0;
		for (int cnt = 0; cnt < count; cnt++) {
			result += Math.pow(array.get(cnt), power1) *
					Math.pow(Y.get(cnt), power2);
		}
		return result;
	}
}
