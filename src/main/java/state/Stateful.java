/*
 * An object whose current state is reported as a value of enum E.
 */
package state;

public interface Stateful<T extends Stateful, E extends Enum> {

  E getState();
}
