package util.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer

import kotlin.reflect.KClass

/**
 * Returns the Java [Class] for this class reference.
 */
@Suppress("UNCHECKED_CAST")
internal inline val <T : Any> KClass<T>.javaClass: Class<T>
  get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

/**
 * Returns the Java wrapper [Class] for this class reference.
 * If the Java class is primitive then the wrapper class is returned, otherwise
 * it's the same as the [javaClass].
 */
@Suppress("UNCHECKED_CAST")
internal inline val <T : Any> KClass<T>.wrapperClass: Class<T>
  get() = (this as ClassBasedDeclarationContainer).jClass.let {
    // Only primitives map to wrappers: int gives java.lang.Integer. A non-primitive class is
    // returned unchanged.
    if (it.isPrimitive) {
      // void maps to Void. An unmatched primitive name returns the class itself.
      when (it.name) {
        "boolean" -> Boolean::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "void" -> Void::class.java
        else -> it
      }
    } else {
      it
    }
  } as Class<T>
