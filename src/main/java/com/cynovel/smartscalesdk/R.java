package com.cynovel.smartscalesdk;

public final class R {

    public static final class string {

        private string() {
        }

        public static final int app_name = 2131759798;
        public static final int hello_world = 2131759946;
        public static final int connectedFail=2131759905;
        public static final int connectedSuccessful=2131759906;
        public static final int connecting=2131759907;
        public static final int searchFailDevice=2131760152;
        public static final int searchingDevice=2131760156;
        public static final int unConnecting=2131760272;
        public static final int writedSuccessful=2131760303;

    }

}
