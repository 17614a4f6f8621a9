package ru.rustore.sdk.imaging;

public final class R {
    private R() {
    }

    public static final class raw {
        public static int sdk_imaging_ca_globalsign_intermediate = 2131689479;
        public static int sdk_imaging_ca_globalsign_root = 2131689480;
        public static int sdk_imaging_gts_root_r1 = 2131689481;
        public static int sdk_imaging_gts_root_r4 = 2131689482;
        public static int sdk_imaging_gts_we2 = 2131689483;
        public static int sdk_imaging_gts_wr1 = 2131689484;
        public static int sdk_imaging_gts_wr2 = 2131689485;
        public static int sdk_imaging_gts_wr3 = 2131689486;
        public static int sdk_imaging_gts_wr4 = 2131689487;
        public static int sdk_imaging_harica_dv_tls_rsa = 2131689488;
        public static int sdk_imaging_harica_tls_rsa_root = 2131689489;
        public static int sdk_imaging_le_e5 = 2131689490;
        public static int sdk_imaging_le_e6 = 2131689491;
        public static int sdk_imaging_le_isrg_root_x1 = 2131689492;
        public static int sdk_imaging_le_isrg_root_x2 = 2131689493;
        public static int sdk_imaging_le_r10 = 2131689494;
        public static int sdk_imaging_le_r11 = 2131689495;
        public static int sdk_imaging_le_root_ye = 2131689496;
        public static int sdk_imaging_le_root_yr = 2131689497;
        public static int sdk_imaging_le_ye1 = 2131689498;
        public static int sdk_imaging_le_ye2 = 2131689499;
        public static int sdk_imaging_le_ye3 = 2131689500;
        public static int sdk_imaging_le_yr1 = 2131689501;
        public static int sdk_imaging_le_yr2 = 2131689502;
        public static int sdk_imaging_le_yr3 = 2131689503;
        public static int sdk_imaging_mail_ru_infrastructure_root = 2131689504;
        public static int sdk_imaging_ministry_of_digital_root = 2131689505;
        public static int sdk_imaging_ministry_of_digital_sub_2024 = 2131689506;
        public static int sdk_imaging_vk_ca = 2131689507;
        public static int sdk_imaging_vk_mail_ca = 2131689508;

        private raw() {
        }
    }
}
