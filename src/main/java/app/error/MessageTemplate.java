package app.error;

import java.io.Serializable;
import java.util.Locale;

/**
 * エラー発生時のメッセージ文のテンプレート
 *
 * @see java.text.MessageFormat
 */
public interface MessageTemplate extends Serializable {

	/**
	 * 指定したロケールに応じたメッセージ文のテンプレートを返す
	 *
	 * @param locale ロケール
	 * @return メッセージ文のテンプレート
	 */
	public String getPattern(Locale locale);
}
