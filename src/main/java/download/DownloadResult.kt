/*
 * Result of a download by kind: 0 is a Downloaded file, 1 means the server answered 304 Not Modified.
 */
package download

open class DownloadResult(val kind: Int)
