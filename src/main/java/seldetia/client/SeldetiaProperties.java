/*
 * Builds Kafka client settings as a Properties map: the constructor fills producer and consumer
 * defaults for the given brokers, and each with-method adds or overwrites security keys and
 * returns the same instance so calls chain. Later calls win for any key they share, so after two
 * TLS methods the last one's protocol and store keys hold, while keys set only by the first
 * remain.
 */
package seldetia.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import lombok.NonNull;

import seldetia.SeldetiaException;

public class SeldetiaProperties extends Properties {

    public SeldetiaProperties( String... bootstrapServerHosts ) {
        // Hosts are joined into one list, e.g. "a:9092" and "b:9092" become "a:9092,b:9092".
        put("bootstrap.servers", String.join( ",", bootstrapServerHosts ) );
        put("acks", "all");
        put("retries", 0 );
        put("batch.size", 16384 );
        put("linger.ms", 0 );
        put("buffer.memory", 33554432 );
        put("sasl.mechanism", "" );

        put("reconnect.backoff.ms", "1000" );
        // Every consumer built from these settings joins the same group, so they split the topic
        // partitions between them.
        put("group.id", "SeldeTia" );

        // Record keys are read as String and values as raw byte arrays, leaving value decoding to
        // the caller.
        put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer" );
        put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer" );
        // A group with no committed offset starts at the newest records, and offsets are committed
        // automatically every 100 ms.
        put("auto.offset.reset", "latest" );
        put("enable.auto.commit", "true" );
        put("auto.commit.interval.ms", "100" );
    }

    /**
     * Returns this instead of the previous value so puts can chain; the constructor's puts also
     * pass through here.
     */
    @Override
    public @NonNull SeldetiaProperties put( Object k, Object v ) {
        super.put(k, v);

        return this;
    }

    public SeldetiaProperties withPlainSASL( String username, String password ) {
        put("sasl.mechanism", "PLAIN" );
        // The JAAS line puts each credential inside double quotes, which is why both values are
        // escaped first.
        put("sasl.jaas.config", "org.apache.kafka.common.security.plain.PlainLoginModule required " +
                "username=\"" + escapeJaasValue( username ) + "\" " +
                "password=\"" + escapeJaasValue( password ) + "\";" );

        return this;
    }

    // escapes backslashes and quotes so the value stays inside its quoted JAAS option
    private static String escapeJaasValue( String value ) {
        // Backslashes are doubled before quotes are escaped so the backslash added for a quote is
        // not doubled again, e.g. a"b\c becomes a\"b\\c.
        return String.valueOf( value ).replace( "\\", "\\\\" ).replace( "\"", "\\\"" );
    }

    /**
     * The protocol changes only when withHttps is true, but the hostname check is set either way;
     * an empty algorithm turns Kafka's server hostname verification off.
     */
    public SeldetiaProperties withHttps( boolean withHttps, boolean ignoreCertificateErrors ) {
        if( withHttps ) {
            put("security.protocol", "SASL_SSL" );
        }

        put("ssl.endpoint.identification.algorithm", ignoreCertificateErrors ? "" : "https" );

        return this;
    }

    public SeldetiaProperties withTLSAuthByPKCS12KeyTrustStore( Path keystore, String keystorePassword, String keystorePrivateKeyPassword, Path truststore, String truststorePassword ) {
        return this.withTLSAuthByKeyTrustStore( "PKCS12", keystore, keystorePassword, keystorePrivateKeyPassword, "PKCS12", truststore, truststorePassword );
    }

    public SeldetiaProperties withTLSAuthByKeyTrustStore( String userKeystoreType, Path userKeystorePath, String userKeystorePassword, String userKeystorePrivateKeyPassword
                                                       , String serverCATruststoreType, Path serverTruststorePath, String serverTruststorePassword ) {
        put("security.protocol", "SSL" );

        put("ssl.keystore.type", userKeystoreType );
        // Paths are made absolute here, so relative paths resolve against the current working
        // directory when the settings are built.
        put("ssl.keystore.location", userKeystorePath.toAbsolutePath().toString() );
        put("ssl.keystore.password", userKeystorePassword );
        put("ssl.key.password", userKeystorePrivateKeyPassword );

        put("ssl.truststore.type", serverCATruststoreType );
        put("ssl.truststore.location", serverTruststorePath.toAbsolutePath().toString() );
        put("ssl.truststore.password", serverTruststorePassword );

        return this;
    }

    public SeldetiaProperties withTLSAuthByKeyPair( String userKeystoreType, Path userCrtPath,Path userKeyPath, String userKeyPassword
            , String serverCrtType, Path serverCrtPath ) {
        put("security.protocol", "SSL" );

        put("ssl.keystore.type", userKeystoreType );
        // These keys take PEM text rather than a location, so the files are read now; a failed
        // read throws after the protocol and keystore type are already stored.
        put("ssl.keystore.certificate.chain", readText( userCrtPath ) );
        put("ssl.keystore.key", readText( userKeyPath ) );
        put("ssl.key.password", userKeyPassword );

        put("ssl.truststore.type", serverCrtType );
        put("ssl.truststore.certificates", readText( serverCrtPath ) );

        return this;
    }

    private static String readText( Path path ) {
        try {
            // Any IOException, including undecodable UTF-8, becomes an unchecked SeldetiaException
            // naming the absolute path.
            return Files.readString( path );
        } catch( IOException e ) {
            throw new SeldetiaException( "Cannot read " + path.toAbsolutePath(), e );
        }
    }

    /**
     * Unlike withTLSAuthByKeyPair, the certificates and key are passed as PEM text, so no file is
     * read.
     */
    public SeldetiaProperties withTLSAuthByPEMKeyPair( String userCrt, String userKey, String userKeystorePrivateKeyPassword, String serverCrt ) {
        put("security.protocol", "SSL" );

        put("ssl.keystore.type", "PEM" );
        put("ssl.keystore.certificate.chain", userCrt );
        put("ssl.keystore.key", userKey );
        put("ssl.key.password", userKeystorePrivateKeyPassword );

        put("ssl.truststore.type", "PEM" );
        put("ssl.truststore.certificates", serverCrt );

        return this;
    }

}
