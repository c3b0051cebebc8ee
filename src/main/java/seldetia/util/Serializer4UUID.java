/*
 * Serializes a UUID for Kafka as its text form in the platform default charset, passing null
 * through.
 */
package seldetia.util;

import java.util.UUID;

import org.apache.kafka.common.serialization.Serializer;

public class Serializer4UUID implements Serializer<UUID> {
    @Override
    public byte[] serialize(String topic, UUID data) {
        return data == null ? null : String.valueOf( data ).getBytes();
    }
}
