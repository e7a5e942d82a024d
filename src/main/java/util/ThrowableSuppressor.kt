package util

import kotlin.internal.PlatformImplementations

open class ThrowableSuppressor : PlatformImplementations() {
    /**
     * An unreadable SDK level counts as new enough, so the platform addSuppressed is used.
     */
    private fun isApiLevelAtLeast(apiLevel: Int) =
            with(SdkVersion.sdkInt) { this == null || this >= apiLevel }

    // Throwable.addSuppressed is used when the API level is 19 or newer, or unknown
    override fun addSuppressed(cause: Throwable, exception: Throwable) =
            if (isApiLevelAtLeast(19)) cause.addSuppressed(exception)
            else super.addSuppressed(cause, exception)

    private object SdkVersion {
        // SDK level read by reflection; null when it cannot be read or is not positive
        val sdkInt = try {
            // Off Android this class is absent; the catch turns that into null.
            val buildVersion = Class.forName("android.os.Build\$VERSION")
            buildVersion.getField("SDK_INT").get(null) as? Int
        } catch (t: Throwable) {
            null
        }.takeIf { it?.let { it > 0 } ?: false }
    }
}
