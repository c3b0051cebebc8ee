/*
 * Builds Kafka record headers from a string in a chosen charset, raw bytes, or key and value
 * buffers, passing each to RecordHeader.
 */
package seldetia.client;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;

import org.apache.kafka.common.header.internals.RecordHeader;

public class KakaHeader extends RecordHeader {

  public KakaHeader(@NonNull String key, String value) {
    this(key, value, StandardCharsets.UTF_8);
  }

  public KakaHeader(@NonNull String key, String value, @NonNull Charset charset) {
    // A null value stays null rather than becoming an empty array.
    super(key, (value == null) ? null : value.getBytes(charset));
  }

  public KakaHeader(@NonNull String key, byte[] value) {
    super(key, value);
  }

  public KakaHeader(@NonNull ByteBuffer keyBuffer, ByteBuffer valueBuffer) {
    super(keyBuffer, valueBuffer);
  }

}
