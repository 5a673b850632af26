/*
 * Builds a tree of console menu items from classes marked @Menu and walks it on standard input and
 * output. The constructor scans each such class's declared methods for @MenuTerminal. It follows
 * each method's title path from the root, creating missing items, and binds the method, its
 * instance and an optional processor method to the item made at the last step. showMenu then
 * prints numbered choices, descends into the chosen item, asks for each listed value at a leaf,
 * invokes the bound method and steps back to the parent.
 */
package tv.telvaza.servertools.console;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Scanner;

import tv.telvaza.servertools.PackageExplorer;
import tv.telvaza.tools.logging.Logger;

/**
 * A processor for creating a list of console items and supporting receivers with the possibility of actions defined inside the program
 */
public class ListProcessor {

	String welcome = null;
	String exit = null;
	String chooseString = null;
	/**
	 * Instances keyed by their runtime class; a later object of the same class replaces an earlier
	 * one.
	 */
	HashMap<Class,Object> instances = new HashMap<>();
	MenuItem rootItem = new MenuItem("root");
	ExitListener listener = null;
	/**
	 * Items of the last printed level, in display order; index key - 1 maps a typed number back to
	 * its item.
	 */
	ArrayList<MenuItem> printedItems = new ArrayList<>();

	public ListProcessor (Package packageToScan, Object... objects) throws IOException, ClassNotFoundException, NoSuchMethodException {
		this (PackageExplorer.getClasses(packageToScan.getName()), objects);
	}

	public ListProcessor (Class[] classes, Object... objects) throws IOException, ClassNotFoundException, NoSuchMethodException {
		for (Object o : objects)
			instances.put(o.getClass(), o);

		for (Class clazz: classes) {
			Logger.u ("investigating " + clazz.getName());
			for (Annotation annotation : clazz.getAnnotations()) {
				Logger.u ("investigating " + annotation + " of " + clazz);
				if (annotation.annotationType() == Menu.class) {
					Menu menu = (Menu) annotation;
					welcome = menu.welcome();
					exit = menu.exit();
					chooseString = menu.chooseString();
					//now investigate as the receiver
					for (Method method : clazz.getDeclaredMethods()) {
						for (Annotation menuAnnotation : method.getAnnotations()) {
							if (menuAnnotation.annotationType() == MenuTerminal.class)
								try {
									MenuTerminal menuTerminal = (MenuTerminal) menuAnnotation;
									String[] menus = menuTerminal.menu();
									MenuItem currentItem = rootItem;
									for (int i = 0; i < menus.length; i++) {
										String title = menus[i];
										// An existing title is reused, so methods sharing a path
										// prefix hang under the same parent items.
										if (currentItem.subItems.containsKey(title))
											currentItem = currentItem.subItems.get(title);
										else {
											//create all parent menus
											MenuItem m;
											currentItem.subItems.put(title, m = new MenuItem(title));
											m.parent = currentItem;
											currentItem = m;
											//if the final item build processers etc.
											if (i == menus.length - 1) {
												m.hint = menuTerminal.hint();
												m.items = menuTerminal.items();
												m.object = getInstance(clazz);
												m.method = method;
												if (menuTerminal.processor().length() > 0) {
													Class processClazz = menuTerminal.processorClass();
													//set returning class if no processor class is defined
													if (processClazz == void.class)
														processClazz = clazz;
													// The processor must be declared with parameters
													// (Object, Properties): one chosen result value and
													// the values the user typed.
													m.processor = processClazz.getDeclaredMethod(menuTerminal.processor(), Object.class, Properties.class);
													m.processorObject = getInstance(processClazz);
												}
											}

											Logger.u ("menu item created: " + m);
										}
									}

								} catch (Exception e) {
									Logger.e (e, "An error occurred in List Processor");
								}
						}
					}
				}
			}
		}
		//check for errors
		if (welcome == null)
			throw new ClassNotFoundException("I couldn't find any @Menu class!");
	}


	public void setListener (ExitListener listener) {
		this.listener = listener;
	}

	public void showMenu () throws InvocationTargetException, IllegalAccessException {
		System.out.println(welcome);
		Scanner sc = new Scanner(System.in);

		MenuItem currentItem = rootItem;

		while (true) {
			// An item with no children is a leaf: either the exit item or a method to run.
			if (currentItem.subItems.isEmpty()) {
				if (currentItem.parent == rootItem && currentItem.title.equals(exit)) {
					//exit
					if (listener != null)
						listener.exit(0);
					else
						System.exit(0);
					// Return only matters when the listener's exit does not end the process.
					return;
				}

				//reached to the leaf
				if (currentItem.hint.length() > 0)
					System.out.println(currentItem.hint);

				Properties properties = new Properties();
				//all items are filled here
				if (currentItem.items != null && currentItem.items.length > 0)
					for (String item : currentItem.items) {
						System.out.print("Enter " + item + "> ");
						String s = "";
						// Blank lines are skipped, but the check is on the untrimmed line, so a
						// line of spaces is stored as an empty value.
						while (s == null || s.length() == 0) {
							s = sc.nextLine();
							sc.reset();
						}


						properties.put(item, s.trim());
					}

				//we have a processor here
				if (currentItem.processor != null) {
					System.out.print("invoking in " + currentItem.title);
					// The leaf method is called with the Properties alone and must return a
					// HashMap from display labels to values.
					HashMap<String, Object> result = (HashMap<String, Object>) currentItem.method.invoke(currentItem.object, properties);
					//print the result
					if (chooseString.length() > 0)
						System.out.println (chooseString);
					ArrayList<String> keys = new ArrayList<>();
					int i = 1;
					// Labels are numbered from 1 in the map's iteration order, and keys keeps that
					// order for the lookup below.
					for (String s : result.keySet()) {
						keys.add (s);
						System.out.println(i++ + "- " + s);
					}
					//ask the user
					Integer key = null;
					// Repeats until the user types an integer from 1 to the number of labels;
					// other input is read again without a message.
					while (key == null) {
						try {
							key = Integer.parseInt (sc.nextLine());
						} catch (NumberFormatException ignored) {}
						if (key != null) {
							if (key < 1 || key > keys.size())
								key = null;
						}
						sc.reset();
					}
					if (key > 0 && key <= keys.size())
						currentItem.processor.invoke(currentItem.processorObject, result.get(keys.get(key - 1)), properties);
					else {
						System.out.println("Enter a valid number!");
					}
				}
				else {
					// Without a processor, any return value of the method is ignored.
					currentItem.method.invoke(currentItem.object, properties);
				}
				//get back to the pre stage
				currentItem = currentItem.parent;
			}
			else {
				printItems(currentItem);
				//get the option from the admin!
				try {
					int key = Integer.parseInt (sc.nextLine());
					sc.reset();
					if (key > 0 && key <= printedItems.size())
						currentItem = printedItems.get(key - 1);
					else if (key == printedItems.size() + 1) {
						if (currentItem != rootItem) {
							currentItem = currentItem.parent;
						} else if (exit.length() > 0) {
							//cool, it's time to say goodbye
							try {
								sc.close();
							} catch (Exception ignored) {}
							// Exit through this choice closes the scanner and returns without
							// calling the listener.
							return;
						} else
							throw new Exception("");
					}
				}
				catch (NoSuchElementException exp) {
					// Closed input ends the menu loop by propagating to the caller.
					throw exp;
				}
				catch (Exception exp) {
					System.out.println("Enter a correct number between declared range.");
				}
			}
		}
	}

	/**
	 * Rebuilds printedItems so its order matches the printed numbers. With two children at the
	 * root and a non-empty exit text, it prints "1-", "2-", then "3- Exit" and "Enter a number
	 * between 1 to 3".
	 */
	private void printItems (MenuItem menuItem) {
		if (chooseString.length() > 0)
			System.out.println (chooseString);
		printedItems.clear();
		Iterator<String> iterator = menuItem.subItems.keySet().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			String title = iterator.next();
			printedItems.add (menuItem.subItems.get(title));
			System.out.println((i+1) + "- " + title);
			i ++;
		}
		if (menuItem != rootItem)
			System.out.println((++ i) + "- Back");
		else if (exit.length() > 0)
			System.out.println((++ i) + "- Exit");
		if (printedItems.size() == 0)
			System.out.println("No item available for choosing!");
		else
			System.out.println("Enter a number between 1 to " + i);
	}

	/**
	 * Returns the caller-supplied object for a class, or creates one with the public no-argument
	 * constructor and caches it, so every menu item and processor of one class share a single
	 * object.
	 */
	private Object getInstance (Class clazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		Object object;
		if (instances.containsKey(clazz))
			object = instances.get(clazz);
		else {
			object = clazz.getConstructor().newInstance();
			instances.put (clazz, object);
		}
		return object;
	}

}
