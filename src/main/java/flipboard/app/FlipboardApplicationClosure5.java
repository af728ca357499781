/*
 * TypeToken subclass whose type argument is fixed to List<SectionPageTemplate>. It also keeps a
 * reference to the application.
 */
package flipboard.app;

import flipboard.json.TypeToken;
import flipboard.model.SectionPageTemplate;

import java.util.List;

final class FlipboardApplicationClosure5 extends TypeToken<List<SectionPageTemplate>> {
	final FlipboardApplication application;

	FlipboardApplicationClosure5(FlipboardApplication application) {
		super();
		this.application = application;
	}
}
