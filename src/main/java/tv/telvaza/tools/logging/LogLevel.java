/*
 * Six logging levels, declared in order from disable to all.
 */
package tv.telvaza.tools.logging;

public enum LogLevel {
    disable,
    urgent,
    normal,
    many,
    massive,
    all;
}
