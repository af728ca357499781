package flipboard.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import flipboard.model.FLObject;
import flipboard.model.PreserveUnknownElements;

import java.io.IOException;
import java.util.Iterator;

/**
 * Reads a model and keeps the fields it doesn't map as its unknown elements.
 */
final class PreserveUnknownElementsDeserializer<T extends PreserveUnknownElements> extends JsonDeserializer {
    private final ObjectMapper mapper;

    private final Class<T> type;

    PreserveUnknownElementsDeserializer(ObjectMapper mapper, Class<T> type) {
        this.type = type;
        this.mapper = mapper;
    }

    @Override
    public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        ObjectCodec codec = jp.getCodec();
        if (codec == null) {
            throw new IllegalStateException("No ObjectCodec defined for parser, needed for deserialization");
        }
        // Reads the whole object as a map first, so that fields the model does not declare
        // survive.
        FLObject node = codec.readValue(jp, FLObject.class);
        T result = mapper.convertValue(node, type);
		// Writing the model back out shows which keys it maps. Removing those keys leaves only the
		// unknown ones. Mapped fields that are null are omitted (NON_NULL), so they stay in the
		// unknown set.
		FLObject jsonNode = mapper.convertValue(result, FLObject.class);
		Iterator<String> iterator = jsonNode.keySet().iterator();
        while (iterator.hasNext()) {
            String field = iterator.next();
            node.remove(field);
        }
        result.setUnknownElements(node);
        return result;
    }

}
