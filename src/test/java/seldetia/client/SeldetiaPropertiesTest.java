/*
 * Checks that the security settings SeldetiaProperties builds are accepted by Kafka. Each test
 * sets up a SASL or TLS variant, then builds and closes a KafkaConsumer, which makes Kafka parse
 * the settings and load any key material without contacting a broker. A wrong password is expected
 * to fail at that construction with a KafkaException. A missing key file fails earlier, inside the
 * with-method itself, as a SeldetiaException that wraps an IOException. The PEM fixtures serve as
 * both the client certificate and the trusted certificate.
 */
package seldetia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.config.types.Password;
import org.apache.kafka.common.security.JaasContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seldetia.SeldetiaException;

class SeldetiaPropertiesTest {
    private static final Path CRT = Path.of( "src/test/resources/client.crt" );
    private static final Path KEY = Path.of( "src/test/resources/client.key" );

    @Test
    void plainSASLOverHttpsKeepsUserAndPassword() {
        // The user name and password contain quotes and backslashes, which must be escaped inside
        // the JAAS string. Parsing that string back shows whether they survive unchanged.
        SeldetiaProperties properties = properties().withPlainSASL( "u\"s\\er", "p\\a\"ss" ).withHttps( true, false );

        // JaasContext parses sasl.jaas.config the same way the client does, so the options read
        // here are the ones a login would use.
        var entries = JaasContext.loadClientContext( Map.of( "sasl.jaas.config", new Password( properties.getProperty( "sasl.jaas.config" ) ) ) ).configurationEntries();
        String module = "org.apache.kafka.common.security.plain.PlainLoginModule";
        assertEquals( "u\"s\\er", JaasContext.configEntryOption( entries, "username", module ) );
        assertEquals( "p\\a\"ss", JaasContext.configEntryOption( entries, "password", module ) );
        assertEquals( "SASL_SSL", properties.get( "security.protocol" ) );
        assertEquals( "https", properties.get( "ssl.endpoint.identification.algorithm" ) );
        buildConsumer( properties );

        // Calling withHttps again on the same properties replaces the earlier setting. An empty
        // endpoint identification algorithm turns off host name checking in Kafka.
        properties.withHttps( false, true );
        assertEquals( "SASL_SSL", properties.get( "security.protocol" ) );
        assertEquals( "", properties.get( "ssl.endpoint.identification.algorithm" ) );
    }

    @Test
    void tlsAuthByKeyTrustStoreLoadsTheStores( @TempDir Path dir ) throws Exception {
        // Empty stores are enough here because the test only checks that they open with the given
        // passwords.
        Path keystore = writeStore( dir.resolve( "key.p12" ), "pass" );
        Path truststore = writeStore( dir.resolve( "trust.p12" ), "pass" );

        buildConsumer( properties().withTLSAuthByPKCS12KeyTrustStore( keystore, "pass", "pass", truststore, "pass" ) );
        // Only the second argument changes, and the consumer is then expected to fail to build.
        assertThrows( KafkaException.class, () -> buildConsumer( properties().withTLSAuthByPKCS12KeyTrustStore( keystore, "wrong", "pass", truststore, "pass" ) ) );
    }

    @Test
    void tlsAuthByKeyPairReadsTheFiles() {
        buildConsumer( properties().withTLSAuthByKeyPair( "PEM", CRT, KEY, "secret", "PEM", CRT ) );
        assertThrows( KafkaException.class, () -> buildConsumer( properties().withTLSAuthByKeyPair( "PEM", CRT, KEY, "wrong", "PEM", CRT ) ) );
        // The missing key file is expected to fail while the properties are being set up, before
        // any consumer exists.
        SeldetiaException missing = assertThrows( SeldetiaException.class, () -> properties().withTLSAuthByKeyPair( "PEM", CRT, Path.of( "missing" ), "secret", "PEM", CRT ) );
        assertInstanceOf( IOException.class, missing.getCause() );
    }

    @Test
    void tlsAuthByPEMKeyPairReadsTheKey() throws Exception {
        String crt = Files.readString( CRT );
        String key = Files.readString( KEY );

        // This covers the same cases as the key-pair test, but the certificate and key are passed
        // as PEM strings rather than as paths.
        buildConsumer( properties().withTLSAuthByPEMKeyPair( crt, key, "secret", crt ) );
        assertThrows( KafkaException.class, () -> buildConsumer( properties().withTLSAuthByPEMKeyPair( crt, key, "wrong", crt ) ) );
    }

    private static SeldetiaProperties properties() {
        return new SeldetiaProperties( "localhost:9092" );
    }

    private static Path writeStore( Path path, String password ) throws Exception {
        KeyStore store = KeyStore.getInstance( "PKCS12" );
        // Loading from null creates an empty store, and a store has to be loaded before store can
        // write it.
        store.load( null, null );
        try( OutputStream out = Files.newOutputStream( path ) ) {
            store.store( out, password.toCharArray() );
        }
        return path;
    }

    private static void buildConsumer( SeldetiaProperties properties ) {
        // The consumer is closed at once, because only its construction, where Kafka validates the
        // settings, is being tested.
        new KafkaConsumer<String, byte[]>( properties ).close();
    }
}
