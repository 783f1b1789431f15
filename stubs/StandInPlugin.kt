// A stand-in for the app's backend, for tests and the start command: starts it under Robolectric.
package stubs

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric calls this before it creates each test's application (registered in
 * src/test/resources/META-INF/services): the stand-in runs and is back at its seed before AqualiteApp.onCreate
 * reads aqualite.api_base_url, whichever test runs first.
 */
class StandInPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        StandIn.start()
        StandIn.reset()
    }
}
