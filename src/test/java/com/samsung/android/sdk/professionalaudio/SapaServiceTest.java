/*
 * Tests of Sapa initialization, SapaService and SapaProcessor under Robolectric. setUp resets
 * ShadowSapaServiceInternal's static state, sets the brand and permission that initialize checks,
 * and makes a fresh service. Processors made by processor() write every listener call and the kill
 * callback into events, in order. Callbacks that pass through the main looper show up in events
 * only after idle(), so tests idle before reading it. Transport and audio-path results are read
 * back from ShadowSapaServiceInternal's static fields.
 */
package com.samsung.android.sdk.professionalaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.AndroidRuntimeException;

import com.samsung.android.sdk.a;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SapaServiceTest {
    private Application app;
    private SapaService service;
    /**
     * Filled by listener and kill callbacks, so a test can check which events came and in what
     * order.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // The static state is shared between tests, so it is cleared before each one.
        ShadowSapaServiceInternal.reset();
        app = RuntimeEnvironment.getApplication();
        // A samsung brand and a granted RECORD_AUDIO are both required by initialize; the first
        // test shows each one being refused.
        ShadowBuild.setBrand("samsung");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        new Sapa().initialize(app);
        service = new SapaService();
    }

    private void idle() {
        // Runs what is queued on the main looper, so callbacks queued there have run before a test
        // checks events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A processor of the app itself, whose events are written to the events list. */
    private SapaProcessor processor() {
        // No plugin, and a kill callback that records "killed"; the forced-stop test expects that
        // entry last.
        SapaProcessor processor = new SapaProcessor(app, null, () -> events.add("killed"));
        listenTo(processor);
        return processor;
    }

    private void listenTo(SapaProcessor processor) {
        processor.setMessageListener(new SapaProcessor.MessageListener() {
            @Override
            public void onMessageReceived(int type, String message) {
                events.add("message " + message);
            }

            @Override
            public void onDataReceived(int type, ByteBuffer data) {
                events.add("data " + type + " " + data.remaining());
            }
        });
        // Records as "control status device", so the USB test reads "control 1 1" and "control 0
        // 1".
        processor.setAudioDeviceControlListener((status, device) -> events.add("control " + status + " " + device));
    }

    @Test
    public void initializeRefusesAnUnsupportedBrandAndAMissingPermission() throws Exception {
        // Initialize refuses a brand other than samsung, and the message names that brand.
        ShadowBuild.setBrand("generic");
        a error = assertThrows(a.class, () -> new Sapa().initialize(app));
        assertEquals("generic is not supported.", error.getMessage());

        ShadowBuild.setBrand("samsung");
        // With the brand right, a denied RECORD_AUDIO gives SecurityException and a null context
        // gives IllegalArgumentException.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertThrows(SecurityException.class, () -> new Sapa().initialize(app));
        assertThrows(IllegalArgumentException.class, () -> new Sapa().initialize(null));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once both checks pass, initialize succeeds and Sapa.getContext returns the application.
        new Sapa().initialize(app);
        assertEquals(app, Sapa.getContext());
    }

    @Test
    public void featuresComeFromTheFeatureFileAndTheFrameworkLevel() throws IOException {
        // Sapa reads this fixed path; finally deletes the file so that later tests find none.
        File file = new File("/etc/sapa_feature.xml");
        try (FileWriter out = new FileWriter(file)) {
            // Only a feature element directly under the root with value "true" is expected to
            // count: "yes", the nested dummy mode and unknown names are not.
            out.write("<feed><feature name=\"support_boost_mode\" value=\"true\"/>"
                    + "<feature name=\"support_low_latency\" value=\"true\"/>"
                    + "<feature name=\"support_mid_latency\" value=\"yes\"/>"
                    + "<other><feature name=\"support_dummy_mode\" value=\"true\"/></other>"
                    + "<feature name=\"support_in_out_ports\" value=\"false\"/>"
                    + "<feature name=\"support_unknown\" value=\"true\"/></feed>");
        }
        try {
            Sapa sapa = new Sapa();
            assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_LOW_LATENCY));
            assertFalse(sapa.isFeatureEnabled(Sapa.SUPPORT_MID_LATENCY));
            assertFalse(sapa.isFeatureEnabled(Sapa.SUPPORT_DUMMY));
            assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_BOOST_MODE));
            assertFalse(sapa.isFeatureEnabled(Sapa.SUPPORT_SAMPLE_RATE_48000));
            assertFalse(sapa.isFeatureEnabled(Sapa.SUPPORT_HIGH_LATENCY));
            // In/out ports, idle power saving and internal client are expected on even though the
            // file sets in/out ports false, and the version code is 4.
            assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_IN_OUT_PORTS));
            assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_IDLE_POWER_SAVING_MODE));
            assertTrue(sapa.isFeatureEnabled(Sapa.SUPPORT_INTERNAL_CLIENT));
            assertEquals(4, sapa.getFrameworkVersionCode());
        } finally {
            file.delete();
        }
        // A new Sapa made after the file is deleted no longer reports low latency.
        assertFalse(new Sapa().isFeatureEnabled(Sapa.SUPPORT_LOW_LATENCY));
    }

    @Test
    public void startChecksItsBitsAddsTheDefaultLatencyAndStops() {
        // Bit 0x8 is not a start parameter, so it is refused; the service stays stopped and
        // getParameters is null.
        assertThrows(IllegalArgumentException.class, () -> service.start(0x8));
        assertFalse(service.isStarted());
        assertNull(service.getParameters());

        SapaService.Settings settings = new SapaService.Settings();
        settings.setDefaultLatency(SapaService.Settings.DEFAULT_LATENCY_HIGH);
        settings.setUSBControl(SapaService.Settings.USB_USE_SAPA);
        service.setSettings(settings);
        // With no latency bit, the settings' high default applies: 960 frames at 48000 Hz, and USB
        // control reads as enabled.
        service.start(SapaService.START_PARAM_USE_DUMMY);
        assertTrue(service.isStarted());
        SapaService.Parameters parameters = service.getParameters();
        assertEquals(SapaService.Parameters.LATENCY_HIGH, parameters.getLatency());
        assertEquals(960, parameters.getBufferSize());
        assertEquals(48000, parameters.getSampleRate());
        assertEquals(ShadowSapaServiceInternal.MAX_CLIENTS, parameters.getAvailableSapaProcessorCount());
        assertEquals(SapaService.STATUS_ENABLED, parameters.getAudioDeviceControlStatus(SapaService.AUDIO_DEVICE_USB));

        // Starting again with the low-latency bit is expected to switch the running service to 240
        // frames.
        service.start(SapaService.START_PARAM_LOW_LATENCY);
        assertEquals(240, service.getParameters().getBufferSize());
        service.stop(false);
        assertFalse(service.isStarted());
    }

    @Test
    public void processorsRegisterOnlyOnAStartedServiceAndActivateWhileRegistered() throws Exception {
        SapaProcessor processor = processor();
        // Registering before start throws InstantiationException.
        assertThrows(InstantiationException.class, () -> service.register(processor));

        service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
        service.register(processor);
        // Each registered processor takes one of MAX_CLIENTS slots, and unregister gives it back.
        assertEquals(ShadowSapaServiceInternal.MAX_CLIENTS - 1, service.getParameters().getAvailableSapaProcessorCount());
        assertTrue(processor.activate());
        assertTrue(processor.deactivate());
        idle();
        // Activation reaches the processor's own listener as the message "activate", seen only
        // after idling.
        assertTrue(events.contains("message activate"));

        service.unregister(processor);
        // After unregister, activate returns false and getPorts is null.
        assertFalse(processor.activate());
        assertNull(processor.getPorts());
        assertEquals(ShadowSapaServiceInternal.MAX_CLIENTS, service.getParameters().getAvailableSapaProcessorCount());
    }

    @Test
    public void portFiltersPickSystemLoopbackAndProcessorPorts() throws Exception {
        service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
        SapaProcessor processor = processor();
        service.register(processor);
        String client = processor.getName();

        // Of the 11 ports, five are system ports under the in: and out: prefixes, listed in this
        // order.
        assertEquals(11, service.getAllPort().size());
        List<String> system = new ArrayList<String>();
        for (SapaPort port : service.getSystemPorts())
            system.add(port.getFullName());
        assertEquals(List.of("in:capture_1", "in:capture_2", "in:midi_capture_1", "out:playback_1", "out:playback_2"), system);
        // getSystemPort takes the short name after the colon; the longer name with the __system_
        // prefix is not found.
        assertEquals("out:playback_1", service.getSystemPort("playback_1").getFullName());
        assertEquals(SapaPort.SIGNAL_TYPE_MIDI, service.getSystemPort("midi_capture_1").getSignalType());
        assertNull(service.getSystemPort("__system_capture_1"));
        assertEquals(2, service.getLoopbackPorts().size());
        assertEquals("loopback:capture_1", service.getLoopbackPort("capture_1").getFullName());
        assertEquals(2, processor.getPorts().size());
        SapaPort in = processor.getPort("in");
        // A processor's ports are named "processor name:port", such as client + ":in".
        assertEquals(client + ":in", in.getFullName());

        assertTrue(service.isAvailablePort(in));
        // A port the service does not have is unavailable, and a null port throws.
        assertFalse(service.isAvailablePort(new SapaPort("in:capture_9", SapaPort.SIGNAL_TYPE_AUDIO, SapaPort.INOUT_TYPE_IN)));
        assertThrows(IllegalArgumentException.class, () -> service.isAvailablePort(null));
        service.unregister(processor);
    }

    @Test
    public void connectionsAreMadeListedAndRemoved() throws Exception {
        service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
        SapaProcessor processor = processor();
        service.register(processor);
        SapaPort capture = service.getSystemPort("capture_1");
        SapaPort in = processor.getPort("in");

        // connect accepts either two ports or a SapaPortConnection.
        service.connect(capture, in);
        service.connect(new SapaPortConnection(processor.getPort("out"), service.getSystemPort("playback_1")));
        List<SapaPortConnection> connections = service.getAllConnection();
        assertEquals(2, connections.size());
        // The first connection made is at index 0, and its ends come back as ports equal to the
        // ones connected.
        assertEquals(capture, connections.get(0).getSourcePort());
        assertEquals(in, connections.get(0).getDestinationPort());
        // Connecting the same pair twice, or connecting to a port that does not exist, throws
        // AndroidRuntimeException.
        assertThrows(AndroidRuntimeException.class, () -> service.connect(capture, in));
        assertThrows(AndroidRuntimeException.class,
                () -> service.connect(new SapaPortConnection("in:capture_1", "out:nowhere")));
        // A connection built from full names is expected to resolve them to the service's own
        // ports.
        SapaPortConnection byName = new SapaPortConnection("in:capture_1", "out:playback_1");
        assertEquals(capture, byName.getSourcePort());
        assertEquals(service.getSystemPort("playback_1"), byName.getDestinationPort());

        service.disconnect(capture, in);
        assertEquals(1, service.getAllConnection().size());
        // Disconnecting a pair that is no longer connected throws as well.
        assertThrows(AndroidRuntimeException.class, () -> service.disconnect(capture, in));
        service.disconnectAllConnection();
        assertTrue(service.getAllConnection().isEmpty());
        service.unregister(processor);
    }

    @Test
    public void transportAndPowerSavingReachTheService() {
        service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
        // Each transport call is checked against the static field it should set.
        service.startTransport();
        assertTrue(ShadowSapaServiceInternal.sTransportRolling);
        service.setTransportPosition(3, 2, 1);
        assertArrayEquals(new int[] {3, 2, 1}, ShadowSapaServiceInternal.sTransportPosition);
        service.setTransportFrame(48000);
        assertEquals(48000, ShadowSapaServiceInternal.sTransportFrame);
        service.setTransportTimeout(2.5);
        assertEquals(2.5, ShadowSapaServiceInternal.sTransportTimeout, 0);
        service.stopTransport();
        assertFalse(ShadowSapaServiceInternal.sTransportRolling);

        // Power saving on pauses the audio path and off resumes it; both calls return true.
        assertTrue(service.setPowerSavingEnabled(true));
        assertTrue(ShadowSapaServiceInternal.sAudioPathPaused);
        assertTrue(service.setPowerSavingEnabled(false));
        assertFalse(ShadowSapaServiceInternal.sAudioPathPaused);
    }

    @Test
    public void listenersHearMessagesStreamsUsbChangesAndAForcedStop() throws Exception {
        service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
        SapaProcessor processor = processor();
        service.register(processor);
        idle();
        // Registration events are cleared so the list holds only what follows.
        events.clear();

        processor.sendCommand("hello");
        // A direct buffer, flipped so remaining() is 4, is sent as type 7, and the listener
        // records "data 7 4".
        ByteBuffer stream = ByteBuffer.allocateDirect(4).put(new byte[] {1, 2, 3, 4});
        stream.flip();
        processor.sendStream(stream, 7);
        // A heap buffer from allocate is refused.
        assertThrows(IllegalArgumentException.class, () -> processor.sendStream(ByteBuffer.allocate(4), 7));
        // Querying type 7 returns the last stream, whose byte at index 2 is 3; type 8 was never
        // sent, so it gives null.
        assertEquals(3, processor.queryData("last", 7).get(2));
        assertNull(processor.queryData("last", 8));
        // Attaching and then detaching USB each notify the control listener, once per change.
        assertTrue(service.setAudioUSBDeviceAttached(true));
        assertTrue(service.isAudioUSBDeviceAttached());
        assertTrue(service.setAudioUSBDeviceAttached(false));
        // A forced stop runs the processor's kill callback, so "killed" comes after the USB
        // events.
        service.stop(true);
        idle();
        assertEquals(List.of("message hello", "data 7 4", "control 1 1", "control 0 1", "killed"), events);
        assertFalse(service.isStarted());
    }

    @Test
    public void pluginsAreFoundAndAProcessorBuiltFromOneInitializesIt() throws Exception {
        // One complete plugin, and a second receiver with empty meta-data that PluginManager
        // passes over.
        Bundle metaData = new Bundle();
        metaData.putString(SapaPluginInfo.PLUGININFO_NAME, "Echo");
        metaData.putString(SapaPluginInfo.PLUGININFO_MODULE_FILE_NAME, "libecho.so");
        metaData.putString(SapaPluginInfo.PLUGININFO_SETUP_ARGUMENTS, "-d 5");
        Intent init = new Intent(PluginManager.ACTION_INIT_PLUGIN);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(init, receiver("echo.plugin", metaData));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(init, receiver("not.a.plugin", new Bundle()));

        List<SapaPluginInfo> plugins = service.getAllPlugin();
        assertEquals(1, plugins.size());
        assertEquals("Echo", plugins.get(0).getName());
        assertEquals("echo.plugin", plugins.get(0).getPackageName());

        service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
        // Building a processor from a plugin broadcasts INIT_PLUGIN to that plugin's package only.
        SapaProcessor processor = new SapaProcessor(app, plugins.get(0), null);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(PluginManager.ACTION_INIT_PLUGIN, broadcast.getAction());
        assertEquals("echo.plugin", broadcast.getPackage());
        listenTo(processor);
        service.register(processor);
        idle();
        // On register the processor gets init_client with the package and module, then
        // start_client with the setup arguments.
        assertEquals("message init_client:echo.plugin:libecho.so", events.get(0));
        assertEquals("message start_client -d 5", events.get(1));
        service.unregister(processor);

        // A plugin named CUSTOM, its name read at run time, runs the app's own module.
        metaData.putString(SapaPluginInfo.PLUGININFO_NAME, new String("CUSTOM"));
        // With the name CUSTOM, init_client carries the app's package and libwave.so, the fourth
        // argument supplies start_client's arguments, and no second broadcast is sent.
        SapaProcessor custom = new SapaProcessor(app, new SapaPluginInfo("echo.plugin", metaData), null, "-x 1");
        listenTo(custom);
        events.clear();
        service.register(custom);
        idle();
        assertEquals(List.of("message init_client:" + app.getPackageName() + ":libwave.so", "message start_client -x 1"),
                events.subList(0, 2));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        service.unregister(custom);
    }

    /**
     * Like SapaDataTest's component, but it also sets a receiver class name from the package.
     */
    private static ResolveInfo receiver(String packageName, Bundle metaData) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Receiver";
        info.activityInfo.metaData = metaData;
        return info;
    }
}
