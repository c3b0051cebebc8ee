/*
 * Exposes a topic's name through a single getter.
 */
package seldetia.client.api;

public interface SeldetiaTopic {
    String getName();
}
