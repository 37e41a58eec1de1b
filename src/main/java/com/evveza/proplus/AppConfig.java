/*
 * Holds the app's server-driven settings and home-screen state in one process-wide instance. These
 * cover contact details, deposit, withdraw and bet limits, per-game and per-payment switches,
 * update notices, wallet balance, market results, banner images and messages. Two methods fill it
 * from parsed JSON: updateConfigData walks a "data" array of data_key/data pairs and then reads
 * the top-level update fields. updateHomeData reads wallet and counters, the result, images and
 * msgs payloads, and a narrower set of data keys. Until one of them runs, every getter returns its
 * empty or "0" default, and only the setting hash is persisted, through SharedPreferences.
 */
package com.evveza.proplus;

import app.common.LogHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings are kept as the raw strings the server sent. getFakerPlayerMaxLimitValue is the only
 * method here that turns a stored setting into a number, so callers parse the other flags and
 * limits themselves.
 */
public class AppConfig {
    private static final String TAG = "AppConfig";
    /**
     * Created lazily by getInstance and not assigned anywhere else, so the first instance lives
     * for the rest of the process.
     */
    private static AppConfig instance;
    /**
     * Every setting starts as an empty string rather than null, so callers can test isEmpty()
     * before any response arrives. A value stays empty until a matching data_key is processed.
     */
    private String whatsappNumber = "";
    private String ownerWhatsappNumber = "";
    private String callNumber = "";
    private String telegramGroup = "";
    private String whatsappGroup = "";
    private String shareLink = "";
    private String homeScreenText = "";
    private String contactEmail = "";
    private String contactPhone = "";
    private String contactAddress = "";
    private String minDeposit = "";
    private String maxDeposit = "";
    private String minWithdraw = "";
    private String maxWithdraw = "";
    private String minBet = "";
    private String maxSingleBet = "";
    /**
     * Kept in memory and mirrored to preferences. The constructor loads it, and either update
     * method overwrites it whenever a setting_hash item arrives.
     */
    private String settingHash = "";
    
    // Referral rewards
    private String referReward = "";
    /**
     * This and the two referral fields around it are set only by updateConfigData; updateHomeData
     * has no case for any refer_* key.
     */
    private String referSelfReward = "";
    private String referNewUserReward = "";
    
    /**
     * Set by both update methods, so whichever response was applied last decides the value.
     */
    private String starlineEnable = "";
    private String delhiEnable = "";
    private String directUpi = "";
    private String directGpay = "";
    private String directPaytm = "";
    private String directPhonepe = "";
    private String directGpayVerify = "";
    private String directPaytmVerify = "";
    private String directPhonepeVerify = "";
    private String directPaytmId = "";
    private String directPhonepeId = "";
    private String directGpayId = "";
    private String imbGateway = "";
    private String upiGateway = "";
    private String razorpay = "";
    private String phonepeGateway = "";
    private String cashfree = "";
    private String payu = "";
    private String single = "";
    private String singleBulk = "";
    private String jodi = "";
    private String jodiBulk = "";
    private String singlePana = "";
    private String singlePanaBulk = "";
    private String doublePana = "";
    private String doublePanaBulk = "";
    private String triplePana = "";
    private String panelGroup = "";
    private String spdptp = "";
    private String choicePana = "";
    private String spMotor = "";
    private String dpMotor = "";
    private String oddEven = "";
    private String twoDigit = "";
    private String groupJodi = "";
    private String digitBasedJodi = "";
    private String redBracket = "";
    private String halfSangamOpen = "";
    private String fullSangam = "";
    private String halfSangamClose = "";
    private String withdrawVideoLink = "";
    private String howToPlayVideoLink = "";
    private String manualPaymentSystem = "";
    /**
     * Kept as one raw string; nothing here splits it into separate amounts.
     */
    private String quickDepositAmounts = "";
    private String gatewayWindow = "";
    private String starlineName = "";
    private String allInOne = "";
    private String sangamFamily = "";
    private String crossingJodi = "";
    private String directPaytmMsg = "";
    private String directGpayMsg = "";
    private String directPhonepeMsg = "";
    private String payKuber = "";
    private String payminati = "";
    private String payLimitButton = "";
    private String worldpayPayin = "";
    private String newRegistration = "";
    private String halfSangamFamilyA = "";
    private String allInOneBulk = "";
    private String halfSangamFamilyB = "";
    private String singleDigitBox = "";
    private String jodiDigitBox = "";
    private String singlePanaBox = "";
    private String doublePanaBox = "";
    private String triplePanaBox = "";
    private String fullSangamFamily = "";
    /**
     * Raw text of the faker_player_max_limit key, set only by updateConfigData;
     * getFakerPlayerMaxLimitValue converts it.
     */
    private String fakerPlayerMaxLimit = "";

    /**
     * These three come from top-level keys of the config response, not from its data array, and
     * only updateConfigData writes them.
     */
    private String update = "";
    private String updateLink = "";
    private String updateLog = "";

    // Market results
    private JSONArray marketResults = new JSONArray();

    /**
     * Replaced as a whole by updateHomeData when the response carries an images array; otherwise
     * the previous array, initially empty, is kept.
     */
    private JSONArray images = new JSONArray();

    /**
     * Replaced only when "msgs" is a JSON object; a missing or differently typed value keeps the
     * last one.
     */
    private JSONObject messages = new JSONObject();
    /**
     * The balance text's format depends on who wrote it last. updateHomeData stores integer text
     * such as "250", setWalletAmount stores double text such as "250.0", and setWallet stores
     * whatever string it is given.
     */
    private String wallet = "0";
    /**
     * Held only in memory. Nothing here writes it to preferences, so a newly built instance starts
     * false until setMpinUnlocked(true) is called.
     */
    private boolean mpinUnlocked = false;
    /**
     * Both counters default to the text "0" and are replaced with the server's string by
     * updateHomeData.
     */
    private String newNotification = "0";
    private String pendingMessage = "0";
    private String withdrawDisable = "0"; // API thi aave che, default 0
    private String withdrawDisableMsg = ""; // API thi aave che, default empty

    private Context context;
    /**
     * Stores only the setting hash, under KEY_SETTING_HASH, in the private PREF_NAME file.
     */
    private SharedPreferences sharedPreferences;
    private static final String PREF_NAME = "app_config_prefs";
    private static final String KEY_SETTING_HASH = "setting_hash";

    private AppConfig(Context context) {
        // The application context is kept because this object is static and outlives any Activity
        // that happens to be passed in first.
        this.context = context.getApplicationContext();
        this.sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        
        // Load cached hash from SharedPreferences
        this.settingHash = sharedPreferences.getString(KEY_SETTING_HASH, "");
        // Only the last four characters are logged behind "****". A nine-character hash gives
        // substring(5), and Math.max stops a three-character hash from producing a negative index,
        // so it is logged whole. An empty hash logs "empty".
        LogHelper.log(new StringBuilder("Loaded stored hash: "), this.settingHash.isEmpty() ? "empty" : "****" + this.settingHash.substring(Math.max(0, this.settingHash.length() - 4)), TAG);
    }

    /**
     * Synchronization stops two threads from both seeing null and building separate instances. The
     * context from the first call is used, and contexts passed on later calls are ignored.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    private void saveHashToPreferences(String hash) {
        // Null or empty values are skipped, so an empty setting_hash from the server leaves the
        // earlier hash on disk. getSettingHash relies on this to fall back to it.
        if (hash != null && !hash.isEmpty()) {
            // apply() writes in the background. The caller has already set the field, so reads in
            // this process do not wait for the disk.
            sharedPreferences.edit().putString(KEY_SETTING_HASH, hash).apply();
            Log.d(TAG, "Hash saved to SharedPreferences");
        }
    }

    public String getDpMotor() {
        return dpMotor;
    }

    public String getSinglePanaBulk() {
        return singlePanaBulk;
    }

    /**
     * Raw string form; use getFakerPlayerMaxLimitValue when a number is needed.
     */
    public String getFakerPlayerMaxLimit() {
        return fakerPlayerMaxLimit;
    }

    public String getSpMotor() {
        return spMotor;
    }

    /**
     * Turns the raw limit into a positive int and uses 0 for every other case. "15" gives 15; "0"
     * or "-3" give 0 with a warning; "abc" gives 0 after a NumberFormatException; the empty
     * default gives 0 before any config has arrived.
     */
    public int getFakerPlayerMaxLimitValue() {
        if (fakerPlayerMaxLimit != null && !fakerPlayerMaxLimit.isEmpty()) {
            try {
                int limit = Integer.parseInt(fakerPlayerMaxLimit);
                if (limit > 0) {
                    return limit;
                } else {
                    Log.w(TAG, "Invalid faker_player_max_limit value: " + fakerPlayerMaxLimit);
                    return 0;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "Error parsing faker_player_max_limit: " + fakerPlayerMaxLimit, e);
                return 0;
            }
        } else {
            Log.d(TAG, "faker_player_max_limit not set yet, waiting for API response");
            return 0;
        }
    }

    public String getSpdptp() {
        return spdptp;
    }

    public String getFullSangam() {
        return fullSangam;
    }

    public String getStarlineEnable() {
        return starlineEnable;
    }

    public String getFullSangamFamily() {
        return fullSangamFamily;
    }

    public String getStarlineName() {
        return starlineName;
    }

    public String getGatewayWindow() {
        return gatewayWindow;
    }

    public String getTriplePana() {
        return triplePana;
    }

    public String getGroupJodi() {
        return groupJodi;
    }

    public String getTriplePanaBox() {
        return triplePanaBox;
    }

    public String getHalfSangamClose() {
        return halfSangamClose;
    }

    public String getTwoDigit() {
        return twoDigit;
    }

    public String getHalfSangamFamilyA() {
        return halfSangamFamilyA;
    }

    public String getUpdate() {
        return update;
    }

    public String getHalfSangamFamilyB() {
        return halfSangamFamilyB;
    }

    /**
     * Set only from the top-level update_link key of a config response, never from a data item.
     */
    public String getUpdateLink() {
        return updateLink;
    }

    public String getHalfSangamOpen() {
        return halfSangamOpen;
    }

    /**
     * Same source as getUpdateLink; it stays empty when the config response lacks update_log.
     */
    public String getUpdateLog() {
        return updateLog;
    }

    public String getHomeScreenText() {
        return homeScreenText;
    }

    public String getUpiGateway() {
        return upiGateway;
    }

    public String getHowToPlayVideoLink() {
        return howToPlayVideoLink;
    }

    /**
     * Returns text in whichever format the last writer used; see the wallet field.
     */
    public String getWallet() {
        return wallet;
    }

    /**
     * Returns the stored array itself, not a copy. A caller that changes it changes what every
     * other reader sees until the next updateHomeData replaces it.
     */
    public JSONArray getImages() {
        return images;
    }

    public String getWhatsappGroup() {
        return whatsappGroup;
    }

    public String getImbGateway() {
        return imbGateway;
    }

    /**
     * Text exactly as the server sent it, default "0"; only updateHomeData sets it.
     */
    public String getWithdrawDisable() {
        return withdrawDisable;
    }

    public String getJodi() {
        return jodi;
    }

    public String getWithdrawDisableMsg() {
        return withdrawDisableMsg;
    }

    public String getJodiBulk() {
        return jodiBulk;
    }

    public String getWithdrawVideoLink() {
        return withdrawVideoLink;
    }

    public String getJodiDigitBox() {
        return jodiDigitBox;
    }

    public String getWorldpayPayin() {
        return worldpayPayin;
    }

    public String getManualPaymentSystem() {
        return manualPaymentSystem;
    }

    public boolean isMpinUnlocked() {
        return mpinUnlocked;
    }

    /**
     * Returns the live array, not a copy, so changes by a caller are seen by all readers. It
     * changes only when updateHomeData finds a "result" array.
     */
    public JSONArray getMarketResults() {
        return marketResults;
    }

    /**
     * Flips the in-memory flag only; see the mpinUnlocked field about persistence.
     */
    public void setMpinUnlocked(boolean mpinUnlocked) {
        this.mpinUnlocked = mpinUnlocked;
    }

    public String getMaxDeposit() {
        return maxDeposit;
    }

    /**
     * String.valueOf(double) always gives a decimal or exponent form: 250 becomes "250.0" and 1e7
     * becomes "1.0E7". This differs from the integer text that updateHomeData writes.
     */
    public void setWalletAmount(double amount) {
        this.wallet = String.valueOf(amount);
        LogHelper.log(new StringBuilder("Wallet set to: "), this.wallet, TAG);
    }

    public String getMaxSingleBet() {
        return maxSingleBet;
    }

    /**
     * A null argument is ignored and the previous balance stays. Any other string, including an
     * empty one, is stored as given.
     */
    public void setWallet(String wallet) {
        if (wallet == null) {
            return;
        }
        this.wallet = wallet;
        LogHelper.log(new StringBuilder("Wallet set to: "), this.wallet, TAG);
    }

    public String getMaxWithdraw() {
        return maxWithdraw;
    }

    /**
     * Applies each {data_key, data} pair in the "data" array to its field, then reads update,
     * update_link and update_log from the top level. A missing data_key or data in any item throws
     * a JSONException that the catch at the end absorbs. Items already applied stay, but later
     * items and all three update fields keep their old values.
     */
    public void updateConfigData(JSONObject response) {
        try {
            // When "data" is absent or not an array, the loop is skipped, but the update fields
            // below are still read.
            if (response.has("data") && response.get("data") instanceof JSONArray) {
                JSONArray dataArray = response.getJSONArray("data");
                Log.d(TAG, "Processing " + dataArray.length() + " config items");
                
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    String key = item.getString("data_key");
                    String value = item.getString("data");
                    Log.d(TAG, "Processing config: " + key + " = " + value);
                    
                    // Unknown keys reach default and are ignored, and a key that appears twice
                    // keeps its last value. min_single_bet_amount and min_bet both write minBet,
                    // so whichever comes later in the array wins.
                    switch (key) {
                        case "setting_hash":
                            // The field takes the value even when it is empty, but
                            // saveHashToPreferences skips empties. Memory and disk can therefore
                            // differ until getSettingHash reloads the stored copy.
                            this.settingHash = value;
                            saveHashToPreferences(value);
                            Log.d(TAG, "Setting hash saved: " + (value.isEmpty() ? "empty" : "****" + value.substring(Math.max(0, value.length() - 4))));
                            break;
                        case "whatsapp":
                            this.whatsappNumber = value;
                            Log.d(TAG, "Set WhatsApp number: " + this.whatsappNumber);
                            break;
                        case "owner_whatsapp":
                            this.ownerWhatsappNumber = value;
                            Log.d(TAG, "Set Owner WhatsApp number: " + this.ownerWhatsappNumber);
                            break;
                        case "call_number":
                            this.callNumber = value;
                            Log.d(TAG, "Set call number: " + this.callNumber);
                            break;
                        case "telegram_group":
                            this.telegramGroup = value;
                            break;
                        case "whatsapp_group":
                            this.whatsappGroup = value;
                            Log.d(TAG, "Set WhatsApp group: " + this.whatsappGroup);
                            break;
                        case "contact_email":
                            this.contactEmail = value;
                            Log.d(TAG, "Set contact email: " + this.contactEmail);
                            break;
                        case "contact_phone":
                            this.contactPhone = value;
                            Log.d(TAG, "Set contact phone: " + this.contactPhone);
                            break;
                        case "contact_address":
                            this.contactAddress = value;
                            Log.d(TAG, "Set contact address: " + this.contactAddress);
                            break;
                        case "min_deposit":
                            this.minDeposit = value;
                            break;
                        case "max_deposit":
                            this.maxDeposit = value;
                            break;
                        case "min_withdraw":
                            this.minWithdraw = value;
                            break;
                        case "max_withdraw":
                            this.maxWithdraw = value;
                            break;
                        case "refer_reward": this.referReward = value; break;
                        case "refer_self_reward": this.referSelfReward = value; break;
                        case "refer_new_user_reward": this.referNewUserReward = value; break;
                        case "min_single_bet_amount": this.minBet = value; break;
                        case "max_single_bet_amount": this.maxSingleBet = value; break;
                        case "starline_enable": this.starlineEnable = value; break;
                        case "delhi_enable": this.delhiEnable = value; break;
                        case "direct_upi": this.directUpi = value; break;
                        case "direct_gpay": this.directGpay = value; break;
                        case "direct_paytm": this.directPaytm = value; break;
                        case "direct_phonepe": this.directPhonepe = value; break;
                        case "direct_gpay_verify": this.directGpayVerify = value; break;
                        case "direct_paytm_verify": this.directPaytmVerify = value; break;
                        case "direct_phonepe_verify": this.directPhonepeVerify = value; break;
                        case "direct_paytm_id": this.directPaytmId = value; break;
                        case "direct_phonepe_id": this.directPhonepeId = value; break;
                        case "direct_gpay_id": this.directGpayId = value; break;
                        case "imb_gateway": this.imbGateway = value; break;
                        case "upi_gateway": this.upiGateway = value; break;
                        case "razorpay": this.razorpay = value; break;
                        case "phonepe_gateway": this.phonepeGateway = value; break;
                        case "cashfree": this.cashfree = value; break;
                        case "payu": this.payu = value; break;
                        case "single": this.single = value; break;
                        case "single_bulk": this.singleBulk = value; break;
                        case "jodi": this.jodi = value; break;
                        case "jodi_bulk": this.jodiBulk = value; break;
                        case "single_pana": this.singlePana = value; break;
                        case "single_pana_bulk": this.singlePanaBulk = value; break;
                        case "double_pana": this.doublePana = value; break;
                        case "double_pana_bulk": this.doublePanaBulk = value; break;
                        case "triple_pana": this.triplePana = value; break;
                        case "panel_group": this.panelGroup = value; break;
                        case "spdptp": this.spdptp = value; break;
                        case "choice_pana": this.choicePana = value; break;
                        case "sp_motor": this.spMotor = value; break;
                        case "dp_motor": this.dpMotor = value; break;
                        case "odd_even": this.oddEven = value; break;
                        case "two_digit": this.twoDigit = value; break;
                        case "group_jodi": this.groupJodi = value; break;
                        case "digit_based_jodi": this.digitBasedJodi = value; break;
                        case "red_bracket": this.redBracket = value; break;
                        case "half_sangam_open": this.halfSangamOpen = value; break;
                        case "full_sangam": this.fullSangam = value; break;
                        case "half_sangam_close": this.halfSangamClose = value; break;
                        case "share_link":
                            this.shareLink = value;
                            break;
                        case "homescreen_text":
                            this.homeScreenText = value;
                            break;
                        case "withdraw_video_link":
                            this.withdrawVideoLink = value;
                            break;
                        // Three spellings of the key all fill howToPlayVideoLink; if more than one
                        // appears, the last one in the array wins.
                        case "how_to_play_video":
                        case "howtoplay_video":
                        case "how_to_play_video_link":
                            this.howToPlayVideoLink = value;
                            Log.d(TAG, "Set How To Play video URL: " + this.howToPlayVideoLink);
                            break;
                        case "manual_payment_system": this.manualPaymentSystem = value; break;
                        case "quick_deposit_amounts": this.quickDepositAmounts = value; break;
                        case "gateway_window": this.gatewayWindow = value; break;
                        case "starline_name": this.starlineName = value; break;
                        case "all_in_one": this.allInOne = value; break;
                        case "sangam_family": this.sangamFamily = value; break;
                        case "crossing_jodi": this.crossingJodi = value; break;
                        case "direct_paytm_msg": this.directPaytmMsg = value; break;
                        case "direct_gpay_msg": this.directGpayMsg = value; break;
                        case "direct_phonepe_msg": this.directPhonepeMsg = value; break;
                        case "pay_kuber": this.payKuber = value; break;
                        case "payminati": this.payminati = value; break;
                        case "pay_limit_button": this.payLimitButton = value; break;
                        case "worldpay_payin": this.worldpayPayin = value; break;
                        case "min_bet": this.minBet = value; break;
                        case "new_registration": this.newRegistration = value; break;
                        case "half_sangam_family_a": this.halfSangamFamilyA = value; break;
                        case "all_in_one_bulk": this.allInOneBulk = value; break;
                        case "half_sangam_family_b": this.halfSangamFamilyB = value; break;
                        case "single_digit_box": this.singleDigitBox = value; break;
                        case "jodi_digit_box": this.jodiDigitBox = value; break;
                        case "single_pana_box": this.singlePanaBox = value; break;
                        case "double_pana_box": this.doublePanaBox = value; break;
                        case "triple_pana_box": this.triplePanaBox = value; break;
                        case "full_sangam_family": this.fullSangamFamily = value; break;
                        case "faker_player_max_limit":
                            this.fakerPlayerMaxLimit = value;
                            Log.d(TAG, "Set faker player max limit: " + this.fakerPlayerMaxLimit);
                            break;
                        default:
                            break;
                    }
                }
                Log.d(TAG, "Config updated successfully - WhatsApp: " + whatsappNumber + ", Call: " + callNumber);
            }
            // These checks sit outside the data check, so a response carrying only these top-level
            // keys still updates them. A key that is absent leaves the earlier value.
            if (response.has("update")) {
                this.update = response.getString("update");
            }
            if (response.has("update_link")) {
                this.updateLink = response.getString("update_link");
            }
            if (response.has("update_log")) {
                this.updateLog = response.getString("update_log");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing config data", e);
        }
    }

    /**
     * Returns the live object, not a copy; it changes only when updateHomeData receives a "msgs"
     * object.
     */
    public JSONObject getMessages() {
        return messages;
    }

    /**
     * Merges a home-screen response into the shared state in a fixed order: wallet and counters,
     * then market results, images, messages, and finally a data array. One JSONException anywhere
     * stops everything after it. Parts already applied stay, and every later section keeps its
     * previous value.
     */
    public void updateHomeData(JSONObject response) {
        try {
            Log.d(TAG, "Updating home2 data - Response: " + response.toString());
            
            if (response.has("wallet")) {
                // getInt produces an int, so the balance is stored as integer text such as "250".
                // A wallet value that cannot be read as an int throws and stops the rest of the
                // update.
                int newWallet = response.getInt("wallet");
                this.wallet = String.valueOf(newWallet);
                Log.d(TAG, "Updated wallet: " + this.wallet);
            }
            if (response.has("new_notification")) {
                // Stored as strings exactly as received, with no parsing. An absent key keeps the
                // previous value, which starts as "0".
                this.newNotification = response.getString("new_notification");
                Log.d(TAG, "Updated new_notification: " + this.newNotification);
            }
            if (response.has("pending_message")) {
                this.pendingMessage = response.getString("pending_message");
                Log.d(TAG, "Updated pending_message: " + this.pendingMessage);
            }
            if (response.has("withdraw_disable")) {
                this.withdrawDisable = response.getString("withdraw_disable");
                Log.d(TAG, "Updated withdraw_disable: " + this.withdrawDisable);
            }
            if (response.has("withdraw_disable_msg")) {
                this.withdrawDisableMsg = response.getString("withdraw_disable_msg");
                Log.d(TAG, "Updated withdraw_disable_msg: " + this.withdrawDisableMsg);
            }
            // Market results update
            if (response.has("result") && response.get("result") instanceof JSONArray) {
                // The array is replaced, not merged. If the key is missing or not an array, the
                // older results are kept.
                this.marketResults = response.getJSONArray("result");
                Log.d(TAG, "Updated market results: " + this.marketResults.length() + " markets");
                // Log first few market names for debugging
                for (int i = 0; i < Math.min(3, this.marketResults.length()); i++) {
                    // Only the first min(3, length) entries are logged, for example 2 of 2 or 3 of
                    // 40. Each of those must be an object with a "market" key; otherwise getString
                    // throws, and images, msgs and data below are skipped.
                    JSONObject market = this.marketResults.getJSONObject(i);
                    Log.d(TAG, "Market " + i + ": " + market.getString("market"));
                }
            } else {
                Log.d(TAG, "No 'result' array found in home2 response or it's not a JSONArray");
            }
            if (response.has("images") && response.get("images") instanceof JSONArray) {
                // Guarded by the instanceof check, so a non-array "images" value leaves the
                // previous array in place instead of throwing.
                this.images = response.getJSONArray("images");
                Log.d(TAG, "Updated images: " + this.images.length() + " images");
            }
            if (response.has("msgs") && response.get("msgs") instanceof JSONObject) {
                this.messages = response.getJSONObject("msgs");
                Log.d(TAG, "Updated messages");
            }
            // Handles fewer keys than updateConfigData. Contact email, phone and address, the
            // deposit, withdraw and bet limits, referral rewards, quick_deposit_amounts,
            // gateway_window, starline_name, sangam_family, crossing_jodi, all_in_one_bulk, the
            // three direct_*_msg keys and faker_player_max_limit are not matched here and keep
            // whatever updateConfigData last set.
            if (response.has("data") && response.get("data") instanceof JSONArray) {
                JSONArray dataArray = response.getJSONArray("data");
                Log.d(TAG, "Processing " + dataArray.length() + " config items from home2");
                
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    String key = item.getString("data_key");
                    String value = item.getString("data");
                    
                    // There is no default branch, so unmatched keys pass through the switch with
                    // no effect.
                    switch (key) {
                        case "setting_hash":
                            this.settingHash = value;
                            // Same rule as in updateConfigData: an empty value reaches the field
                            // but not preferences.
                            saveHashToPreferences(value);
                            Log.d(TAG, "Setting hash saved from home2: " + (value.isEmpty() ? "empty" : "****" + value.substring(Math.max(0, value.length() - 4))));
                            break;
                        case "whatsapp":
                            this.whatsappNumber = value;
                            break;
                        case "owner_whatsapp":
                            this.ownerWhatsappNumber = value;
                            break;
                        case "call_number":
                            this.callNumber = value;
                            break;
                        case "telegram_group":
                            this.telegramGroup = value;
                            break;
                        case "whatsapp_group":
                            this.whatsappGroup = value;
                            break;
                        case "homescreen_text":
                            this.homeScreenText = value;
                            break;
                        case "share_link":
                            this.shareLink = value;
                            break;
                        case "new_registration":
                            this.newRegistration = value;
                            break;
                        case "pay_limit_button":
                            this.payLimitButton = value;
                            break;
                        case "starline_enable":
                            this.starlineEnable = value;
                            Log.d(TAG, "Updated starline_enable from home2: " + this.starlineEnable);
                            break;
                        case "delhi_enable":
                            this.delhiEnable = value;
                            Log.d(TAG, "Updated delhi_enable from home2: " + this.delhiEnable);
                            break;
                        case "withdraw_video_link":
                            this.withdrawVideoLink = value;
                            Log.d(TAG, "Updated withdraw_video_link from home2: " + this.withdrawVideoLink);
                            break;
                        // Same three spellings as in updateConfigData, all writing the same field.
                        case "how_to_play_video":
                        case "howtoplay_video":
                        case "how_to_play_video_link":
                            this.howToPlayVideoLink = value;
                            Log.d(TAG, "Updated how_to_play_video_link from home2: " + this.howToPlayVideoLink);
                            break;
                        case "single_digit_box":
                            this.singleDigitBox = value;
                            break;
                        case "jodi_digit_box":
                            this.jodiDigitBox = value;
                            break;
                        case "single_pana_box":
                            this.singlePanaBox = value;
                            break;
                        case "double_pana_box":
                            this.doublePanaBox = value;
                            break;
                        case "triple_pana_box":
                            this.triplePanaBox = value;
                            break;
                        case "full_sangam_family":
                            this.fullSangamFamily = value;
                            break;
                        case "single": this.single = value; break;
                        case "single_bulk": this.singleBulk = value; break;
                        case "jodi": this.jodi = value; break;
                        case "jodi_bulk": this.jodiBulk = value; break;
                        case "single_pana": this.singlePana = value; break;
                        case "single_pana_bulk": this.singlePanaBulk = value; break;
                        case "double_pana": this.doublePana = value; break;
                        case "double_pana_bulk": this.doublePanaBulk = value; break;
                        case "triple_pana": this.triplePana = value; break;
                        case "panel_group": this.panelGroup = value; break;
                        case "spdptp": this.spdptp = value; break;
                        case "choice_pana": this.choicePana = value; break;
                        case "sp_motor": this.spMotor = value; break;
                        case "dp_motor": this.dpMotor = value; break;
                        case "odd_even": this.oddEven = value; break;
                        case "two_digit": this.twoDigit = value; break;
                        case "group_jodi": this.groupJodi = value; break;
                        case "digit_based_jodi": this.digitBasedJodi = value; break;
                        case "red_bracket": this.redBracket = value; break;
                        case "half_sangam_open": this.halfSangamOpen = value; break;
                        case "full_sangam": this.fullSangam = value; break;
                        case "half_sangam_close": this.halfSangamClose = value; break;
                        case "all_in_one": this.allInOne = value; break;
                        case "half_sangam_family_a": this.halfSangamFamilyA = value; break;
                        case "half_sangam_family_b": this.halfSangamFamilyB = value; break;
                        case "direct_upi": 
                            this.directUpi = value;
                            Log.d(TAG, "Updated direct_upi from home2: " + this.directUpi);
                            break;
                        case "direct_gpay": 
                            this.directGpay = value;
                            Log.d(TAG, "Updated direct_gpay from home2: " + this.directGpay);
                            break;
                        case "direct_paytm": 
                            this.directPaytm = value;
                            Log.d(TAG, "Updated direct_paytm from home2: " + this.directPaytm);
                            break;
                        case "direct_phonepe": 
                            this.directPhonepe = value;
                            Log.d(TAG, "Updated direct_phonepe from home2: " + this.directPhonepe);
                            break;
                        case "direct_gpay_verify": this.directGpayVerify = value; break;
                        case "direct_paytm_verify": this.directPaytmVerify = value; break;
                        case "direct_phonepe_verify": this.directPhonepeVerify = value; break;
                        case "direct_paytm_id": this.directPaytmId = value; break;
                        case "direct_phonepe_id": this.directPhonepeId = value; break;
                        case "direct_gpay_id": this.directGpayId = value; break;
                        case "imb_gateway": 
                            this.imbGateway = value;
                            Log.d(TAG, "Updated imb_gateway from home2: " + this.imbGateway);
                            break;
                        case "upi_gateway": 
                            this.upiGateway = value;
                            Log.d(TAG, "Updated upi_gateway from home2: " + this.upiGateway);
                            break;
                        case "razorpay": 
                            this.razorpay = value;
                            Log.d(TAG, "Updated razorpay from home2: " + this.razorpay);
                            break;
                        case "phonepe_gateway": this.phonepeGateway = value; break;
                        case "cashfree": 
                            this.cashfree = value;
                            Log.d(TAG, "Updated cashfree from home2: " + this.cashfree);
                            break;
                        case "payu": 
                            this.payu = value;
                            Log.d(TAG, "Updated payu from home2: " + this.payu);
                            break;
                        case "pay_kuber": 
                            this.payKuber = value;
                            Log.d(TAG, "Updated pay_kuber from home2: " + this.payKuber);
                            break;
                        case "payminati": 
                            this.payminati = value;
                            Log.d(TAG, "Updated payminati from home2: " + this.payminati);
                            break;
                        case "worldpay_payin": 
                            this.worldpayPayin = value;
                            Log.d(TAG, "Updated worldpay_payin from home2: " + this.worldpayPayin);
                            break;
                        case "manual_payment_system": 
                            this.manualPaymentSystem = value;
                            Log.d(TAG, "Updated manual_payment_system from home2: " + this.manualPaymentSystem);
                            break;
                    }
                }
            }
            // Logged whenever no exception occurred, even if the response held none of the
            // expected keys.
            Log.d(TAG, "Home2 data updated successfully");
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing home2 data", e);
        }
    }

    /**
     * Written by either min_single_bet_amount or min_bet in updateConfigData, whichever came
     * later; updateHomeData never changes it.
     */
    public String getMinBet() {
        return minBet;
    }

    /**
     * Set only by updateConfigData, and like the other limits here it is returned as unparsed
     * text.
     */
    public String getMinDeposit() {
        return minDeposit;
    }

    public String getAllInOne() {
        return allInOne;
    }

    public String getMinWithdraw() {
        return minWithdraw;
    }

    /**
     * Set only by updateConfigData; updateHomeData has no all_in_one_bulk case.
     */
    public String getAllInOneBulk() {
        return allInOneBulk;
    }

    /**
     * Default "0"; only updateHomeData replaces it.
     */
    public String getNewNotification() {
        return newNotification;
    }

    public String getCashfree() {
        return cashfree;
    }

    public String getNewRegistration() {
        return newRegistration;
    }

    public String getChoicePana() {
        return choicePana;
    }

    public String getOddEven() {
        return oddEven;
    }

    /**
     * The three contact getters return values set only by updateConfigData; home responses do not
     * touch them.
     */
    public String getContactAddress() {
        return contactAddress;
    }

    public String getOwnerWhatsappNumber() {
        return ownerWhatsappNumber;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getPanelGroup() {
        return panelGroup;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getPayKuber() {
        return payKuber;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getTelegramGroup() {
        return telegramGroup;
    }

    public String getWhatsappNumber() {
        return whatsappNumber;
    }

    public String getCrossingJodi() {
        return crossingJodi;
    }

    public String getPayLimitButton() {
        return payLimitButton;
    }

    public String getDelhiEnable() {
        return delhiEnable;
    }

    public String getPayminati() {
        return payminati;
    }

    public String getDigitBasedJodi() {
        return digitBasedJodi;
    }

    public String getPayu() {
        return payu;
    }

    public String getDirectGpay() {
        return directGpay;
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    public String getDirectGpayId() {
        return directGpayId;
    }

    public String getPhonepeGateway() {
        return phonepeGateway;
    }

    public String getDirectGpayMsg() {
        return directGpayMsg;
    }

    /**
     * Returns the single raw string from quick_deposit_amounts; callers split or parse it
     * themselves.
     */
    public String getQuickDepositAmounts() {
        return quickDepositAmounts;
    }

    public String getDirectGpayVerify() {
        return directGpayVerify;
    }

    public String getRazorpay() {
        return razorpay;
    }

    public String getDirectPaytm() {
        return directPaytm;
    }

    public String getRedBracket() {
        return redBracket;
    }

    public String getDirectPaytmId() {
        return directPaytmId;
    }

    /**
     * Referral values come only from updateConfigData and stay empty if that method was never
     * given them.
     */
    public String getReferNewUserReward() {
        return referNewUserReward;
    }

    public String getDirectPaytmMsg() {
        return directPaytmMsg;
    }

    public String getReferReward() {
        return referReward;
    }

    public String getDirectPaytmVerify() {
        return directPaytmVerify;
    }

    public String getReferSelfReward() {
        return referSelfReward;
    }

    public String getDirectPhonepe() {
        return directPhonepe;
    }

    public String getSangamFamily() {
        return sangamFamily;
    }

    public String getDirectPhonepeId() {
        return directPhonepeId;
    }

    /**
     * Reloads from preferences when the field is null or empty. Example: the stored hash is "X",
     * then a response sets setting_hash to "". The field becomes "" and the save is skipped, so
     * this getter reads "X" again, puts it back in the field and returns it.
     */
    public String getSettingHash() {
        // Ensure hash is loaded from SharedPreferences if not in memory
        if (settingHash == null || settingHash.isEmpty()) {
            settingHash = sharedPreferences.getString(KEY_SETTING_HASH, "");
        }
        return settingHash;
    }

    public String getDirectPhonepeMsg() {
        return directPhonepeMsg;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getDirectPhonepeVerify() {
        return directPhonepeVerify;
    }

    /**
     * Set by both update methods, so the value reflects whichever response was applied last.
     */
    public String getSingle() {
        return single;
    }

    public String getDirectUpi() {
        return directUpi;
    }

    public String getSingleBulk() {
        return singleBulk;
    }

    public String getDoublePana() {
        return doublePana;
    }

    public String getSingleDigitBox() {
        return singleDigitBox;
    }

    public String getDoublePanaBox() {
        return doublePanaBox;
    }

    public String getSinglePana() {
        return singlePana;
    }

    public String getDoublePanaBulk() {
        return doublePanaBulk;
    }

    /**
     * Filled by both update paths through the single_pana_box key, and empty until one of them has
     * seen it.
     */
    public String getSinglePanaBox() {
        return singlePanaBox;
    }
}
