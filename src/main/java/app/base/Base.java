/*
 * Empty base class whose protected constructor limits creation to subclasses and package code.
 */
package app.base;

public class Base {

	/**
	 * @Description		コンストラクタ
	 */
	protected Base() {
		super();
	}

}
