// Stands in for the app's directory service, app service and branding host (activation lookups, accounts, PINs, passwords, invitations, legal requirements, branding, mail requests).
package localserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import static localserver.Http.fail;
import static localserver.Http.map;
import static localserver.Http.serviceError;
import static localserver.Http.str;

/**
 * The directory service under {base}ds/api/v1/ (DirectoryService.getDirectoryServiceUrl() when the
 * app is pointed here; AppService shares it). Paths are relative to that base; a doubled slash
 * (BaseNetworkDataSource joins with "/") is the same path.
 */
final class Directory {

    /** How long a PIN sent by mail stays valid, and how many wrong tries it takes. */
    static final long PIN_LIFETIME_MS = 15 * 60 * 1000;
    static final int PIN_MAX_TRIES = 3;
    /** Service codes the email-success screen tells apart (expired, wrong, too many tries). */
    static final int ERROR_PIN_EXPIRED = 1159;
    static final int ERROR_PIN_INVALID = 1161;
    static final int ERROR_PIN_TRIES_EXCEEDED = 1163;
    static final int MIN_PASSWORD_LENGTH = 5;

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern CODE = Pattern.compile("^[A-Z0-9]{3,}$");

    private final LocalServer server;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Account (invitation) tokens to the account's email. */
    private final Map<String, String> accountTokens = new ConcurrentHashMap<>();
    private final Map<String, PinRequest> pinRequests = new ConcurrentHashMap<>();
    private final Map<String, String> passwordResetTokens = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> mails = new CopyOnWriteArrayList<>();
    final List<Map<String, Object>> analytics = new CopyOnWriteArrayList<>();

    static final class Account {
        final String email;
        String password;
        final String branding;
        final String scheme;

        Account(String email, String password, String branding, String scheme) {
            this.email = email;
            this.password = password;
            this.branding = branding;
            this.scheme = scheme;
        }
    }

    static final class PinRequest {
        final String email;
        final String pin;
        final long expiresAt;
        int wrongTries;

        PinRequest(String email, String pin, long expiresAt) {
            this.email = email;
            this.pin = pin;
            this.expiresAt = expiresAt;
        }
    }

    Directory(LocalServer server) {
        this.server = server;
        for (Map<String, Object> a : server.sample().accounts()) {
            String email = normalizeEmail(str(a.get("email")));
            accounts.put(email, new Account(email, str(a.get("password")), server.sample().branding(), server.sample().scheme()));
        }
    }

    List<Map<String, Object>> mails() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> m : mails) copy.add(Http.copy(m));
        return copy;
    }

    private void keepMail(String kind, String to, Map<String, Object> fields) {
        Map<String, Object> mail = map("kind", kind, "to", to, "received_at", System.currentTimeMillis());
        mail.putAll(fields);
        mails.add(mail);
    }

    Http.Reply handle(Http.Request req, List<String> p) {
        String first = p.isEmpty() ? "" : p.get(0);
        switch (first) {
            case "eid":
                if (p.size() == 3 && "shortcode".equals(p.get(1))) return nodeInfoForShortCode(p.get(2));
                if (p.size() == 2) return nodeInfoForEvent(p.get(1));
                break;
            case "account":
                return account(req, p);
            case "tokens":
                if (p.size() == 3 && "invitations".equals(p.get(1))) {
                    requirePost(req);
                    if ("validate".equals(p.get(2))) return validatePin(req.jsonBody());
                    if ("revoke".equals(p.get(2))) return revokeToken(req.jsonBody());
                }
                break;
            case "invitations":
                return Http.Reply.ok(invitationsFor(emailForToken(req)));
            case "request-invitations":
                return requestInvitations(req);
            case "email":
                if (p.size() == 2 && "activate".equals(p.get(1))) {
                    requirePost(req);
                    return activateByEmail(req);
                }
                break;
            case "public-app":
                if (p.size() == 3 && "code".equals(p.get(2))) {
                    requirePost(req);
                    return Http.Reply.ok(map("code", server.node().newGuestCode(p.get(1), null)));
                }
                break;
            case "public-login":
                requirePost(req);
                return publicLogin(req);
            case "tpl":
                if (p.size() == 2 && "login".equals(p.get(1))) {
                    requirePost(req);
                    return thirdPartyLogin(req.jsonBody());
                }
                break;
            case "legal-requirements":
                if (p.size() == 2 || p.size() == 3) return legalRequirements(p.get(1), p.size() == 3 ? p.get(2) : null);
                break;
            case "app-lock":
                if (p.size() == 3 && "reset".equals(p.get(2))) {
                    requirePost(req);
                    return appLockReset(p.get(1), req.jsonBody());
                }
                break;
            case "appservice":
                if (p.size() >= 4 && "branding".equals(p.get(1))) return branding(p.get(2), p.subList(3, p.size()));
                break;
            case "analytics":
                // The app's analytics client (Mixpanel's protocol): each request kept, "1" for accepted.
                if (p.size() == 3 && "mixpanel".equals(p.get(1))) {
                    analytics.add(map("kind", p.get(2), "body", new String(req.body, java.nio.charset.StandardCharsets.UTF_8)));
                    return Http.Reply.ok(1);
                }
                break;
            default:
                break;
        }
        throw fail(404, "not_found", "No such directory service path: /" + String.join("/", p));
    }

    // ---- activation lookups --------------------------------------------------------------------

    private Http.Reply nodeInfoForShortCode(String shortCode) {
        String code = shortCode.toUpperCase(Locale.ENGLISH);
        if (!CODE.matcher(code).matches()) throw serviceError(400, "Malformed activation code", 400);
        Sample sample = server.sample();
        if (!code.substring(0, 3).equals(sample.shortCode())) throw serviceError(401, "Invalid activation code", 401);
        return Http.Reply.ok(nodeInfo());
    }

    private Http.Reply nodeInfoForEvent(String eid) {
        if (!eid.equals(server.sample().eventId())) throw serviceError(404, "Unknown event", 404);
        return Http.Reply.ok(nodeInfo());
    }

    private Map<String, Object> nodeInfo() {
        return map("eid", server.sample().eventId(),
                "nodes", Collections.singletonList(map("instanceurl", server.getNodeUrl())),
                "status", "live",
                "revoke_app_access", false);
    }

    // ---- accounts --------------------------------------------------------------------------------

    private Http.Reply account(Http.Request req, List<String> p) {
        String what = p.size() > 1 ? p.get(1) : "";
        if ("exists".equals(what)) {
            String email = normalizeEmail(req.query.get("email"));
            if (email == null) throw serviceError(400, "Missing email", 400);
            return Http.Reply.ok(map("exists", accounts.containsKey(email)));
        }
        requirePost(req);
        Map<String, Object> body = req.jsonBody();
        switch (what) {
            case "signup":
                return signUp(body);
            case "signin":
                return signIn(body);
            case "password":
                if (p.size() == 3) {
                    switch (p.get(2)) {
                        case "check":
                            return Http.Reply.ok(map("score", passwordScore(str(body.get("password")))));
                        case "reset":
                            return resetPassword(body);
                        case "change":
                            return changePassword(body);
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        throw fail(404, "not_found", "No such account path");
    }

    private Http.Reply signUp(Map<String, Object> body) {
        String email = normalizeEmail(str(body.get("email")));
        String password = str(body.get("password"));
        if (email == null || !EMAIL.matcher(email).matches()) throw serviceError(400, "Invalid email", 400);
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) throw serviceError(400, "Password too short", 400);
        Account created = new Account(email, password, str(body.get("branding")), str(body.get("scheme")));
        if (accounts.putIfAbsent(email, created) != null) {
            return Http.Reply.ok(map("ok", false, "error", "Account already exists"));
        }
        keepMail("account_created", email, map("branding", created.branding, "scheme", created.scheme));
        return Http.Reply.ok(map("ok", true));
    }

    private Http.Reply signIn(Map<String, Object> body) {
        String email = normalizeEmail(str(body.get("email")));
        Account account = email == null ? null : accounts.get(email);
        if (account == null || !account.password.equals(str(body.get("password")))) {
            throw serviceError(401, "Wrong email or password", 401);
        }
        return Http.Reply.ok(map("token", newAccountToken(email)));
    }

    /** 0 (weak) to 4 (very strong): one point each for length 8+, 12+, mixed case, digits and symbols, less one for a short one. */
    static int passwordScore(String password) {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) return 0;
        int score = 0;
        if (password.length() >= 8) score++;
        if (password.length() >= 12) score++;
        if (!password.equals(password.toLowerCase(Locale.ROOT)) && !password.equals(password.toUpperCase(Locale.ROOT))) score++;
        if (password.matches(".*\\d.*")) score++;
        if (password.matches(".*[^A-Za-z0-9].*")) score++;
        return Math.min(4, Math.max(0, score - 1));
    }

    private Http.Reply resetPassword(Map<String, Object> body) {
        String email = normalizeEmail(str(body.get("email")));
        if (email == null || !accounts.containsKey(email)) return Http.Reply.ok(map("ok", false));
        String token = newToken();
        passwordResetTokens.put(token, email);
        keepMail("password_reset", email, map("token", token, "branding", str(body.get("branding")), "scheme", str(body.get("scheme"))));
        return Http.Reply.ok(map("ok", true));
    }

    private Http.Reply changePassword(Map<String, Object> body) {
        String token = str(body.get("token"));
        String password = str(body.get("newPassword"));
        String email = token == null ? null : passwordResetTokens.get(token);
        if (email == null) throw serviceError(401, "Invalid or used reset token", 401);
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) throw serviceError(400, "Password too short", 400);
        passwordResetTokens.remove(token);
        accounts.get(email).password = password;
        return Http.Reply.ok(map("ok", true));
    }

    // ---- email activation with a PIN ---------------------------------------------------------------

    private Http.Reply activateByEmail(Http.Request req) {
        Map<String, Object> body = req.jsonBody();
        String email = normalizeEmail(str(body.get("email")));
        if (email == null || !EMAIL.matcher(email).matches()) throw serviceError(400, "Invalid email", 400);
        String pin = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        String token = newToken();
        pinRequests.put(token, new PinRequest(email, pin, System.currentTimeMillis() + PIN_LIFETIME_MS));
        keepMail("activation_pin", email, map("pin", pin, "branding", req.header("branding"), "scheme", req.header("scheme")));
        boolean known = accounts.containsKey(email) || !server.node().codesForEmail(email).isEmpty();
        Object form = server.sample().emailForm();
        return Http.Reply.ok(map("token", token, "form", form == null ? new LinkedHashMap<>() : form, "create_account", !known));
    }

    private Http.Reply validatePin(Map<String, Object> body) {
        String token = str(body.get("token"));
        PinRequest request = token == null ? null : pinRequests.get(token);
        if (request == null) throw serviceError(401, "Unknown PIN request", 401);
        synchronized (request) {
            if (System.currentTimeMillis() > request.expiresAt) {
                pinRequests.remove(token);
                throw serviceError(400, "PIN code expired", ERROR_PIN_EXPIRED);
            }
            if (!request.pin.equals(str(body.get("code")))) {
                request.wrongTries++;
                if (request.wrongTries >= PIN_MAX_TRIES) {
                    pinRequests.remove(token);
                    throw serviceError(400, "Too many wrong PIN codes", ERROR_PIN_TRIES_EXCEEDED);
                }
                throw serviceError(400, "Wrong PIN code", ERROR_PIN_INVALID);
            }
            pinRequests.remove(token);
        }
        accounts.computeIfAbsent(request.email, e -> new Account(e, newToken(), server.sample().branding(), server.sample().scheme()));
        return Http.Reply.ok(map("token", newAccountToken(request.email)));
    }

    private Http.Reply revokeToken(Map<String, Object> body) {
        String token = str(body.get("token"));
        if (token == null || accountTokens.remove(token) == null) throw serviceError(401, "Unknown token", 401);
        return Http.Reply.ok(map("url", "", "fp_ext_id", ""));
    }

    // ---- invitations -------------------------------------------------------------------------------

    /** The account token comes as a "token" query parameter, a "token" header or "Authorization: Bearer". */
    private String emailForToken(Http.Request req) {
        String token = req.query.get("token");
        if (token == null) token = req.header("token");
        String auth = req.header("Authorization");
        if (token == null && auth != null && auth.startsWith("Bearer ")) token = auth.substring(7).trim();
        String email = token == null ? null : accountTokens.get(token);
        if (email == null) throw serviceError(401, "Unauthorized", 401);
        return email;
    }

    private Map<String, Object> invitationsFor(String email) {
        List<Object> invitations = new ArrayList<>();
        for (String code : server.node().codesForEmail(email)) {
            invitations.add(map("actcode", code, "eid", server.sample().eventId(), "title", server.sample().eventTitle()));
        }
        return map("url", null, "landing_event", invitations.isEmpty() ? null : server.sample().eventId(), "invitations", invitations);
    }

    private Http.Reply requestInvitations(Http.Request req) {
        requirePost(req);
        String email = normalizeEmail(str(req.jsonBody().get("email")));
        if (email == null || !EMAIL.matcher(email).matches()) throw serviceError(400, "Invalid email", 400);
        List<String> codes = server.node().codesForEmail(email);
        if (codes.isEmpty() && !"true".equals(req.query.get("with_testing"))) return Http.Reply.ok(map("ok", false));
        keepMail("invitations", email, map("codes", codes));
        return Http.Reply.ok(map("ok", !codes.isEmpty()));
    }

    // ---- public and third-party sign-in ----------------------------------------------------------

    private Http.Reply publicLogin(Http.Request req) {
        Map<String, Object> params = req.jsonBody();
        String email = normalizeEmail(str(params.get("email")));
        if (email != null && !EMAIL.matcher(email).matches()) throw serviceError(400, "Invalid email", 400);
        String[] created = server.node().newGuest(params);
        // The app activates with the part of the url after "?".
        return Http.Reply.ok(map("url", server.sample().scheme() + "://activate?" + created[1], "fp_ext_id", created[0]));
    }

    /**
     * The stand-in sign-in provider: the form's "username" (or "email") and "password" must be
     * those of an account; the answer names the account and lists its invitations.
     */
    private Http.Reply thirdPartyLogin(Map<String, Object> params) {
        String email = normalizeEmail(str(params.get("username") != null ? params.get("username") : params.get("email")));
        Account account = email == null ? null : accounts.get(email);
        if (account == null || !account.password.equals(str(params.get("password")))) {
            throw serviceError(401, "Sign-in refused by the provider", 401);
        }
        Map<String, Object> answer = invitationsFor(email);
        answer.put("account_name", email);
        answer.put("token", newAccountToken(email));
        return Http.Reply.ok(answer);
    }

    // ---- legal requirements, app lock, branding --------------------------------------------------

    private Http.Reply legalRequirements(String branding, String shortCode) {
        if (!server.sample().knowsBranding(branding)) throw serviceError(404, "Unknown branding", 404);
        List<Object> list = shortCode == null ? server.sample().brandLegalRequirements()
                : shortCode.toUpperCase(Locale.ENGLISH).equals(server.sample().shortCode()) ? server.sample().eventLegalRequirements() : null;
        if (list == null || list.isEmpty()) throw serviceError(404, "No legal requirements", 404);
        return Http.Reply.ok(list);
    }

    private Http.Reply appLockReset(String branding, Map<String, Object> body) {
        String token = str(body.get("token"));
        if (token == null || token.trim().isEmpty()) throw serviceError(400, "Missing token", 400);
        keepMail("app_lock_reset", null, map("branding_path", branding, "token", token,
                "branding", str(body.get("branding")), "scheme", str(body.get("scheme"))));
        return Http.Reply.ok(map("ok", true));
    }

    private Http.Reply branding(String branding, List<String> rest) {
        Sample sample = server.sample();
        if (!sample.knowsBranding(branding)) throw fail(404, "not_found", "Unknown branding " + branding);
        String what = String.join("/", rest);
        switch (what) {
            case "activation-pages":
                return Http.Reply.ok(sample.activationPages(server.placeholders()));
            case "i18n":
                return Http.Reply.ok(sample.brandingI18n());
            case "assets/branding/background_phone.png":
            case "assets/branding/background_tablet.png":
                return new Http.Reply(200, "image/png", sample.splashPng(what.endsWith("tablet.png")));
            default:
                throw fail(404, "not_found", "No branding asset " + what);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------------

    private String newAccountToken(String email) {
        String token = newToken();
        accountTokens.put(token, email);
        return token;
    }

    private String newToken() {
        return UUID.randomUUID().toString();
    }

    static String normalizeEmail(String email) {
        return email == null || email.trim().isEmpty() ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    private static void requirePost(Http.Request req) {
        if (!"POST".equals(req.method)) throw fail(405, "method_not_allowed", "Only POST allowed");
    }
}
