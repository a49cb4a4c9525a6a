/*
 * Collects error message templates with their arguments and renders them later for a chosen
 * locale. messages and arguments are parallel lists: addMessage appends to both at the same index.
 * joinMessages reads them in pairs, formats each template with MessageFormat for the locale, and
 * joins the results with ": ".
 */
package app.error;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * エラー内容を記述するメッセージを構築するクラス
 *
 */
public class ErrorMessageBuilder implements Serializable {

	/** 原因例外 */
	private Throwable cause;
	/** メッセージ */
	private List<MessageTemplate> messages;
	/** メッセージ引数 */
	private List<Object[]> arguments;
	/** プロパティ */
	private Map<String, Object> properties;

	/**
	 * コンストラクタ
	 *
	 * @param cause 原因例外
	 */
	public ErrorMessageBuilder(Throwable cause) {
		this.cause = cause;
		this.messages = new ArrayList<MessageTemplate>();
		this.arguments = new ArrayList<Object[]>();
		this.properties = new HashMap<String, Object>();
	}

	private String joinMessages(Locale locale, String separator) {
		StringBuilder messageBuilder = new StringBuilder();

		int messageSize = messages.size();
		int completeCount = 0;
		for (int i = 0; i < messageSize; ++i) {
			MessageTemplate messageTemplate = messages.get(i);
			// Index i holds this template's arguments because addMessage always adds to both lists
			// together.
			Object[] messageArguments = arguments.get(i);
			messageBuilder.append(new MessageFormat(
					messageTemplate.getPattern(locale), locale)
					.format(messageArguments));
			// The separator goes only between entries: messages "A" and "B" give "A: B", a single
			// message gets no separator, and no messages give an empty string.
			if (++completeCount < messageSize) {
				messageBuilder.append(separator);
			}
		}

		return messageBuilder.toString();
	}

	/**
	 * エラーメッセージを追加する<br>
	 *
	 * メッセージはMessageFormat形式のテンプレートで表現し、
	 * ロケールごとのテンプレートはMessageTemplateから取得する。
	 * 引数にネストした配列は平坦化して保持する。
	 *
	 * @see java.text.MessageFormat
	 * @param messageTemplate メッセージテンプレート
	 * @param arguments メッセージ引数
	 */
	public void addMessage(MessageTemplate messageTemplate,
			Object... arguments) {
		this.messages.add(messageTemplate);
		// Flattening lets a caller pass an array whose elements then fill {0}, {1} and so on
		// directly; for example, addMessage(t, "x", new Object[]{1, 2}) stores {"x", 1, 2}.
		this.arguments.add(ArrayFlattener.flatten(arguments));
	}


	/**
	 * エラーメッセージを返す<br>
	 *
	 * @return エラーメッセージ
	 */
	public String getMessage() {
		return formatMessage(Locale.getDefault());
	}

	/**
	 * 英語のエラーメッセージを返す<br>
	 *
	 * @return エラーメッセージ
	 */
	public String getEnglishMessage() {
		return formatMessage(Locale.US);
	}

	/**
	 * 指定した言語でメッセージを生成します。
	 * 複数のメッセージは": "で結合されます。
	 *
	 * @param locale 言語設定
	 * @return エラーメッセージ
	 */
	public String formatMessage(Locale locale) {
		return joinMessages(locale, ": ");
	}
}
