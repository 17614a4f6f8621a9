package com.syvora.game;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int splash_icon = 2131165535;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int icon = 2131558400;
        public static int icon_background = 2131558401;
        public static int icon_foreground = 2131558402;
        public static int icon_monochrome = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int godot_project_name_string = 2131755150;
        public static int rustore_PayClientSettings_consoleApplicationId = 2131755276;
        public static int rustore_PayClientSettings_deeplinkScheme = 2131755277;
        public static int rustore_PayClientSettings_internalConfigKey = 2131755278;

        private string() {
        }
    }

    public static final class style {
        public static int GodotAppMainTheme = 2131820836;
        public static int GodotAppSplashTheme = 2131820837;

        private style() {
        }
    }
}
