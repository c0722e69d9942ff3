/*
 * STAND-IN for the backend's usercenter-v4 account API, served by BackendServer: a plain in-memory
 * account store for the tests and the start command. It is not the real service.
 */
package com.dc.angry.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The usercenter-v4 endpoints (servicePath "usercenter-v4"). Every reply is the envelope
 * {"code":int,"info":str,"data":{..}}, code 0 meaning OK; a login answers data {uid, longe_token,
 * refresh_token, account}, and each login issues new tokens in place of the account's old ones.
 *
 * <p>Accounts are found by account name, phone, email, device id or social id exactly as the request
 * sends them: fields the client RSA-encrypts stay opaque. That encryption pads at random, so one phone
 * never arrives twice alike; a captcha is therefore checked by its value among those issued and not
 * yet used, and a phone login keys its account by the phone text of that request. Where the real
 * service reads a phone or mail after decrypting it, the stand-in reads the text given to
 * {@link #readsAs} (the plain phone or mail of the player at the device), else the text as it came.
 *
 * <p>The device store has no former-client accounts (ListWSYAccountByDeviceId lists none), and since the
 * account name of GetAccountLoginType arrives encrypted, every name is answered as a plain account with
 * a password, but for a phone account's phone read as {@link #readsAs} gives.
 *
 * <p>Stand-in codes: 301 unknown account, 302 wrong password, 303 account exists, 311 wrong captcha, 313 a social account bound to another account (SocialBind),
 * 341 unknown refresh_token (the client's "parked login"), 342 unknown longe_token (the client then
 * tries FastLogin), 400 a required field missing. Email accounts: see installEmail.
 */
public final class UserCenterStub {

    private static final String UC = "usercenter-v4/usercenter/";
    /** Account records by uid. */
    private static final Map<String, Map<String, Object>> ACCOUNTS = BackendServer.shared("accounts", ConcurrentHashMap::new);
    /** "account:", "phone:", "email:", "device:", "social:type:", "lt:" and "rt:" keys to a uid. */
    private static final Map<String, String> INDEX = BackendServer.shared("index", ConcurrentHashMap::new);
    /** Issued captchas not yet used, to the source they were sent to. */
    private static final Map<String, String> CAPTCHAS = BackendServer.shared("captchas", ConcurrentHashMap::new);
    private static final AtomicReference<String> LAST_CAPTCHA = BackendServer.shared("lastCaptcha", AtomicReference::new);
    private static final AtomicReference<String> READS_AS = BackendServer.shared("readsAs", AtomicReference::new);
    private static final AtomicLong UIDS = BackendServer.shared("uids", () -> new AtomicLong(10000));
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserCenterStub() {
    }

    /** Puts the endpoints into BackendServer's routing table (keeping any a test put there first). */
    static void install() {
        BackendServer.Handler device = (b, h) -> need(b, "device_id") != null ? missing("device_id")
                : DEVICE_BANS.containsKey(b.getString("device_id")) ? err(385, "device is banned")
                : ok(login(account("device:" + b.getString("device_id"), "device_id", b.getString("device_id"), "registry_type", 1)));
        BackendServer.builtIn(UC + "client/LoginDevice", device);
        BackendServer.builtIn(UC + "client/RegisterTourist", device);
        BackendServer.builtIn(UC + "client/FastLogin", (b, h) -> {
            String uid = INDEX.get("rt:" + b.getString("refresh_token"));
            return uid == null ? err(341, "refresh_token is not valid") : limited(ACCOUNTS.get(uid));
        });
        BackendServer.builtIn(UC + "dcsdk/CheckDeviceRegistered", (b, h) -> ok(new JSONObject().fluentPut("registered", INDEX.containsKey("device:" + b.getString("device_id")))));
        BackendServer.builtIn(UC + "dcsdk/ListWSYAccountByDeviceId", (b, h) -> ok(new JSONObject().fluentPut("account_list", List.of())));
        BackendServer.builtIn(UC + "dcsdk/GetAccountLoginType", (b, h) -> ok(new JSONObject().fluentPut("is_invalid_account", 0)
                .fluentPut("account_login_type", INDEX.containsKey("phone:" + decrypted(b, "account")) ? 1 : 0).fluentPut("password_set", true)));
        BackendServer.builtIn(UC + "dcsdk/GetUserInfo", UserCenterStub::userInfo);
        BackendServer.builtIn(UC + "dcsdk/GetWSYUserInfo", UserCenterStub::userInfo);
        BackendServer.builtIn(UC + "client/LoginKowloonPavilion", (b, h) -> passwordLogin(b, "account"));
        BackendServer.builtIn(UC + "dcsdk/LoginKowloonPavilion", (b, h) -> passwordLogin(b, "phone"));
        BackendServer.builtIn(UC + "dcsdk/ResetPassword", (b, h) -> resetPassword(b, "phone", "captcha", "password"));
        BackendServer.builtIn(UC + "client/RegisterNormal", (b, h) -> {
            String missing = need(b, "account", "password");
            if (missing != null) {
                return missing(missing);
            }
            if (INDEX.containsKey("account:" + b.getString("account"))) {
                return err(303, "account exists");
            }
            return ok(login(account("account:" + b.getString("account"), "account", b.getString("account"),
                    "password", b.getString("password"), "registry_type", 0)));
        });
        BackendServer.builtIn(UC + "client/GeneratePhoneCaptcha", (b, h) -> {
            if (need(b, "source") != null) {
                return missing("source");
            }
            String captcha = String.format("%06d", RANDOM.nextInt(1_000_000));
            CAPTCHAS.put(captcha, b.getString("source"));
            LAST_CAPTCHA.set(captcha);
            return ok(new JSONObject());
        });
        BackendServer.builtIn(UC + "dcsdk/LoginPhone", (b, h) -> {
            String missing = need(b, "phone", "captcha");
            if (missing != null) {
                return missing(missing);
            }
            if (CAPTCHAS.remove(b.getString("captcha")) == null) {
                return err(311, "captcha is wrong or used");
            }
            return ok(login(account("phone:" + b.getString("phone"), "phone", b.getString("phone"), "registry_type", 2)));
        });
        BackendServer.builtIn(UC + "client/SocialLogin", (b, h) -> {
            // WeChat (161) sends only its auth code, as the token; the stand-in keys its account by the code.
            String missing = need(b, "161".equals(b.getString("login_type_id")) ? "social_token" : "social_uid", "social_token", "login_type_id");
            if (missing != null) {
                return missing(missing);
            }
            String type = b.getString("login_type_id");
            String socialId = "161".equals(type) ? b.getString("social_token") : b.getString("social_uid");
            JSONObject data = login(account("social:" + type + ":" + socialId, "social_type", type, "registry_type", 3));
            return ok(data.fluentPut("attach", b.getString("attach") == null ? "" : b.getString("attach")));
        });
        BackendServer.builtIn(UC + "client/SocialBind", (b, h) -> withToken(b, record -> {
            // The social account keyed as SocialLogin keys it, now leading to the logged-in account.
            String type = b.getString("login_type_id");
            String key = "social:" + type + ":" + ("161".equals(type) ? b.getString("social_token") : b.getString("social_uid"));
            String owner = INDEX.putIfAbsent(key, (String) record.get("uid"));
            if (owner != null && !owner.equals(record.get("uid"))) {
                return err(313, "social account is bound to another account");
            }
            List<Object> bound = new ArrayList<>((List<?>) record.getOrDefault("social_binds", List.of()));
            if (!bound.contains(type)) {
                bound.add(type);
            }
            record.put("social_binds", bound);
            return ok(new JSONObject());
        }, "login_type_id", "social_token"));
        BackendServer.builtIn(UC + "client/ResetPassword", (b, h) -> resetPassword(b, "phone", "captcha", "new_password"));
        installEmail();
        installLimits();
        installUserCenter();
    }

    /**
     * The email endpoints (servicePath usercenter-v4, "usercenter/dcsdk/..."): captchas as for
     * phones (GenerateWSYEmailCaptcha alike); a reset by email finds its account by name; an email
     * account is found by its password among the accounts that have an email, since each RSA-encrypted mail text arrives unlike any other. RefreshUserToken gives the
     * account of a refresh_token a new longe token as user_token, keeping the refresh_token.
     * An email captcha is issued for the mail it was sent to: CheckOldMailCaptcha takes only one
     * issued for the account's bound mail and uses it up, ChangeBindEmailAndType asks that too of
     * its old_mail_captcha (and one issued of its mail_captcha) and moves the account to the new
     * mail. MailListByDeviceId lists the mails of the email accounts registered or logged in
     * from that device_number.
     */
    private static void installEmail() {
        BackendServer.Handler emailCaptcha = (b, h) -> {
            if (need(b, "source") != null) {
                return missing("source");
            }
            String captcha = String.format("%06d", RANDOM.nextInt(1_000_000));
            CAPTCHAS.put(captcha, decrypted(b, "source"));
            LAST_CAPTCHA.set(captcha);
            return ok(new JSONObject());
        };
        BackendServer.builtIn(UC + "client/GenerateEmailCaptcha", emailCaptcha);
        BackendServer.builtIn(UC + "client/GenerateWSYEmailCaptcha", emailCaptcha);
        BackendServer.builtIn(UC + "client/ResetPasswordByEmail", (b, h) -> resetPassword(b, "email", "captcha", "new_password"));
        BackendServer.builtIn(UC + "dcsdk/ResetPasswordByEmailAndType", (b, h) -> resetPassword(b, "email", "captcha", "password"));
        BackendServer.builtIn(UC + "dcsdk/CheckMailBinded", (b, h) -> need(b, "mail") != null ? missing("mail")
                : ok(new JSONObject().fluentPut("registered", INDEX.containsKey("email:" + decrypted(b, "mail")))));
        BackendServer.builtIn(UC + "dcsdk/RegisterEmail", (b, h) -> {
            String missing = need(b, "email", "password", "captcha");
            if (missing != null) {
                return missing(missing);
            }
            if (CAPTCHAS.remove(b.getString("captcha")) == null) {
                return err(311, "captcha is wrong or used");
            }
            return ok(login(fromDevice(account("email:" + decrypted(b, "email"), "email", decrypted(b, "email"),
                    "password", b.getString("password"), "registry_type", 4), b)));
        });
        BackendServer.builtIn(UC + "dcsdk/LoginKowloonPavilionByMail", (b, h) -> {
            String missing = need(b, "mail", "password");
            if (missing != null) {
                return missing(missing);
            }
            for (Map<String, Object> record : ACCOUNTS.values()) {
                if (record.containsKey("email") && b.getString("password").equalsIgnoreCase(String.valueOf(record.get("password")))) {
                    return ok(login(fromDevice(record, b)));
                }
            }
            return err(301, "account does not exist");
        });
        BackendServer.builtIn(UC + "dcsdk/BindMailAndType", (b, h) -> withToken(b, record -> {
            INDEX.put("email:" + decrypted(b, "email"), (String) record.get("uid"));
            record.put("email", decrypted(b, "email"));
            return ok(new JSONObject());
        }, "email", "captcha"));
        BackendServer.builtIn(UC + "dcsdk/CheckOldMailCaptcha", (b, h) -> withToken(b, record ->
                CAPTCHAS.remove(String.valueOf(b.get("mail_captcha")), record.getOrDefault("email", "")) ? ok(new JSONObject()) : err(311, "captcha is wrong or used"), "mail"));
        BackendServer.builtIn(UC + "dcsdk/ChangeBindEmailAndType", (b, h) -> withToken(b, record -> {
            if (!CAPTCHAS.remove(String.valueOf(b.get("old_mail_captcha")), record.getOrDefault("email", ""))) {
                return err(311, "captcha is wrong or used");
            }
            INDEX.remove("email:" + record.get("email"));
            INDEX.put("email:" + decrypted(b, "new_mail"), (String) record.get("uid"));
            record.put("email", decrypted(b, "new_mail"));
            return ok(new JSONObject());
        }, "new_mail", "mail_captcha", "old_mail"));
        BackendServer.builtIn(UC + "dcsdk/MailListByDeviceId", (b, h) -> need(b, "device_number") != null ? missing("device_number")
                : ok(new JSONObject().fluentPut("mail_list", ACCOUNTS.values().stream().filter(record -> record.containsKey("email")
                        && ((Set<?>) record.getOrDefault("devices", Set.of())).contains(b.getString("device_number"))).map(record -> record.get("email")).toList())));
        BackendServer.builtIn(UC + "client/RefreshUserToken", (b, h) -> {
            String uid = INDEX.get("rt:" + b.getString("refresh_token"));
            if (uid == null) {
                return err(341, "refresh_token is not valid");
            }
            Map<String, Object> record = ACCOUNTS.get(uid);
            synchronized (record) {
                INDEX.remove("lt:" + record.get("longe_token"));
                String longeToken = UUID.randomUUID().toString().replace("-", "");
                record.put("longe_token", longeToken);
                INDEX.put("lt:" + longeToken, uid);
                return ok(new JSONObject().fluentPut("user_token", longeToken));
            }
        });
    }

    /** Device bans by device id: {limit_status, end_time}. */
    private static final Map<String, Map<String, Object>> DEVICE_BANS = BackendServer.shared("deviceBans", ConcurrentHashMap::new);
    private static final AtomicReference<String> NEXT_ID_CARD = BackendServer.shared("nextIdCard", AtomicReference::new);
    /** A minor's play time a day, in seconds. */
    public static final int MINOR_SECONDS = 3600;

    /**
     * Real name, anti-addiction, bans and deletion (servicePath usercenter-v4, and anti-addiction for
     * game/IsUserAllowToPlay):
     * <ul>
     * <li>client/IdentityBingLimitAge (longe_token, name, id_card): stores the real name on the
     * account; the id number's birth date (digits 7-14, or 7-12 after "19" for 15 digits) gives the
     * age today, is_adult 1 from 18 years, else 2. name and id_card come RSA-encrypted and the stand-in
     * holds no private key, so the id number read is the one given to {@link #nextIdCard}.</li>
     * <li>game/IsUserAllowToPlay (account_id): identity_type 0 without a real name, 3 an adult, 2 a
     * minor, who may play {@link #MINOR_SECONDS} a day counted from the day's first check
     * (can_still_play, away_time the seconds left).</li>
     * <li>A login of an account with "ban_end" (and "ban_reason") answers 386, one with a "cancel_end" to come 389, both
     * with a longe_token in data; a device login of a banned device 385.</li>
     * <li>dcsdk/DeviceLimitInfo (device_id), dcsdk/UserLimitInfo (longe_token): the ban as
     * account_device / account_user {limit_tag, limit_status, end_time}.</li>
     * <li>dcsdk/GetGameUserCancelInfo (longe_token): cd_time, the seconds until the deletion;
     * dcsdk/GameCancelCancellationUser (longe_token): drops the deletion, a login's data.</li>
     * </ul>
     */
    private static void installLimits() {
        BackendServer.builtIn(UC + "client/IdentityBingLimitAge", (b, h) -> withToken(b, record -> {
            String id = NEXT_ID_CARD.getAndSet(null);
            if (id == null || !id.matches("\\d{17}[\\dXx]|\\d{15}")) {
                return err(370, "id_card is not valid");
            }
            String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
            int age = Period.between(LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
            record.put("name", b.getString("name"));
            record.put("id_card", id);
            record.put("is_adult", age >= 18 ? 1 : 2);
            return ok(new JSONObject(true).fluentPut("is_adult", record.get("is_adult")).fluentPut("age", age));
        }, "name", "id_card"));
        BackendServer.builtIn("anti-addiction/game/IsUserAllowToPlay", (b, h) -> {
            Map<String, Object> record = ACCOUNTS.get(String.valueOf(b.get("account_id")));
            if (record == null) {
                return err(301, "account does not exist");
            }
            long now = System.currentTimeMillis() / 1000;
            Object adult = record.getOrDefault("is_adult", 0);
            JSONObject data = new JSONObject(true).fluentPut("identity_type", adult.equals(1) ? 3 : adult.equals(2) ? 2 : 0)
                    .fluentPut("can_still_play", adult.equals(1)).fluentPut("away_time", 0).fluentPut("server_time", now);
            if (adult.equals(2)) {
                String today = LocalDate.now().toString();
                if (!today.equals(record.get("play_day"))) {
                    record.put("play_day", today);
                    record.put("play_start", now);
                }
                long left = Math.max(0, MINOR_SECONDS - (now - (long) record.get("play_start")));
                data.fluentPut("can_still_play", left > 0).fluentPut("away_time", left);
            }
            return ok(data);
        });
        BackendServer.builtIn(UC + "dcsdk/DeviceLimitInfo", (b, h) -> ok(new JSONObject().fluentPut("account_device",
                ban(DEVICE_BANS.get(String.valueOf(b.get("device_id")))))));
        BackendServer.builtIn(UC + "dcsdk/UserLimitInfo", (b, h) -> withToken(b, record -> ok(new JSONObject().fluentPut("account_user",
                ban(record.containsKey("ban_end") ? Map.of("limit_status", record.get("ban_reason"), "end_time", record.get("ban_end")) : null)))));
        BackendServer.builtIn(UC + "dcsdk/GetGameUserCancelInfo", (b, h) -> withToken(b, record -> ok(new JSONObject().fluentPut("cd_time",
                Math.max(0, (long) record.getOrDefault("cancel_end", 0L) - System.currentTimeMillis() / 1000)))));
        BackendServer.builtIn(UC + "dcsdk/GameCancelCancellationUser", (b, h) -> withToken(b, record -> {
            record.remove("cancel_end");
            return ok(login(record));
        }));
    }

    /** The login of record, or its refusal: 386 banned, 389 waiting for its deletion. */
    private static Object limited(Map<String, Object> record) {
        int code = record.containsKey("ban_end") ? 386
                : (long) record.getOrDefault("cancel_end", 0L) > System.currentTimeMillis() / 1000 ? 389 : 0;
        return code == 0 ? ok(login(record)) : err(code, code == 386 ? "account is banned" : "account is being deleted")
                .fluentPut("data", new JSONObject().fluentPut("longe_token", login(record).get("longe_token")));
    }

    private static JSONObject ban(Map<String, Object> ban) {
        return ban == null ? new JSONObject().fluentPut("limit_tag", false)
                : new JSONObject(true).fluentPut("limit_tag", true).fluentPut("limit_status", ban.get("limit_status")).fluentPut("end_time", ban.get("end_time"));
    }

    /** The id number the next IdentityBingLimitAge carries, as the real service reads it after decrypting. */
    public static void nextIdCard(String idNumber) {
        NEXT_ID_CARD.set(idNumber);
    }

    /** Bans the device until endTime (epoch seconds, 0 for ever) for the reason of that index. */
    public static void banDevice(String deviceId, int reason, long endTime) {
        DEVICE_BANS.put(deviceId, Map.of("limit_status", reason, "end_time", endTime));
    }

    private static final int CANCELLATION_SECONDS = 7 * 24 * 3600;

    /**
     * The user center's endpoints (usercenter-v4, "usercenter/..."), each checking its longe_token.
     * Phones arrive RSA-encrypted, so GetLoginTypeByAccount finds no user for any phone, and
     * CheckBindPhone only asks that the account has a phone. GenerateTokenCaptcha issues a captcha
     * as GeneratePhoneCaptcha does, for the account; CheckOldPhoneCaptcha takes only such a captcha of
     * its account and uses it up. Both ChangePassword answer a login of the account with its new
     * password. CheckUserInfoIdentity keeps the first identity
     * hash (MD5 of ID and name) an account sends and answers is_exist for that one only; the
     * cancellations set the account's "cancel_end" (the mainland one for that identity), so that its
     * next login offers the undo, and answer
     * is_exist and the seconds until it is deleted, cancellation_time.
     */
    private static void installUserCenter() {
        BackendServer.builtIn(UC + "dcsdk/GetLoginTypeByAccount", (b, h) -> ok(new JSONObject()
                .fluentPut("phone_user_info", new JSONObject().fluentPut("uid", ""))
                .fluentPut("account_user_info", new JSONObject().fluentPut("uid", ""))));
        BackendServer.builtIn(UC + "client/GenerateTokenCaptcha", (b, h) -> withToken(b, record -> {
            String captcha = String.format("%06d", RANDOM.nextInt(1_000_000));
            CAPTCHAS.put(captcha, (String) record.get("uid"));
            LAST_CAPTCHA.set(captcha);
            return ok(new JSONObject());
        }, "captcha_type"));
        BackendServer.builtIn(UC + "dcsdk/BindPhone", (b, h) -> withToken(b, record -> {
            INDEX.put("phone:" + b.getString("phone"), (String) record.get("uid"));
            record.put("phone", b.getString("phone"));
            return ok(new JSONObject());
        }, "phone", "captcha"));
        BackendServer.builtIn(UC + "dcsdk/CheckBindPhone", (b, h) -> withToken(b, record ->
                record.containsKey("phone") ? ok(new JSONObject()) : err(312, "no phone bound"), "phone"));
        BackendServer.builtIn(UC + "dcsdk/CheckOldPhoneCaptcha", (b, h) -> withToken(b, record ->
                CAPTCHAS.remove(String.valueOf(b.get("captcha")), record.get("uid")) ? ok(new JSONObject()) : err(311, "captcha is wrong or used")));
        BackendServer.builtIn(UC + "dcsdk/ChangeBindPhone", (b, h) -> withToken(b, record -> {
            INDEX.remove("phone:" + record.get("phone"));
            INDEX.put("phone:" + b.getString("new_phone"), (String) record.get("uid"));
            record.put("phone", b.getString("new_phone"));
            return ok(new JSONObject());
        }, "new_phone", "new_phone_captcha"));
        BackendServer.builtIn(UC + "dcsdk/ChangePassword", (b, h) -> withToken(b, record -> {
            record.put("password", b.getString("password"));
            return ok(login(record));
        }, "captcha", "password"));
        BackendServer.builtIn(UC + "client/ChangePassword", (b, h) -> {
            String missing = need(b, "account", "old_password", "new_password");
            if (missing != null) {
                return missing(missing);
            }
            String uid = INDEX.get("account:" + b.getString("account"));
            if (uid == null) {
                return err(301, "account does not exist");
            }
            Map<String, Object> record = ACCOUNTS.get(uid);
            if (!b.getString("old_password").equalsIgnoreCase(String.valueOf(record.get("password")))) {
                return err(302, "wrong password");
            }
            record.put("password", b.getString("new_password"));
            return ok(login(record));
        });
        BackendServer.builtIn(UC + "client/CheckUserInfoIdentity", (b, h) -> withToken(b, record -> {
            record.putIfAbsent("id_card_hash", b.getString("id_card_hash"));
            return ok(new JSONObject().fluentPut("is_exist", b.getString("id_card_hash").equals(record.get("id_card_hash"))));
        }, "id_card_hash"));
        BackendServer.builtIn(UC + "dcsdk/GameCancellationChineseUser", (b, h) -> withToken(b, record -> {
            boolean identity = b.getString("id_card_hash").equals(record.get("id_card_hash"));
            if (identity) {
                record.put("cancel_end", System.currentTimeMillis() / 1000 + CANCELLATION_SECONDS);
            }
            return ok(new JSONObject().fluentPut("is_exist", identity).fluentPut("cancellation_time", CANCELLATION_SECONDS));
        }, "id_card_hash"));
        BackendServer.builtIn(UC + "dcsdk/GameCancellationUser", (b, h) -> withToken(b, record -> {
            record.put("cancel_end", System.currentTimeMillis() / 1000 + CANCELLATION_SECONDS);
            return ok(new JSONObject().fluentPut("is_exist", true).fluentPut("cancellation_time", CANCELLATION_SECONDS));
        }));
    }

    /**
     * The reply of then for the account of the body's longe_token, once the fields are there and a
     * "captcha" among them is one issued and not yet used (a "..._captcha" likewise).
     */
    private static Object withToken(JSONObject body, java.util.function.Function<Map<String, Object>, Object> then, String... fields) {
        String missing = need(body, "longe_token");
        missing = missing != null ? missing : need(body, fields);
        if (missing != null) {
            return missing(missing);
        }
        String uid = INDEX.get("lt:" + body.getString("longe_token"));
        if (uid == null) {
            return err(342, "longe_token is not valid");
        }
        for (String field : fields) {
            if (field.endsWith("captcha") && CAPTCHAS.remove(body.getString(field)) == null) {
                return err(311, "captcha is wrong or used");
            }
        }
        return then.apply(ACCOUNTS.get(uid));
    }

    /** Registers an account with a plain password (kept as the client sends it, hex MD5); returns its uid. */
    public static String register(String account, String password) {
        return register("account", account, password);
    }

    /** Registers an account found by its "account", "phone" or "email" in plain, with a plain password; returns its uid. */
    public static String register(String field, String name, String password) {
        return (String) account(field + ":" + name, field, name, "password", md5(password),
                "registry_type", field.equals("account") ? 0 : field.equals("phone") ? 2 : 4).get("uid");
    }

    /** The phone or mail that the encrypted fields read as from now on, as the real service reads them after decrypting; null: as they come. */
    public static void readsAs(String plain) {
        READS_AS.set(plain);
    }

    private static String decrypted(JSONObject body, String field) {
        return READS_AS.get() != null ? READS_AS.get() : body.getString(field);
    }

    /** The captcha last issued by GeneratePhoneCaptcha or an email captcha endpoint, or null. */
    public static String lastCaptcha() {
        return LAST_CAPTCHA.get();
    }

    /** Account records by uid: uid, account/phone/device_id/social_type, password (MD5), longe_token, refresh_token, social_binds (bound social types). */
    public static Map<String, Map<String, Object>> accounts() {
        return ACCOUNTS;
    }

    static void clear() {
        ACCOUNTS.clear();
        INDEX.clear();
        CAPTCHAS.clear();
        LAST_CAPTCHA.set(null);
        DEVICE_BANS.clear();
        NEXT_ID_CARD.set(null);
        READS_AS.set(null);
    }

    static JSONObject ok(Object data) {
        return new JSONObject(true).fluentPut("code", 0).fluentPut("info", "").fluentPut("data", data);
    }

    static JSONObject err(int code, String info) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("info", info).fluentPut("data", new JSONObject());
    }

    private static JSONObject missing(String field) {
        return err(400, "missing " + field);
    }

    /** The first of fields that body lacks or leaves empty, or null. */
    private static String need(JSONObject body, String... fields) {
        for (String field : fields) {
            String value = body.getString(field);
            if (value == null || value.isEmpty()) {
                return field;
            }
        }
        return null;
    }

    /** record, noting the device_number of body as one that its email account was used from. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> fromDevice(Map<String, Object> record, JSONObject body) {
        ((Set<String>) record.computeIfAbsent("devices", k -> ConcurrentHashMap.newKeySet())).add(String.valueOf(body.getString("device_number")));
        return record;
    }

    /** The account under key, made from the field pairs if there is none. */
    private static Map<String, Object> account(String key, Object... fields) {
        String uid = INDEX.computeIfAbsent(key, k -> {
            String id = String.valueOf(UIDS.incrementAndGet());
            Map<String, Object> record = new ConcurrentHashMap<>();
            for (int i = 0; i < fields.length; i += 2) {
                record.put((String) fields[i], fields[i + 1]);
            }
            record.put("uid", id);
            ACCOUNTS.put(id, record);
            return id;
        });
        return ACCOUNTS.get(uid);
    }

    /** New tokens for record, the old ones dropped; the login data. */
    private static JSONObject login(Map<String, Object> record) {
        synchronized (record) {
            INDEX.remove("lt:" + record.get("longe_token"));
            INDEX.remove("rt:" + record.get("refresh_token"));
            String uid = (String) record.get("uid");
            String longeToken = UUID.randomUUID().toString().replace("-", "");
            String refreshToken = UUID.randomUUID().toString().replace("-", "");
            record.put("longe_token", longeToken);
            record.put("refresh_token", refreshToken);
            INDEX.put("lt:" + longeToken, uid);
            INDEX.put("rt:" + refreshToken, uid);
            return new JSONObject(true).fluentPut("uid", uid).fluentPut("longe_token", longeToken)
                    .fluentPut("refresh_token", refreshToken).fluentPut("account", record.getOrDefault("account", ""));
        }
    }

    private static Object passwordLogin(JSONObject body, String field) {
        String missing = need(body, field, "password");
        if (missing != null) {
            return missing(missing);
        }
        String uid = INDEX.get(field + ":" + (field.equals("phone") ? decrypted(body, field) : body.getString(field)));
        if (uid == null) {
            return err(301, "account does not exist");
        }
        Map<String, Object> record = ACCOUNTS.get(uid);
        if (!body.getString("password").equalsIgnoreCase(String.valueOf(record.get("password")))) {
            return err(302, "wrong password");
        }
        return limited(record);
    }

    /**
     * A password reset of the account named by "account" (sent in plain), else by the decrypted
     * source (phone or email), checked by a captcha issued and not yet used; the reply is a login
     * of that account.
     */
    private static Object resetPassword(JSONObject body, String source, String captcha, String password) {
        String missing = need(body, source, captcha, password);
        if (missing != null) {
            return missing(missing);
        }
        String uid = INDEX.get(body.containsKey("account") ? "account:" + body.getString("account") : source + ":" + decrypted(body, source));
        if (uid == null) {
            return err(301, "account does not exist");
        }
        if (CAPTCHAS.remove(body.getString(captcha)) == null) {
            return err(311, "captcha is wrong or used");
        }
        ACCOUNTS.get(uid).put("password", body.getString(password));
        return ok(login(ACCOUNTS.get(uid)));
    }

    private static Object userInfo(JSONObject body, Map<String, String> headers) {
        String uid = INDEX.get("lt:" + body.getString("longe_token"));
        if (uid == null) {
            return err(342, "longe_token is not valid");
        }
        Map<String, Object> record = ACCOUNTS.get(uid);
        String email = (String) record.getOrDefault("email", "");
        List<Object> social = new ArrayList<>((List<?>) record.getOrDefault("social_binds", List.of()));
        if (record.containsKey("social_type")) {
            social.add(0, record.get("social_type"));
        }
        return ok(new JSONObject(true).fluentPut("uid", uid).fluentPut("account", record.getOrDefault("account", ""))
                .fluentPut("phone", record.getOrDefault("phone", "")).fluentPut("email", email)
                .fluentPut("mail_info_list", email.isEmpty() ? List.of() : List.of(Map.of("mail", email, "mail_type", "1")))
                .fluentPut("registry_type", record.get("registry_type"))
                .fluentPut("change_phone_limit", List.of(Map.of("day", 30, "number", 1)))
                .fluentPut("is_extra_bonus", 0).fluentPut("is_adult", record.getOrDefault("is_adult", 0))
                .fluentPut("social_type_list", social));
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
