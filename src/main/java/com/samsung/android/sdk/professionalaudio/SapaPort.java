package com.samsung.android.sdk.professionalaudio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A SAPA hendler of jam server.
 * 
 * 
 */
public final class SapaPort implements Parcelable {
    /**
     * A port is identified by its full name, signal type and direction. The short name is derived
     * from the full name.
     */
    private String mFullName;
    private String mPortName;

    public static final int API_LEVEL = 1;

    /**
     * Type for an output port.
     */
    public static final int INOUT_TYPE_OUT = 1;

    /**
     * Type for an input port.
     */
    public static final int INOUT_TYPE_IN = 2;

    /**
     * Type of audio signal,
     */
    public static final int SIGNAL_TYPE_AUDIO = 1;

    /**
     * Type for an midi signal.
     */
    public static final int SIGNAL_TYPE_MIDI = 2;

    private int mSignalType;
    private int mInOutType;

    /**
     * Creats a SapaPort object.
     * 
     * @param fullName
     * @param signalType
     * @throws IllegalArgumentException
     * an invalid signalType or inOutType parameter value.
     */
    public SapaPort(String fullName, int signalType, int inOutType) {
        // Types are checked before the name, so an invalid type is reported even when the name is
        // also invalid.
        if (signalType != SIGNAL_TYPE_AUDIO && signalType != SIGNAL_TYPE_MIDI)
            throw new IllegalArgumentException("The signalType parameter is invalid");

        if (inOutType != INOUT_TYPE_IN && inOutType != INOUT_TYPE_OUT)
            throw new IllegalArgumentException("The inOutType parameter is invalid");

        mFullName = fullName;
        mSignalType = signalType;
        mInOutType = inOutType;

        try {
            // The short name is the text after the last colon, e.g. system:capture_1 gives
            // capture_1. A name without a colon is kept whole, because lastIndexOf returns -1 and
            // -1 + 1 is 0.
            mPortName = mFullName.substring(mFullName.lastIndexOf(":") + 1);
        } catch (NullPointerException e) {
            // A null full name is reported as IllegalArgumentException rather than
            // NullPointerException.
            throw new IllegalArgumentException("the fullName parameter is null");
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("the fullName parameter is invalid");
        }
    }

    /**
     * Gets the port full name of the JAM port.
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Gets the type of the JAM port.
     * 
     * @see {@link INOUT_TYPE_OUT}, {@link INOUT_TYPE_IN}
     */
    public int getInOutType() {
        return mInOutType;
    }

    /**
     * Gets the name of the JAM port.
     */
    public String getName() {
        return mPortName;
    }

    String getPortName() {
        return mPortName;
    }

    /**
     * Gets the signal type of the JAM port.
     * 
     * @see {@link SIGNAL_TYPE_AUDIO}, {@link SIGNAL_TYPE_MIDI}
     */
    public int getSignalType() {
        return mSignalType;
    }

    public static final Parcelable.Creator<SapaPort> CREATOR = new Creator<SapaPort>() {
        @Override
        public SapaPort createFromParcel(Parcel parcel) {
            return new SapaPort(parcel);
        }

        @Override
        public SapaPort[] newArray(int size) {
            return new SapaPort[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them. The constructor's validation
     * is not repeated here.
     */
    private SapaPort(Parcel parcel) {
        mFullName = parcel.readString();
        mPortName = parcel.readString();
        mSignalType = parcel.readInt();
        mInOutType = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 10001;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFullName);
        dest.writeString(mPortName);
        dest.writeInt(mSignalType);
        dest.writeInt(mInOutType);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;
        if (!(obj instanceof SapaPort))
            return false;

        SapaPort otherObj = (SapaPort) obj;

        // Full names are compared in a null-safe way. The short name is left out because it
        // follows from the full name.
        return ((mFullName == otherObj.mFullName || (mFullName != null && mFullName.equals(otherObj.mFullName))) &&
                mSignalType == otherObj.mSignalType && mInOutType == otherObj.mInOutType);
    }

    @Override
    public int hashCode() {
        // The same value for every instance, so ports that are equal always share a hash.
        return 41;
    }
}
