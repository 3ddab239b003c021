package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;

/**
 * This is the base class for all communication modules, which are responsible for
 * connecting to and communicating with accessories.
 */
public abstract class CommunicationModule {
    protected AccessoryParameters mAccessoryParameters;

    /**
     * Both start as UNKNOWN until an implementation sets them.
     */
    protected AccessoryConnectionState mConnectionState = AccessoryConnectionState.UNKNOWN;
    protected AccessoryConnectionType mConnectionType = AccessoryConnectionType.UNKNOWN;
    protected CommunicationDelegate mDelegate;

    /**
     * Constructs the communication module with specific {@link AccessoryParameters}.
     * @param accessoryParameters
     */
    public CommunicationModule(AccessoryParameters accessoryParameters) {
        mAccessoryParameters = accessoryParameters;
    }

    /**
     * Connect to an accessory.
     *
     * Sets the {@link CommunicationDelegate} as well as a {@link SuccessFailureListener} which will be
     * propagated to the respective listener responsible for this operation.
     *
     * @param commModuleDelegate
     * @param successFailureListener
     */
    public abstract void connect(CommunicationDelegate commModuleDelegate, SuccessFailureListener successFailureListener);

    /**
     * Disconnect an accessory.
     * @param listener
     */
    public abstract void disconnect(SuccessFailureListener listener);

    /**
     * @return the {@link AccessoryParameters} of this {@link CommunicationModule} instance.
     */
    public AccessoryParameters getAccessoryParameters() {
        return mAccessoryParameters;
    }

    /**
     * @return the current {@link AccessoryConnectionState} of this communication module.
     */
    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    /**
     * @return the current {@link AccessoryConnectionType} of this communication module.
     */
    public AccessoryConnectionType getConnectionType() {
        return mConnectionType;
    }

    /**
     * Sends data through the communication channel to the accessory.
     *
     * @param data
     */
    public abstract void sendData(byte[] data);

    /**
     * Called by the module's implementations to set the {@link CommunicationDelegate}.
     * @param communicationDelegate
     */
    protected void setCommunicationDelegate(CommunicationDelegate communicationDelegate) {
        // Replaces any earlier delegate, so only the most recent one receives state changes.
        mDelegate = communicationDelegate;
    }

    /**
     * Sets the {@link AccessoryConnectionState} of the implementing communication module.
     * @param state
     */
    protected void setConnectionState(AccessoryConnectionState state) {
        // The state is stored before the delegate is told, so a delegate that calls
        // getConnectionState() sees the new value.
        mConnectionState = state;

        // Before a delegate is set, changes are recorded but nobody is notified.
        if (mDelegate != null) {
            mDelegate.connectionStateChanged(state);
        }
    }
}
