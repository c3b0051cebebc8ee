/*
 * Collects Kafka headers in insertion order so callers can chain add calls, each wrapping its
 * arguments in a KakaHeader and returning this builder.
 */
package seldetia.client;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.header.Header;

public class KakaHeaders {

  public KakaHeaders add(String key, String value) {
    headers.add(new KakaHeader(key, value));

    return this;
  }

  public KakaHeaders add(String key, String value, Charset charset) {
    headers.add(new KakaHeader(key, value, charset));

    return this;
  }

  public KakaHeaders add(String key, byte[] value) {
    headers.add(new KakaHeader(key, value));

    return this;
  }

  public KakaHeaders add(ByteBuffer keyBuffer, ByteBuffer valueBuffer) {
    headers.add(new KakaHeader(keyBuffer, valueBuffer));

    return this;
  }

  /**
   * Returns the backing list itself, so later adds or edits through it affect the same headers.
   */
  public List<Header> getList() {
    return headers;
  }

  private final List<Header> headers = new ArrayList<>();

}
