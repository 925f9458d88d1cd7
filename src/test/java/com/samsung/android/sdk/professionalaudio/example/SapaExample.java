/*
 * Runs the SDK's example flow in one Robolectric test, printing each step instead of asserting. It
 * initialises Sapa, starts a SapaService, and registers a SapaProcessor that has a message
 * listener. It then wires capture_1 through the processor to playback_1, sends a command and an
 * 8-byte stream, and finally unregisters and stops the service. The main looper is idled before
 * queryData, so events queued there for the listener are handled before the read.
 */
package com.samsung.android.sdk.professionalaudio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.samsung.android.sdk.professionalaudio.Sapa;
import com.samsung.android.sdk.professionalaudio.SapaPort;
import com.samsung.android.sdk.professionalaudio.SapaPortConnection;
import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.SapaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.ByteBuffer;

/**
 * The SDK's example, on the service's stand-in: mvn -q test -Dtest=SapaExample
 */
@RunWith(RobolectricTestRunner.class)
public class SapaExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the brand are set before initialize runs. The shown device check
        // b.a() accepts only a Build.BRAND equal to samsung, ignoring case.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowBuild.setBrand("samsung");
        new Sapa().initialize(app);

        SapaService service = new SapaService();
        service.start(SapaService.START_PARAM_DEFAULT_LATENCY);
        SapaProcessor processor = new SapaProcessor(app, null, () -> System.out.println("processor killed"));
        processor.setMessageListener(new SapaProcessor.MessageListener() {
            @Override
            public void onMessageReceived(int type, String message) {
                System.out.println("message: " + message);
            }

            @Override
            public void onDataReceived(int type, ByteBuffer data) {
                System.out.println("data on stream " + type + ": " + data.remaining() + " bytes");
            }
        });
        service.register(processor);

        for (SapaPort port : processor.getPorts())
            System.out.println("processor port: " + port.getFullName());
        for (SapaPort port : service.getSystemPorts())
            System.out.println("system port: " + port.getFullName());
        // Each connection runs from a port that signal leaves to one it enters: capture_1 feeds
        // the processor's in port, and its out port feeds playback_1.
        service.connect(service.getSystemPort("capture_1"), processor.getPort("in"));
        service.connect(processor.getPort("out"), service.getSystemPort("playback_1"));
        for (SapaPortConnection connection : service.getAllConnection())
            System.out.println("connection: " + connection.getSourcePortName() + " -> " + connection.getDestinationPortName());

        processor.activate();
        processor.sendCommand("gain 0.5");
        // Writes two ints, 8 bytes in all. flip sets the limit to 8 and the position to 0, so the
        // stream carries all 8 bytes rather than none.
        ByteBuffer stream = ByteBuffer.allocateDirect(8).putInt(1).putInt(2);
        stream.flip();
        processor.sendStream(stream, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps a copy of the last stream sent for each id, so the 8 bytes sent on
        // stream 1 above are what this reads back.
        System.out.println("queryData on stream 1: " + processor.queryData("last", 1).remaining() + " bytes");

        service.unregister(processor);
        service.stop(false);
        System.out.println("started after stop: " + service.isStarted());
    }
}
