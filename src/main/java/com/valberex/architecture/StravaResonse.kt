/*
 * Mutable holder of snake_case token response fields; lateinit ones throw if read before being
 * set.
 */
package com.valberex.architecture

class StravaResonse {
    lateinit var token_type: String
    lateinit var access_token: String
    lateinit var athlete: StravaAthlete
    lateinit var refresh_token: String
    lateinit var state: String
    var expires_at: Int = 0

    class StravaAthlete {

    }
}
