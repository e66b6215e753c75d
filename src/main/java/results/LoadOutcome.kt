/*
 * Outcome of one load: Success or Failure.
 */
package results

abstract class LoadOutcome
