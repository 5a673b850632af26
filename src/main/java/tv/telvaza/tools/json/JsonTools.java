/*
 * Converts JAXB-annotated objects to and from JSON by running JAXB over Jettison's mapped StAX
 * reader and writer with a default convention. Writing goes from file to stream: the object's
 * runtime class builds the JAXB context, and the marshaller emits XML events that Jettison turns
 * into JSON text. Reading goes from a file or stream to a string, then to jsonStringToObject,
 * which parses the text into a JSONObject and unmarshals it as XML events into the requested
 * class. Each method here catches its declared failures, logs them, and returns false or null
 * instead of throwing.
 */
package tv.telvaza.tools.json;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

import tv.telvaza.tools.data.FileTools;
import tv.telvaza.tools.logging.Logger;

public class JsonTools {

    public static boolean objectToJsonFile(Object object, File file) {
        // The try-with-resources closes the file whatever the marshal result, and an error opening
        // or closing it also gives false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return objectToJsonStream(object, out);
        } catch (IOException e) {
            Logger.e(e);
            return false;
        }
    }


    public static boolean objectToJsonStream(Object object, OutputStream out) {
        try {
            // The JAXB context is built anew on each call from the object's runtime class, which
            // JAXB must be able to bind.
            JAXBContext jc = JAXBContext.newInstance(object.getClass());
            Configuration config = new Configuration();
            MappedNamespaceConvention con = new MappedNamespaceConvention(config);
            Writer writer = new OutputStreamWriter(out);
            XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);
            Marshaller marshaller = jc.createMarshaller();
            marshaller.marshal(object, xmlStreamWriter);
            return true;
        } catch (JAXBException e) {
            Logger.e(e);
            return false;
        }
    }


    public static String objectToJsonString(Object object) {
        try {
            // Collects the written bytes and decodes them with the writer's default charset. A
            // failed marshal gives null.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            return objectToJsonStream(object, buffer) ? buffer.toString() : null;
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }


    public static <T> T jsonFileToObject(Class<T> clazz, File file, String root) {
        try {
            // Reads the whole file as one string and passes the root name on, so the JSON may lack
            // its root key.
            String fileContent = FileTools.getFileContentsAsString(file.getAbsolutePath());
            return jsonStringToObject(clazz, fileContent, root);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }


    public static <T> T jsonFileToObject(Class<T> clazz, File file) {
        try {
            // The stream opened here is closed by jsonStreamToObject in its finally block.
            return jsonStreamToObject(clazz, new FileInputStream(file));
        } catch (FileNotFoundException e) {
            Logger.e(e);
            return null;
        }
    }


    public static <T> T jsonStreamToObject(Class<T> clazz, InputStream input, String... root) {
        try {
            StringWriter writer = new StringWriter();
            // The whole stream is read as UTF-8 before any parsing starts.
            IOUtils.copy(input, writer, "UTF-8");
            return jsonStringToObject(clazz, writer.toString(), root);
        } catch (IOException e) {
            Logger.e(e);
            return null;
        } finally {
            // Closes the caller's stream even when reading or mapping fails; an error on close is
            // ignored.
            if(input!=null){
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    public static <T> T jsonStringToObject(Class<T> clazz, String jsonText, String... root) {
        try {
            JAXBContext jc = JAXBContext.newInstance(clazz);
            Configuration config = new Configuration();
            MappedNamespaceConvention con = new MappedNamespaceConvention(config);
            // With a root name the text is wrapped as a single-key object, e.g. root user and text
            // {"id":1} give {"user":{"id":1}}, so that key names the root element; only the first
            // root name is used.
            JSONObject obj = new JSONObject(root.length > 0 ? "{\"" + root[0] + "\":" + jsonText + "}" : jsonText);
            XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
            Unmarshaller unmarshaller = jc.createUnmarshaller();
            // The unmarshalled result is cast to T without a check.
            return (T) unmarshaller.unmarshal(xmlStreamReader);
        } catch (JAXBException | JSONException | XMLStreamException e) {
            Logger.e(e);
            return null;
        }
    }

}
