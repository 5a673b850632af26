/*
 * Dispatches text commands to annotated methods found by reflection. The constructor scans the
 * given classes for a Receiver annotation, copies its reply texts and delimiters, and registers
 * each Command-annotated method under its lowercased start pattern, reusing one instance per
 * class. answerObject matches an incoming line case-insensitively against those patterns. It then
 * either parses the remainder into Properties, when property names are declared, or passes the raw
 * line to the method and its processor method. It returns a Receiver reply text when nothing
 * matches or the input does not fit. answerInputsAsObject is a variant that passes positional
 * objects instead of parsed text.
 */
package tv.telvaza.servertools.commands;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import tv.telvaza.servertools.PackageExplorer;
import tv.telvaza.tools.logging.Logger;

public class CommandProcessor {
    /**
     * Shared objects keyed by exact runtime class; objects given to the constructor are stored
     * here first, so getInstance reuses them instead of constructing new ones.
     */
    HashMap<Class, Object> instances = new HashMap<Class, Object>();

    /**
     * Maps each lowercased start pattern to its bucket; a later method with the same pattern
     * replaces the earlier one here, while commandPatterns keeps both entries.
     */
    private HashMap<String, InvocationBucket> commands = new HashMap<String, InvocationBucket>();
    private ArrayList<String> commandPatterns = new ArrayList<String>();
    /**
     * Reply texts and parsing settings copied from the Receiver annotation; with several Receiver
     * classes, the last one scanned sets them.
     */
    private String noSuchCommand;
    private String putAllProperties;
    private String obeyThePattern;
    private String outerPropertyDelim;
    private String innerPropertyDelim;
    private boolean sequentialProperties;

    public CommandProcessor(Package packageToScan, Object... objects) throws IOException, ClassNotFoundException, NoSuchMethodException {
        this(PackageExplorer.getClasses(packageToScan.getName()), objects);
    }

    public CommandProcessor(Class[] classes, Object... objects) throws IOException, ClassNotFoundException, NoSuchMethodException {
        for (Object o : objects)
            instances.put(o.getClass(), o);
        for (Class clazz : classes) {
            Logger.n("investigating "+clazz.getName());
            for (Annotation annotation : clazz.getAnnotations()) {
                Logger.n("investigating "+annotation+" of "+clazz);
                // getAnnotations includes inherited ones because Receiver is @Inherited, so a
                // subclass of a receiver class is scanned too, but getDeclaredMethods then sees
                // only methods declared in that subclass.
                if (annotation.annotationType() == Receiver.class) {
                    Receiver receiver = ((Receiver) annotation);
                    noSuchCommand = receiver.noSuchCommand();
                    putAllProperties = receiver.putAllProperties();
                    obeyThePattern = receiver.obeyThePattern();
                    outerPropertyDelim = receiver.outerPropertyDelim();
                    innerPropertyDelim = receiver.innerPropertyDelim();
                    sequentialProperties = receiver.sequentialProperties();

                    Method[] methods = clazz.getDeclaredMethods();

                    for (Method method : methods)
                        for (Annotation methodAnnotation : method.getAnnotations()) {
                            if (methodAnnotation.annotationType() == tv.telvaza.servertools.commands.Command.class) {
                                try {
                                    tv.telvaza.servertools.commands.Command command = ((Command) methodAnnotation);
                                    String pattern = command.startPattern().toLowerCase();
                                    InvocationBucket invocationBucket;
                                    // Without property names the command runs in two steps: the
                                    // annotated method, then a processor method found by name on
                                    // the processor class (the declaring class by default), taking
                                    // InetAddress plus, for non-void commands, the command's
                                    // return type.
                                    if (command.properties().length == 0 && command.optionalProperties().length == 0) {
                                        Class processorClass = command.processor() == Object.class ? clazz : command.processor();
                                        String methodName = command.methodName().length() == 0 ? method.getName() : command.methodName();
                                        Method m;
                                        if (method.getReturnType()==void.class)
                                            m = processorClass.getDeclaredMethod(methodName, InetAddress.class);
                                        else
                                            m = processorClass.getDeclaredMethod(methodName, InetAddress.class, method.getReturnType());
                                        assert m != null;
                                        invocationBucket = new InvocationBucket(pattern, method, getInstance(clazz), m, getInstance(processorClass));
                                    } else
                                        invocationBucket = new InvocationBucket(pattern, method, getInstance(clazz), command.properties(), command.optionalProperties());
                                    commands.put(pattern, invocationBucket);
                                    commandPatterns.add(pattern);
                                } catch (Exception exp) {
                                    Logger.e(exp,"Exception occurred in constructor of command processor");
                                }
                            }
                        }
                }
            }
        }
        // noSuchCommand stays null only when no scanned class carried Receiver, since annotation
        // values cannot be null.
        if (noSuchCommand == null)
            throw new ClassNotFoundException("I couldn't find any Receiver class!");
        // reverse order puts longer patterns before their prefixes, so the most specific one matches first
        Collections.sort(commandPatterns);
        Collections.reverse(commandPatterns);
    }

    /**
     * Gives one instance per class, creating it through its public no-argument constructor on
     * first use and caching it for later commands.
     */
    private Object getInstance(Class clazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Object object;

        if (instances.containsKey(clazz))
            object = instances.get(clazz);
        else {
            object = clazz.getConstructor().newInstance();
            instances.put(clazz, object);
        }
        return object;
    }


    public String answer(InetAddress inetAddress, String command) throws InvocationTargetException, IllegalAccessException {
        // The result must be non-null, since toString is called on it.
        return answerObject(inetAddress, command).toString();
    }


    public Object answerObject(InetAddress inetAddress, String command) throws InvocationTargetException, IllegalAccessException {
        String lowerCaseCommand = command.toLowerCase();
        // Patterns are tried in the descending order set by the constructor, and the first prefix
        // match handles the command, even when its parsing then fails.
        for (String commandPattern : commandPatterns) {
            if (lowerCaseCommand.startsWith(commandPattern)) {
                InvocationBucket bucket = commands.get(commandPattern);
                int numOfFilledRequiredProperties = 0;
                if (bucket.properties != null && bucket.properties.length > 0) {
                    Properties properties = new Properties();
                    // The text after the pattern is trimmed and one leading outer delimiter
                    // dropped; for example, pattern "set" with "SET name=bob\nage=3" leaves
                    // "name=bob\nage=3", keeping the original case.
                    command = command.substring(commandPattern.length()).trim();
                    if (command.startsWith(outerPropertyDelim))
                        command = command.substring(outerPropertyDelim.length()).trim();
                    // split treats the outer delimiter as a regular expression and drops trailing
                    // empty pieces; the example gives "name=bob" and "age=3".
                    String[] expectedProperties = command.split(outerPropertyDelim);

                    int index = 0;
                    for (String expectedProperty : expectedProperties) {
                        // Non-blank pieces fill the names in declared order, required names first,
                        // and values are not trimmed. More pieces than names get the obeyThePattern
                        // reply.
                        if (sequentialProperties) {
                            if (expectedProperty.trim().length() != 0) {
                                if (index == bucket.properties.length)
                                    return obeyThePattern;
                                String propertyName = bucket.properties[index++];
                                properties.put(propertyName, expectedProperty);
                                if (!bucket.isOptional(propertyName))
                                    numOfFilledRequiredProperties++;
                            }
                        } else {
                            // Only pieces with exactly one inner delimiter and a declared name are
                            // used. Other pieces are ignored silently, and a repeated name counts once.
                            String[] splits = expectedProperty.split(innerPropertyDelim, -1);
                            if (splits.length == 2)
                                for (String propertyName : bucket.properties)
                                    if (splits[0].equals(propertyName)) {
                                        String value = splits[1].trim();
                                        if (value.length() == 0)
                                            return obeyThePattern;
                                        // put returns the previous value, so a name given twice is
                                        // counted once; with required names name and age, the
                                        // example counts 2 and the method is called.
                                        if (properties.put(propertyName, value) == null && !bucket.isOptional(propertyName))
                                            numOfFilledRequiredProperties++;
                                        break;
                                    }
                        }
                    }

                    // Only required names are counted, so optional ones may be absent; any
                    // required name left out yields the putAllProperties reply instead of a call.
                    if (numOfFilledRequiredProperties != (bucket.properties.length - bucket.optionalProperties.size()))
                        return putAllProperties;
                    // Commands with properties take the client address and the filled Properties.
                    return bucket.method.invoke(bucket.object, inetAddress, properties);
                } else {
                    Object result;
                    if (bucket.method.getReturnType()!=void.class) {
                        // The annotated method receives the whole command, pattern included and
                        // case kept, and its return value becomes the processor method's second
                        // argument; the processor's result is returned.
                        result = bucket.method.invoke(bucket.object, inetAddress, command);
                        result = bucket.processorMethod.invoke(bucket.processorObject, inetAddress, result);
                    } else {
                        bucket.method.invoke(bucket.object, inetAddress, command);
                        // For void commands the processor method takes only the address and
                        // supplies the reply.
                        result = bucket.processorMethod.invoke(bucket.processorObject, inetAddress);
                    }
                    return result;
                }

            }
        }
        return noSuchCommand;
    }


    /**
     * Matches the first pattern like answerObject but skips property parsing, always calling the
     * method with a null address and a Properties object.
     */
    public Object answerInputsAsObject(String command, List<Object> params) throws InvocationTargetException, IllegalAccessException {
        String lowerCaseCommand = command.toLowerCase();
        for (String commandPattern : commandPatterns) {
            if (lowerCaseCommand.startsWith(commandPattern)) {
                InvocationBucket bucket = commands.get(commandPattern);
                Properties properties = new Properties();
                // Only the matched pattern is cut from the start, in any case. For example, pattern
                // "run" with "RUN x" gives " x".
                properties.put("param0", command.substring(commandPattern.length()));
                // Element i-1 of params goes under "param" + i, so [x, y] gives param1=x and
                // param2=y; Properties rejects null values, so a null element makes put throw
                // NullPointerException.
                for (int i = 1; i < params.size() + 1; i++) {
                    Object object = params.get(i - 1);
                    properties.put("param" + i, object);
                }
                return bucket.method.invoke(bucket.object, null, properties);
            }
        }
        return noSuchCommand;
    }
}
