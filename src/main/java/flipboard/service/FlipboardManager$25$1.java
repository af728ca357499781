/*
 * TypeToken subclass that fixes List<String> as its generic supertype, letting JsonUtils parse a
 * JSON array of strings.
 */
package flipboard.service;

import flipboard.json.TypeToken;

import java.util.List;

final class FlipboardManager$25$1 extends TypeToken<List<String>> {
	FlipboardManager$25$1(FlipboardManager$25 parent) {
		this.parent = parent;
	}

	final FlipboardManager$25 parent;
}
