/*
 * Switches Swing to the installed look and feel named "Nimbus". If none has that name, the current
 * one stays, and a failure while setting it is logged at SEVERE and swallowed.
 */
package tv.telvaza.tools.ui;

import javax.swing.UnsupportedLookAndFeelException;

public class UiTools {
	
	public static void setNimbusLAF() {
		/*Use Nimbus Look and Feel*/
		try 
		{
		    for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
		        if ("Nimbus".equals(info.getName())) {
		            // Components created before this call keep their old look until their UI is
		            // updated; break stops the search at the first match.
		            javax.swing.UIManager.setLookAndFeel(info.getClassName());
		            break;            
				}
		    }
		} 
		catch (ClassNotFoundException ex) 
		{
		    java.util.logging.Logger.getLogger(UiTools.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} 
		catch (InstantiationException ex) 
		{
			java.util.logging.Logger.getLogger(UiTools.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} 
		catch (IllegalAccessException ex) 
		{
			java.util.logging.Logger.getLogger(UiTools.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} 
		catch (UnsupportedLookAndFeelException ex) 
		{
			java.util.logging.Logger.getLogger(UiTools.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
	}
}
