package app.common;

/** One manual-payment option as the server lists it (filled from JSON by ManualDepositActivity). */
public class PaymentDetail {
    public int id;
    public String qrCodeUrl;
    public String upiId;
    public String bankDetails;
}
