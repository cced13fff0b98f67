// Platform stand-in: a logger; nothing is logged here.
package kd.bos.logging;

/**
 * Declares no methods here, while the platform's Log has methods such as info and error.
 */
public interface Log {
}
