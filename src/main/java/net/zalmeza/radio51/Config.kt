package net.zalmeza.radio51

class Config {
    companion object {
        const val baseURL               = "https://api.host.example/app/"
        const val apiStartup            = "startup34.php"
        const val stationID             = "1"
        const val apiDefaultMainScreen  = "default_main_screen.json"
        const val apiAutoradio          = "androidauto.json"
        const val isMainScreenImageHidden = false
        /**
         * Main screen background opacity as a fraction; 0.50 is half opaque.
         */
        const val mainScreenBgAlpha = 0.50
    }
}
