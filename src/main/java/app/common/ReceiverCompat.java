package app.common;

import java.time.format.DateTimeFormatter;

/** Date format for the betting screens' headers. */
public final class ReceiverCompat {

    private ReceiverCompat() {
    }

    /** dd-MM-yyyy, as the other betting screens show dates. */
    public static DateTimeFormatter dateFormatter() {
        return DateTimeFormatter.ofPattern("dd-MM-yyyy");
    }
}
