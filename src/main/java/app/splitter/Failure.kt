/*
 * Load outcome carrying the error that completes the future exceptionally.
 */
package app.splitter

import results.LoadOutcome

data class Failure(val error: Throwable) : LoadOutcome()
