/*
 * Checks that AppConfig.refreshIfExpired fetches again only once configTTL has passed since the
 * stored appconfig-lastrequested time. It also checks that reloadConstants restores the fetched
 * values into Constants.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import org.junit.Assert.assertEquals
import org.junit.Test

/** The remote settings, served by the stand-in at its config address. */
class AppConfigTest : ServerTest() {
    private val hour = 60 * 60 * 1000L

    @Test
    fun theSettingsAreFetchedOncePerTtlAndReadBackAtTheNextStart() {
        server.config.put("configTTL", 2).put("landscapeLoadInterval", 20).put("displayAdInterval", 120)
        AppConfig.refreshIfExpired()
        await { Constants.landscapeLoadInterval == 20 }

        server.config.put("landscapeLoadInterval", 30)
        // One hour back is still within the TTL of 2, so this call must not fetch, and 20 stays.
        Utils.putPrefLong("appconfig-lastrequested", System.currentTimeMillis() - hour)
        AppConfig.refreshIfExpired()
        // Nothing changes that could be awaited, so a fixed pause gives a stray fetch time to land
        // before the check.
        Thread.sleep(300)
        assertEquals(20, Constants.landscapeLoadInterval)

        Utils.putPrefLong("appconfig-lastrequested", System.currentTimeMillis() - 3 * hour)
        AppConfig.refreshIfExpired()
        await { Constants.landscapeLoadInterval == 30 }

        // Zeroing the constants first shows that reloadConstants reads the values 2, 30 and 120
        // back from storage.
        Constants.configTtl = 0
        Constants.landscapeLoadInterval = 0
        Constants.displayAdInterval = 0
        reloadConstants()
        assertEquals(listOf(2, 30, 120), listOf(Constants.configTtl, Constants.landscapeLoadInterval, Constants.displayAdInterval))
    }
}
