/*
 * Wraps one OpenGL ES 2.0 texture name together with the texture unit and target it is used on,
 * and implements Bindable so callers bind it before drawing and unbind it afterwards. When no
 * existing name is passed in, a new one is generated, and its storage and sampling setup is handed
 * to GlResources.register in a lambda. When a name is passed in, that setup is skipped and the
 * texture is only wrapped. Callers free the name with delete.
 */
package app.gl

import android.opengl.GLES20
import app.buffer.Bindable
import app.buffer.GlResources
import app.buffer.GlUtil

/**
 * The private constructor is reached in this file only through the secondary constructor. That
 * constructor passes null size and format values, so the glTexImage2D step is skipped on that
 * path.
 */
class GlTexture private constructor(private val textureUnit: Int,
                                    val target: Int,
                                    textureId: Int?,
                                    val width: Int?,
                                    val height: Int?,
                                    val format: Int?,
                                    internalFormat: Int?,
                                    val type: Int?): Bindable {

    // Generates a new texture name unless an existing one was passed in
    val textureId: Int = textureId ?: {IntArray(1).apply {
        // glGenTextures writes one new name into index 0 of the array, and the surrounding lambda
        // returns that element.
        GLES20.glGenTextures(1, this, 0)
        GlUtil.checkGlError("glGenTextures")
    }[0]}()

    init {
        if (textureId == null) {
            // Allocates storage and sets sampling parameters for the generated texture
            GlResources.register(this) {
                // Storage is allocated only when all five size and format values are non-null. It
                // is level 0 with border 0, and the null pixel pointer leaves its contents
                // undefined.
                width?.let {
                    if (height != null && format != null && internalFormat != null && type != null) {
                        GLES20.glTexImage2D(this.target, 0, internalFormat, width, height, 0, format, type, null)
                    }
                }
                // Filters are set as float parameters and wrap modes as int parameters, all taken
                // from TextureDefaults.
                GLES20.glTexParameterf(this.target, TextureDefaults.minFilterName(), TextureDefaults.minFilterValue())
                GLES20.glTexParameterf(this.target, TextureDefaults.magFilterName(), TextureDefaults.magFilterValue())
                GLES20.glTexParameteri(this.target, TextureDefaults.wrapSName(), TextureDefaults.wrapValue())
                GLES20.glTexParameteri(this.target, TextureDefaults.wrapTName(), TextureDefaults.wrapValue())
                GlUtil.checkGlError("glTexParameter")
            }
        }
    }

    /**
     * glBindTexture acts on the active unit, so this clears the binding only if this texture's
     * unit is still active. The default unit is restored afterwards.
     */
    override fun unbind() {
        GLES20.glBindTexture(target, 0)
        GLES20.glActiveTexture(TextureDefaults.defaultUnit())
        GlUtil.checkGlError("unbind")
    }

    /**
     * The unit is activated first because glBindTexture attaches the texture to whichever unit is
     * active.
     */
    override fun bind() {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(target, textureId)
        GlUtil.checkGlError("bind")
    }

    fun delete() {
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
    }

    constructor(textureUnit: Int = TextureDefaults.defaultUnit(),
                target: Int = TextureDefaults.defaultTarget(),
                textureId: Int? = null): this(textureUnit, target, textureId, null, null, null, null, null)
}
