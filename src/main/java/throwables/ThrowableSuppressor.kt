/*
 * The public methods are looked up once, when the private holder object is first used. If
 * addSuppressed is missing, the call does nothing.
 */
package throwables

import java.lang.reflect.Method

/**
 * Calls `Throwable.addSuppressed` through reflection when the runtime provides it.
 */
abstract class ThrowableSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.let { it.invoke(cause, exception) }
    }

    private object ThrowableMethods {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.getMethods()
            addSuppressedMethod = methods.find {
                // single() would throw for any method named addSuppressed that takes more than one
                // parameter.
                it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java
            }
            getSuppressedMethod = methods.find { it.name == "getSuppressed" }
        }
    }

}
