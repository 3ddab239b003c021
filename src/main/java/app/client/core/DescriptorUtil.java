/*
 * Gives a short text for the current client manager's descriptor, or "N/A" when there is no
 * client, no manager, or toShortString returns null.
 */
package app.client.core;

import io.renbeza.client.ClientManager;
import io.renbeza.client.Descriptor;
import io.renbeza.client.OutputUtil;

public final class DescriptorUtil {
    public static final String describe() {
        Descriptor descriptor;
        ClientManager clientManager;
        ClientImpl client = ClientHolder.client;
        if (client == null || (clientManager = client.getClientManager()) == null) {
            descriptor = null;
        } else {
            descriptor = clientManager.getDescriptor();
        }
        String shortString = OutputUtil.toShortString(descriptor);
        return shortString != null ? shortString : "N/A";
    }
}
