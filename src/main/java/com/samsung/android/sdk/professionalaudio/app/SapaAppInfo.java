/*
 * Describes one audio application instance: its package and instance id, display strings,
 * category, multi-instance flag, port list with per-kind port counts, actions, configuration and
 * leftover manifest metadata. An instance is built empty, from a resolved component's manifest
 * metadata, or from a Parcel. For transport every field is packed into a single Bundle by
 * writeToParcel and unpacked by readFromParcel under the same keys. The four port counters are
 * kept in step with the port list by addPort, removePort, setPorts and setPortFromSapaProcessor.
 * Static helpers pull an app identity, a packed info object or a state code out of Intent extras.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.sdk.professionalaudio.SapaPort;
import com.samsung.android.sdk.professionalaudio.SapaProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class SapaAppInfo implements Parcelable {
    private static final String TAG                          = "professionalaudioconnection:library:j:SapaAppInfo ";

    /**
     * Keys used both in manifest metadata and in the parcel bundle; readFromParcel and
     * writeToParcel must agree on each of them, so renaming one breaks round-tripping.
     */
    private static final String APPINFO_ACTIONS              = "com.samsung.android.sdk.professionalaudio.sapaappinfo.actions";

    private static final String APPINFO_APP_NAME             = "com.samsung.android.sdk.professionalaudio.sapaappinfo.appname";

    private static final String APPINFO_CATEGORY             = "com.samsung.android.sdk.professionalaudio.sapaappinfo.category";

    private static final String APPINFO_CONFIGURATION        = "com.samsung.android.sdk.professionalaudio.sapaappinfo.configuration";

    private static final String APPINFO_VENDOR_NAME          = "com.samsung.android.sdk.professionalaudio.sapaappinfo.vendorname";

    private static final String APPINFO_PRODUCT_GROUP_NAME   = "com.samsung.android.sdk.professionalaudio.sapaappinfo.productgroupname";

    private static final String APPINFO_DESCRIPTION          = "com.samsung.android.sdk.professionalaudio.sapaappinfo.description";

    private static final String APPINFO_VERSION              = "com.samsung.android.sdk.professionalaudio.sapaappinfo.version";

    private static final String APPINFO_INSTANCE_ID          = "com.samsung.android.sdk.professionalaudio.sapaappinfo.instanceid";

    private static final String APPINFO_MULTIINSTANCE_ENABLED = "com.samsung.android.sdk.professionalaudio.sapaappinfo.multiinstanceenabled";

    private static final String APPINFO_PACKAGE_NAME         = "com.samsung.android.sdk.professionalaudio.sapaappinfo.packagename";

    private static final String APPINFO_METADATA              = "com.samsung.android.sdk.professionalaudio.sapaappinfo.metadata";

    private static final String APPINFO_PORTS                = "com.samsung.android.sdk.professionalaudio.sapaappinfo.ports";

    private static final String APPINFO_PORT_AUDIO_IN        = "com.samsung.android.sdk.professionalaudio.sapaappinfo.audioinportcount";

    private static final String APPINFO_PORT_MIDI_IN         = "com.samsung.android.sdk.professionalaudio.sapaappinfo.midiinportcount";

    private static final String APPINFO_PORT_AUDIO_OUT       = "com.samsung.android.sdk.professionalaudio.sapaappinfo.audiooutportcount";

    private static final String APPINFO_PORT_MIDI_OUT        = "com.samsung.android.sdk.professionalaudio.sapaappinfo.midioutportcount";

    private static final String APPINFO_SERVICE_ACTION       = "com.samsung.android.sdk.professionalaudio.sapaappinfo.backgroundservice";

    private static final String APP_INFO                     = "com.samsung.android.sdk.professionalaudio.appinfo";

    /**
     * Manifest category strings; getCategory maps them to the int constants below, e.g. "effect"
     * becomes 2, and any other string throws.
     */
    private static final String CATEGORY_INSTRUMENT_STRING   = "instrument";

    private static final String CATEGORY_EFFECT_STRING       = "effect";

    private static final String CATEGORY_UTILITY_STRING      = "utility";

    public static final int     CATEGORY_INSTRUMENT          = 1;

    public static final int     CATEGORY_EFFECT              = 2;

    public static final int     CATEGORY_UTILITY             = 3;

    /**
     * Possible results of getState, which returns -1 when the intent carries no state.
     */
    public final static int     STATE_ACTIVATING             = 1;

    public final static int     STATE_DEACTIVATING           = 2;

    private static final String STATE_NAME                   = "com.samsung.android.sdk.professionalaudio.processname";

    private static final String KEY_CALLER_PACKAGE_NAME      = "com.samsung.android.sdk.professionalaudio.key.callerpackagename";

    /**
     * Returned as is by getVersionCode.
     */
    private static final int    VERSION_CODE                 = 7;

    // instance field
    private Bundle              mParcelInfo;
    private String              mPackageName;
    private String              mVendorName;
    private String              mProductGroup;
    private String              mApplicationName;
    private String              mVersionName;
    private String              mDescription;
    /**
     * One of CATEGORY_INSTRUMENT, CATEGORY_EFFECT or CATEGORY_UTILITY when built from a
     * ResolveInfo; after unparceling it is whatever int was written, 0 if the key was absent.
     */
    private int                 mCategory;
    private boolean             mMultiInstanceEnabled;
    /**
     * Counters may come from manifest metadata without matching ports; once ports are set or the
     * first port is added they are recounted from mPorts.
     */
    private int                 mAudioInputPortCount;
    private int                 mMidiInputPortCount;
    private int                 mAudioOutputPortCount;
    private int                 mMidiOutputPortCount;
    private String              mBackgroundService;
    /**
     * Defaults to the package name in the ResolveInfo constructor; together with the package name
     * it forms the identity returned by getApp.
     */
    private String              mInstanceId;
    private Bundle              mConfiguration;
    /**
     * Manifest metadata left after the recognised keys are stripped; putCallerPackageName writes
     * into this same bundle.
     */
    private Bundle              mMetaData;
    private ArrayList<SapaPort> mPorts;
    /**
     * Keyed by int; getActionInfo searches it by action id, not by key.
     */
    private SparseArray<SapaActionInfo> mActions;

    /**
     * Standard Parcelable factory; the system calls createFromParcel, which goes through the
     * Parcel constructor and readFromParcel.
     */
    public final static Parcelable.Creator<SapaAppInfo> CREATOR = new Parcelable.Creator<SapaAppInfo>() {

                                                                   @Override
                                                                   public SapaAppInfo createFromParcel(
                                                                           Parcel parcel) {
                                                                       return new SapaAppInfo(
                                                                               parcel);
                                                                   }

                                                                   @Override
                                                                   public SapaAppInfo[] newArray(
                                                                           int size) {
                                                                       return new SapaAppInfo[size];
                                                                   }

                                                               };

    /**
     * Port list and action array start empty rather than null, so addPort, countPorts and equals
     * can use them directly.
     */
    public SapaAppInfo() {
        mParcelInfo = new Bundle();
        this.mPorts = new ArrayList<SapaPort>();
        this.mActions = new SparseArray<SapaActionInfo>();
    }

    /**
     * Reads the component's manifest metadata; category, app name and background service keys are
     * required, otherwise a RuntimeException is thrown.
     */
    public SapaAppInfo(ResolveInfo resolveInfo) {
        // Runs the empty constructor first so mParcelInfo, mPorts and mActions exist before any
        // field is set.
        this();

        this.mPackageName = resolveInfo.activityInfo.packageName;
        Bundle metaData = resolveInfo.activityInfo.metaData;
        if (metaData == null || !metaData.containsKey(APPINFO_CATEGORY) || !metaData.containsKey(APPINFO_APP_NAME) || !metaData.containsKey(APPINFO_SERVICE_ACTION))
            throw new RuntimeException("Infomation about " + this.mPackageName + " was not prepared correctly");
        mBackgroundService = metaData.getString(APPINFO_SERVICE_ACTION);
        mApplicationName = metaData.getString(APPINFO_APP_NAME);
        // Throws through getCategory if the string is not one of the three known category names.
        mCategory = getCategory(metaData.getString(APPINFO_CATEGORY));
        // Bundle.getInt returns 0 for a missing key, so undeclared port counts become 0.
        mMidiInputPortCount = metaData.getInt(APPINFO_PORT_MIDI_IN);
        mMidiOutputPortCount = metaData.getInt(APPINFO_PORT_MIDI_OUT);
        mAudioInputPortCount = metaData.getInt(APPINFO_PORT_AUDIO_IN);
        mAudioOutputPortCount = metaData.getInt(APPINFO_PORT_AUDIO_OUT);
        // Optional strings fall back to "" rather than null.
        mVersionName = metaData.containsKey(APPINFO_VERSION) ? metaData.getString(APPINFO_VERSION) : "";
        mVendorName = metaData.containsKey(APPINFO_VENDOR_NAME) ? metaData.getString(APPINFO_VENDOR_NAME) : "";
        mProductGroup = metaData.containsKey(APPINFO_PRODUCT_GROUP_NAME) ? metaData.getString(APPINFO_PRODUCT_GROUP_NAME) : "";
        mMultiInstanceEnabled = metaData.getBoolean(APPINFO_MULTIINSTANCE_ENABLED);
        mDescription = metaData.containsKey(APPINFO_DESCRIPTION) ? metaData.getString(APPINFO_DESCRIPTION) : "";
        // Removes the recognised keys from the component's own metadata bundle, not a copy, so
        // only app-specific extras remain in mMetaData.
        metaData.remove(APPINFO_CATEGORY);
        metaData.remove(APPINFO_APP_NAME);
        metaData.remove(APPINFO_SERVICE_ACTION);
        metaData.remove(APPINFO_PORT_MIDI_IN);
        metaData.remove(APPINFO_PORT_MIDI_OUT);
        metaData.remove(APPINFO_PORT_AUDIO_IN);
        metaData.remove(APPINFO_PORT_AUDIO_OUT);
        metaData.remove(APPINFO_VERSION);
        metaData.remove(APPINFO_VENDOR_NAME);
        metaData.remove(APPINFO_PRODUCT_GROUP_NAME);
        metaData.remove(APPINFO_MULTIINSTANCE_ENABLED);
        metaData.remove(APPINFO_DESCRIPTION);

        this.mMetaData = metaData;
        this.mInstanceId = this.mPackageName;
    }

    /**
     * Skips the empty constructor; every field, mParcelInfo included, is taken from the parcel.
     */
    public SapaAppInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Resets all four counters; used before recounting so stale manifest values are not added to.
     */
    private void clearPortCounts() {
        mAudioInputPortCount = 0;
        mAudioOutputPortCount = 0;
        mMidiInputPortCount = 0;
        mMidiOutputPortCount = 0;
    }

    /**
     * Builds the identity only when both the instance id and package name extras are present;
     * otherwise returns a SapaApp from its no-argument constructor.
     */
    public final static SapaApp getApp(Intent intent) {
        String instanceId = null;
        String packageName = null;
        if (intent != null) {
            instanceId = intent.getStringExtra(APPINFO_INSTANCE_ID);
            packageName = intent.getStringExtra(APPINFO_PACKAGE_NAME);
        }
        if (instanceId != null && packageName != null)
            return new SapaApp(packageName, instanceId);
        return new SapaApp();
    }

    /**
     * Returns the info object packed under APP_INFO, or null when the intent is null.
     */
    public final static SapaAppInfo getAppInfo(Intent intent) {
        if (intent == null)
            return null;
        return intent.getParcelableExtra(APP_INFO);
    }

    /**
     * Exact, case-sensitive match: "instrument" gives 1, "effect" gives 2, "utility" gives 3,
     * anything else throws a RuntimeException naming the package.
     */
    private int getCategory(String string) {
        if (string.equals(CATEGORY_INSTRUMENT_STRING))
            return CATEGORY_INSTRUMENT;
        if (string.equals(CATEGORY_EFFECT_STRING))
            return CATEGORY_EFFECT;
        if (string.equals(CATEGORY_UTILITY_STRING))
            return CATEGORY_UTILITY;
        throw new RuntimeException("Infomation about " + this.mPackageName + " was not prepared correctly");
    }

    /**
     * Returns -1 when the intent is null or has no state extra; otherwise the stored int, such as
     * STATE_ACTIVATING.
     */
    public final static int getState(Intent intent) {
        if (intent != null && intent.hasExtra(STATE_NAME))
            return intent.getIntExtra(STATE_NAME, -1);
        else
            return -1;
    }

    /**
     * The context argument is not used.
     */
    public static int getVersionCode(Context context) {
        return VERSION_CODE;
    }

    /**
     * Reads back exactly the keys writeToParcel writes; missing ints become 0, missing booleans
     * false, missing strings and bundles null.
     */
    private void readFromParcel(Parcel parcel) {
        mParcelInfo = parcel.readBundle();
        // Bundle contents are unpacked lazily, so the class loader must be set before the first
        // get for SapaPort and SapaActionInfo entries to be rebuilt.
        mParcelInfo.setClassLoader(this.getClass().getClassLoader());
        mPackageName = mParcelInfo.getString(APPINFO_PACKAGE_NAME);
        mVendorName = mParcelInfo.getString(APPINFO_VENDOR_NAME);
        mProductGroup = mParcelInfo.getString(APPINFO_PRODUCT_GROUP_NAME);
        mApplicationName = mParcelInfo.getString(APPINFO_APP_NAME);
        mVersionName = mParcelInfo.getString(APPINFO_VERSION);
        mCategory = mParcelInfo.getInt(APPINFO_CATEGORY);
        mMultiInstanceEnabled = mParcelInfo.getBoolean(APPINFO_MULTIINSTANCE_ENABLED);
        mBackgroundService = mParcelInfo.getString(APPINFO_SERVICE_ACTION);
        mInstanceId = mParcelInfo.getString(APPINFO_INSTANCE_ID);
        mConfiguration = mParcelInfo.getBundle(APPINFO_CONFIGURATION);
        mPorts = mParcelInfo.getParcelableArrayList(APPINFO_PORTS);
        // Port counts missing from the parcel are only logged; the counts still read as 0 below.
        if (!mParcelInfo.containsKey(APPINFO_PORT_MIDI_IN)) {
            Log.w(TAG, APPINFO_PORT_MIDI_IN + " not included in parcel.");
        }
        if (!mParcelInfo.containsKey(APPINFO_PORT_MIDI_OUT)) {
            Log.w(TAG, APPINFO_PORT_MIDI_OUT + " not included in parcel.");
        }
        if (!mParcelInfo.containsKey(APPINFO_PORT_AUDIO_IN)) {
            Log.w(TAG, APPINFO_PORT_AUDIO_IN + " not included in parcel.");
        }
        if (!mParcelInfo.containsKey(APPINFO_PORT_AUDIO_OUT)) {
            Log.w(TAG, APPINFO_PORT_AUDIO_OUT + " not included in parcel.");
        }
        mMidiInputPortCount = mParcelInfo.getInt(APPINFO_PORT_MIDI_IN);
        mMidiOutputPortCount = mParcelInfo.getInt(APPINFO_PORT_MIDI_OUT);
        mAudioInputPortCount = mParcelInfo.getInt(APPINFO_PORT_AUDIO_IN);
        mAudioOutputPortCount = mParcelInfo.getInt(APPINFO_PORT_AUDIO_OUT);
        SparseArray<SapaActionInfo> actions = mParcelInfo.getSparseParcelableArray(APPINFO_ACTIONS);
        mDescription = mParcelInfo.getString(APPINFO_DESCRIPTION);
        mMetaData = mParcelInfo.getBundle(APPINFO_METADATA);
        // Goes through setActions so a missing action array leaves an empty array, not null.
        setActions(actions);
    }

    /**
     * Rebuilds all counters from mPorts: input ports with audio signal add to audio-in, other
     * input ports to MIDI-in, and the same split for outputs. Example: ports [audio in, MIDI in,
     * audio out] give counts 1, 1, 1, 0.
     */
    private void countPorts() {
        clearPortCounts();
        for (int i = 0; i < mPorts.size(); i++) {
            SapaPort port = mPorts.get(i);
            if (port.getInOutType() == SapaPort.INOUT_TYPE_IN)
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                    ++mAudioInputPortCount;
                else
                    ++mMidiInputPortCount;
            else
            if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                ++mAudioOutputPortCount;
            else
                ++mMidiOutputPortCount;
        }
    }

    /**
     * When the list is still empty, counters are cleared first so counts declared in the manifest
     * are replaced by real ones. Example: manifest said 2 audio inputs, no ports held; adding one
     * audio input leaves audio-in at 1, not 3.
     */
    public final void addPort(SapaPort port) {
        if (mPorts.isEmpty())
            clearPortCounts();
        // A null port is ignored, though an empty list still had its counts cleared above.
        if (port != null) {
            mPorts.add(port);
            if (port.getInOutType() == SapaPort.INOUT_TYPE_IN)
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                    ++mAudioInputPortCount;
                else
                    ++mMidiInputPortCount;
            else
            if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                ++mAudioOutputPortCount;
            else
                ++mMidiOutputPortCount;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof SapaAppInfo))
            return false;
        SapaAppInfo other = (SapaAppInfo) obj;
        if (this.mPackageName == null) {
            if (other.mPackageName != null)
                return false;
        } else if (!this.mPackageName.equals(other.mPackageName))
            return false;
        if (this.mInstanceId == null) {
            if (other.mInstanceId != null)
                return false;
        } else if (!this.mInstanceId.equals(other.mInstanceId))
            return false;
        if (this.mActions.size() != other.mActions.size())
            return false;
        // Actions are paired by position in each array and only their values are compared; keys
        // are not compared with each other.
        for (int i = 0; i < this.mActions.size(); i++) {
            int thisKey = this.mActions.keyAt(i);
            int otherKey = other.mActions.keyAt(i);
            SapaActionInfo thisAction = this.mActions.get(thisKey);
            SapaActionInfo otherAction = other.mActions.get(otherKey);
            if (thisAction == null) {
                if (otherAction != null)
                    return false;
            } else if (!thisAction.equals(otherAction))
                return false;
        }
        if (this.mVersionName == null) {
            if (other.mVersionName != null)
                return false;
        } else if (!this.mVersionName.equals(other.mVersionName))
            return false;
        // Configurations match when both are null, or both hold the same key set and each value
        // equals the other's value for that key.
        if (this.mConfiguration != null) {
            if (other.mConfiguration == null)
                return false;
            Set<String> thisKeys = mConfiguration.keySet();
            Set<String> otherKeys = other.mConfiguration.keySet();
            if (otherKeys.size() != thisKeys.size())
                return false;
            Iterator<String> it = thisKeys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (!otherKeys.contains(key))
                    return false;
                if (!this.mConfiguration.get(key).equals(other.mConfiguration.get(key)))
                    return false;
            }
        } else if (other.mConfiguration != null)
            return false;
        if (this.mMultiInstanceEnabled != other.mMultiInstanceEnabled)
            return false;
        // ArrayList.equals compares ports in order, so the same ports in another order make the
        // objects unequal.
        if (this.mPorts == null) {
            if (other.mPorts != null)
                return false;
        } else if (!this.mPorts.equals(other.mPorts))
            return false;
        return true;
    }

    /**
     * Linear scan comparing each action's id with uuid; returns the first match, or null when uuid
     * is null or nothing matches.
     */
    public final SapaActionInfo getActionInfo(String uuid) {
        if (mActions == null || uuid == null)
            return null;
        for (int i = 0; i < mActions.size(); ++i) {
            int key = mActions.keyAt(i);
            SapaActionInfo actionInfo = mActions.get(key);
            if (actionInfo != null && uuid.equals(actionInfo.getId()))
                return actionInfo;
        }
        return null;
    }

    /**
     * Returns the live array, so changes made by the caller affect this object and what
     * writeToParcel writes.
     */
    public final SparseArray<SapaActionInfo> getActions() {
        return mActions;
    }

    public final SapaApp getApp() {
        return new SapaApp(mPackageName, mInstanceId);
    }

    public int getAudioInputPortCount() {
        return mAudioInputPortCount;
    }

    public int getAudioOutputPortCount() {
        return mAudioOutputPortCount;
    }

    public final int getCategory() {
        return mCategory;
    }

    public final Bundle getConfiguration() {
        return mConfiguration;
    }

    /**
     * Returned trimmed each time; the stored value keeps its whitespace and is parceled untrimmed.
     */
    public final String getDescription() {
        return (mDescription != null) ? mDescription.trim() : null;
    }

    /**
     * Returns null without a context or package manager; throws NameNotFoundException when the
     * package is not installed.
     */
    public final Drawable getIcon(Context context) throws PackageManager.NameNotFoundException {
        if (context == null || context.getPackageManager() == null)
            return null;
        return context.getPackageManager().getApplicationIcon(this.mPackageName);
    }

    public final Drawable getLogo(Context context) throws PackageManager.NameNotFoundException {
        if (context == null || context.getPackageManager() == null)
            return null;
        return context.getPackageManager().getApplicationLogo(this.mPackageName);
    }

    public final Bundle getMetaData() {
        return this.mMetaData;
    }

    public int getMidiInputPortCount() {
        return mMidiInputPortCount;
    }

    public int getMidiOutputPortCount() {
        return mMidiOutputPortCount;
    }

    public final String getName() {
        return mApplicationName;
    }

    public final String getPackageName() {
        return this.mPackageName;
    }

    /**
     * First port in list order whose name equals the argument, or null if none does.
     */
    public final SapaPort getPortByName(String name) {
        for (SapaPort port : mPorts)
            if (port.getName().equals(name))
                return port;
        return null;
    }

    /**
     * Builds a new array on each call with keys 0 to n-1 in list order; the port objects
     * themselves are shared with mPorts.
     */
    public final SparseArray<SapaPort> getPorts() {
        SparseArray<SapaPort> ports = new SparseArray<SapaPort>();
        int key = 0;
        for (SapaPort port : mPorts) {
            ports.append(key, port);
            ++key;
        }

        return ports;
    }

    public final String getProductGroupName() {
        return mProductGroup;
    }

    public final String getVendorName() {
        return mVendorName;
    }

    public final String getVersionName() {
        return mVersionName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only what equals compares goes in, and in the form it compares: the number of actions and
        // the configuration's keys, since SparseArray and Bundle hash by identity.
        result = prime * result + ((this.mActions == null) ? 0 : this.mActions.size());
        result = prime * result + ((this.mVersionName == null) ? 0 : this.mVersionName.hashCode());
        result = prime * result + ((this.mConfiguration == null) ? 0 : this.mConfiguration.keySet().hashCode());
        result = prime * result + ((this.mInstanceId == null) ? 0 : this.mInstanceId.hashCode());
        result = prime * result + (this.mMultiInstanceEnabled ? 1231 : 1237);
        result = prime * result + ((this.mPackageName == null) ? 0 : this.mPackageName.hashCode());
        result = prime * result + ((this.mPorts == null) ? 0 : this.mPorts.hashCode());
        return result;
    }

    public final boolean isMultiInstanceEnabled() {
        return mMultiInstanceEnabled;
    }

    /**
     * Package-private; does nothing when there is no metadata bundle, otherwise adds the caller's
     * package name to it.
     */
    void putCallerPackageName(String packageName) {
        if (this.mMetaData != null)
            this.mMetaData.putString(KEY_CALLER_PACKAGE_NAME, packageName);
    }

    /**
     * An empty list only resets the counters. Otherwise counters change only when ArrayList.remove
     * found an equal port, using the same audio/MIDI and in/out split as addPort.
     */
    public final void removePort(SapaPort port) {
        if (mPorts.isEmpty()) {
            clearPortCounts();
            return;
        }
        if (mPorts.remove(port)) {
            if (port.getInOutType() == SapaPort.INOUT_TYPE_IN)
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                    --mAudioInputPortCount;
                else
                    --mMidiInputPortCount;
            else
            if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                --mAudioOutputPortCount;
            else
                --mMidiOutputPortCount;
        }
    }

    /**
     * A null argument empties the current array in place, which also empties any array earlier
     * returned by getActions; a non-null one is adopted by reference, not copied.
     */
    public final void setActions(SparseArray<SapaActionInfo> actions) {
        if (actions == null)
            if (this.mActions != null)
                this.mActions.clear();
            else
                this.mActions = new SparseArray<SapaActionInfo>();
        else
            this.mActions = actions;
    }

    public final void setConfiguration(Bundle bundle) {
        this.mConfiguration = bundle;
    }

    /**
     * Replaces the port list with the processor's ports, or leaves it empty when the processor or
     * its port list is null, then recounts.
     */
    public final void setPortFromSapaProcessor(SapaProcessor sapaProcessor) {
        this.mPorts.clear();
        if (sapaProcessor != null && sapaProcessor.getPorts() != null)
            this.mPorts.addAll(sapaProcessor.getPorts());
        countPorts();
    }

    /**
     * Copies the elements into the existing list, so later changes to the argument list do not
     * affect this object; counts are then rebuilt.
     */
    public final void setPorts(ArrayList<SapaPort> ports) {
        this.mPorts.clear();
        this.mPorts.addAll(ports);
        countPorts();
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The same bundle is reused across calls, so each key is overwritten rather than added
        // twice; the key set must match what readFromParcel reads.
        mParcelInfo.putString(APPINFO_PACKAGE_NAME, mPackageName);
        mParcelInfo.putString(APPINFO_VENDOR_NAME, mVendorName);
        mParcelInfo.putString(APPINFO_PRODUCT_GROUP_NAME, mProductGroup);
        mParcelInfo.putString(APPINFO_APP_NAME, mApplicationName);
        mParcelInfo.putString(APPINFO_VERSION, mVersionName);
        mParcelInfo.putInt(APPINFO_CATEGORY, mCategory);
        mParcelInfo.putBoolean(APPINFO_MULTIINSTANCE_ENABLED, mMultiInstanceEnabled);
        mParcelInfo.putString(APPINFO_SERVICE_ACTION, mBackgroundService);
        mParcelInfo.putString(APPINFO_INSTANCE_ID, mInstanceId);
        mParcelInfo.putParcelableArrayList(APPINFO_PORTS, mPorts);
        mParcelInfo.putBundle(APPINFO_CONFIGURATION, mConfiguration);
        mParcelInfo.putSparseParcelableArray(APPINFO_ACTIONS, this.getActions());
        mParcelInfo.putInt(APPINFO_PORT_MIDI_IN, mMidiInputPortCount);
        mParcelInfo.putInt(APPINFO_PORT_MIDI_OUT, mMidiOutputPortCount);
        mParcelInfo.putInt(APPINFO_PORT_AUDIO_IN, mAudioInputPortCount);
        mParcelInfo.putInt(APPINFO_PORT_AUDIO_OUT, mAudioOutputPortCount);
        mParcelInfo.putString(APPINFO_DESCRIPTION, mDescription);
        mParcelInfo.putBundle(APPINFO_METADATA, mMetaData);
        // The whole object travels as one bundle; describeContents returns 0 because no file
        // descriptors are written.
        parcel.writeBundle(mParcelInfo);
    }
}
