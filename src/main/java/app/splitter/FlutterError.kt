/*
 * Error sent back to Dart with its code and message.
 */
package app.splitter

class FlutterError(val code: String, override val message: String?) : Throwable(message)
