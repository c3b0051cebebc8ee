/*
 * Sends one record through a broker at localhost:9092 and checks that its key, value and headers
 * come back unchanged and in the order they were added. The headers mix default-encoded text,
 * ISO-8859-1 text, raw bytes, a null string and a ByteBuffer key and value. A second record, with
 * no key and no headers, checks that a null key stays null.
 */
package seldetia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.junit.jupiter.api.Test;

import seldetia.util.Serializer4UUID;

class KakaHeadersTest {
    @Test
    void recordRoundTripsThroughTheBroker() throws Exception {
        SeldetiaProperties properties = new SeldetiaProperties( "localhost:9092" );
        // A random topic name means no earlier run has left records on it, so the record at index
        // 0 is the one sent here.
        TopicPartition partition = new TopicPartition( "seldetia-test-" + UUID.randomUUID(), 0 );
        UUID key = UUID.randomUUID();
        KakaHeaders headers = new KakaHeaders().add( "text", "h\u00e9" ).add( "latin", "\u00e9", StandardCharsets.ISO_8859_1 )
                .add( "bytes", new byte[] { 0, 1 } ).add( "none", (String) null ).add( ByteBuffer.wrap( new byte[] { 'b' } ), ByteBuffer.wrap( new byte[] { 7 } ) );
        // The expected header order below puts "old" last, which requires the list from getList to
        // be the one that is passed to the record.
        headers.getList().add( new SeldetiaHeader( "old", "v" ) );

        try( KafkaProducer<UUID, byte[]> producer = new KafkaProducer<>( properties, new Serializer4UUID(), new ByteArraySerializer() );
             KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>( properties ) ) {
            producer.send( new ProducerRecord<>( partition.topic(), 0, key, new byte[] { 42 }, headers.getList() ) ).get();
            producer.send( new ProducerRecord<>( partition.topic(), 0, null, new byte[] { 43 } ) ).get();
            consumer.assign( List.of( partition ) );
            // With manual assignment and no committed offset, seeking to the beginning makes the
            // poll start at offset 0 and return both records.
            consumer.seekToBeginning( List.of( partition ) );
            List<ConsumerRecord<String, byte[]>> records = consumer.poll( Duration.ofSeconds( 10 ) ).records( partition );

            assertEquals( 2, records.size() );
            assertNull( records.get( 1 ).key() );
            assertEquals( key.toString(), records.get( 0 ).key() );
            assertArrayEquals( new byte[] { 42 }, records.get( 0 ).value() );
            Header[] read = records.get( 0 ).headers().toArray();
            assertEquals( List.of( "text", "latin", "bytes", "none", "b", "old" ), List.of( read ).stream().map( Header::key ).toList() );
            // "hé" is expected as UTF-8 (h, 0xc3, 0xa9), the ISO-8859-1 é as the single byte 0xe9,
            // and the null string as a null header value.
            byte[][] values = { { 'h', (byte) 0xc3, (byte) 0xa9 }, { (byte) 0xe9 }, { 0, 1 }, null, { 7 }, { 'v' } };
            for( int i = 0; i < values.length; i++ ) {
                assertArrayEquals( values[i], read[i].value() );
            }
        }
    }
}
