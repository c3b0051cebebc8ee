/*
 * Reads the bootstrap servers from the first argument, sends every later argument as a record with
 * a random UUID key and two headers, then reads the records back from the same topic. The consumer
 * subscribes and polls until it has partitions, then looks up its position on each one before
 * anything is sent, so its starting offsets are settled first. Each send blocks until the broker
 * acknowledges it.
 */
package seldetia;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.serialization.ByteArraySerializer;

import seldetia.client.KakaHeaders;
import seldetia.client.SeldetiaProperties;
import seldetia.client.SeldetiaTopic;
import seldetia.util.Serializer4UUID;

// Sends each value after the bootstrap servers to Kafka, then prints each record it reads back.
public class Example {
    public static void main( String[] args ) throws Exception {
        SeldetiaProperties properties = new SeldetiaProperties( args[0] );
        SeldetiaTopic topic = () -> "seldetia-example";

        try( KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>( properties );
             KafkaProducer<UUID, byte[]> producer = new KafkaProducer<>( properties, new Serializer4UUID(), new ByteArraySerializer() ) ) {
            consumer.subscribe( List.of( topic.getName() ) );
            // A subscription only turns into an assignment inside poll, so it keeps polling until
            // the group has given this consumer partitions.
            while( consumer.assignment().isEmpty() ) {
                consumer.poll( Duration.ofMillis( 100 ) );
            }
            consumer.assignment().forEach( consumer::position );

            // Starts at 1 because args[0] holds the bootstrap servers.
            for( int i = 1; i < args.length; i++ ) {
                KakaHeaders headers = new KakaHeaders().add( "index", String.valueOf( i ) ).add( "bytes", new byte[] { 1, 2 } );
                producer.send( new ProducerRecord<>( topic.getName(), null, UUID.randomUUID(), args[i].getBytes(), headers.getList() ) ).get();
            }

            // The counter starts at 1 to match the send loop, so with three arguments two records
            // are sent and reading stops once read reaches 3.
            for( int read = 1; read < args.length; ) {
                for( ConsumerRecord<String, byte[]> record : consumer.poll( Duration.ofSeconds( 1 ) ) ) {
                    String line = record.key() + " " + new String( record.value() );
                    for( Header header : record.headers() ) {
                        // Header bytes print as a list, for example [1, 2].
                        line += " " + header.key() + "=" + Arrays.toString( header.value() );
                    }
                    System.out.println( line );
                    read++;
                }
            }
        }
    }
}
