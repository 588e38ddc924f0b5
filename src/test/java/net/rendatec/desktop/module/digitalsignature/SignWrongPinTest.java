/*
 * Counts how often the card refuses to open its key store when a wrong PIN is used for operations
 * 03 and 04, by listening to the log of DigitalSignatureManagerServiceManager. Each run posts a
 * tramit to a fresh SigningServiceStub, types a wrong PIN and presses Firmar. It then expects the
 * wrong-PIN message, exactly one refused open and no Response.
 */
package net.rendatec.desktop.module.digitalsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.rendatec.desktop.module.digitalsignature.manager.service.DigitalSignatureManagerServiceManager;
import net.rendatec.desktop.runtime.DesktopTestSupport;
import net.rendatec.desktop.runtime.Response;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SigningServiceStub;

/**
 * firma.03 and firma.04 with a wrong PIN, in a JVM of its own: once the right PIN has logged the
 * token in, a wrong one is no longer checked.
 */
public class SignWrongPinTest {

    /** Key store opens that the card refused, as the service manager logs each of them. */
    private static final AtomicInteger refusedOpens = new AtomicInteger();

    @BeforeClass
    public static void countRefusedOpens() {
        // The appender is added once for the class and counts only events whose message is the
        // card error key; it needs no layout and has nothing to close.
        Logger.getLogger(DigitalSignatureManagerServiceManager.class).addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                if ("digitalsignature.error.card".equals(event.getMessage())) {
                    refusedOpens.incrementAndGet();
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
    }

    @After
    public void closeWindows() throws Exception {
        DesktopTestSupport.disposeWindows();
        SigningTestSupport.setCardPresent(false);
    }

    @Test
    public void aWrongPinReachesTheCardOnceShowsItsMessageAndSendsNothing() throws Exception {
        signWithAWrongPin("03");
    }

    @Test
    public void aWrongPinOnTheLoginReachesTheCardOnceShowsItsMessageAndSendsNothing() throws Exception {
        signWithAWrongPin("04");
    }

    private static void signWithAWrongPin(String operationCode) throws Exception {
        SigningServiceStub service = new SigningServiceStub("1.0.0");
        // The service is stopped in the finally block, so a failed assertion does not leave port
        // 8080 bound for the next test.
        service.start(8080);
        try {
            SigningTestSupport.setCardPresent(true);
            // Tramit ids follow the operation code; for example, "03" gives "T-03".
            SigningTestSupport.postTramit("T-" + operationCode);
            AtomicReference<Response> response = SigningTestSupport.runOperation(operationCode, "T-" + operationCode);

            // The counter is reset after the window opens, so only opens caused by the Firmar
            // press are counted.
            refusedOpens.set(0);
            SigningTestSupport.typePin("9999");
            DesktopTestSupport.press(DesktopTestSupport.findButton("Firmar"));
            assertTrue(DesktopTestSupport.shows("PIN incorrecto."));
            // Exactly one refused open means the wrong PIN reached the card once and was not tried
            // again.
            assertEquals(1, refusedOpens.get());
            assertNull(response.get());
        } finally {
            service.stop();
        }
    }
}
