/*
 * A Stateful service whose state is either IDLE or STARTED.
 */
package state;

public interface Service2 extends Stateful<Service2, Service2.ServiceStatus> {

  enum ServiceStatus {
    IDLE,
    STARTED,
  }
}
