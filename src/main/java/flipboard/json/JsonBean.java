package flipboard.json;

/**
 * Convenience class that overrides toString() to generate a JSON string from the object.
 */
public class JsonBean {
	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}
}
