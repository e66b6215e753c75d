/*
 * Load outcome carrying the SplitResult that completes the future normally.
 */
package app.splitter

import results.LoadOutcome

data class Success(val value: SplitResult) : LoadOutcome()
