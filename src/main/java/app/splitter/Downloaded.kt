/*
 * Downloaded file paired with its ETag and Last-Modified validators.
 */
package app.splitter

import download.DownloadResult
import java.io.File

data class Downloaded(val file: File, val etag: String?, val lastModified: String?) : DownloadResult(0)
