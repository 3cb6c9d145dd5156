/*
 * The shared locks, counters and status listeners under the name the message event classes
 * import; all of it lives in app.client.common.SharedState, which this class extends.
 */
package app.client.core;

public class SharedState extends app.client.common.SharedState {
}
