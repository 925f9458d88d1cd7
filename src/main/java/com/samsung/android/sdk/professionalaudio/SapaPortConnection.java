package com.samsung.android.sdk.professionalaudio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a source port and a destination port, and can be sent in a Parcel.
 */
public final class SapaPortConnection implements Parcelable {
    private SapaPort mSourcePort;
    private SapaPort mDestinationPort;

    public static final int API_LEVEL = 2;

    /**
     * Create s SapaPortConnection object.
     * 
     * @param sourcePort
     * the source of a connection
     * @param destinationPort
     * the destination of a connection
     */
    public SapaPortConnection(SapaPort sourcePort, SapaPort destinationPort) {
        // Ports are stored as given. If a port is null, its name getter returns null.
        mSourcePort = sourcePort;
        mDestinationPort = destinationPort;
    }

    /**
     * Create s SapaPortConnection object.
     * 
     * @param sourcePortFullName
     * the full name of the source port
     * @param destinationPortFullName
     * the full name of the destination port
     */
    public SapaPortConnection(String sourcePortFullName, String destinationPortFullName) {
        // Each full name is validated by SapaPort, so a null name throws IllegalArgumentException.
        mSourcePort = new SapaPort(sourcePortFullName, SapaPort.SIGNAL_TYPE_AUDIO, SapaPort.INOUT_TYPE_OUT);
        mDestinationPort = new SapaPort(destinationPortFullName, SapaPort.SIGNAL_TYPE_AUDIO, SapaPort.INOUT_TYPE_IN);
    }

    /**
     * Gets the destination port of a connection.
     */
    public SapaPort getDestinationPort() {
        return mDestinationPort;
    }

    /**
     * Gets the full name of the destination port of a connection.
     */
    public String getDestinationPortName() {
        return (mDestinationPort != null) ? mDestinationPort.getFullName() : null;
    }

    /**
     * Gets the source port of a connection.
     */
    public SapaPort getSourcePort() {
        return mSourcePort;
    }

    /**
     * Gets the full name of the source port of a connection.
     */
    public String getSourcePortName() {
        return (mSourcePort != null) ? mSourcePort.getFullName() : null;
    }

    public static final Parcelable.Creator<SapaPortConnection> CREATOR = new Creator<SapaPortConnection>() {
        @Override
        public SapaPortConnection createFromParcel(Parcel parcel) {
            return new SapaPortConnection(parcel);
        }

        @Override
        public SapaPortConnection[] newArray(int size) {
            return new SapaPortConnection[size];
        }
    };

    private SapaPortConnection(Parcel parcel) {
        // SapaPort's class loader lets readParcelable rebuild the nested ports through
        // SapaPort.CREATOR.
        ClassLoader loader = SapaPort.class.getClassLoader();

        // The source is read before the destination, matching the order in writeToParcel.
        mSourcePort = parcel.readParcelable(loader);
        mDestinationPort = parcel.readParcelable(loader);
    }

    @Override
    public int describeContents() {
        return 10010;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSourcePort, 0);
        dest.writeParcelable(mDestinationPort, 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;
        if (!(obj instanceof SapaPortConnection))
            return false;

        SapaPortConnection otherObj = (SapaPortConnection) obj;

        // Two connections are equal when both the source and the destination full names match. A
        // null port or null name on either side gives false unless both are the same instance.
        return (mSourcePort != null && mSourcePort.getFullName() != null &&
                mSourcePort.getFullName().equals(otherObj.getSourcePortName())
                && mDestinationPort != null && mDestinationPort.getFullName() != null &&
                mDestinationPort.getFullName().equals(otherObj.getDestinationPortName()));
    }

    @Override
    public int hashCode() {
        // Constant for every instance, so equal connections always share a hash.
        return 42;
    }
}
