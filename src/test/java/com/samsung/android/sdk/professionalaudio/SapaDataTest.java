/*
 * Tests, under Robolectric so that Bundle, Parcel and SparseArray work, for reading command
 * replies and for the Parcelable data types. Reply tests build results straight from JSON strings,
 * with no service involved. The parcel tests pass each value through roundTrip and compare the
 * copy with the original by equals, then check single fields that equals might not cover.
 */
package com.samsung.android.sdk.professionalaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.samsung.android.sdk.professionalaudio.app.SapaActionInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SapaDataTest {
    /**
     * Prefix of the meta-data keys that the metaData helper fills; each key is this prefix plus a
     * field name such as "appname".
     */
    private static final String KEY = "com.samsung.android.sdk.professionalaudio.sapaappinfo.";

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would begin reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void repliesCarryACodeAndData() {
        // newResult on ApaGetPortsCommand returns an ApaGetPortsCommandResult, so the cast holds;
        // the one port has midi true and input false.
        ApaGetPortsCommandResult ports = (ApaGetPortsCommandResult) new ApaGetPortsCommand().newResult(
                "{\"return\":0,\"data\":[{\"port\":\"in:capture_1\",\"midi\":true,\"input\":false}]}");
        assertTrue(ports.result());
        assertEquals("in:capture_1", ports.getPorts().get(0).getPort());
        assertTrue(ports.getPorts().get(0).isMidiPort());
        assertFalse(ports.getPorts().get(0).isInputPort());
        // An element lacking "port" makes getString throw, so getDataList gives null for the whole
        // list, not a shorter list.
        assertNull(new ApaGetPortsCommandResult("{\"return\":0,\"data\":[{\"midi\":true}]}").getPorts());

        // With null data putOpt leaves out "data", so only the code decides result(): SUPPORT
        // gives true, ERROR and NOT_SUPPORT give false.
        assertFalse(new ApaCommandResult(ApaCommandResult.toJsonString(SapaServiceInternal.RETURN_ERROR, null)).result());
        assertTrue(new ApaCommandResult(ApaCommandResult.toJsonString(SapaServiceInternal.RETURN_SUPPORT, null)).result());
        assertFalse(new ApaCommandResult(ApaCommandResult.toJsonString(SapaServiceInternal.RETURN_NOT_SUPPORT, null)).result());
        // A null, unparsable or code-less reply keeps the constructor's RETURN_ERROR default.
        assertFalse(new ApaCommandResult(null).result());
        assertFalse(new ApaCommandResult("not json").result());
        assertFalse(new ApaCommandResult("{\"data\":[]}").result());
        // Settings need both keys; the missing defaultlatency makes getInt throw, so getSettings
        // returns null.
        assertNull(new ApaGetSettingsCommandResult("{\"return\":0,\"data\":{\"usbcontrol\":1}}").getSettings());
        // With no data, getData is null and not a JSONObject, so getParameters returns null before
        // any parsing.
        assertNull(new ApaGetParametersCommandResult("{\"return\":0}").getParameters());
    }

    @Test
    public void portsAreValidatedAndSurviveAParcel() {
        // The SapaPort constructor is expected to refuse signal type 3, in/out type 0 and a null
        // name.
        assertThrows(IllegalArgumentException.class, () -> new SapaPort("a:b", 3, SapaPort.INOUT_TYPE_IN));
        assertThrows(IllegalArgumentException.class, () -> new SapaPort("a:b", SapaPort.SIGNAL_TYPE_AUDIO, 0));
        assertThrows(IllegalArgumentException.class, () -> new SapaPort(null, SapaPort.SIGNAL_TYPE_AUDIO, SapaPort.INOUT_TYPE_IN));
        SapaPort port = new SapaPort("system:capture_1", SapaPort.SIGNAL_TYPE_MIDI, SapaPort.INOUT_TYPE_OUT);
        // getName is expected to drop everything up to the colon, while a name without a colon
        // stays whole.
        assertEquals("capture_1", port.getName());
        assertEquals("plain", new SapaPort("plain", SapaPort.SIGNAL_TYPE_AUDIO, SapaPort.INOUT_TYPE_IN).getName());

        SapaPort copy = roundTrip(port, SapaPort.CREATOR);
        assertEquals(port, copy);
        assertEquals("capture_1", copy.getName());

        SapaPortConnection connection = new SapaPortConnection(port, new SapaPort("b:in", SapaPort.SIGNAL_TYPE_AUDIO, SapaPort.INOUT_TYPE_IN));
        SapaPortConnection connectionCopy = roundTrip(connection, SapaPortConnection.CREATOR);
        assertEquals(connection, connectionCopy);
        assertEquals("b:in", connectionCopy.getDestinationPortName());
        // A connection with a null destination is expected not to equal one with a port.
        assertFalse(connection.equals(new SapaPortConnection(port, null)));
    }

    /**
     * Builds the ResolveInfo that SapaAppInfo reads: a fixed package name and the given meta-data.
     */
    private static ResolveInfo component(Bundle metaData) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.reverb";
        info.activityInfo.metaData = metaData;
        return info;
    }

    /**
     * A full set of prefixed keys with the chosen category, plus one unprefixed "extra" key.
     */
    private static Bundle metaData(String category) {
        Bundle metaData = new Bundle();
        metaData.putString(KEY + "category", category);
        metaData.putString(KEY + "appname", "Reverb");
        metaData.putString(KEY + "backgroundservice", "org.example.reverb.SERVICE");
        metaData.putInt(KEY + "audioinportcount", 2);
        metaData.putString(KEY + "version", "1.2");
        metaData.putString("extra", "kept");
        return metaData;
    }

    @Test
    public void appInfoIsReadFromMetaDataAndSurvivesAParcel() {
        // Expected: name from appname, "effect" as CATEGORY_EFFECT, an empty vendor when none is
        // given, the package as instance id, and only the unprefixed key left in getMetaData.
        SapaAppInfo info = new SapaAppInfo(component(metaData("effect")));
        assertEquals("Reverb", info.getName());
        assertEquals(SapaAppInfo.CATEGORY_EFFECT, info.getCategory());
        assertEquals(2, info.getAudioInputPortCount());
        assertEquals("1.2", info.getVersionName());
        assertEquals("", info.getVendorName());
        assertEquals("org.example.reverb", info.getApp().getInstanceId());
        assertEquals(1, info.getMetaData().size());

        // An unknown category and a missing appname are each expected to throw.
        assertThrows(RuntimeException.class, () -> new SapaAppInfo(component(metaData("drums"))));
        Bundle missing = metaData("effect");
        missing.remove(KEY + "appname");
        assertThrows(RuntimeException.class, () -> new SapaAppInfo(component(missing)));

        // Once ports are added the counts follow them: audio inputs go from the meta-data's 2 to
        // 1.
        info.addPort(new SapaPort("reverb:in", SapaPort.SIGNAL_TYPE_AUDIO, SapaPort.INOUT_TYPE_IN));
        info.addPort(new SapaPort("reverb:midi", SapaPort.SIGNAL_TYPE_MIDI, SapaPort.INOUT_TYPE_OUT));
        assertEquals(1, info.getAudioInputPortCount());
        assertEquals(1, info.getMidiOutputPortCount());
        SparseArray<SapaActionInfo> actions = new SparseArray<SapaActionInfo>();
        actions.put(0, new SapaActionInfo("play", 7, "org.example.reverb", true, false));
        info.setActions(actions);

        // The copy must keep ports, actions and the extra meta-data; getPortByName finds the port
        // by its short name "midi".
        SapaAppInfo copy = roundTrip(info, SapaAppInfo.CREATOR);
        assertEquals(info, copy);
        assertEquals(1, copy.getMidiOutputPortCount());
        assertEquals("reverb:midi", copy.getPortByName("midi").getFullName());
        assertFalse(copy.getActionInfo("play").isVisible());
        assertEquals("kept", copy.getMetaData().getString("extra"));
        // A default SapaAppInfo must survive a parcel too, with a null description.
        assertNull(roundTrip(new SapaAppInfo(), SapaAppInfo.CREATOR).getDescription());
    }

    @Test
    public void actionInfoSurvivesAParcel() {
        SapaActionInfo action = new SapaActionInfo("stop", 5, "org.example.reverb", false, true);
        // setName changes the action after construction, so the round trip must carry that change,
        // and equals and hashCode must agree on the copy.
        action.setName(9);
        SapaActionInfo copy = roundTrip(action, SapaActionInfo.CREATOR);
        assertEquals(action, copy);
        assertEquals(action.hashCode(), copy.hashCode());
        assertFalse(copy.isEnabled());
        assertEquals("stop", copy.getId());
        // An action built with the three-argument constructor is expected not to equal the one
        // above.
        assertFalse(action.equals(new SapaActionInfo("stop", 5, "org.example.reverb")));
    }
}
