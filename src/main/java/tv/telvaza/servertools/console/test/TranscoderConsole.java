/*
 * Declares transcoder console commands as annotated methods. Each MenuTerminal gives a menu path,
 * the item names the method reads back as keys of its Properties argument, and optionally a
 * processor. A command with a processor returns a map from display labels to values, and the
 * processor names a public method of this class taking an Object and the Properties.
 */
package tv.telvaza.servertools.console.test;

import java.util.HashMap;
import java.util.Properties;

import tv.telvaza.servertools.console.Menu;
import tv.telvaza.servertools.console.MenuTerminal;

@Menu(welcome = "Welcome to Transcoder Master", exit = "Exit!")
public class TranscoderConsole {

    /**
     * The two keys read here match the two item names declared in the annotation; a key that was
     * not supplied reads as null.
     */
    @MenuTerminal(menu = {"Streams", "Add stream"}, items = {"name", "source url"})
    public void addStream(Properties input) {
        input.getProperty("name");
        input.getProperty("source url");
        //TODO: add stream
    }

    @MenuTerminal(menu = {"Transcoders", "Define maximum number of transcoders"}, items = "number")
    public void setNumberOfTranscoders(Properties input) {
        // Integer.parseInt throws NumberFormatException both for non-numeric text and for a
        // missing key, since getProperty then returns null; either way the message is printed.
        try {
            Integer.parseInt(input.getProperty("number"));
            //TODO: Change number of transcoders
        } catch (Exception exp) {
            System.out.println("Enter a valid number! It must be lesser than maximum ports of streamer (see `server.properties` file)");
        }
    }

    @MenuTerminal(menu = {"Transcoders", "Get list of current transcoders"}, items = {})
    public void listTranscoders(Properties input) {
        //TODO: implement;
    }

    @MenuTerminal(menu = {"Transcoders", "Get list of transcode outputs"}, items = {})
    public void listTranscodeOutputs(Properties input) {
        //TODO: implement;
    }

    @MenuTerminal(menu = {"Streams", "Get list of streams"}, items = {})
    public void listStreams(Properties input) {
        // Both public listing commands share one private method and differ only in the flag, false
        // here and true for active streams.
        listStreams(false);
    }

    @MenuTerminal(menu = {"Streams", "Get list of active streams"}, items = {})
    public void listActiveStreams(Properties input) {
        listStreams(true);
    }

    private void listStreams(boolean transcoding) {
        //TODO: implement;
    }

    /**
     * The processor attribute names restartOfVMs below; this method only supplies the selectable
     * entries, taken from selectTranscoders.
     */
    @MenuTerminal(menu = {"Transcoders", "Restart VMs"}, processor = "restartOfVMs")
    public HashMap<String, Object> getListForRestartVMs(Properties input) {
        return selectTranscoders(input);
    }

    public void restartOfVMs(Object selected, Properties properties) {
        //TODO: implement;
    }

    @MenuTerminal(menu = {"Transcoders", "Shutdown VMs"}, processor = "shutdownOfVMs")
    public HashMap<String, Object> getListForShutdownVMs(Properties input) {
        return selectTranscoders(input);
    }

    public void shutdownOfVMs(Object selected, Properties properties) {
        //TODO: implement;
    }

    @MenuTerminal(menu = {"Streams", "Disable streams"}, items = "interval", processor = "disableStream", hint = "Enter an interval in seconds for disabling. number less than 1 means `forever`.")
    public HashMap<String, Object> listForDisableStream(Properties input) {
        return selectStreamrs(input);
    }

    public void disableStream(Object selected, Properties properties) {
        //TODO: implement;
    }

    @MenuTerminal(menu = {"Streams", "Delete streams"}, processor = "deleteStream")
    public HashMap<String, Object> listForDeleteStream(Properties input) {
        return selectStreamrs(input);
    }

    public void deleteStream(Object selected, Properties properties) {
        //TODO: implement;
    }

    /**
     * Returns labels mapped to values, with Back mapped to null; HashMap gives no iteration order,
     * so Back may come before or after the other entries.
     */
    public HashMap<String, Object> selectTranscoders(Properties input) {
        //TODO: implement;
        HashMap<String, Object> temp=new HashMap<>();
        temp.put("Transcoder 1",new String("T1"));
        temp.put("Back",null);
        return temp;
    }

    public HashMap<String, Object> selectStreamrs(Properties input) {
        //TODO: implement;
        HashMap<String, Object> temp=new HashMap<>();
        temp.put("Stream 1",new String("S1"));
        temp.put("Back",null);
        return temp;
    }

}
