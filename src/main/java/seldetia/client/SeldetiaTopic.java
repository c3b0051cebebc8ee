/*
 * Exposes a topic's name through a single getter for implementations.
 */
package seldetia.client;

public interface SeldetiaTopic {

  String getName();

}
