/*
 * Switches the look and feel from Metal to Nimbus through UiTools.setNimbusLAF and checks the new
 * name, then restores the previous look and feel, since UIManager holds it for the whole JVM.
 */
package tv.telvaza.tools.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

public class UiToolsTest {

    @Test
    public void switchesToNimbus() throws Exception {
        LookAndFeel before = UIManager.getLookAndFeel();
        try {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
            UiTools.setNimbusLAF();
            assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        } finally {
            UIManager.setLookAndFeel(before);
        }
    }
}
