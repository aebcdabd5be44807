package com.valberex.architecture

import android.content.Context
import android.content.Intent
import android.net.Uri

class StravaHelper {
    private lateinit var listener: StravaHelperListener

    fun stravaAuth(context: Context?, redirectUrl: String, clientId: String, listener: StravaHelperListener) {
        this.listener = listener
        val url = Uri.parse("https://www.strava.com/oauth/mobile/authorize").buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", "app://$redirectUrl")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("approval_prompt", "auto")
                .appendQueryParameter("scope", "activity:write,read")
                .build()

        val webIntent = Intent(Intent.ACTION_VIEW, url)

        context?.startActivity(webIntent)
    }

    /**
     * If a redirect with a code arrives before stravaAuth has set the lateinit listener, the
     * access throws; without a code nothing happens.
     */
    fun receivedResponse(data: Uri?) {
        data?.getQueryParameter("code")?.let { listener.onCodeReceived(it) }
    }

    interface StravaHelperListener {
        fun onCodeReceived(code: String)
    }

    val redirectListener = object : StravaRedirectIntentListener {
        override fun redirectReceived(data: Uri) {
            receivedResponse(data)
        }
    }

    interface StravaRedirectIntentListener {
        fun redirectReceived(data: Uri)
    }
}
