package flipboard.json;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Subclass anonymously, e.g. new TypeToken<List<Foo>>() {}, so the generic type is captured at
 * runtime.
 */
public class TypeToken<T> extends TypeReference<T> {

}
