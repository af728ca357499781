package flipboard.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.fasterxml.jackson.databind.module.SimpleModule;

import flipboard.model.FLObject;
import flipboard.model.TocSection;
import flipboard.model.UserState.Data;
import flipboard.model.UserState.MutedAuthor;
import flipboard.service.FlipboardManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class JsonUtils {
    private static final ObjectMapper mapper = createMapper();
    static {
        // The unknown-element handlers get their own plain mapper; using this mapper inside them
        // would call these same handlers again and recurse without end.
        SimpleModule simpleModule = new SimpleModule();
        ObjectMapper preserveUnknownElementsMapper = createMapper();
        final PreserveUnknownElementsSerializer preserveUnknownElementsSerializer = new PreserveUnknownElementsSerializer(preserveUnknownElementsMapper);
        simpleModule.addSerializer(TocSection.class, preserveUnknownElementsSerializer);
        simpleModule.addDeserializer(TocSection.class, new PreserveUnknownElementsDeserializer<>(preserveUnknownElementsMapper, TocSection.class));
        simpleModule.addSerializer(Data.class, preserveUnknownElementsSerializer);
        simpleModule.addDeserializer(Data.class, new PreserveUnknownElementsDeserializer<>(preserveUnknownElementsMapper, Data.class));
        simpleModule.addSerializer(MutedAuthor.class, preserveUnknownElementsSerializer);
        simpleModule.addDeserializer(MutedAuthor.class, new PreserveUnknownElementsDeserializer<>(preserveUnknownElementsMapper, MutedAuthor.class));
        mapper.registerModule(simpleModule);
    }

    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Extra fields are ignored here, and blank strings are read as null objects.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        mapper.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        mapper.disable(MapperFeature.USE_GETTERS_AS_SETTERS);
        mapper.disable(MapperFeature.AUTO_DETECT_GETTERS);
        mapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        mapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
        mapper.disable(SerializationFeature.CLOSE_CLOSEABLE);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.enable(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS);
        mapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        mapper.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);
        // Only fields are mapped: getters, setters and annotations are all turned off.
        VisibilityChecker<?> checker = mapper.getVisibilityChecker();
        checker.withGetterVisibility(JsonAutoDetect.Visibility.NONE);
        checker.withSetterVisibility(JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(checker);
        mapper.disable(MapperFeature.USE_ANNOTATIONS);
        mapper.disable(MapperFeature.AUTO_DETECT_CREATORS);
        mapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
        mapper.disable(MapperFeature.INFER_PROPERTY_MUTATORS);
        mapper.enable(MapperFeature.USE_STATIC_TYPING);
        // Release builds read unknown enum values as null; debug builds keep them as errors so
        // they show up.
        if (!FlipboardManager.instance.isDebug) {
            mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        }
        mapper.disable(DeserializationFeature.WRAP_EXCEPTIONS);

        SimpleModule flObjectSimpleModule = new SimpleModule("FLObject", Version.unknownVersion());
        // Untyped JSON objects are read as FLObject instead of the default Map implementation.
        flObjectSimpleModule.addAbstractTypeMapping(Map.class, FLObject.class);
        mapper.registerModule(flObjectSimpleModule);
        return mapper;
    }

    /**
     * Every read helper logs any failure and returns null (lists return an empty list), so null
     * means "absent or unreadable".
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        ObjectReader reader = mapper.readerFor(clazz);
        T result = null;
        try {
            result = reader.readValue(json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This overload always closes the stream, even on failure; the TypeToken and Type overloads
     * leave closing to the caller.
     */
    public static <T> T fromJson(InputStream in, Class<T> clazz) {
        T result = null;
        ObjectReader reader = mapper.readerFor(clazz);
        try {
            result = reader.readValue(in);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static <T> T fromJson(InputStream in, TypeToken<T> type) {
        T result = null;
        ObjectReader reader = mapper.readerFor(type);
        try {
            result = reader.readValue(in);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJson(byte[] bytes, TypeToken<T> type) {
        T result = null;
        final ObjectReader reader = mapper.readerFor(type);
        try {
            result = reader.readValue(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJson(byte[] bytes, Class<T> clazz) {
        return fromJson(new ByteArrayInputStream(bytes), clazz);
    }

    public static <T> List<T> listFromJson(String json, TypeToken<List<T>> typeToken) {
        ObjectReader reader = mapper.readerFor(typeToken);
        List<T> objects;
        try {
            objects = reader.readValue(json);
        } catch (Throwable e) {
            e.printStackTrace();
            objects = Collections.emptyList();
        }

        return objects;
    }

    public static <T> List<T> listFromJson(InputStream in, TypeToken<List<T>> typeToken) {
        ObjectReader reader = mapper.readerFor(typeToken);
        List<T> objects = null;
        try {
            objects = reader.readValue(in);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (objects == null) {
            objects = Collections.emptyList();
        }
        return objects;
    }

    public static <T> T fromJsonFile(File file, Class<T> clazz) {
        ObjectReader reader = mapper.readerFor(clazz);
        T result = null;
        try {
            result = reader.readValue(file);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a Jackson type from a reflective Type so that generic types such as List<Foo> keep
     * their element type.
     */
    public static <T> T fromJsonFile(File file, Type type) {
        T result = null;
        ObjectReader reader = mapper.readerFor(mapper.getTypeFactory().constructType(type));
        try {
            result = reader.readValue(file);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJson(InputStream in, Type type) {
        T result = null;
        ObjectReader reader = mapper.readerFor(mapper.getTypeFactory().constructType(type));
        try {
            result = reader.readValue(in);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Falls back to an empty iterator if reading cannot start, so callers can loop without a null
     * check.
     */
    public static <T> CloseableIterator<T> iterate(InputStream inputStream, Class<T> clazz) {
        ObjectReader reader = mapper.readerFor(clazz);
        CloseableIterator<T> iterator;
        try {
            iterator = new MappingIteratorAdapter<>(reader.readValues(inputStream));
        } catch (Throwable e) {
            iterator = new EmptyCloseableIterator<>();
            e.printStackTrace();
        }
        return iterator;
    }

    public static <T> CloseableIterator<T> iterate(byte[] bytes, Class<T> clazz) {
        final ObjectReader reader = mapper.readerFor(clazz);
        CloseableIterator<T> iterator;
        try {
            iterator = new MappingIteratorAdapter<>(reader.readValues(bytes));
        } catch (Throwable e) {
            iterator = new EmptyCloseableIterator<>();
            e.printStackTrace();
        }
        return iterator;
    }

    /**
     * Returns null on failure. JsonBean.toString depends on this, so it can return null.
     */
    public static String toJson(Object object) {
        final ObjectWriter writer = mapper.writer();
        String json = null;
        try {
            json = writer.writeValueAsString(object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    public static byte[] toJsonBytes(Object object) {
        final ObjectWriter writer = mapper.writer();
        byte[] bytes = null;
        try {
            bytes = writer.writeValueAsBytes(object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static void writeJson(Object object, OutputStream out) {
        final ObjectWriter writer = mapper.writer();
        try {
            writer.writeValue(out, object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are only logged, so a failed write can leave a partial or missing file with no signal
     * to the caller.
     */
    public static void writeJson(Object object, File file) {
        final ObjectWriter writer = mapper.writer();
        try {
            writer.writeValue(file, object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
