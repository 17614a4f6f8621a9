// Stand-in for the pay SDK's core RuStoreUtils (ru.rustore.sdk.core.util): the pay SDK is not served
// by any registry. It asks the package manager whether the store app is installed.
package ru.rustore.sdk.core.util

import android.content.Context
import android.content.pm.PackageManager

object RuStoreUtils {
    private const val RUSTORE_PACKAGE_NAME = "ru.vk.store"

    @JvmStatic
    fun isRuStoreInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(RUSTORE_PACKAGE_NAME, 0)
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }
}
