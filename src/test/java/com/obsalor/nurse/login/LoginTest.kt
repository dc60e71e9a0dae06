/*
 * Checks that a saved login with an empty name or an empty password comes back with auto-login
 * off. For each pair it sets auto, saves through the app's shared Login, then rebuilds Login until
 * the stored name and password show up or 10 seconds pass, and only then checks the flag.
 */
package com.obsalor.nurse.login

import org.robolectric.RuntimeEnvironment
import com.obsalor.nurse.app.NurseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /** A saved login without a name or without a password never logs in by itself. */
    @Test
    fun autoLoginOnlyWithSavedNameAndPassword() {
        val app = RuntimeEnvironment.getApplication() as NurseApp
        for ((name, pwd) in listOf("nurse1" to "", "" to "123456")) {
            app.login.apply { auto = true; uname = name; passwd = pwd; save() }
            val end = System.currentTimeMillis() + 10_000
            var loaded = Login(app)
            while ((loaded.uname != name || loaded.passwd != pwd) && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                loaded = Login(app)
            }
            assertEquals(pwd, loaded.passwd)
            assertFalse("$name/$pwd", loaded.auto)
        }
    }
}
