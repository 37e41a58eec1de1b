/*
 * A Gson adapter that looks up the real adapter for typeToken only on first use and then caches it
 * in delegate. The lookup skips past the Excluder in Gson's factory chain. Each of the two flags
 * switches one direction off: a set read flag skips the JSON value and returns null, and a set
 * write flag writes JSON null instead of the object.
 */
package app.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

class LazyTypeAdapter extends TypeAdapter<Object> {
    /**
     * Null until the first read or write that needs it; the resolved adapter is reused after that.
     */
    public TypeAdapter<Object> delegate;
    public final Excluder factory;
    public final Gson context;
    public final boolean nullSafeRead;
    public final boolean nullSafeWrite;
    public final TypeToken typeToken;

    public LazyTypeAdapter(Excluder excluder, boolean nullSafeRead, boolean nullSafeWrite, Gson converter, TypeToken descriptor) {
        this.factory = excluder;
        this.nullSafeRead = nullSafeRead;
        this.nullSafeWrite = nullSafeWrite;
        this.context = converter;
        this.typeToken = descriptor;
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        if (!this.nullSafeRead) {
            TypeAdapter<Object> adapter = this.delegate;
            if (adapter == null) {
                // Passing the excluder as the factory to skip makes Gson return the next adapter
                // in its chain after that factory, rather than the Excluder's own result.
                adapter = this.context.getDelegateAdapter(this.factory, this.typeToken);
                this.delegate = adapter;
            }
            return adapter.read(reader);
        }
        // skipValue consumes the whole value, including nested objects or arrays, so the reader is
        // left at the next token.
        reader.skipValue();
        return null;
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        if (!this.nullSafeWrite) {
            TypeAdapter<Object> adapter = this.delegate;
            if (adapter == null) {
                adapter = this.context.getDelegateAdapter(this.factory, this.typeToken);
                this.delegate = adapter;
            }
            adapter.write(writer, obj);
            return;
        }
        // Writes an explicit null, so the property still appears in the output with a null value.
        writer.nullValue();
    }
}
