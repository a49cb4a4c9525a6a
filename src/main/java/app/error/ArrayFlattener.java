/*
 * Flattens nested Object arrays depth-first by recursing into each Object[] element, so {1, {2,
 * {3}}, 4} becomes {1, 2, 3, 4}; a null input gives an empty array.
 */
package app.error;

import java.util.ArrayList;
import java.util.List;

/**
 * 配列の平坦化ユーティリティ
 *
 */
public class ArrayFlattener {

	/**
	 * 指定された配列にネストされているすべての配列を1つに統合する
	 *
	 * @param array フラット化する配列
	 * @return フラット化した配列
	 */
	public static Object[] flatten(Object[] array) {
		List<Object> flatObjects = new ArrayList<Object>();

		if (array != null) {
			for (Object obj : array) {
				if (obj instanceof Object[]) {
					for (Object nestedObj : flatten((Object[]) obj)) {
						flatObjects.add(nestedObj);
					}
				} else {
					flatObjects.add(obj);
				}
			}
		}

		return flatObjects.toArray();
	}
}
