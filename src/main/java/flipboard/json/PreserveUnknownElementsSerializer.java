package flipboard.json;

import android.support.v4.util.SimpleArrayMap;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import flipboard.model.FLObject;
import flipboard.model.PreserveUnknownElements;

import java.io.IOException;

/**
 * Writes a model together with its unknown elements; mapped fields win over unknown ones.
 */
final class PreserveUnknownElementsSerializer extends JsonSerializer {
    private final ObjectMapper mapper;

    PreserveUnknownElementsSerializer(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public final void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        PreserveUnknownElements node = (PreserveUnknownElements) value;
        FLObject unknownElements = node.getUnknownElements();
        // Cleared so the plain mapper does not write the unknown map as an ordinary field.
        node.setUnknownElements(null);
        try {
            FLObject jsonNode = mapper.convertValue(node, FLObject.class);
            if (unknownElements != null && !unknownElements.isEmpty()) {
                FLObject finalNode = new FLObject();
                // Unknown entries go in first so that mapped fields put in afterwards overwrite any
                // key they share.
                finalNode.putAll((SimpleArrayMap) unknownElements);
                finalNode.putAll((SimpleArrayMap) jsonNode);
                jsonNode = finalNode;
            }
            jgen.writeObject(jsonNode);
        } finally {
            // Restores the model's unknown elements, so serializing does not change the object,
            // even if conversion or writing throws.
            node.setUnknownElements(unknownElements);
        }
    }
}
