package io.renbeza.client;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0b0029;
        public static final int renbeza__action_transaction=0x7f0b0059;
        public static final int renbeza__action_config=0x7f0b0058;
        public static final int renbeza__uri_scheme=0x7f0b005c;
        public static final int renbeza__uri_path_transaction=0x7f0b005b;
        public static final int renbeza__uri_path_config=0x7f0b005a;
    }
}
