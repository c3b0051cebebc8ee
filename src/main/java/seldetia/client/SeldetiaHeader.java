/*
 * Wraps Kafka record headers so a header can be built from a string, raw bytes or buffers; strings
 * are encoded with the given charset, UTF-8 by default, and a null value stays null.
 */
package seldetia.client;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;

import org.apache.kafka.common.header.internals.RecordHeader;

public class SeldetiaHeader extends RecordHeader {
    public SeldetiaHeader( @NonNull String key, String value ) {
        this( key, value, StandardCharsets.UTF_8 );
    }

    public SeldetiaHeader( @NonNull String key, String value, @NonNull Charset charset ) {
        super( key, value==null ? null : value.getBytes( charset ) );
    }

    public SeldetiaHeader( @NonNull String key, byte[] value ) {
        super( key, value );
    }

    public SeldetiaHeader( @NonNull ByteBuffer keyBuffer, ByteBuffer valueBuffer ) {
        super( keyBuffer, valueBuffer );
    }
}
