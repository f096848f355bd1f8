package com.aldatix.wasoolipro.utils

/** Class for storing the web addresses the app opens */
class AppLinks {

    companion object {
        /** Facebook page id, opened as fb://page/<id> when the Facebook app is installed */
        const val FACEBOOK = "000000000000000"

        /** Facebook page in the browser */
        const val FACEBOOK_URL = "https://facebook.example/example_studio"

        /** Guide opened from the login screen and from the empty dashboard */
        val linkUrl = "https://www.lendingtools.example/guide"

        /** Tutorial video opened from the support popup */
        val videoUrl = "https://video.example/wasoolipro_tutorial"
    }
}
