/*
 * With no database server listening, launching firma 01 must show the autostart notice instead of
 * the module window, and Cancelar and Iniciar Servicio must each end the run with status 0. Run
 * directly through ModuleRunner, the autostart module must answer CANCEL on Cancelar.
 */
package net.rendatec.desktop.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;

import net.rendatec.desktop.runtime.database.DataHelper;

import org.junit.After;
import org.junit.Test;

/** Runs with no database server listening, in its own JVM. */
public class AutostartTest {

    @After
    public void closeWindows() {
        DesktopTestSupport.disposeWindows();
    }

    @Test
    public void withNoDatabaseTheAutostartNoticeShowsAndEitherButtonEndsTheRun() throws Exception {
        DesktopTestSupport.trapExit();
        new DesktopRuntime().start(new String[] { DesktopTestSupport.launchArgument("firma", "01", "T-AUTO") });

        AbstractButton start = DesktopTestSupport.findButton("Iniciar Servicio");
        assertNotNull("the autostart notice shows", start);
        assertEquals(Integer.valueOf(0), DesktopTestSupport.press(DesktopTestSupport.findButton("Cancelar")));

        // trapExit is set again before the second button. Its exit is awaited by polling
        // exitStatus up to 100 times 50 ms apart, about 5 seconds in all.
        DesktopTestSupport.trapExit();
        DesktopTestSupport.press(start);
        for (int i = 0; i < 100 && DesktopTestSupport.exitStatus == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Integer.valueOf(0), DesktopTestSupport.exitStatus);
    }

    @Test
    public void cancelarAnswersCancel() throws Exception {
        Request request = new Request();
        request.setModule("autostart");
        request.setOperationCode("A001");
        // The autostart module runs through ModuleRunner with operation A001 and no tramit id.
        AtomicReference<Response> response = new AtomicReference<Response>();
        new ModuleRunner(new DataHelper()).execute(request, true, response::set);

        DesktopTestSupport.press(DesktopTestSupport.findButton("Cancelar"));
        assertEquals(Response.CANCEL, response.get().getResultCode());
    }
}
