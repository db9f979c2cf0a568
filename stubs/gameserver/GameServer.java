// A stand-in for the game's server, for tests and the local start. It is a plain in-memory HTTP
// server on 127.0.0.1 that answers the requests of the app's server/ classes with the JSON they
// read. The game rules stay in the app: the server keeps the board, scores and outcomes a client
// sends. Dates are "yyyy-MM-dd HH:mm:ss" in UTC. Every <endpoint>.json but create_account asks for
// HTTP Basic credentials (user id, password) with a 401 challenge; /config.json and /avatars/ are
// open. Errors come as HTTP 200 with {"success":false,"errorMsg":..,"errorCode":..}.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class GameServer {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Holds the single UTC formatter behind date(), so every date in an answer comes out in the
     * one pattern, whatever the machine's own zone.
     */
    private static final DateTimeFormatter DATES = DateTimeFormatter.ofPattern(DATE_FORMAT).withZone(ZoneOffset.UTC);
    private static final String APP_KEY = "I0471SEJ";
    /**
     * Names in the order of Stats.value's indexes (0 played, 1 won, 2 score, 3 unique words, 4
     * beaten opponents); lpload_stats writes each under three keys, for example gamesPlayed,
     * gamesPlayedRank and statsGamesPlayed.
     */
    private static final String[] STATS = {"gamesPlayed", "gamesWon", "runningScore", "uniqueWordsPlayed", "uniqueOpponentsBeaten"};
    /**
     * Same order as STATS, so one index k picks both the board name and Stats.value(k); the
     * leaderboard answers put a period name in front, as in todayGamesWon or allTimeUniqueWords.
     */
    private static final String[] BOARDS = {"GamesPlayed", "GamesWon", "RunningScore", "UniqueWords", "UniqueOpponents"};

    /** Served at /config.json as the app's remote configuration; empty until a caller fills it. */
    public final JSONObject config = new JSONObject();
    /** How long a player has for a turn before the opponent may claim victory. */
    public long turnTimeoutMillis = 7L * 24 * 60 * 60 * 1000;
    /** How many players a group holds, members and open invitations together. */
    public int maxGroupMembers = 25;

    /**
     * Entries are stored trimmed and lower-cased, and lp_check_word lower-cases the query, so
     * lookups ignore case and stray spaces in the word files.
     */
    private final Set<String> words = new HashSet<>(), badWords = new HashSet<>(), properNouns = new HashSet<>();
    /**
     * Keyed by user id in insertion order, so the three bots made in the constructor come first,
     * and byName and byEmail return the earliest account that matches.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Match> matches = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /**
     * Keyed by the six-digit code that request_verify hands out; an entry is removed only when
     * link_email_to_userid uses it.
     */
    private final Map<String, Verification> verifications = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter serves accounts, matches, groups and chats, so ids are unique across all kinds;
     * it is pre-incremented, so the bots get 1001 to 1003 and the first create_account gets 1004.
     */
    private int nextId = 1000;
    /**
     * Set by signedIn and read by link_email_to_userid within the same synchronized block in
     * answerRequest, so it always holds the password of the request being answered.
     */
    private String requestPassword;
    private HttpServer http;

    /**
     * Passwords is a set because linking an email adds the linking device's password, so one
     * account can be opened by several devices' passwords.
     */
    private static final class Account {
        String userId, userName, email, pushToken;
        final Set<String> passwords = new HashSet<>();
        final Map<String, Favorite> favorites = new LinkedHashMap<>();
        byte[] avatar;
        int avatarVersion;
        /**
         * Bots cannot sign in (signedIn rejects them); they only appear as opponents and in
         * lplist_bots.
         */
        boolean useBadWords, blockChat, isBot, inEu;
        /**
         * Stamped by each signed-in request; online() treats an account seen in the last five
         * minutes as online.
         */
        long lastSeen;
    }

    /**
     * Flags one account has set on another, kept in the setter's favorites map; an entry whose
     * three flags are all false is removed, and favorite() reports a missing entry as all false.
     */
    private static final class Favorite {
        boolean favorite, directPlay, blocked;
    }

    /**
     * The outcome is whatever number the client sends; stats counts a win when this seat has 2, or
     * when the other seat has 1 and this seat does not. lastTurn stays "" until the seat's first
     * turn, then becomes "played" or "passed".
     */
    private static final class Seat {
        String userId, lastTurn = "";
        int outcome, score;
        long turnDate;
        boolean abandoned, sawEnd, deleted, mute;
    }

    /** Status as the app reads it: 1 in play, 5 ended but not yet acknowledged by the player to move, 2 ended. */
    private static final class Match {
        /**
         * current is the index (0 or 1) of the seat that must act: move in status 1, or
         * acknowledge in status 5.
         */
        int id, status = 1, current, turnCount, rows, columns;
        /**
         * groupId is "" for a match outside any group, and lists and turn counts match it exactly.
         */
        String groupId, letters;
        /**
         * updated orders the match lists and starts the turn timeout that lpclaim_victory and
         * timeoutDate measure from; ended is set once, by end().
         */
        long created, updated, ended;
        /**
         * The client owns serverData and the server replaces it whole on each turn; stats only
         * reads its usedWords array.
         */
        JSONObject serverData;
        /**
         * Seat 0 is always the creator; seat 1 has a null userId while a random match waits for an
         * opponent.
         */
        final Seat[] seats = {new Seat(), new Seat()};
        final List<Chat> chats = new ArrayList<>();
    }

    /**
     * Chat ids come from the shared counter; read is set only by the player who did not send the
     * message (lpmark_chat_read).
     */
    private static final class Chat {
        int id;
        String userId, text;
        long sent;
        boolean read;
    }

    /**
     * ownGroup treats the first group with a given creatorId as that creator's own group, and
     * lpchange_group_name only makes a new group when the caller has none.
     */
    private static final class Group {
        String id, name, creatorId;
        long created;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    /**
     * state 0 means invited, 1 active, 2 declined. A declined record stays in the group but is
     * left out of lplist_groups and of the size limit, and the player can be invited again.
     */
    private static final class Member {
        String inviterId;
        int state;
        long since, updated;
    }

    /**
     * userId is the account that asked for the code; only that account can verify it or use it.
     */
    private static final class Verification {
        String email, clientId, userId;
        boolean verified;
    }

    /**
     * words is a TreeMap, so the comma-joined "words" answer and ties among top words come out
     * alphabetically.
     */
    private static final class Stats {
        int played, won, score;
        long last;
        final Map<String, Integer> words = new TreeMap<>();
        final Set<String> beaten = new HashSet<>();

        int value(int kind) {
            // kind must be 0 to 4 in STATS/BOARDS order; any other index throws
            // ArrayIndexOutOfBoundsException, which is why lplist_lb_summary checks its range
            // first.
            return new int[] {played, won, score, words.size(), beaten.size()}[kind];
        }
    }

    /** A request the server turns down: answered as success false with this code and message. */
    private static final class Refusal extends Exception {
        /**
         * Goes into the answer's errorCode; the message goes into errorMsg.
         */
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Word lists from the app's assets (src/main/assets/dict under the working directory), where present. */
    public GameServer() throws IOException {
        // A word file that is missing gives an empty list, so with no en.txt every word is
        // answered as not found.
        this(lines("en.txt"), lines("offensive.txt"), lines("propernouns.txt"));
    }

    public GameServer(Collection<String> wordList) {
        // No offensive words or proper nouns, so lp_check_word only consults this list.
        this(wordList, List.of(), List.of());
    }

    private GameServer(Collection<String> wordList, Collection<String> bad, Collection<String> proper) {
        for (String w : wordList) words.add(w.trim().toLowerCase(Locale.ROOT));
        for (String w : bad) badWords.add(w.trim().toLowerCase(Locale.ROOT));
        for (String w : proper) properNouns.add(w.trim().toLowerCase(Locale.ROOT));
        // Three bot accounts with random passwords; since signedIn rejects bots, those passwords
        // are never used.
        for (String name : new String[] {"GreenieBot", "BlueBot", "RedBot"}) {
            newAccount(name, Long.toHexString(random.nextLong())).isBot = true;
        }
    }

    private static List<String> lines(String file) throws IOException {
        // The path is relative to the working directory, so the constructor finds the files only
        // when run from the app module's folder.
        Path path = Path.of("src/main/assets/dict", file);
        return Files.exists(path) ? Files.readAllLines(path) : List.of();
    }

    /** Listens on 127.0.0.1 at the given port, or at a free one for 0. */
    public GameServer start(int port) throws IOException {
        // A backlog of 0 lets the system choose its default queue length.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context takes every path; handle routes by the path itself.
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        // Needs start first, since http is null until then; 0 stops without waiting for exchanges
        // in progress.
        http.stop(0);
    }

    public String baseUrl() {
        // Reads the bound port, so with start(0) it shows the port the system chose; avatarUrl
        // builds on it, so any answer carrying an avatar URL also needs a started server.
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- for tests: plain looks at the state ----

    /** Adds an account as create_account would, under the given name; returns its user id. */
    public synchronized String addAccount(String userName, String password) {
        // The account gets the next shared id and no email, with its password as its only
        // password.
        return newAccount(userName, password).userId;
    }

    /** The match as the server answers it (favourite flags as seen by nobody), or null. */
    public synchronized JSONObject findMatch(String matchId) throws JSONException {
        // A non-numeric id throws NumberFormatException rather than returning null.
        Match m = matches.get(Integer.valueOf(matchId));
        // With a null viewer, favorite() gives all-false flags for every seat.
        return m == null ? null : matchJson(m, null);
    }

    /** The account as a player entry (name, flags, avatar URL, games), or null. */
    public synchronized JSONObject findPlayer(String userId) throws JSONException {
        Account a = accounts.get(userId);
        return a == null ? null : player(null, a);
    }

    /** The user ids this account marked as favourite, or blocked. */
    public synchronized List<String> favorites(String userId, boolean blocked) {
        List<String> list = new ArrayList<>();
        // userId must name an existing account; the list follows the order in which the flags were
        // first set.
        accounts.get(userId).favorites.forEach((id, f) -> {
            if (blocked ? f.blocked : f.favorite) list.add(id);
        });
        return list;
    }

    /** The flags this account set on the other: favourite, direct play, blocked. */
    public synchronized List<Boolean> favoriteFlags(String userId, String otherId) {
        // Unknown ids or an unset pair give three false values, because favorite() answers a fresh
        // Favorite without storing it.
        Favorite f = favorite(accounts.get(userId), accounts.get(otherId));
        return List.of(f.favorite, f.directPlay, f.blocked);
    }

    /** The push token the account registered last, or null. */
    public synchronized String pushToken(String userId) {
        return accounts.get(userId).pushToken;
    }

    /** From now on check_eu_user answers that this account is in the EU. */
    public synchronized void placeInEu(String userId) {
        accounts.get(userId).inEu = true;
    }

    /** Links the email to the account, as a verified link_email_to_userid would. */
    public synchronized void linkEmail(String userId, String email) {
        accounts.get(userId).email = email;
    }

    /** The last verification code "mailed" to this address, or null. */
    public synchronized String verificationCode(String email) {
        String code = null;
        // Scans every pending code in insertion order and compares emails ignoring case; the last
        // hit wins, so a second request_verify for the same address returns the newer code.
        for (Map.Entry<String, Verification> e : verifications.entrySet()) {
            if (e.getValue().email.equalsIgnoreCase(email)) code = e.getKey();
        }
        return code;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The body is read in full before routing, because multipart parsing needs all of it
            // and the exchange is closed afterwards.
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // Routing order: /config.json and /avatars/ need no credentials; any other path ending
            // in .json is an endpoint; everything else is a 404.
            if (path.equals("/config.json")) {
                reply(exchange, 200, config.toString().getBytes(UTF_8));
            } else if (path.startsWith("/avatars/")) {
                // The file name is split at "_", so "1004_3.png" looks up account 1004; the
                // version part is ignored and only makes a new URL after each save_avatar.
                byte[] image = avatar(path.substring("/avatars/".length()));
                // An unknown account or a deleted avatar gives a 404 with no body.
                reply(exchange, image == null ? 404 : 200, image);
            } else if (path.endsWith(".json")) {
                // Strips the leading slash and the suffix, so "/lpcreate_match.json" becomes the
                // endpoint "lpcreate_match".
                answerRequest(exchange, path.substring(1, path.length() - ".json".length()), body);
            } else {
                reply(exchange, 404, null);
            }
        } catch (Exception e) {
            // Any failure not turned into a Refusal, such as bad Base64 in the Authorization
            // header, ends as a bare 500.
            e.printStackTrace();
            reply(exchange, 500, null);
        } finally {
            // Closing in finally ends the exchange on every path, including the 401 and 500
            // replies.
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // A length of -1 tells HttpExchange there is no body, which the 401, 404 and 500 replies
        // need.
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
    }

    private synchronized byte[] avatar(String file) {
        Account a = accounts.get(file.split("_")[0]);
        return a == null ? null : a.avatar;
    }

    private void answerRequest(HttpExchange exchange, String endpoint, byte[] body) throws Exception {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Only the raw query string is split; a pair without '=' or with an empty name is dropped,
        // and a repeated name keeps its last value. For example, "?appkey=K&flag" yields only
        // appkey.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        Map<String, byte[]> files = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // Multipart parts go into the same params map after the query, so a form field
            // overrides a query value of the same name.
            multipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params, files);
        }
        JSONObject answer;
        // Parsing happens outside the lock; sign-in, the endpoint and all state changes run under
        // it, so requests and the test methods never interleave.
        synchronized (this) {
            // Credentials are checked before the app key, so a request without valid credentials
            // gets the 401 challenge even with a wrong key; create_account is the one endpoint
            // that runs with me null.
            Account me = signedIn(exchange.getRequestHeaders().getFirst("Authorization"));
            if (me == null && !endpoint.equals("create_account")) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"game\"");
                reply(exchange, 401, null);
                return;
            }
            try {
                if (!APP_KEY.equals(params.get("appkey"))) throw new Refusal(1, "Unknown app key");
                // A null answer means the endpoint is unknown and becomes a 404; a known endpoint
                // gets success true added to whatever it returned.
                answer = answer(endpoint, params, files, me);
                if (answer != null) answer.put("success", true);
            } catch (Refusal r) {
                // A Refusal still replies with HTTP 200, so clients have to read success to tell
                // failure from success.
                answer = new JSONObject().put("success", false).put("errorMsg", r.getMessage()).put("errorCode", r.code);
            }
        }
        reply(exchange, answer == null ? 404 : 200, answer == null ? null : answer.toString().getBytes(UTF_8));
    }

    /** Parts as ServerBase writes them: text parts into params, file parts into files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        // Decoding as ISO-8859-1 maps each byte to one char, so file bytes survive the round trip
        // through String unchanged. The preamble and the closing "--" piece have no blank line and
        // are skipped below.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            // Drops the CRLF that comes before the next boundary, so a file part keeps exactly its
            // own bytes.
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            // A part with a filename is kept as raw bytes; other parts are decoded again as UTF-8
            // text.
            if (head.contains("filename=")) {
                files.put(m.group(1), data.getBytes(ISO_8859_1));
            } else {
                params.put(m.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private Account signedIn(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        // Splits at the first colon only, so a password may itself contain colons; the decoded
        // text "1004:a:b" gives user 1004 with password "a:b".
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), UTF_8).split(":", 2);
        Account a = accounts.get(pair[0]);
        // A missing password, an unknown id, a bot or a wrong password all give null, which
        // answerRequest turns into a 401.
        if (a == null || a.isBot || pair.length < 2 || !a.passwords.contains(pair[1])) return null;
        a.lastSeen = System.currentTimeMillis();
        requestPassword = pair[1];
        return a;
    }

    // ---- endpoints ----

    private JSONObject answer(String endpoint, Map<String, String> q, Map<String, byte[]> files, Account me) throws Exception {
        // One timestamp per request, so every field an endpoint stamps in one call carries the
        // same time.
        long now = System.currentTimeMillis();
        switch (endpoint) {
            case "create_account": {
                // me may be null here. The new account starts with an empty name, or with "Player"
                // plus its id (for example Player1004) when createusername is "true".
                Account a = newAccount("", param(q, "password"));
                if (flag(q, "createusername")) a.userName = "Player" + a.userId;
                return new JSONObject().put("userid", a.userId).put("userName", a.userName);
            }
            case "check_username":
                return new JSONObject().put("available", byName(param(q, "username")) == null);
            case "set_user": {
                String name = param(q, "username").trim();
                Account other = byName(name);
                // The name check ignores case, and renaming oneself to the same name in other case
                // is allowed because the holder is me; an empty name after trimming is refused
                // too.
                if (name.isEmpty() || other != null && other != me) throw new Refusal(101, "That username is taken");
                me.userName = name;
                return new JSONObject();
            }
            case "check_email": {
                Account owner = byEmail(param(q, "email"));
                // isSameAccount is also false when no account has the email, since owner is then
                // null and me never is.
                JSONObject o = new JSONObject().put("emailHasAccount", owner != null).put("isSameAccount", owner == me);
                return owner == null ? o : o.put("userName", owner.userName);
            }
            case "request_verify": {
                Verification v = new Verification();
                v.email = param(q, "email");
                v.clientId = param(q, "clientId");
                v.userId = me.userId;
                String code;
                // Draws until the code is unused; %06d pads with zeros, so 42 becomes "000042".
                do code = String.format("%06d", random.nextInt(1_000_000)); while (verifications.containsKey(code));
                verifications.put(code, v);
                return new JSONObject();
            }
            case "verify_link":
                // verification() refuses a code that another account asked for, so only the
                // requester can mark it verified.
                verification(me, q).verified = true;
                return new JSONObject();
            case "link_email_to_userid": {
                Verification v = verification(me, q);
                // The clientIds parameter must equal the clientId given at request_verify; when it
                // is missing the comparison is against null and fails.
                if (!v.verified || !v.clientId.equals(q.get("clientIds"))) throw new Refusal(106, "That code has not been verified");
                // The code is consumed only once the checks pass, so a refused attempt can be
                // retried with the same code.
                verifications.remove(q.get("linkId"));
                // An email that already belongs to an account moves this device onto that account;
                // otherwise the email is put on the caller's own account.
                Account owner = byEmail(v.email);
                if (owner == null) {
                    me.email = v.email;
                    owner = me;
                }
                // The device keeps its password, which from now on also opens the linked account.
                owner.passwords.add(requestPassword);
                // newUserId is the owner's id, which differs from the caller's when the email
                // already had an account.
                return new JSONObject().put("newUserId", owner.userId).put("userName", owner.userName)
                        .put("lpAvatarURL", avatarUrl(owner)).put("lpUseBadWords", owner.useBadWords ? "1" : "0");
            }
            case "remove_email":
                me.email = null;
                return new JSONObject();
            case "check_eu_user":
                // The only clients are on this machine's loopback address, which is in no country,
                // so only an account a test placed in the EU (placeInEu) is answered as in it.
                return new JSONObject().put("is_eu", me.inEu).put("euCode", me.inEu ? 1 : 0);
            case "register_pushtoken":
                me.pushToken = param(q, "token");
                return new JSONObject();
            case "send_test_push":
                // There is no push service behind this server; it only checks there is a token to push to.
                if (me.pushToken == null) throw new Refusal(108, "No push token registered");
                return new JSONObject();
            case "lpset_badwords":
                me.useBadWords = flag(q, "lpusebadwords");
                return new JSONObject();
            case "lpset_blockchat":
                me.blockChat = flag(q, "blockchat");
                return new JSONObject();
            case "save_avatar":
                if (!files.containsKey("userfile")) throw new Refusal(2, "Missing userfile");
                // The upload replaces the avatar; raising the version changes the URL that
                // avatarUrl builds.
                me.avatar = files.get("userfile");
                me.avatarVersion++;
                return new JSONObject();
            case "delete_avatar":
                // The version is kept, so a later upload still gets a URL not used before;
                // meanwhile avatarUrl answers "".
                me.avatar = null;
                return new JSONObject();
            case "lp_check_word":
                // param refuses with code 2 when word is missing; the word is lower-cased to match
                // the stored lists.
                return checkWord(param(q, "word").toLowerCase(Locale.ROOT));

            case "lpcreate_favorite": {
                // account() refuses unknown ids with code 100 before anything is stored.
                Account other = account(param(q, "userid"));
                if (other == me) throw new Refusal(104, "You cannot add yourself");
                Favorite f = me.favorites.computeIfAbsent(other.userId, id -> new Favorite());
                f.favorite = flag(q, "isfavorite");
                f.directPlay = flag(q, "isdirectplay");
                f.blocked = flag(q, "isblocked");
                // Clearing all three flags removes the entry, keeping favorite() and the list
                // filters in step with an unset pair.
                if (!f.favorite && !f.directPlay && !f.blocked) me.favorites.remove(other.userId);
                return new JSONObject().put("favorite", player(me, other));
            }
            case "lpget_favorite":
                return new JSONObject().put("favorite", player(me, account(param(q, "userid"))));
            case "lpfind_username": {
                Account other = byName(param(q, "username"));
                JSONObject o = new JSONObject().put("found", other != null);
                // blocked reports whether the caller has blocked the player found, not the other
                // way round.
                return other == null ? o : o.put("userId", other.userId).put("userName", other.userName).put("blocked", favorite(me, other).blocked);
            }
            case "lplist_favorites": {
                List<Account> list = new ArrayList<>();
                me.favorites.forEach((id, f) -> {
                    // Chooses the list by which key is present, not by its value: onlyblocked
                    // takes precedence over dp, and with neither the plain favourites are listed.
                    if (q.containsKey("onlyblocked") ? f.blocked : q.containsKey("dp") ? f.directPlay : f.favorite) list.add(accounts.get(id));
                });
                // Sorted by name ignoring case before paging, so offset and count walk a stable
                // alphabetical order.
                list.sort(Comparator.comparing(a -> a.userName.toLowerCase(Locale.ROOT)));
                return new JSONObject().put("favorites", players(me, page(list, q)));
            }
            case "lplist_bots": {
                List<Account> bots = new ArrayList<>();
                // In account insertion order, which puts the constructor's bots first in the order
                // they were made.
                for (Account a : accounts.values()) if (a.isBot) bots.add(a);
                return new JSONObject().put("bots", players(me, bots));
            }
            case "lplist_player_history":
                return new JSONObject().put("opponents", players(me, opponents(me)));
            case "lplist_recent_players": {
                Group g = groupOrOwn(q, me);
                List<Account> list = opponents(me);
                // In a group, players already invited or active in it are dropped and those who
                // declined are kept; with no group the list is unchanged.
                if (g != null) list.removeIf(a -> g.members.containsKey(a.userId) && g.members.get(a.userId).state != 2);
                return new JSONObject().put("players", players(me, list));
            }

            case "lpcreate_match":
                return matchAnswer(createMatch(me, q, now), me);
            case "lpmatch_detail":
                return matchAnswer(seatedMatch(me, q), me);
            case "lplist_matches": {
                // With no groupid only matches outside any group are listed, never all matches.
                String groupId = q.getOrDefault("groupid", "");
                List<Match> list = new ArrayList<>();
                for (Match m : matches.values()) {
                    int i = index(m, me);
                    if (i >= 0 && !m.seats[i].deleted && m.groupId.equals(groupId)) list.add(m);
                }
                // Newest update first, then paged.
                list.sort(Comparator.comparingLong((Match m) -> m.updated).reversed());
                JSONArray array = new JSONArray();
                for (Match m : page(list, q)) array.put(matchJson(m, me));
                return new JSONObject().put("matches", array).put("turnCounts", turnCounts(me));
            }
            case "lpsubmit_turn":
            case "lpendmatch_inturn": {
                Match m = seatedMatch(me, q);
                int i = index(m, me);
                // Both endpoints need a match in play and the caller's seat to move; the scores
                // are then taken as the client sends them.
                if (m.status != 1 || m.current != i) throw new Refusal(103, "It is not your turn");
                m.serverData = serverData(q);
                m.seats[i].score = number(q, "myscore");
                m.seats[1 - i].score = number(q, "opponentscore");
                // An empty word records the turn as a pass.
                m.seats[i].lastTurn = param(q, "word").isEmpty() ? "passed" : "played";
                m.seats[i].turnDate = now;
                m.turnCount++;
                if (endpoint.equals("lpendmatch_inturn")) {
                    m.seats[0].outcome = number(q, "outcome0");
                    m.seats[1].outcome = number(q, "outcome1");
                    // end() also sets updated and hands the match to the opponent to acknowledge.
                    end(m, i, now);
                } else {
                    // Passing the turn and stamping updated restarts the timeout, now measured for
                    // the opponent.
                    m.current = 1 - i;
                    m.updated = now;
                }
                return matchAnswer(m, me);
            }
            case "lpupdate_match": {
                Match m = seatedMatch(me, q);
                // Replaces letters and serverData on the caller's turn without counting a turn or
                // passing the move; the new updated restarts the caller's timeout.
                if (m.status != 1 || m.current != index(m, me)) throw new Refusal(103, "It is not your turn");
                m.letters = param(q, "letters");
                m.serverData = serverData(q);
                m.updated = now;
                return matchAnswer(m, me);
            }
            case "lpforfeit_match": {
                // Following the app's own quit (outcome 1 for the one who quits, 0 for the other).
                Match m = seatedMatch(me, q);
                int i = index(m, me);
                // A forfeit needs the match in play, not the caller's turn; the opponent's outcome
                // keeps whatever it had, 0 if never set.
                if (m.status != 1) throw new Refusal(103, "The match is over");
                m.seats[i].score = number(q, "myscore");
                m.seats[1 - i].score = number(q, "opponentscore");
                m.seats[i].outcome = 1;
                end(m, i, now);
                return matchAnswer(m, me);
            }
            case "lpdecline_match": {
                Match m = seatedMatch(me, q);
                int i = index(m, me);
                if (m.status != 1) throw new Refusal(103, "The match is over");
                // The player to block is looked up before any change, so an unknown userid refuses
                // without ending the match.
                Account blocked = flag(q, "block") ? account(param(q, "userid")) : null;
                m.seats[i].outcome = 1;
                m.seats[i].abandoned = true;
                // A declined match leaves the decliner's list.
                m.seats[i].deleted = true;
                end(m, i, now);
                // The block is set on the decliner's own favourites, creating the entry if needed.
                if (blocked != null) me.favorites.computeIfAbsent(blocked.userId, id -> new Favorite()).blocked = true;
                return matchAnswer(m, me);
            }
            case "lpclaim_victory": {
                Match m = seatedMatch(me, q);
                int i = index(m, me);
                // Claiming needs an opponent who is to move and who has let the timeout pass: with
                // updated at T and the default seven days, any try before T plus seven days is
                // refused.
                if (m.status != 1 || m.current == i || m.seats[1 - i].userId == null || now < m.updated + turnTimeoutMillis) {
                    throw new Refusal(103, "Your opponent still has time to play");
                }
                // The opponent gets outcome 1 and the caller's outcome is left as it was.
                m.seats[1 - i].outcome = 1;
                end(m, i, now);
                return matchAnswer(m, me);
            }
            case "lpack_endmatch": {
                Match m = seatedMatch(me, q);
                if (m.status == 1) throw new Refusal(103, "The match has not ended");
                // Only the player asked to acknowledge moves a status 5 match to 2; any other
                // caller just gets the match back unchanged.
                if (m.status == 5 && m.current == index(m, me)) {
                    m.status = 2;
                    m.updated = now;
                }
                return matchAnswer(m, me);
            }
            case "lp_sawgameend": {
                Match m = seatedMatch(me, q);
                // Recorded per seat; it only shows up as sawGameEnd in the match answer.
                m.seats[index(m, me)].sawEnd = true;
                return new JSONObject();
            }
            case "lpremove_match": {
                Match m = seatedMatch(me, q);
                // Hides the match from this player's list and turn counts only; the other seat is
                // untouched and lprestore_game undoes it.
                m.seats[index(m, me)].deleted = true;
                return new JSONObject().put("turnCounts", turnCounts(me));
            }
            case "lprestore_game": {
                Match m = seatedMatch(me, q);
                m.seats[index(m, me)].deleted = false;
                return matchAnswer(m, me);
            }
            case "lpremove_completed":
                // Finished as the app sees it (Game.isFinished).
                for (Match m : matches.values()) {
                    int i = index(m, me);
                    // Marks a match finished when it is at status 2, or at 5 with the caller as
                    // the one who ended it (the other seat is to acknowledge) and the other seat
                    // did not abandon; a status 5 match still waiting on the caller's own
                    // acknowledgement is kept.
                    if (i >= 0 && (m.status == 2 || m.status == 5 && m.current != i && !m.seats[1 - i].abandoned)) m.seats[i].deleted = true;
                }
                return new JSONObject();

            case "lpsend_chat": {
                Match m = seatedMatch(me, q);
                int i = index(m, me);
                // other is null while seat 1 is unfilled; the mute checked is the opponent's seat
                // flag, so an opponent who muted stops this player's messages.
                Account other = accounts.get(m.seats[1 - i].userId);
                if (other == null || me.blockChat || other.blockChat || m.seats[1 - i].mute) throw new Refusal(107, "Chat is not available in this match");
                return new JSONObject().put("chat", chatJson(m, addChat(m, me, param(q, "chattext"), now)));
            }
            case "lplist_chat": {
                Match m = seatedMatch(me, q);
                JSONArray array = new JSONArray();
                // Chats are in sending order, oldest first, and offset and count page over them.
                for (Chat c : page(m.chats, q)) array.put(chatJson(m, c));
                return new JSONObject().put("chatList", array);
            }
            case "lpmark_chat_read": {
                Match m = seatedMatch(me, q);
                int chatId = number(q, "chatid");
                for (Chat c : m.chats) {
                    // Only a message the other player sent can be marked read; the caller's own
                    // messages stay as they are.
                    if (c.id == chatId && !c.userId.equals(me.userId)) c.read = true;
                }
                return new JSONObject();
            }
            case "lpset_chat_mute": {
                // Muting stops the opponent's messages; the notice goes into the chat as this player's line.
                Match m = seatedMatch(me, q);
                boolean mute = flag(q, "mute");
                m.seats[index(m, me)].mute = mute;
                // The notice uses the caller's current name and counts as an unread message for
                // the opponent.
                Chat c = addChat(m, me, me.userName + (mute ? " muted the chat" : " unmuted the chat"), now);
                return new JSONObject().put("chat", chatJson(m, c));
            }

            case "lpcheck_group_name":
                // The name is trimmed before the lookup, which ignores case.
                return new JSONObject().put("available", groupByName(param(q, "groupname").trim()) == null);
            case "lpchange_group_name": {
                String name = param(q, "groupname").trim();
                Group g = groups.get(q.getOrDefault("groupid", ""));
                // An unknown or empty groupid falls back to the caller's own group.
                if (g == null) g = ownGroup(me);
                Group same = groupByName(name);
                if (name.isEmpty() || same != null && same != g) throw new Refusal(102, "That group name is taken");
                // A caller with no group of their own gets a new one, joining it at once as an
                // active member with no inviter.
                if (g == null) {
                    g = new Group();
                    g.id = String.valueOf(++nextId);
                    g.creatorId = me.userId;
                    g.created = now;
                    g.members.put(me.userId, member(null, 1, now));
                    groups.put(g.id, g);
                } else if (!g.creatorId.equals(me.userId)) {
                    throw new Refusal(104, "Only the group's creator can rename it");
                }
                g.name = name;
                return new JSONObject();
            }
            case "lpget_mygroup": {
                Group g = ownGroup(me);
                // With no group of their own the answer has no groups key at all, only success.
                return g == null ? new JSONObject() : new JSONObject().put("groups", new JSONArray().put(groupJson(g, me)));
            }
            case "lplist_groups": {
                JSONArray array = new JSONArray();
                for (Group g : groups.values()) {
                    Member mine = g.members.get(me.userId);
                    // Groups where the caller is invited (0) or active (1) are listed; a declined
                    // invitation is not.
                    if (mine != null && mine.state != 2) array.put(groupJson(g, me));
                }
                return new JSONObject().put("groups", array);
            }
            case "lpget_group": {
                Group g = group(q, me);
                // Any member record passes, including a pending or declined invitation.
                if (!g.members.containsKey(me.userId)) throw new Refusal(104, "You are not in this group");
                return new JSONObject().put("group", groupJson(g, me));
            }
            case "lpget_group_member": {
                Group g = group(q, me);
                String userId = param(q, "userid");
                if (!g.members.containsKey(userId)) throw new Refusal(100, "No such member");
                return new JSONObject().put("member", memberJson(g, userId, me));
            }
            case "lpinvite_group_member": {
                Group g = group(q, me);
                // Only active members may invite; a player with a pending invitation may not.
                if (!active(g, me)) throw new Refusal(104, "You are not in this group");
                // 114: the invitation cannot be made, for want of the account or of room in the group.
                Account other = accounts.get(param(q, "userid"));
                if (other == null) throw new Refusal(114, "No such player");
                // Refused when the invitee has blocked the caller.
                if (favorite(other, me).blocked) throw new Refusal(105, other.userName + " does not take invitations from you");
                Member m = g.members.get(other.userId);
                // An existing invited or active member is left as is; a declined or absent player
                // is invited again if fewer than maxGroupMembers records are not declined, so at
                // 25 such records with the default the invitation is refused.
                if (m == null || m.state == 2) {
                    if (g.members.values().stream().filter(x -> x.state != 2).count() >= maxGroupMembers) throw new Refusal(114, "The group is full");
                    g.members.put(other.userId, member(me.userId, 0, now));
                }
                return new JSONObject().put("member", memberJson(g, other.userId, me));
            }
            case "lpdelete_group_member": {
                Group g = group(q, me);
                String userId = param(q, "userid");
                // The creator may remove anyone and any other player only themselves; the record
                // is removed outright, not marked declined.
                if (!me.userId.equals(g.creatorId) && !me.userId.equals(userId)) throw new Refusal(104, "Only the group's creator can remove members");
                g.members.remove(userId);
                return new JSONObject();
            }
            case "lpgroup_inviteresponse": {
                Group g = group(q, me);
                Member mine = g.members.get(me.userId);
                if (mine == null) throw new Refusal(100, "You have no invitation to this group");
                // Sets the state whatever it was before, so a player can accept after declining.
                mine.state = flag(q, "accepted") ? 1 : 2;
                mine.updated = now;
                // With block the caller also blocks whoever invited them; the creator's own record
                // has no inviter, so nothing is blocked then.
                if (flag(q, "block") && mine.inviterId != null) me.favorites.computeIfAbsent(mine.inviterId, id -> new Favorite()).blocked = true;
                return new JSONObject().put("memberState", mine.state);
            }

            case "lpload_stats": {
                Account who = account(param(q, "userid"));
                // Without a groupid the stats and ranks cover matches in every group and outside
                // them.
                String groupId = q.get("groupid");
                Stats s = stats(who, groupId, 0);
                JSONObject o = new JSONObject().put("userId", who.userId).put("userName", who.userName);
                for (int k = 0; k < STATS.length; k++) {
                    String key = STATS[k];
                    o.put(key, s.value(k)).put(key + "Rank", rank(k, s.value(k), groupId, 0))
                            .put("stats" + Character.toUpperCase(key.charAt(0)) + key.substring(1), s.value(k));
                }
                List<Map.Entry<String, Integer>> top = new ArrayList<>(s.words.entrySet());
                // List.sort is stable, so words with equal counts keep the alphabetical order of
                // the TreeMap.
                top.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
                JSONArray topWords = new JSONArray();
                // At most ten words; a player with fewer gets them all.
                for (Map.Entry<String, Integer> e : top.subList(0, Math.min(10, top.size()))) {
                    topWords.put(new JSONObject().put("word", e.getKey()).put("wordCount", e.getValue()));
                }
                String words = String.join(",", s.words.keySet());
                return new JSONObject().put("stats", o.put("topPlayedWords", topWords).put("words", words));
            }
            case "lpload_user_leaderboards": {
                Account who = account(param(q, "userid"));
                String groupId = q.get("groupid");
                long[] since = periods();
                // Each period name goes in front of each board name, giving keys such as
                // thisWeekRunningScore and allTimeUniqueOpponentsRank.
                String[] names = {"today", "thisWeek", "allTime"};
                JSONObject o = new JSONObject().put("userId", who.userId).put("userName", who.userName);
                // Each period recounts the stats from scratch, with since from periods().
                for (int p = 0; p < 3; p++) {
                    Stats s = stats(who, groupId, since[p]);
                    for (int k = 0; k < BOARDS.length; k++) {
                        o.put(names[p] + BOARDS[k], s.value(k)).put(names[p] + BOARDS[k] + "Rank", rank(k, s.value(k), groupId, since[p]));
                    }
                }
                return new JSONObject().put("leaderBoards", o);
            }
            case "lplist_lb_summary": {
                // Board ids as LeaderboardsFragment lists them: 1008 played, 1009 won, 1010 score, 1011 words, 1012 opponents.
                int kind = number(q, "lbid") - 1008;
                // lbid 1008 gives kind 0 and 1012 gives kind 4; anything outside refuses with code
                // 100 before Stats.value could throw.
                if (kind < 0 || kind >= BOARDS.length) throw new Refusal(100, "Unknown leaderboard");
                long[] since = periods();
                // Here the week is called "week", not "thisWeek" as in lpload_user_leaderboards.
                String[] names = {"today", "week", "allTime"};
                JSONObject leaders = new JSONObject();
                for (int p = 0; p < 3; p++) leaders.put(names[p], leaders(me, kind, q.get("groupid"), since[p]));
                return new JSONObject().put("leaders", leaders);
            }
            default:
                // Becomes a 404 in answerRequest.
                return null;
        }
    }

    private JSONObject checkWord(String word) throws JSONException {
        // An offensive word or proper noun counts as found even when the main list lacks it.
        boolean bad = badWords.contains(word), proper = properNouns.contains(word);
        boolean found = bad || proper || words.contains(word);
        JSONObject o = new JSONObject().put("found", found);
        // The root is always the word itself; there is no stemming.
        if (found) o.put("root", word);
        // Only flagged words get an info entry, with empty etymologies and definitions.
        if (bad || proper) {
            o.put("info", new JSONArray().put(new JSONObject().put("lexicalCategory", proper ? "proper noun" : "")
                    .put("isProper", proper).put("isAbbreviation", false).put("isBad", bad)
                    .put("etymologies", new JSONArray()).put("definitions", new JSONArray())));
        }
        if (!found) {
            o.put("notFoundSection", new JSONObject().put("explanation", word + " is not in the word list.").put("otherLookups", new JSONArray()));
        }
        return o;
    }

    private Match createMatch(Account me, Map<String, String> q, long now) throws Exception {
        String groupId = q.getOrDefault("groupid", "");
        // A non-empty groupid must name a group in which the caller is active; an unknown id
        // refuses with 100 through group().
        if (!groupId.isEmpty() && !active(group(q, me), me)) throw new Refusal(104, "You are not in this group");
        String opponent = q.getOrDefault("opponent", "");
        if (opponent.isEmpty()) {
            // A random opponent: join a match waiting for one after its creator's first turn.
            for (Match m : matches.values()) {
                Account creator = accounts.get(m.seats[0].userId);
                // Joins the first waiting match in creation order: still in play, creator already
                // moved (current 1), seat 1 empty, same group, not the caller's own, and neither
                // player blocking the other.
                if (m.status == 1 && m.current == 1 && m.seats[1].userId == null && m.groupId.equals(groupId) && creator != me
                        && !favorite(creator, me).blocked && !favorite(me, creator).blocked) {
                    // The joined match keeps its creator's letters and board; the caller's letters
                    // and serverData are not used.
                    m.seats[1].userId = me.userId;
                    m.updated = now;
                    return m;
                }
            }
        } else {
            Account other = account(opponent);
            if (other == me) throw new Refusal(104, "You cannot play yourself");
            if (favorite(other, me).blocked) throw new Refusal(105, other.userName + " does not take matches from you");
            // groups.get gives null for an unknown group, and active() then answers false, so the
            // opponent is refused.
            if (!groupId.isEmpty() && !active(groups.get(groupId), other)) throw new Refusal(104, other.userName + " is not in this group");
        }
        // With no waiting match to join, a random request makes a new match whose seat 1 stays
        // empty until someone joins.
        Match m = new Match();
        m.id = ++nextId;
        m.groupId = groupId;
        m.created = m.updated = now;
        m.letters = param(q, "letters");
        m.serverData = serverData(q);
        m.rows = number(q, "rowcount");
        m.columns = number(q, "columncount");
        m.seats[0].userId = me.userId;
        // The opponent id as given; it has already been checked by account() above.
        m.seats[1].userId = opponent.isEmpty() ? null : opponent;
        matches.put(m.id, m);
        return m;
    }

    /** Ends the match; the other player (if any) must still acknowledge it (status 5, their turn). */
    private static void end(Match m, int ender, long now) {
        // When seat 0 ends with seat 1 filled, the status is 5 and current becomes 1, so seat 1
        // must acknowledge; with seat 1 empty it goes straight to 2.
        m.status = m.seats[1 - ender].userId == null ? 2 : 5;
        m.current = 1 - ender;
        m.updated = m.ended = now;
    }

    // ---- state helpers ----

    private Account newAccount(String userName, String password) {
        Account a = new Account();
        // Ids are decimal strings of the shared counter.
        a.userId = String.valueOf(++nextId);
        a.userName = userName;
        a.passwords.add(password);
        accounts.put(a.userId, a);
        return a;
    }

    private Account account(String userId) throws Refusal {
        Account a = accounts.get(userId);
        if (a == null) throw new Refusal(100, "Unknown player");
        return a;
    }

    private Account byName(String userName) {
        // Compares names ignoring case and returns the first account in insertion order.
        for (Account a : accounts.values()) if (a.userName.equalsIgnoreCase(userName)) return a;
        return null;
    }

    private Account byEmail(String email) {
        // Called on the given email, so an account without an email never matches.
        for (Account a : accounts.values()) if (email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    private static Favorite favorite(Account viewer, Account other) {
        // The default Favorite is not stored, so changes to it are lost; callers that set flags
        // use computeIfAbsent instead.
        return viewer == null || other == null ? new Favorite() : viewer.favorites.getOrDefault(other.userId, new Favorite());
    }

    private Verification verification(Account me, Map<String, String> q) throws Refusal {
        Verification v = verifications.get(param(q, "linkId"));
        // Refuses with 106 both for an unknown code and for another account's code.
        if (v == null || !v.userId.equals(me.userId)) throw new Refusal(106, "Unknown code");
        return v;
    }

    private Match seatedMatch(Account me, Map<String, String> q) throws Refusal {
        // A missing or non-numeric matchid refuses with code 2 before the lookup.
        Match m = matches.get(Integer.valueOf(number(q, "matchid")));
        // A match the caller is not seated in is refused as unknown, so no seat index of -1
        // reaches the callers.
        if (m == null || index(m, me) < 0) throw new Refusal(100, "Unknown match");
        return m;
    }

    private static int index(Match m, Account a) {
        // Returns -1 when the account holds neither seat; seat 0 is checked first.
        return a.userId.equals(m.seats[0].userId) ? 0 : a.userId.equals(m.seats[1].userId) ? 1 : -1;
    }

    /** Opponents of this player, the most recent first. */
    private List<Account> opponents(Account me) {
        List<Match> list = new ArrayList<>(matches.values());
        // Newest update first; the LinkedHashSet keeps each opponent at their first, most recent,
        // place.
        list.sort(Comparator.comparingLong((Match m) -> m.updated).reversed());
        Set<Account> result = new LinkedHashSet<>();
        for (Match m : list) {
            int i = index(m, me);
            // Matches still waiting for an opponent are skipped.
            if (i >= 0 && m.seats[1 - i].userId != null) result.add(accounts.get(m.seats[1 - i].userId));
        }
        return new ArrayList<>(result);
    }

    private long lastPlayed(Account viewer, Account other) {
        long last = 0;
        for (Match m : matches.values()) {
            // A null viewer leaves last at 0, so player() leaves lastPlayedDate out.
            if (viewer != null && index(m, viewer) >= 0 && index(m, other) >= 0) last = Math.max(last, m.updated);
        }
        return last;
    }

    private Chat addChat(Match m, Account from, String text, long now) {
        Chat c = new Chat();
        // The chat id comes from the shared counter, so it is unique across all matches.
        c.id = ++nextId;
        c.userId = from.userId;
        c.text = text;
        c.sent = now;
        m.chats.add(c);
        return c;
    }

    private Group group(Map<String, String> q, Account me) throws Refusal {
        Group g = groupOrOwn(q, me);
        if (g == null) throw new Refusal(100, "Unknown group");
        return g;
    }

    /** The group groupid names; an empty groupid, which the app sends until it knows its own group's id, names the caller's own group. */
    private Group groupOrOwn(Map<String, String> q, Account me) {
        String id = q.getOrDefault("groupid", "");
        // An unknown non-empty id gives null, with no fallback to the caller's own group.
        return id.isEmpty() ? ownGroup(me) : groups.get(id);
    }

    private Group groupByName(String name) {
        for (Group g : groups.values()) if (g.name.equalsIgnoreCase(name)) return g;
        return null;
    }

    private Group ownGroup(Account me) {
        // The first group in creation order whose creator is this account.
        for (Group g : groups.values()) if (g.creatorId.equals(me.userId)) return g;
        return null;
    }

    private static boolean active(Group g, Account a) {
        Member m = g == null ? null : g.members.get(a.userId);
        // Only state 1 counts, so invited and declined players are not active.
        return m != null && m.state == 1;
    }

    private static Member member(String inviterId, int state, long now) {
        Member m = new Member();
        m.inviterId = inviterId;
        m.state = state;
        m.since = m.updated = now;
        return m;
    }

    /** Finished, played-out matches of this player (in one group, if given) that ended since the given time. */
    private Stats stats(Account a, String groupId, long since) {
        Stats s = new Stats();
        for (Match m : matches.values()) {
            int i = index(m, a);
            // Skips matches still in play, ended before since, without an opponent, with either
            // seat abandoned, or in another group; a null or empty groupId takes every group.
            if (i < 0 || m.status == 1 || m.ended < since || m.seats[1 - i].userId == null || m.seats[0].abandoned || m.seats[1].abandoned
                    || groupId != null && !groupId.isEmpty() && !groupId.equals(m.groupId)) {
                continue;
            }
            Seat mine = m.seats[i], other = m.seats[1 - i];
            s.played++;
            s.score += mine.score;
            s.last = Math.max(s.last, m.ended);
            // With outcomes mine 0 and other 1, for example after the opponent forfeited, it is a
            // win; when both seats are 1 it is not.
            if (mine.outcome == 2 || other.outcome == 1 && mine.outcome != 1) {
                s.won++;
                s.beaten.add(other.userId);
            }
            // Words at even positions are the first player's, those at odd positions the second's.
            JSONArray used = m.serverData.optJSONArray("usedWords");
            // Starts at this seat's index and steps by two, so seat 1 reads positions 1, 3, 5.
            for (int w = i; used != null && w < used.length(); w += 2) {
                // Empty entries are skipped and repeated words add to their count.
                if (!used.optString(w).isEmpty()) s.words.merge(used.optString(w), 1, Integer::sum);
            }
        }
        return s;
    }

    /** 1 + the number of players ahead; 0 (no rank) for a value of 0. */
    private int rank(int kind, int value, String groupId, long since) {
        // A value of 0 gives no rank, so unranked players show 0 rather than a last place.
        if (value == 0) return 0;
        int ahead = 0;
        // Counts every account whose value is strictly greater, so equal values share a rank: with
        // others at 12 and 9 and this player at 9, one is ahead and the rank is 2.
        for (Account a : accounts.values()) if (stats(a, groupId, since).value(kind) > value) ahead++;
        return ahead + 1;
    }

    private JSONArray leaders(Account viewer, int kind, String groupId, long since) throws JSONException {
        List<Account> list = new ArrayList<>();
        Map<Account, Stats> all = new HashMap<>();
        for (Account a : accounts.values()) {
            Stats s = stats(a, groupId, since);
            // Only players with a positive value are listed.
            if (s.value(kind) > 0) {
                all.put(a, s);
                list.add(a);
            }
        }
        // Highest value first; only the first 25 are answered.
        list.sort(Comparator.comparingInt((Account a) -> all.get(a).value(kind)).reversed());
        JSONArray array = new JSONArray();
        for (Account a : list.subList(0, Math.min(25, list.size()))) {
            Stats s = all.get(a);
            array.put(new JSONObject().put("userId", a.userId).put("userName", a.userName).put("avatarURL", avatarUrl(a))
                    .put("value", s.value(kind)).put("rank", 1 + all.values().stream().filter(o -> o.value(kind) > s.value(kind)).count())
                    .put("isFavorite", favorite(viewer, a).favorite).put("useBadWords", a.useBadWords).put("date", s.last));
        }
        return array;
    }

    /** Start of today, of this week (Monday) in UTC, and 0 for all time. */
    private static long[] periods() {
        // Periods are taken in UTC, so a day starts at UTC midnight whatever the machine's zone.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        return new long[] {today.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                today.with(DayOfWeek.MONDAY).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), 0};
    }

    // ---- JSON as the app's data classes read it ----

    private static String date(long millis) {
        // Formats through DATES, so the result is in UTC.
        return DATES.format(java.time.Instant.ofEpochMilli(millis));
    }

    private String avatarUrl(Account a) {
        // Builds, for example, /avatars/1004_2.png for account 1004 after two uploads; the name
        // always ends in .png whatever was uploaded.
        return a.avatar == null ? "" : baseUrl() + "/avatars/" + a.userId + "_" + a.avatarVersion + ".png";
    }

    private static boolean online(Account a) {
        // Five minutes is 300,000 ms since the last signed-in request.
        return System.currentTimeMillis() - a.lastSeen < 5 * 60 * 1000;
    }

    /** A FavoriteObject: another player as the viewer sees them. */
    private JSONObject player(Account viewer, Account a) throws JSONException {
        Favorite f = favorite(viewer, a);
        // Games played and won cover all groups and all time.
        Stats s = stats(a, null, 0);
        JSONObject o = new JSONObject().put("userId", a.userId).put("userName", a.userName).put("isFavorite", f.favorite)
                .put("isDirectPlay", f.directPlay).put("blockMatchInvites", f.blocked).put("avatarURL", avatarUrl(a))
                .put("useBadWords", a.useBadWords).put("blockChat", a.blockChat).put("gamesPlayed", s.played).put("gamesWon", s.won)
                .put("online", online(a)).put("isBot", a.isBot).put("desc", "");
        long last = lastPlayed(viewer, a);
        // lastPlayedDate appears only when viewer and player share at least one match.
        return last == 0 ? o : o.put("lastPlayedDate", date(last));
    }

    private JSONArray players(Account viewer, List<Account> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Account a : list) array.put(player(viewer, a));
        return array;
    }

    private JSONObject matchAnswer(Match m, Account viewer) throws JSONException {
        // The turn counts are the viewer's, so the app can refresh its badge from any match
        // answer.
        return new JSONObject().put("match", matchJson(m, viewer)).put("turnCounts", turnCounts(viewer));
    }

    private JSONObject matchJson(Match m, Account viewer) throws JSONException {
        JSONArray seats = new JSONArray();
        for (int i = 0; i < 2; i++) {
            Seat s = m.seats[i];
            // The seat's account is null while the seat waits for an opponent.
            Account a = s.userId == null ? null : accounts.get(s.userId);
            int unread = 0;
            // Counts unread messages not sent from this seat; for an empty seat the userId is
            // null, so every unread message counts.
            for (Chat c : m.chats) if (!c.read && !c.userId.equals(s.userId)) unread++;
            // playerStatus is "matching" for an empty seat; timeoutDate is set only for the seat
            // to move while the match is in play.
            seats.put(new JSONObject().put("userId", a == null ? JSONObject.NULL : a.userId).put("userName", a == null ? JSONObject.NULL : a.userName)
                    .put("playerIndex", i).put("playerStatus", a == null ? "matching" : m.status == 1 ? "active" : "done")
                    .put("lastTurnStatus", s.lastTurn).put("matchOutcome", String.valueOf(s.outcome))
                    .put("turnDate", s.turnDate == 0 ? "" : date(s.turnDate))
                    .put("timeoutDate", m.status == 1 && m.current == i ? date(m.updated + turnTimeoutMillis) : "")
                    .put("avatarURL", a == null ? "" : avatarUrl(a)).put("isFavorite", favorite(viewer, a).favorite)
                    .put("useBadWords", a != null && a.useBadWords).put("blockChat", a != null && a.blockChat)
                    .put("deletedFromPlayerList", s.deleted).put("online", a != null && online(a)).put("chatsUnread", unread)
                    .put("muteChat", s.mute).put("abandonedMatch", s.abandoned).put("isBot", a != null && a.isBot)
                    .put("sawGameEnd", s.sawEnd).put("bannedChat", false));
        }
        // The id goes out both as a string and as a number; matchURL and matchData are always
        // empty.
        return new JSONObject().put("matchId", String.valueOf(m.id)).put("matchIdNumber", m.id).put("matchURL", "")
                .put("createDate", date(m.created)).put("updateDate", date(m.updated)).put("matchStatus", m.status)
                .put("letters", m.letters).put("currentPlayerIndex", m.current).put("rowCount", m.rows).put("columnCount", m.columns)
                .put("turnCount", m.turnCount).put("matchData", "").put("groupId", m.groupId).put("participants", seats)
                .put("serverData", m.serverData);
    }

    /** Matches waiting for this player's move (or acknowledgement), per group id; "" is no group. */
    private JSONObject turnCounts(Account me) throws JSONException {
        // Keys are "" and each group where the caller is active, so matches in other groups are
        // not counted.
        JSONObject counts = new JSONObject().put("", 0);
        for (Group g : groups.values()) if (active(g, me)) counts.put(g.id, 0);
        for (Match m : matches.values()) {
            int i = index(m, me);
            // Counts matches where the caller must move or acknowledge and which the caller has
            // not removed.
            if (i >= 0 && !m.seats[i].deleted && m.current == i && (m.status == 1 || m.status == 5) && counts.has(m.groupId)) {
                counts.put(m.groupId, counts.getInt(m.groupId) + 1);
            }
        }
        return counts;
    }

    private JSONObject chatJson(Match m, Chat c) throws JSONException {
        // The sender's current name is looked up, so a renamed sender shows the new name on old
        // messages.
        return new JSONObject().put("userId", c.userId).put("userName", accounts.get(c.userId).userName).put("matchId", String.valueOf(m.id))
                .put("chatText", c.text).put("chatId", c.id).put("hasRead", c.read).put("dateSent", date(c.sent));
    }

    private JSONObject groupJson(Group g, Account viewer) throws JSONException {
        JSONArray members = new JSONArray();
        for (String userId : g.members.keySet()) members.put(memberJson(g, userId, viewer));
        JSONObject o = new JSONObject().put("groupId", g.id).put("groupName", g.name).put("createDate", date(g.created)).put("members", members);
        // you is added only when the viewer has a member record in the group.
        return g.members.containsKey(viewer.userId) ? o.put("you", memberJson(g, viewer.userId, viewer)) : o;
    }

    private JSONObject memberJson(Group g, String userId, Account viewer) throws JSONException {
        Member m = g.members.get(userId);
        // A member added by rename has no inviter, and its inviter fields come out as "".
        Account a = accounts.get(userId), inviter = m.inviterId == null ? null : accounts.get(m.inviterId);
        Favorite f = favorite(viewer, a);
        // Games played and won count only matches in this group.
        Stats s = stats(a, g.id, 0);
        return new JSONObject().put("userId", a.userId).put("userName", a.userName).put("avatarURL", avatarUrl(a))
                .put("inviterUserId", inviter == null ? "" : inviter.userId).put("inviterUserName", inviter == null ? "" : inviter.userName)
                .put("isFavorite", f.favorite).put("isDirectPlay", f.directPlay)
                .put("blockMatchInvites", f.blocked).put("useBadWords", a.useBadWords)
                .put("isCreator", a.userId.equals(g.creatorId)).put("isAdmin", a.userId.equals(g.creatorId))
                .put("gamesPlayed", s.played).put("gamesWon", s.won).put("memberDate", date(m.since))
                .put("memberUpdateDate", date(m.updated)).put("memberState", m.state);
    }

    // ---- parameters ----

    private static String param(Map<String, String> q, String name) throws Refusal {
        String value = q.get(name);
        // Any required parameter that is missing refuses with code 2, naming the parameter.
        if (value == null) throw new Refusal(2, "Missing " + name);
        return value;
    }

    private static JSONObject serverData(Map<String, String> q) throws Refusal {
        try {
            // serverdata must be JSON object text; anything else refuses with code 2.
            return new JSONObject(param(q, "serverdata"));
        } catch (JSONException e) {
            throw new Refusal(2, "Bad serverdata");
        }
    }

    private static int number(Map<String, String> q, String name) throws Refusal {
        try {
            // The value is trimmed first, so " 12 " gives 12 and "abc" refuses with code 2.
            return Integer.parseInt(param(q, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(2, "Bad " + name);
        }
    }

    private static boolean flag(Map<String, String> q, String name) {
        // Only the exact text "true" counts; "1", "TRUE" or a missing flag give false.
        return "true".equals(q.get(name));
    }

    private static <T> List<T> page(List<T> list, Map<String, String> q) throws Refusal {
        int offset = q.containsKey("offset") ? number(q, "offset") : 0;
        int count = q.containsKey("count") ? number(q, "count") : list.size();
        // Both ends are clipped to the size: 12 items with offset 10 and count 5 give items 10 and
        // 11, and offset 20 gives an empty list.
        return list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size()));
    }
}
