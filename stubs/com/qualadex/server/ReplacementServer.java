// Replacement for the app's servers, which can't be had here: https://api.example/api/v3/ (content,
// user states, account calls, online search), https://backend.example/api/v3/ (discussions),
// https://reference-api.example/v1/apps/1/ (drug data) and the Sailthru message stream (/messages).
// It keeps users, tokens, uploaded states, custom quizzes, certifications and discussions in memory
// and serves the sample content in content/ (beside this file) and the app's drug file. The app is
// pointed at it by the system property qualadex.server (see NetworkClient); with the system property
// qualadex.server.mastery=false it serves the sample app without its dashboards.
package com.qualadex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.annotation.Api;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The replacement server: {@link #start()} binds 127.0.0.1 on a free port and returns its base URL.
 */
public class ReplacementServer {

    /**
     * A path relative to the working directory. read() falls back to it when a file is not on the
     * class path, so the sample content is found that way only when the server runs from the
     * folder that holds stubs/.
     */
    private static final String SOURCE_DIR = "stubs/com/qualadex/server/";
    /**
     * Also relative to the working directory. drugs() reads this file once, on the first drug
     * request, and parses it as JSON text.
     */
    private static final String DRUG_FILE = "src/main/assets/fdb.realm";
    /**
     * 86,400,000 ms. It turns the days_in_period and remedial_delay values of a certification into
     * milliseconds.
     */
    private static final long DAY_MS = 24 * 3600 * 1000L;

    /**
     * The state paths and the fields that make one state (the unique key of its table in the app).
     */
    private static final Map<String, String[]> STATE_KEYS = Map.of(
            "flashcard_states", new String[]{"flashcard_id", "category_id"},
            "category_states", new String[]{"category_id"},
            "user_states", new String[0],
            "topic_states", new String[]{"topic_id"},
            "asset_association_states", new String[]{"asset_association_id"},
            "attachment_states", new String[]{"attachment_id"},
            "bookmarks", new String[]{"bookmarkable_id", "bookmarkable_type", "context_id", "context_type"},
            "highlights", new String[]{"highlight_text", "occurrence", "section_id", "resource_id", "resource_type"},
            "notes", new String[]{"notable_id", "notable_type", "context_id", "context_type"},
            "purchase_receipts", new String[]{"purchase_order_id", "platform_receipt"});

    /**
     * A user: the account, its uploaded states (by path, then key) with their upload times (s).
     */
    private static class Account {
        /**
         * The object sent back as is on sign-in and inside GET users. It holds id, email,
         * first_name, authentication_token, longest_streak and classification, plus any field that
         * PUT users adds.
         */
        final JsonObject user = new JsonObject();
        /**
         * Milliseconds since the epoch. It is the start of every certification period and the
         * purchased_at time of the free receipts.
         */
        final long createdAt = System.currentTimeMillis();
        /**
         * Compared as given on sign-in. Only PUT users/password replaces it.
         */
        String password;
        /**
         * Path, then key, then the latest state for that key. The key is each key field's text
         * followed by '\n'. The inner LinkedHashMap keeps the order in which keys first appeared.
         */
        final Map<String, Map<String, JsonObject>> states = new HashMap<>();
        /**
         * Upload time in seconds for each stored state. It is keyed by object identity because
         * JsonObject equality compares content, and two equal-looking states under different keys
         * need their own times; saveState removes the entry of the object it replaces.
         */
        final Map<JsonObject, Long> updatedAt = new IdentityHashMap<>();
        /**
         * By quiz_id, in creation order. Saving a known quiz again keeps its place in the order.
         */
        final Map<Integer, JsonObject> quizzes = new LinkedHashMap<>();
        /**
         * Content certification id to this user's user certification id. The value is made on the
         * first GET user_certifications and stays the same after that.
         */
        final Map<Integer, Integer> certificationIds = new HashMap<>();
        /**
         * The first moment the credits reached the minimum. It is kept even if the credits fall
         * later.
         */
        final Map<Integer, Long> certificationsEarnedAt = new HashMap<>();
        /**
         * "certificationId/flashcardId" to the millisecond time its remedial question falls due.
         * It is set from the first wrong answer seen and never moved or removed.
         */
        final Map<String, Long> remedialsAt = new HashMap<>();
        /**
         * ISO local date to the count of new flashcard answers that day, listed by user_stats in
         * first-answer order.
         */
        final Map<String, Integer> answeredCounts = new LinkedHashMap<>();
        /**
         * Both profile and data are merged field by field: a later upload overwrites the same
         * field and keeps the others.
         */
        final JsonObject profile = new JsonObject();
        final JsonObject data = new JsonObject();
    }

    /**
     * Set by start(), so stop() needs start() to have run.
     */
    private HttpServer mServer;
    /**
     * Seconds. The sample content counts as changed for a client only when its last update time is
     * earlier than this.
     */
    private final long mStartedAt = System.currentTimeMillis() / 1000;
    /**
     * One counter for every id the server makes up (users, quizzes and their categories, user
     * certifications, discussions), so no two of them share a value.
     */
    private int mNextId = 1000000;
    /**
     * Keyed by lower-cased email, which makes sign-in and the auth headers case-insensitive on the
     * email.
     */
    private final Map<String, Account> mAccounts = new HashMap<>();
    /**
     * Parsed content files by model path. When computeIfAbsent's function returns null, nothing is
     * stored, so a missing file is looked up again on each request.
     */
    private final Map<String, JsonArray> mContent = new HashMap<>();
    /**
     * Top-level discussions only. Replies live inside their parent's "replies" array.
     */
    private final List<JsonObject> mDiscussions = new ArrayList<>();
    /**
     * Built lazily from a deep copy of the messages content, so marking and deleting never change
     * the cached content.
     */
    private JsonArray mMessages;
    private JsonObject mDrugs;

    public static void main(String[] args) throws IOException {
        System.out.println(new ReplacementServer().start());
    }

    /**
     * @return the base URL, e.g. http://127.0.0.1:41234
     */
    public String start() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 asks for the default queue.
        // Binding the loopback address keeps the server reachable from this machine only.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path goes to handle. No executor is set, so the default one runs the handlers on
        // the thread that start() creates; that is why the shared maps need no locking.
        mServer.createContext("/", this::handle);
        mServer.start();
        // The port is read back from the bound address because 0 was asked for.
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        mServer.stop(0);
    }

    /**
     * Answers one request (all on the server's one dispatcher thread).
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        // Keys are kept raw and values are URL-decoded. A repeated key keeps its last value, and
        // an item without '=' maps to "". For example "offset=20&q=heart+rate" gives offset "20"
        // and q "heart rate".
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String item : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = item.split("=", 2);
            query.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        try {
            // A blank body reads as an empty object. JSON that is not an object throws, and the
            // catch below turns that into a 400.
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (path.startsWith("/api/v3/")) {
                String email = exchange.getRequestHeaders().getFirst("X-User-Email");
                // Without the X-User-Email header the account stays null. The token check is then
                // skipped, and api() rejects only the paths that need a user.
                Account account = email == null ? null : mAccounts.get(email.toLowerCase());
                if (email != null && (account == null || !Objects.equals(exchange.getRequestHeaders().getFirst("X-User-Token"),
                        account.user.get("authentication_token").getAsString()))) {
                    throw new Failure(401, "Invalid email or token.");
                }
                // Seconds. A missing header gives 0, so everything counts as changed; a value that
                // is not a number throws NumberFormatException, answered with 400.
                String lastUpdatedAt = exchange.getRequestHeaders().getFirst("X-HLT-Last-Updated-At");
                // Drops the 8 characters of "/api/v3/", e.g. "/api/v3/themes/3" becomes
                // "themes/3".
                answer = api(method, path.substring(8), query, body, account,
                        lastUpdatedAt == null ? 0 : Long.parseLong(lastUpdatedAt));
            } else if (path.startsWith("/v1/apps/1/")) {
                // Drops the 11 characters of "/v1/apps/1/".
                answer = drugs(path.substring(11));
            } else if (path.startsWith("/messages")) {
                answer = messages(method, path);
            } else {
                // Only /files/ paths are read from the sample folder: "/files/a.png" reads
                // "content/files/a.png". Such bytes are sent as image/png.
                answer = path.startsWith("/files/") ? read("content" + path) : null;
                if (answer == null) {
                    throw new Failure(404, "Not found.");
                }
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", e instanceof Failure ? e.getMessage() : "Bad request: " + e);
            answer = new Answer(e instanceof Failure failure ? failure.mStatus : 400, error);
        }
        // An Answer carries its own status and body; any other result is sent with 200.
        int status = 200;
        if (answer instanceof Answer statusAndBody) {
            status = statusAndBody.status();
            answer = statusAndBody.body();
        }
        // Bytes are sent as they are, null becomes an empty body, and anything else goes out as
        // its toString(), which for Gson elements is compact JSON.
        byte[] bytes = answer instanceof byte[] b ? b : answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
        // A length of -1 tells HttpExchange there is no body, while 0 would mean a chunked one.
        // This is how 204 and 410 answers go out without a body.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        // Closing ends the exchange; without it the client would keep waiting for the response to
        // finish.
        exchange.close();
    }

    /**
     * An answer with a status other than 200.
     */
    private record Answer(int status, Object body) {
    }

    /**
     * An error answer: the status and {"error": message}.
     */
    private static class Failure extends RuntimeException {
        final int mStatus;

        Failure(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    /**
     * The calls that need no user come first, then the public content paths, then the calls that
     * need a signed-in user.
     */
    private Object api(String method, String path, Map<String, String> query, JsonObject body, Account account,
                       long lastUpdatedAt) {
        // A missing "user" object reads as empty, so string() gives "" for each field and the
        // checks below fail with their own messages.
        JsonObject user = body.has("user") ? body.getAsJsonObject("user") : new JsonObject();
        switch (method + " " + path) {
            case "POST users":
                return new Answer(201, signUp(user));
            case "POST users/sign_in": {
                // A missing email reads as "", finds no account, and is answered with 401.
                Account known = mAccounts.get(string(user, "email").toLowerCase());
                if (known == null || !known.password.equals(string(user, "password"))) {
                    throw new Failure(401, "Invalid email or password.");
                }
                // The same token comes back on every sign-in, because it is made only once, at
                // sign-up.
                return known.user;
            }
            // This only checks that the account exists; nothing is sent and nothing changes.
            case "POST users/password":
                if (!mAccounts.containsKey(string(user, "email").toLowerCase())) {
                    throw new Failure(404, "Email not found.");
                }
                return new JsonObject();
            case "GET searches":
                // The query is lowercased here, and subtopics are searched only when
                // show_subtopics is exactly "true".
                return search(query.getOrDefault("q", "").toLowerCase(), "true".equals(query.get("show_subtopics")));
            default:
                break;
        }
        // A path that is neither a state path nor one of the user paths is public content and is
        // served with no account. "themes/3" goes to content(); "user_quizzes/12" stays here
        // because of the "(/.*)?" part.
        if (!STATE_KEYS.containsKey(path) && !path.matches("(users|user_(profiles|data|stats|quizzes|certifications)|discussions)(/.*)?")) {
            return content(path, query, lastUpdatedAt);
        }
        if (account == null) {
            throw new Failure(401, "You need to sign in or sign up before continuing.");
        }
        switch (method + " " + path) {
            case "PUT users/password":
                // Only an empty password is refused. The token is not changed, so the client stays
                // signed in.
                if (string(user, "password").isEmpty()) {
                    throw new Failure(422, "Password can't be blank.");
                }
                account.password = string(user, "password");
                return account.user;
            case "GET users":
                return envelope(account.user);
            case "PUT users":
                for (Map.Entry<String, JsonElement> entry : user.entrySet()) {
                    // These four fields cannot be changed this way; every other field of the
                    // request is copied onto the user.
                    if (!List.of("id", "email", "authentication_token", "password").contains(entry.getKey())) {
                        account.user.add(entry.getKey(), entry.getValue());
                    }
                }
                return account.user;
            case "GET user_profiles": {
                JsonObject profile = new JsonObject();
                profile.add("user_profile", account.profile);
                return envelope(profile);
            }
            case "PUT user_profiles":
                // The body must hold a "user_profile" object, or the null access throws and handle
                // answers with 400. The request body is echoed back unchanged.
                body.getAsJsonObject("user_profile").entrySet().forEach(e -> account.profile.add(e.getKey(), e.getValue()));
                return body;
            case "POST user_data":
                body.getAsJsonObject("data").entrySet().forEach(e -> account.data.add(e.getKey(), e.getValue()));
                return new Answer(201, body);
            case "GET user_stats": {
                JsonArray counts = new JsonArray();
                account.answeredCounts.forEach((date, count) -> {
                    JsonObject day = new JsonObject();
                    day.addProperty("date", date);
                    day.addProperty("count", count);
                    counts.add(day);
                });
                JsonObject stats = new JsonObject();
                stats.add("questions_answered_count_states", counts);
                return envelope(stats);
            }
            case "GET user_quizzes":
                // The page is built from a copy of the quizzes, in creation order.
                return page(new ArrayList<>(account.quizzes.values()), query);
            case "POST user_quizzes":
                // The body must hold "user_quiz_asset" with a quiz_id.
                return new Answer(201, envelope(saveQuiz(account, body.getAsJsonObject("user_quiz_asset"))));
            case "GET user_certifications":
                // The certifications are computed anew on each request from the current time and
                // the stored answers.
                return page(userCertifications(account), query);
            case "GET discussions":
                // Both values are compared as strings with the query parameters. When either
                // parameter is missing, nothing matches. Only top-level discussions are paged,
                // each with its replies nested.
                return page(filter(mDiscussions, d -> string(d, "resource_type").equals(query.get("resource_type"))
                        && string(d, "resource_id").equals(query.get("resource_id"))), query);
            case "POST discussions":
                return new Answer(201, envelope(postDiscussion(account, body)));
            default:
                break;
        }
        if (method.equals("DELETE") && path.startsWith("user_quizzes/")) {
            // Drops the 13 characters of "user_quizzes/". A known id is answered with 204 and an
            // unknown one with 410; an id that is not a number throws and gets 400.
            return account.quizzes.remove(Integer.parseInt(path.substring(13))) != null ? new Answer(204, null)
                    : new Answer(410, null);
        }
        if (!STATE_KEYS.containsKey(path)) {
            // A user path that has no case above, such as GET users/sign_in, ends here.
            throw new Failure(404, "Not found.");
        }
        if (method.equals("GET")) {
            // Only states uploaded at or after the client's last update time are sent. With a
            // header of 500, a state uploaded at 499 is left out and one uploaded at 500 is sent.
            // Deleted states stay stored with "deleted": true, so they are sent too.
            return page(filter(account.states.getOrDefault(path, Map.of()).values(),
                    s -> account.updatedAt.get(s) >= lastUpdatedAt), query);
        }
        // The body holds one field: a list of states ({"flashcard_states":[…]}) or one ({"bookmark":{…}}).
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            // An array is used as it is and an object is wrapped in a one-element array. Any other
            // value gives an empty array and is skipped.
            JsonArray items = entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray() : new JsonArray();
            if (entry.getValue().isJsonObject()) {
                items.add(entry.getValue());
            }
            for (JsonElement item : items) {
                // Every method other than GET and DELETE saves the state. DELETE saves it too,
                // marked deleted, which replaces the stored one instead of removing it.
                saveState(account, path, item.getAsJsonObject(), method.equals("DELETE"));
            }
        }
        return new Answer(201, new JsonObject());
    }

    private JsonObject signUp(JsonObject user) {
        // The email is stored lower-cased. The only format check is the "@", so "a@" is accepted.
        String email = string(user, "email").toLowerCase();
        if (!email.contains("@") || string(user, "password").isEmpty()) {
            throw new Failure(422, "Email and password are required.");
        }
        if (mAccounts.containsKey(email)) {
            throw new Failure(422, "Email has already been taken.");
        }
        Account account = new Account();
        account.password = string(user, "password");
        account.user.addProperty("id", mNextId++);
        account.user.addProperty("email", email);
        account.user.addProperty("first_name", string(user, "first_name"));
        // 32 hex characters: a random UUID without its dashes.
        account.user.addProperty("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        account.user.addProperty("longest_streak", 0);
        // A new user is in the app's first classification and gets the free purchase orders.
        account.user.add("classification", content("classifications").get(0).getAsJsonObject().get("name"));
        mAccounts.put(email, account);
        // string() gives "true" both for a JSON true and for the string "true", so either marks an
        // order as free.
        for (JsonObject order : filter(content("purchase_orders"), o -> string(o, "is_free").equals("true"))) {
            JsonObject receipt = new JsonObject();
            receipt.add("purchase_order_id", order.get("id"));
            receipt.addProperty("platform", "free");
            // Putting the order id and the email in the receipt makes its key (purchase_order_id,
            // platform_receipt) different for each order and user.
            receipt.addProperty("platform_receipt", "free-" + string(order, "id") + "-" + email);
            receipt.addProperty("purchased_at", account.createdAt);
            receipt.addProperty("mobile_created_at", account.createdAt);
            saveState(account, "purchase_receipts", receipt, false);
        }
        return account.user;
    }

    /**
     * Keeps the state (replacing the one with the same key), counts a new answer per day and keeps the
     * user's longest streak.
     */
    private void saveState(Account account, String path, JsonObject state, boolean deleted) {
        // A missing field gives "". A flashcard state {flashcard_id: 12, category_id: 4} gets the
        // key "12\n4\n". user_states has no key fields, so its key is "" and a user keeps only one
        // such state. userCertifications builds the same key to look up answers.
        StringBuilder key = new StringBuilder();
        for (String field : STATE_KEYS.get(path)) {
            key.append(string(state, field)).append('\n');
        }
        if (deleted) {
            state.addProperty("deleted", true);
        }
        // put returns the state stored before under the same key, or null.
        JsonObject previous = account.states.computeIfAbsent(path, k -> new LinkedHashMap<>()).put(key.toString(), state);
        account.updatedAt.remove(previous);
        // Seconds, the same unit as X-HLT-Last-Updated-At.
        account.updatedAt.put(state, System.currentTimeMillis() / 1000);
        // An answer is counted only for a new key or a changed mobile_created_at, so uploading the
        // same answer again does not count it twice. mobile_created_at is in milliseconds, and the
        // day is taken in the server's default time zone; a flashcard state without it fails with
        // 400.
        if (path.equals("flashcard_states") && (previous == null
                || !string(previous, "mobile_created_at").equals(string(state, "mobile_created_at")))) {
            String date = LocalDate.ofInstant(Instant.ofEpochMilli(state.get("mobile_created_at").getAsLong()),
                    ZoneId.systemDefault()).toString();
            account.answeredCounts.merge(date, 1, Integer::sum);
        }
        // A user state must carry longest_streak. The user's value only ever grows.
        if (path.equals("user_states") && state.get("longest_streak").getAsInt() > account.user.get("longest_streak").getAsInt()) {
            account.user.add("longest_streak", state.get("longest_streak"));
        }
    }

    /**
     * A new quiz gets its quiz id and the id of the category that keeps its progress.
     */
    private JsonObject saveQuiz(Account account, JsonObject quiz) {
        // A quiz_id with no stored quiz makes a new quiz: it gets a fresh quiz id and a fresh
        // category id, two consecutive values of the counter.
        JsonObject saved = account.quizzes.get(quiz.get("quiz_id").getAsInt());
        if (saved == null) {
            quiz.addProperty("quiz_id", mNextId++);
            quiz.addProperty("category_id", mNextId++);
        } else {
            // An edited quiz keeps its category, so its progress stays with it.
            quiz.add("category_id", saved.get("category_id"));
        }
        account.quizzes.put(quiz.get("quiz_id").getAsInt(), quiz);
        return quiz;
    }

    /**
     * Every user takes the trial certifications: questions_per_period questions of the certification's
     * category are delivered each period from sign up, and a question answered wrongly comes back as a
     * "remedial" one remedial_delay days after the answer.
     */
    private List<JsonObject> userCertifications(Account account) {
        List<JsonObject> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Answers are keyed as saveState builds them: flashcard_id, '\n', category_id, '\n'.
        Map<String, JsonObject> answers = account.states.getOrDefault("flashcard_states", Map.of());
        for (JsonObject certification : filter(content("certifications"), c -> string(c, "is_trial").equals("true"))) {
            int certificationId = certification.get("id").getAsInt();
            String categoryId = string(certification, "category_id");
            int id = account.certificationIds.computeIfAbsent(certificationId, k -> mNextId++);
            int perPeriod = certification.get("questions_per_period").getAsInt();
            // For example, days_in_period 7 gives 604,800,000 ms. The int times long product is
            // computed as a long.
            long period = certification.get("days_in_period").getAsInt() * DAY_MS;
            // The certification's flashcards, in the order of the product_associations content.
            List<JsonObject> flashcards = filter(content("product_associations"),
                    a -> string(a, "category_id").equals(categoryId) && string(a, "asset_type").equals("V3Flashcard"));
            // The current period is counted too: 1 right after sign-up, and 2 once one full period
            // has passed.
            long periods = 1 + (now - account.createdAt) / period;
            JsonArray delivered = new JsonArray();
            int credits = 0;
            // With questions_per_period 5, a 7-day period and 12 flashcards, 10 days after sign-up
            // gives periods = 1 + 10/7 = 2. Questions 0-4 are then dated on the sign-up day and
            // 5-9 seven days later; 2 remain undelivered.
            for (int i = 0; i < Math.min(flashcards.size(), periods * perPeriod); i++) {
                String flashcardId = string(flashcards.get(i), "asset_id");
                JsonObject question = new JsonObject();
                question.addProperty("id", Integer.parseInt(flashcardId));
                question.addProperty("user_certification_id", id);
                question.addProperty("question_type", "core");
                long deliveredAt = account.createdAt + (i / perPeriod) * period;
                // An unanswered question gets an empty object, whose "correct" is neither "true"
                // nor "false".
                JsonObject answer = answers.getOrDefault(flashcardId + "\n" + categoryId + "\n", new JsonObject());
                String remedial = certificationId + "/" + flashcardId;
                if (string(answer, "correct").equals("false")) {
                    // Only the first wrong answer sets the due time, to the answer time plus
                    // remedial_delay days; a wrong answer at time T with a delay of 2 falls due at
                    // T + 2 days.
                    account.remedialsAt.putIfAbsent(remedial, answer.get("mobile_created_at").getAsLong()
                            + certification.get("remedial_delay").getAsInt() * DAY_MS);
                }
                // Credits count the correct answers among the delivered questions only.
                credits += string(answer, "correct").equals("true") ? 1 : 0;
                // Once due, a question is reported as remedial with its due date, and it stays
                // remedial after a later correct answer because the entry is never removed.
                if (account.remedialsAt.getOrDefault(remedial, Long.MAX_VALUE) <= now) {
                    question.addProperty("question_type", "remedial");
                    deliveredAt = account.remedialsAt.get(remedial);
                }
                question.addProperty("delivery_date", LocalDate.ofInstant(Instant.ofEpochMilli(deliveredAt), ZoneId.systemDefault()).toString());
                delivered.add(question);
            }
            JsonObject userCertification = new JsonObject();
            userCertification.addProperty("id", id);
            userCertification.addProperty("certification_id", certificationId);
            if (credits >= certification.get("minimum_credits_required").getAsInt()) {
                // The first request that finds enough credits fixes the earned time, and later
                // requests repeat it.
                userCertification.addProperty("certification_earned_at", account.certificationsEarnedAt.computeIfAbsent(certificationId, k -> now));
            }
            userCertification.addProperty("next_questions_delivery_date",
                    delivered.size() < flashcards.size() ? account.createdAt + periods * period : 0);
            userCertification.add("questions_delivered", delivered);
            result.add(userCertification);
        }
        return result;
    }

    private JsonObject postDiscussion(Account account, JsonObject discussion) {
        if (string(discussion, "message").isBlank()) {
            throw new Failure(422, "Message can't be blank.");
        }
        // The server fills in the id, the author, created_at in milliseconds and an empty replies
        // list, over whatever the request held.
        discussion.addProperty("id", mNextId++);
        discussion.add("user_id", account.user.get("id"));
        discussion.add("display_name", account.user.get("first_name"));
        discussion.addProperty("created_at", System.currentTimeMillis());
        discussion.add("replies", new JsonArray());
        // A parent_id that is missing or 0 makes a top-level discussion.
        int parentId = discussion.has("parent_id") ? discussion.get("parent_id").getAsInt() : 0;
        if (parentId == 0) {
            mDiscussions.add(discussion);
        } else {
            // The parent is looked for among top-level discussions only, so a reply to a reply is
            // answered with 404.
            JsonObject parent = filter(mDiscussions, d -> d.get("id").getAsInt() == parentId).stream().findFirst()
                    .orElseThrow(() -> new Failure(404, "Comment not found."));
            // The reply is stored inside its parent's array, so GET discussions returns it nested
            // there.
            parent.getAsJsonArray("replies").add(discussion);
        }
        return discussion;
    }

    /**
     * Content of a model's path (a trailing id selects one record, e.g. themes/3), changed since the
     * given time (s): the sample content counts as changed when the server started.
     */
    private Object content(String path, Map<String, String> query, long lastUpdatedAt) {
        int slash = path.lastIndexOf('/');
        // Only an all-digit last segment counts as an id. "themes/3" selects record 3 of "themes",
        // while "themes" selects all of them.
        String id = path.substring(slash + 1).matches("\\d+") ? path.substring(slash + 1) : null;
        JsonArray items = content(id == null ? path : path.substring(0, slash));
        if (items == null) {
            throw new Failure(404, "Not found.");
        }
        // All sample content counts as changed at server start. With a start time of 1000 s, a
        // header of 999 gets everything, while 1000 gets an empty page with total_records 0. Ids
        // are compared as text, so numeric ids match too.
        return page(filter(items, item -> lastUpdatedAt < mStartedAt && (id == null || string(item, "id").equals(id))), query);
    }

    private JsonArray content(String path) {
        // qualadex.server.mastery=false: the sample app without its dashboards (a non-mastery app)
        if (path.equals("app_dashboards") && "false".equals(System.getProperty("qualadex.server.mastery"))) {
            return new JsonArray();
        }
        // A relative name like "content/themes.json" is looked up first beside this class and then
        // under SOURCE_DIR.
        return mContent.computeIfAbsent(path, p -> {
            byte[] json = read("content/" + p + ".json");
            return json == null ? null : JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonArray();
        });
    }

    /**
     * Categories, monographs and topics whose names (or topic text) hold the query; with no result a
     * suggestion: the closest word of those names.
     */
    private JsonObject search(String q, boolean showSubtopics) {
        JsonArray results = new JsonArray();
        String suggest = null;
        // Starting at 3 means only a word within distance 2 can become the suggestion. Because the
        // comparison is strict, a tie keeps the first word found.
        int best = 3;
        // Each row gives the model path, the result type, then the fields searched. Only the first
        // field (index 2) feeds the suggestion.
        String[][] searched = {{"categories", "category", "name"}, {"monographs", "monograph", "generic_name", "trade_names"},
                {"topics", "topic", "title", "content"}};
        for (String[] type : searched) {
            // A parent_id that is missing, null or 0 marks a top-level record; "0?" matches "" and
            // "0".
            for (JsonObject item : filter(content(type[0]), i -> showSubtopics || string(i, "parent_id").matches("0?"))) {
                boolean found = false;
                for (int f = 2; f < type.length; f++) {
                    // Tags are replaced by spaces so HTML markup in topic content is not matched.
                    // The text is lowercased to match the lowercased query.
                    String value = string(item, type[f]).replaceAll("<[^>]*>", " ").toLowerCase();
                    // A substring of any searched field is enough, while an empty query finds
                    // nothing.
                    found |= !q.isEmpty() && value.contains(q);
                    for (String word : value.split("[^\\p{L}\\d]+")) {
                        int distance = distance(q, word);
                        // For example, the query "hart" is at distance 1 from "heart", so "heart"
                        // is suggested when nothing is found.
                        if (f == 2 && !q.isEmpty() && distance < best) {
                            best = distance;
                            suggest = word;
                        }
                    }
                }
                if (found) {
                    JsonObject result = new JsonObject();
                    result.addProperty("type", type[1]);
                    result.add("id", item.get("id"));
                    results.add(result);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("suggest", results.isEmpty() ? suggest : null);
        answer.add("results", results);
        return answer;
    }

    /**
     * The Levenshtein distance of two words.
     */
    private static int distance(String a, String b) {
        // One row of the edit-distance table is reused. Before row[j] is updated it still holds
        // the value above it, and diagonal holds the old row[j-1]. distance("hart", "heart") is 1.
        // The cost is O(|a|·|b|) time and O(|b|) memory.
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    /**
     * The drug resource of a path as {"path": [...]}, from the app's drug file ({"ClassName": [...]}),
     * the path being the @Api path of the class com.qualadex.android.fdb.model.ClassName.
     */
    private Object drugs(String path) {
        if (mDrugs == null) {
            mDrugs = new JsonObject();
            try {
                // Each top-level key is a simple class name whose @Api path becomes the resource
                // path. A missing file or an unknown class throws IllegalStateException, which
                // handle answers with 400.
                JsonObject file = JsonParser.parseString(Files.readString(Path.of(DRUG_FILE))).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : file.entrySet()) {
                    // Class.forName needs the app's model classes on this class path.
                    // getAnnotation sees @Api only if its retention is RUNTIME, and classes
                    // without it are skipped.
                    Api api = Class.forName("com.qualadex.android.fdb.model." + entry.getKey()).getAnnotation(Api.class);
                    if (api != null) {
                        mDrugs.add(api.path(), entry.getValue());
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The path must equal an @Api path exactly.
        if (!mDrugs.has(path)) {
            throw new Failure(404, "Not found.");
        }
        JsonObject answer = new JsonObject();
        answer.add(path, mDrugs.get(path));
        return answer;
    }

    /**
     * GET /messages: {"messages": [...]}; POST /messages/{id}/{change}: "read" marks it read, "deleted"
     * removes it, other changes (impressions) are taken.
     */
    private Object messages(String method, String path) {
        if (mMessages == null) {
            // A deep copy, so marking and deleting messages never changes the cached content.
            mMessages = content("messages").deepCopy();
        }
        if (method.equals("GET")) {
            JsonObject answer = new JsonObject();
            answer.add("messages", mMessages);
            return answer;
        }
        // "/messages/42/read" splits into "", "messages", "42" and "read", so parts[2] is the id
        // and parts[3] the change. A shorter path throws and gets 400.
        String[] parts = path.split("/");
        JsonObject message = filter(mMessages, m -> string(m, "id").equals(parts[2])).stream().findFirst()
                .orElseThrow(() -> new Failure(404, "Message not found."));
        if (parts[3].equals("read")) {
            message.addProperty("is_read", true);
        } else if (parts[3].equals("deleted")) {
            mMessages.remove(message);
        }
        // Every change, including ones that do nothing, is answered with 204.
        return new Answer(204, null);
    }

    /**
     * A file beside this class (class path) or in its source folder; null when there is none.
     */
    private static byte[] read(String name) {
        // A relative name resolves inside this class's package, e.g.
        // com/qualadex/server/content/themes.json.
        try (InputStream in = ReplacementServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return in.readAllBytes();
            }
            Path file = Path.of(SOURCE_DIR, name);
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        // A single object always reports 1; page() replaces this with the full count.
        envelope.addProperty("total_records", 1);
        return envelope;
    }

    /**
     * The API list envelope of the page that limit and offset select.
     */
    private static JsonObject page(List<JsonObject> items, Map<String, String> query) {
        JsonArray data = new JsonArray();
        // With 25 items, offset 20 and limit 10, the page holds 5 items and total_records is 25.
        // Without a limit, every remaining item is sent. A negative number throws and gets 400.
        items.stream().skip(Long.parseLong(query.getOrDefault("offset", "0")))
                .limit(Long.parseLong(query.getOrDefault("limit", String.valueOf(items.size()))))
                .forEach(data::add);
        JsonObject envelope = envelope(data);
        envelope.addProperty("total_records", items.size());
        return envelope;
    }

    private static List<JsonObject> filter(Iterable<? extends JsonElement> items, Predicate<JsonObject> predicate) {
        List<JsonObject> result = new ArrayList<>();
        // A null source, as a missing content file gives, reads as empty. Every element must be a
        // JSON object.
        for (JsonElement item : items == null ? new JsonArray() : items) {
            if (predicate.test(item.getAsJsonObject())) {
                result.add(item.getAsJsonObject());
            }
        }
        return result;
    }

    private static String string(JsonObject json, String field) {
        JsonElement value = json.get(field);
        // A missing field or JSON null gives "", and numbers and booleans give their text, e.g.
        // "12" or "true".
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
