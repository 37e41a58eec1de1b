package app.common;

/** A bank in the bank picker: display name, short code, logo and IFSC prefix. */
public class Bank {
    private final String name;
    private final String code;
    private final int iconRes;
    private final String ifscPrefix;

    public Bank(String name, String code, int iconRes, String ifscPrefix) {
        this.name = name;
        this.code = code;
        this.iconRes = iconRes;
        this.ifscPrefix = ifscPrefix;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getIfscPrefix() {
        return ifscPrefix;
    }
}
