/*
 * Stores Changeable objects of Persistent classes as Java-serialized .ser files, one per object,
 * under data/current/<canonical class name>. The constructor reads settings, restores data/current
 * from data/backup when asked or when crash.txt exists, registers the annotated classes and
 * installs a shutdown hook. Each class may be fetched once; fetched and added objects are tracked,
 * and onChange objects are rewritten whenever they notify the pool. close, run by the hook,
 * rewrites every tracked object into a fresh current folder, copies that folder to backup and
 * optionally to a timestamped history folder, and then removes the crash marker.
 */
package tv.telvaza.servertools.serializer;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import tv.telvaza.servertools.PackageExplorer;
import tv.telvaza.tools.logging.Logger;

public class PersistentPool implements ChangeListener, Closeable {

  /**
   * All paths are relative to the working directory of the process.
   */
  private static final String CURRENT_ADDRESS = "data" + File.separator + "current";
  File current = new File(CURRENT_ADDRESS);
  private static final String BACKUP_ADDRESS = "data" + File.separator + "backup";
  File backup = new File(BACKUP_ADDRESS);
  private static final String TEMP_ADDRESS = "data" + File.separator + "temp";
  File temp = new File(TEMP_ADDRESS);
  private static final String CRASH_ADDRESS = "crash.txt";
  private static final String HISTORY_ADDRESS = "data" + File.separator + "history";

  /**
   * Its key set decides which classes add, remove and fetch accept; the match is on the exact
   * runtime class, so subclasses of a registered class are rejected.
   */
  HashMap<Class, PersistentType> classesToSerialize = new HashMap<>();
  /**
   * Per-class sets of tracked objects, the set close writes out; a HashSet ignores an object equal
   * to one already held, and add then returns false.
   */
  HashMap<Class, HashSet> objectsToSerialize = new HashMap<>();
  /**
   * Maps each object to its file path, keyed by the object's equals and hashCode, so serialize
   * reuses the same file for an object on every write.
   */
  HashMap<Object, String> objectAddresses = new HashMap<>();

  /**
   * Records classes already fetched; the mark is set before loading begins, so a fetch that fails
   * still blocks any later fetch of that class.
   */
  HashSet<Class> fetched = new HashSet<>();

  /**
   * Histories are made by default; oneHistory, when set, keeps only the latest snapshot.
   */
  boolean history = true, oneHistory = false;

  /**
   * Delegates with the classes PackageExplorer returns for the package's name; any
   * ClassNotFoundException or IOException from that lookup propagates to the caller.
   */
  public PersistentPool(Package packageToScan, boolean restoreMode) throws ClassNotFoundException, IOException {
    // the delegated constructor registers the shut down hook
    this(PackageExplorer.getClasses(packageToScan.getName()), restoreMode);
  }

  public PersistentPool(Class[] classes, boolean restoreMode) {
    File propFile = new File("serialize.properties");
    if (!propFile.exists()) {
      // The settings file is looked up in the working directory first, then at the source resource
      // path, with slashes turned into the platform separator.
      propFile = new File("src/main/resources/serialize.properties".replace('/', File.separator.charAt(0)));
    }

    if (propFile.exists()) {
      try (InputStream in = new FileInputStream(propFile)) {
        Properties properties = new Properties();
        properties.load(in);
        if (properties.containsKey("make.history")) {
          // Missing keys keep the defaults; Boolean.parseBoolean yields false for any text other
          // than true, ignoring case.
          history = Boolean.parseBoolean(properties.getProperty("make.history"));
        }
        if (properties.containsKey("one.history")) {
          oneHistory = Boolean.parseBoolean(properties.getProperty("one.history"));
        }
      } catch (Exception e) {
        // A settings read failure is only logged, and the defaults stay in force.
        Logger.e(e, "error in load settings file: " + propFile.getAbsolutePath());
      }
    }

    //Check if crashed! restore from backup
    if (restoreMode || checkCrashed()) {
      // Runs before the folders are created; with no backup folder present, restore calls crash,
      // which ends the process.
      restore();
    }
    // mkdirs also returns false when the folder already exists, so the failure is logged only if
    // the folder is still absent afterwards.
    boolean made = current.mkdirs();
    if (!made && !current.exists()) {
      Logger.n("dir " + current.getAbsolutePath() + " not made!");
    }
    made = backup.mkdirs();
    if (!made && !backup.exists()) {
      Logger.n("dir " + backup.getAbsolutePath() + " not made!");
    }

    try {
      for (Class clazz : classes) {
        for (Annotation annotation : clazz.getDeclaredAnnotations()) {
          // Only annotations declared directly on the class are examined; each registered class
          // gets its own empty set of tracked objects.
          if (annotation.annotationType() == Persistent.class) {
            Persistent persistent = (Persistent) annotation;
            this.classesToSerialize.put(clazz, persistent.type());
            objectsToSerialize.put(clazz, new HashSet<>());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    //registering shut down hook
    Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
  }

  /**
   * Encodes the object with java.beans XMLEncoder and returns null after logging if encoding
   * fails.
   */
  public static String objectToXML(Object voObj) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    XMLEncoder e = null;
    try {
      e = new XMLEncoder(new BufferedOutputStream(stream));
      e.writeObject(voObj);
      // Closing the encoder flushes the buffered stream; reading the byte stream before that would
      // give incomplete XML.
      e.close();
      return stream.toString("UTF-8");
    } catch (Exception e1) {
      Logger.e(e1, "Inside exception from pymtHistToXM");
      return null;
    }
  }

  /**
   * Reads back only the first object in the XML and returns null after logging on any failure.
   */
  public static Object XMLToObject(String dataXML) {
    XMLDecoder d = null;
    try {
      d = new XMLDecoder(new ByteArrayInputStream(dataXML.getBytes("UTF-8")));
      Object voObj = d.readObject();
      d.close();
      return voObj;
    } catch (Exception e1) {
      Logger.e(e1, "Error while Converting XML to VO");
      return null;
    }
  }

  /**
   * Deletes depth first; the result is that of deleting the given path itself, so a child that
   * could not be removed makes it false. A plain file is handled too, since listFiles then returns
   * null and only delete runs.
   */
  static boolean deleteDirectory(File directory) {
    if (directory.exists()) {
      File[] files = directory.listFiles();
      if (null != files) {
        for (File file : files) {
          if (file.isDirectory()) {
            deleteDirectory(file);
          } else {
            boolean deleted = file.delete();
            if (!deleted) {
              Logger.n("dir " + file.getAbsolutePath() + " not deleted!");
            }
          }
        }
      }
    }
    return (directory.delete());
  }

  /**
   * Recursively mirrors src into dest, creating missing folders and overwriting existing files
   * byte for byte through a 1 KB buffer; the parent of dest must already exist.
   */
  static void copyFolder(File src, File dest) throws IOException {
    if (src.isDirectory()) {
      //if directory not exists, create it
      if (!dest.exists()) {
        boolean made = dest.mkdir();
        if (!made && !dest.exists()) {
          Logger.n("dir " + dest.getAbsolutePath() + " not made!");
        }
        Logger.u("Directory copied from "
            + src + "  to " + dest);
      }
      //list all the directory contents
      String files[] = src.list();

      for (String file : files) {
        //construct the src and dest file structure
        File srcFile = new File(src, file);
        File destFile = new File(dest, file);
        //recursive copy
        copyFolder(srcFile, destFile);
      }
    } else {
      //if file, then copy it
      //Use bytes stream to support all file types
      try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
        byte[] buffer = new byte[1024];

        int length;
        //copy the file content in bytes
        while ((length = in.read(buffer)) > 0) {
          out.write(buffer, 0, length);
        }
      }
      Logger.u("File copied from " + src + "  to " + dest);
    }
  }

  /**
   * The file is deleted first. If that fails, the object stays registered and false is returned.
   * An object not written yet has no file to delete.
   */
  public boolean remove(Changeable changeable) throws PersistentException {
    if (!classesToSerialize.containsKey(changeable.getClass())) {
      throw new PersistentException(null, PersistentExceptionType.notPersistentObject);
    }
    // Short-circuits: an object with no recorded path counts as deleted without touching disk.
    boolean delete = !this.objectAddresses.containsKey(changeable) || new File(this.objectAddresses.get(changeable)).delete();
    if (!delete) {
      Logger.u("I couldn't delete file of object!");
      return false;
    }
    // False when the object was not tracked; its entry in objectAddresses is kept.
    return objectsToSerialize.get(changeable.getClass()).remove(changeable);
  }

  public boolean add(Changeable changeable) throws PersistentException {
    return add(changeable, true);
  }

  private boolean add(Changeable changeable, boolean serialize) throws PersistentException {
    if (!classesToSerialize.containsKey(changeable.getClass())) {
      throw new PersistentException(null, PersistentExceptionType.notPersistentObject);
    }
    // onChange objects get this pool as listener and, when serialize is true, are written at once;
    // onStop objects are only tracked until close writes them.
    if (classesToSerialize.get(changeable.getClass()) == PersistentType.onChange) {
      changeable.listener = this;
      if (serialize) {
        serialize(changeable);
      }
    }
    return objectsToSerialize.get(changeable.getClass()).add(changeable);
  }

  public <T extends Changeable> T fetchUnique(Class clazz) throws PersistentException {
    // Returns the newest stored object, or null when the class folder holds none and no fallback
    // is given.
    return fetchUnique(clazz, null);
  }

  public <T extends Changeable> T fetchUnique(Class clazz, T instanceForFailures) throws PersistentException {
    ArrayList<T> list = fetch(clazz, instanceForFailures, true);
    if (list == null || list.isEmpty()) {
      return null;
    }
    return list.get(0);
  }

  public <T extends Changeable> ArrayList<T> fetch(Class clazz) throws PersistentException {
    return fetch(clazz, null);
  }

  public <T extends Changeable> ArrayList<T> fetch(Class clazz, T instanceForFailures) throws PersistentException {
    return fetch(clazz, instanceForFailures, false);
  }

  /**
   * Reads every file in the class folder. With forceUnique, only the file with the greatest name
   * survives and the others are deleted; for example, with 1700000000000.ser and 1700000000500.ser
   * the second is kept. File names come from millisecond timestamps, so string order matches time
   * order while they have equal length.
   */
  private <T extends Changeable> ArrayList<T> fetch(Class clazz, T instanceForFailures, boolean forceUnique) throws PersistentException {
    if (!classesToSerialize.containsKey(clazz)) {
      throw new PersistentException(null, PersistentExceptionType.notPersistentObject);
    }
    if (fetched.contains(clazz)) {
      throw new PersistentException(null, PersistentExceptionType.fetchCalledMoreThanOne);
    }
    fetched.add(clazz);
    try {
      ArrayList<T> list = new ArrayList<>();
      File folder = new File(current.getAbsoluteFile() + File.separator + clazz.getCanonicalName());
      if (folder.exists()) {
        File[] files = folder.listFiles();
        if (files == null) {
          // crash ends the process, so this branch does not return.
          this.crash("I couldn't list files in " + folder.getAbsolutePath(), null);
        } else {
          File newestFile = null;
          for (File file : files) {
            T ob = (T) deserialize(file.getAbsolutePath());
            if (forceUnique) {
              if (!list.isEmpty()) {
                assert newestFile != null;
                // A file whose name is not greater than the current newest is deleted from disk
                // and skipped, although it has already been deserialized.
                if (file.getName().compareTo(newestFile.getName()) <= 0) {
                  if (!file.delete()) {
                    Logger.u("I couldn't delete file " + file.getAbsolutePath());
                  }
                  continue;
                } else {
                  if (!newestFile.delete()) {
                    Logger.u("I couldn't delete file " + newestFile.getAbsolutePath());
                  }
                  // The previous newest object is dropped from both the list and the address map
                  // before the newer file's object takes its place.
                  this.objectAddresses.remove(list.get(0));
                  list.clear();
                }
              }
              this.objectAddresses.put(ob, file.getAbsolutePath());
              list.add(ob);
              newestFile = file;
            } else {
              this.objectAddresses.put(ob, file.getAbsolutePath());
              list.add(ob);
            }
          }
        }
      } else {
        // The folder is created here because serialize writes straight into it and does not create
        // it.
        boolean made = folder.mkdirs();
        if (!made && !folder.exists()) {
          Logger.n("dir " + folder.getAbsolutePath() + " not made!");
        }
      }
      // With nothing loaded, the fallback instance is registered with serialize true, so an
      // onChange class gets its first file now; an onStop class is written at close.
      if (list.isEmpty() && instanceForFailures != null) {
        ArrayList<T> l = new ArrayList<>();
        l.add(instanceForFailures);
        this.add(instanceForFailures, true);
        return l;
      } else {
        for (T entity : list) {
          // Loaded objects are tracked and given a listener but not rewritten, since their files
          // already exist.
          this.add(entity, false);
        }
      }
      return list;
    } catch (Exception e) {
      Logger.e(e, "Error in object loading. All persistent classes must have a ");
      // Every failure here, including one already thrown as a PersistentException, is rethrown as
      // generalFailure.
      throw new PersistentException(e, PersistentExceptionType.generalFailure);
    }
  }

  @Override
  public synchronized void objectChanged(Object changedObject) throws PersistentException {
    serialize(changedObject);
  }

  private void serialize(Object changedObject) throws PersistentException {
    String address;
    if (this.objectAddresses.containsKey(changedObject)) {
      address = this.objectAddresses.get(changedObject);
    } else {
      // New objects are named by the current time in milliseconds, e.g.
      // data/current/a.B/1700000000000.ser; a name already taken moves on to the next number.
      long name = System.currentTimeMillis();
      while (this.objectAddresses.containsValue(address = current.getAbsoluteFile() + File.separator + changedObject.getClass().getCanonicalName() + File.separator + name++ + ".ser")) ;
      this.objectAddresses.put(changedObject, address);
    }
    // The class folder must already exist (fetch and close create it); otherwise opening the
    // stream fails and the IOException is rethrown as generalFailure.
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(address))) {
      out.writeObject(changedObject);
      Logger.u("Serialized data is saved in " + address);
    } catch (IOException e) {
      e.printStackTrace();
      throw new PersistentException(e, PersistentExceptionType.generalFailure);
    }
  }

  /**
   * I/O failures become PersistentException, while ClassNotFoundException for an unknown stored
   * class propagates unchanged.
   */
  private Object deserialize(String address) throws IOException, ClassNotFoundException, PersistentException {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(address))) {
      Object object = in.readObject();
      Logger.u("Serialized data is loaded from " + address);
      return object;
    } catch (IOException e) {
      throw new PersistentException(e, PersistentExceptionType.generalFailure);
    }
  }

  @Override
  public void close() throws IOException {
    // Wiping current removes files of objects no longer tracked; objectAddresses still maps each
    // tracked object to its old path, so each one is rewritten under its previous file name.
    deleteDirectory(this.current);
    for (Class clazz : objectsToSerialize.keySet()) {
      File folder = new File(current.getAbsolutePath() + File.separator + clazz.getCanonicalName());
      boolean made = folder.mkdirs();
      if (!made && !folder.exists()) {
        Logger.n("dir " + folder.getAbsolutePath() + " not made!");
      }
      for (Object o : objectsToSerialize.get(clazz)) {
        try {
          this.serialize(o);
        } catch (PersistentException e) {
          // crash ends the process, so a failure here skips the remaining objects, the backup and
          // the history.
          crash("I couldn't serialize one object", e);
        }
      }
    }
    if (!backup()) {
      Logger.u("I couldn't backup!");
    }
    if (history) {
      makeHistory();
    }
    // The marker, possibly left by an earlier run, is removed only after a full close, so every
    // start restores from backup until one close completes.
    if (!noCrash()) {
      Logger.u("I couldn't delete crashed file!");
    }
  }

  private void makeHistory() {
    File history = new File(HISTORY_ADDRESS);
    boolean made = history.mkdirs();
    if (!made && !history.exists()) {
      Logger.u("I couldn't make " + history.getAbsolutePath());
      return;
    }
    // With oneHistory, every earlier snapshot is deleted before the new one is copied in; failures
    // during that cleanup are ignored.
    if (oneHistory) {
      try {
        File[] files = history.listFiles();
        if (files != null) {
          for (File file : files) {
            if (file.isDirectory()) {
              deleteDirectory(file);
            } else {
              file.delete();
            }
          }
        }
      } catch (Exception ignored) {
      }
    }
    // Each snapshot folder is named by the local time to the second.
    File newHistory = new File(history.getAbsolutePath() + File.separator + new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date()));
    try {
      copyFolder(current, newHistory);
    } catch (IOException ignored) {
      Logger.u("I couldn't make history folder!");
    }
  }

  /**
   * Copies current into temp first and only then replaces backup with it, so an interrupted copy
   * leaves the old backup in place; any exception gives false.
   */
  public boolean backup() {
    if (!current.exists()) {
      return false;
    }
    try {
      boolean made = this.temp.mkdirs();
      if (!made && !this.temp.exists()) {
        Logger.n("dir " + this.temp.getAbsolutePath() + " not made!");
      }
      deleteDirectory(this.temp);
      copyFolder(this.current, this.temp);
      deleteDirectory(this.backup);
      Files.move(this.temp.toPath(), this.backup.toPath());
      this.backup = new File(BACKUP_ADDRESS);
      this.temp = new File(TEMP_ADDRESS);
      return true;
    } catch (Exception exp) {
      return false;
    }
  }

  /**
   * Replaces current with a copy of backup and returns false if any step throws.
   */
  public boolean restore() {
    try {
      if (!backup.exists()) {
        this.crash("I couldn't find backup folder to restore objects!", null);
      }
      deleteDirectory(this.current);
      copyFolder(this.backup, this.current);
      return true;
    } catch (Exception exp) {
      return false;
    }
  }

  /**
   * Logs the reason, writes an empty crash.txt so the next start restores from backup, and ends
   * the process with status 1.
   */
  public void crash(String reasonMessage, Throwable reason) {
    Logger.d("System crashed.");
    if (reasonMessage != null) {
      Logger.d(reasonMessage);
    }
    if (reason != null) {
      Logger.e(reason, "");
    }
    File file = new File(CRASH_ADDRESS);
    try {
      FileOutputStream out = new FileOutputStream(file);
      out.close();
    } catch (Exception e) {
      Logger.e(e, "I couldn't make crash file in " + file);
    }
    // Inside the shutdown hook the process is already exiting, and System.exit would block for ever.
    if (Thread.currentThread() instanceof ShutdownHook) {
      Runtime.getRuntime().halt(1);
    }
    System.exit(1);
  }

  private boolean checkCrashed() {
    return new File(CRASH_ADDRESS).exists();
  }

  private boolean noCrash() {
    File crashFile = new File(CRASH_ADDRESS);
    // True when there is no marker or it was deleted.
    return !crashFile.exists() || crashFile.delete();
  }

  /**
   * Closes the given pool at JVM shutdown, holding its lock as objectChanged does. IOException is
   * logged, not rethrown.
   */
  class ShutdownHook extends Thread {

    PersistentPool pool;

    ShutdownHook(PersistentPool pool) {
      this.pool = pool;
    }

    @Override
    public void run() {
      Logger.d("closing persistent pool ...");
      // Closing the pool inside the hook means that any crash during close runs on this thread and
      // therefore halts.
      if (this.pool != null) {
        try {
          synchronized (this.pool) {
            this.pool.close();
          }
          Logger.d("closed gracefully! everything is good!");
        } catch (IOException e) {
          Logger.e(e);
        }
      }
    }
  }
}
