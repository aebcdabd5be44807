/*
 * Helpers shared by the Robolectric tests. signIn creates an account on the stub backend, logs in
 * over plain HTTP, and puts the returned session and user into the app's model singletons. signOut
 * clears those two models again, and the insurance tests pair it with signIn. waitFor hands its
 * condition to VehicleTestSupport.await with the timeout converted to milliseconds.
 */
package com.valberex.arch

import android.content.Context
import com.google.gson.Gson
import com.valberex.architecture.component.user.repository.domain.Session
import com.valberex.architecture.component.user.repository.model.SessionModel_
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_
import com.valberex.architecture.component.user.repository.model.UserModel_
import com.valberex.architecture.component.vehicle.VehicleTestSupport
import com.valberex.stub.backend.Backend
import com.valberex.stub.backend.UserApi
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Signs a new account in (as a login leaves the models) and waits for the app's answers. */
object ArchTestSupport {

    /**
     * Returns the backend's id for the new user, which callers use in backend paths or as the
     * policy owner.
     */
    fun signIn(context: Context): Long {
        val backend = Backend.start()
        // A random UUID address makes each call register a different account.
        val email = UUID.randomUUID().toString() + "@example.org"
        backend.module(UserApi::class.java).createAccount("Ann Rider", email, "secret")
        val c = URL(backend.baseUrl + UserApi.BASE + "/login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The API key goes in a header here, while InsurancePolicyViewTest sends it as a query
        // parameter.
        c.setRequestProperty("X-CM-Api-Key", "test")
        c.outputStream.use { it.write("{\"username\":\"$email\",\"password\":\"secret\"}".toByteArray()) }
        // The whole JSON reply is read and mapped to Session, and the next lines use its user
        // field.
        val session = Gson().fromJson(c.inputStream.bufferedReader().readText(), Session::class.java)
        SessionModel_.getInstance_(context).setData(session)
        UserModel_.getInstance_(context).setData(session.user)
        // The language model is only obtained here and is given no data.
        UserLanguageModel_.getInstance_(context)
        return session.user.id
    }

    /** Leaves the signed-in models empty again for the tests that follow. */
    fun signOut(context: Context) {
        SessionModel_.getInstance_(context).clear()
        UserModel_.getInstance_(context).clear()
    }

    /**
     * The timeout is given in seconds, so the default of 10 becomes 10000 ms.
     */
    fun waitFor(what: String, seconds: Int = 10, condition: () -> Boolean) =
        VehicleTestSupport.await(what, seconds * 1000L, condition)
}
