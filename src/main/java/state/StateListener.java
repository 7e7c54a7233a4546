/*
 * Callback that receives, through onStateChanged, the Stateful owner whose state changed.
 */
package state;

public interface StateListener<T extends Stateful> {

  void onStateChanged(T owner);
}
