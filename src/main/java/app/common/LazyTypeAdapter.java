package app.common;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * The real adapter is looked up on first use and cached. Each flag replaces its direction with
 * skipping on read or writing null.
 */
class LazyTypeAdapter extends JsonAdapter<Object> {
    public JsonAdapter<Object> delegate;
    public final FieldExcluder factory;
    public final JsonConverter context;
    public final boolean nullSafeRead;
    public final boolean nullSafeWrite;
    public final TypeDescriptor typeToken;

    public LazyTypeAdapter(FieldExcluder excluder, boolean nullSafeRead, boolean nullSafeWrite, JsonConverter converter, TypeDescriptor descriptor) {
        this.factory = excluder;
        this.nullSafeRead = nullSafeRead;
        this.nullSafeWrite = nullSafeWrite;
        this.context = converter;
        this.typeToken = descriptor;
    }

    @Override
    public final Object read(JsonSource reader) throws JsonReadException, MalformedURLException, UnknownHostException {
        // When nullSafeRead is set, the input value is skipped and null is returned, and no
        // delegate is resolved for reading.
        if (!this.nullSafeRead) {
            JsonAdapter<Object> adapter = this.delegate;
            if (adapter == null) {
                // The delegate is resolved once and reused by both read and write.
                adapter = this.context.getDelegateAdapter(this.factory, this.typeToken);
                this.delegate = adapter;
            }
            return adapter.read(reader);
        }
        reader.skipValue();
        return null;
    }

    @Override
    public final void write(JsonSink writer, Object obj) throws IOException {
        // When nullSafeWrite is set, obj is ignored and a JSON null is written.
        if (!this.nullSafeWrite) {
            JsonAdapter<Object> adapter = this.delegate;
            if (adapter == null) {
                adapter = this.context.getDelegateAdapter(this.factory, this.typeToken);
                this.delegate = adapter;
            }
            adapter.write(writer, obj);
            return;
        }
        writer.nullValue();
    }
}
