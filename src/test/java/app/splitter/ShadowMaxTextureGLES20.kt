/*
 * GPU stand-in for tests and the example (these machines have none): answers GL_MAX_TEXTURE_SIZE with
 * the value that the caller sets. Robolectric stands in for EGL14 itself.
 */
package app.splitter

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GLES20::class)
class ShadowMaxTextureGLES20 {
    companion object {
        var maxTextureSize = 0

        @JvmStatic
        @Implementation
        fun glGetIntegerv(name: Int, params: IntArray, offset: Int) {
            if (name == GLES20.GL_MAX_TEXTURE_SIZE) params[offset] = maxTextureSize
        }
    }
}
