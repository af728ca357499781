package flipboard.service;

import flipboard.json.TypeToken;

import java.util.List;

final class FlipboardManager$25$1 extends TypeToken<List<String>> {
	FlipboardManager$25$1(FlipboardManager$25 flipboardManager$25) {
		this.parent = flipboardManager$25;
	}

	final FlipboardManager$25 parent;
}
