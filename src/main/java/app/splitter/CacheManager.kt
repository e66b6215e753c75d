/*
 * Keeps one folder per cache key under root, holding the chunk files and the entry's CacheMeta.
 */
package app.splitter

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class CacheManager(val root: File) {
    fun entryDir(cacheKey: String) = File(root, cacheKey)

    fun chunkFile(cacheKey: String, index: Int) = File(entryDir(cacheKey), "chunk_$index.png")

    private fun metaFile(cacheKey: String) = File(entryDir(cacheKey), "meta.json")

    /** The entry's chunk files and stored record, or null unless both the record and every chunk exist. */
    fun lookup(cacheKey: String): Pair<List<File>, CacheMeta>? {
        val file = metaFile(cacheKey)
        if (!file.isFile) return null
        val json = JSONObject(file.readText())
        val heights = json.getJSONArray("chunkHeights")
        val meta = CacheMeta(
            json.optString("etag", null),
            json.optString("lastModified", null),
            List(heights.length()) { heights.getInt(it) },
            json.getInt("imageWidth"),
        )
        val chunks = meta.chunkHeights.indices.map { chunkFile(cacheKey, it) }
        return if (chunks.all { it.isFile }) Pair(chunks, meta) else null
    }

    fun store(cacheKey: String, meta: CacheMeta) {
        val json = JSONObject()
            .put("etag", meta.etag)
            .put("lastModified", meta.lastModified)
            .put("chunkHeights", JSONArray(meta.chunkHeights))
            .put("imageWidth", meta.imageWidth)
        metaFile(cacheKey).writeText(json.toString())
    }
}
