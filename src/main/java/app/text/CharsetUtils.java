/*
 * Looks up a charset by name; null yields the platform default.
 */
package app.text;

import java.nio.charset.Charset;

public class CharsetUtils {

	public static Charset charsetFor(String charsetName) {
		return charsetName == null ? Charset.defaultCharset() : Charset
				.forName(charsetName);
	}

}
