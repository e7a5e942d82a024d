/*
 * Compiles OpenGL ES 2.0 shaders from source and links a vertex and a fragment shader into a
 * program through one shared instance. On failure, each step logs the GL info log, deletes the
 * object and throws RuntimeException, so callers get either a nonzero handle or an exception.
 * Every call needs a GL context current on the calling thread.
 */
package settings;

import static android.opengl.GLES20.*;

import timber.log.Timber;

public final class ShaderCompiler {
    private ShaderCompiler() {
    }

    /**
     * Returns the handle of a compiled shader of the given type, such as GL_VERTEX_SHADER, or
     * throws if creation returned 0 or compilation failed.
     */
    public final int compileShader(int type, String source) {
        int shader = glCreateShader(type);

        if (shader != 0) {
            glShaderSource(shader, source);
            glCompileShader(shader);

            int[] compileStatus = new int[1];
            glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);
            // A zero status means compilation failed, so the shader is deleted and reset to 0,
            // which makes the check below throw.
            if (compileStatus[0] == 0) {
                Timber.e("Error compiling shader: %s", glGetShaderInfoLog(shader));
                glDeleteShader(shader);
                shader = 0;
            }
        }

        if (shader == 0)
            throw new RuntimeException("Error creating shader.");
        return shader;
    }

    /**
     * A null attributeLabels array skips the binding step, leaving location assignment to the
     * linker.
     */
    public final int linkProgram(int vertexShader, int fragmentShader, String[] attributeLabels) {
        int program = glCreateProgram();
        if (program != 0) {
            glAttachShader(program, vertexShader);
            glAttachShader(program, fragmentShader);
            // Each attribute label is bound to the location equal to its index.
            if (attributeLabels != null)
                for (int i = 0; i < attributeLabels.length; i++)
                    glBindAttribLocation(program, i, attributeLabels[i]);
            // Linking must come after the bindings, because glBindAttribLocation only takes effect
            // at the next link.
            glLinkProgram(program);

            int[] linkStatus = new int[1];
            glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);
            // On failure only the program is deleted; the shaders passed in are left for the
            // caller to manage.
            if (linkStatus[0] == 0) {
                Timber.e("Error compiling program: %s", glGetProgramInfoLog(program));
                glDeleteProgram(program);
                program = 0;
            }
        }

        if (program == 0)
            throw new RuntimeException("Error creating program.");
        return program;
    }

    /**
     * The single shared instance; the private constructor prevents any other instance from being
     * created.
     */
    public static final ShaderCompiler instance = new ShaderCompiler();
}
