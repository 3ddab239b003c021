/*
 * Marker type in the client core package: a Descriptor subtype that adds no members.
 */
package app.client.core;

import io.renbeza.client.Descriptor;

public interface ClientDescriptor extends Descriptor {
}
