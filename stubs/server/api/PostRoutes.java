/*
 * Part of the API server stand-in: posts (feed by tag, a user's posts, detail, likes, comments,
 * reports) and publishing them (multipart w11/post/add). File parts arrive as their names only, so
 * a published picture is shown with the stand-in's own picture (files/upload.png); a video keeps
 * its name under /files/. Likes and comments on another's post give its author a notice.
 */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

class PostRoutes {
    private final ApiServer s;
    private final JsonArray cates;
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, LinkedHashSet<String>> likes = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> comments = new LinkedHashMap<>();
    private final Map<String, LinkedHashSet<String>> reports = new LinkedHashMap<>();
    private int lastPost;
    private int lastComment;

    private PostRoutes(ApiServer s) throws IOException {
        this.s = s;
        JsonObject seed = s.readSeed("seed_post.json");
        cates = seed.getAsJsonArray("cates");
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            add(e.getAsJsonObject().deepCopy());
        }
    }

    static void register(ApiServer s) throws IOException {
        PostRoutes p = new PostRoutes(s);
        s.route("w11/post/cate", r -> ApiServer.ok("data", p.cates));
        s.route("w11/post/add", p.signedIn(p::publish));
        s.route("w11/post/list/0", p.signedIn((r, me) -> p.list(r, null)));
        for (String id : s.users().keySet()) {
            s.route("w11/post/list/" + id, p.signedIn((r, me) -> p.list(r, id)));
        }
    }

    /** Answers only a signed-in user (Authorization token). */
    private Function<ApiServer.Request, Object> signedIn(BiFunction<ApiServer.Request, JsonObject, Object> answer) {
        return r -> {
            JsonObject me = s.userOf(r);
            return me == null ? ApiServer.fail("401", "not signed in") : answer.apply(r, me);
        };
    }

    /** Stores a post with the next id and opens its paths. */
    private JsonObject add(JsonObject post) {
        String id = String.valueOf(++lastPost);
        post.addProperty("id", id);
        post.addProperty("view_num", 0);
        posts.put(id, post);
        likes.put(id, new LinkedHashSet<>());
        comments.put(id, new ArrayList<>());
        reports.put(id, new LinkedHashSet<>());
        s.route("w11/post/detail/" + id, onPost(id, this::detail));
        s.route("w11/post/isstar/" + id, onPost(id, (r, me, p) -> ApiServer.ok("data", likes.get(p).contains(userid(me)) ? 1 : 0)));
        s.route("w11/post/likelist/" + id, onPost(id, this::likeList));
        s.route("w11/post/star/" + id, onPost(id, this::star));
        s.route("w11/post/unstar/" + id, onPost(id, this::unstar));
        s.route("w11/post/delete/" + id, onPost(id, this::delete));
        s.route("w11/report/post/" + id, onPost(id, this::report));
        s.route("w11/comment/list/post/" + id, onPost(id, (r, me, p) -> ApiServer.ok("data", ChatRoutes.page(commentList(p), r))));
        s.route("w11/comment/add/post/" + id, onPost(id, this::comment));
        return post;
    }

    /** An answer about a post: to the request, the signed-in user and the post's id. */
    private interface PostAnswer {
        Object apply(ApiServer.Request r, JsonObject me, String post);
    }

    /** Answers a signed-in user about post id while the post exists. */
    private Function<ApiServer.Request, Object> onPost(String id, PostAnswer answer) {
        return signedIn((r, me) -> posts.containsKey(id) ? answer.apply(r, me, id) : ApiServer.fail("404", "post deleted"));
    }

    private static String userid(JsonObject user) {
        return user.get("userid").getAsString();
    }

    /** The post as the lists and the detail show it: author, counts, picture URLs. */
    private JsonObject view(String id, ApiServer.Request r) {
        JsonObject post = posts.get(id).deepCopy();
        post.add("user", ChatRoutes.profile(s.users().get(post.get("user_id").getAsString())));
        post.addProperty("like_num", String.valueOf(likes.get(id).size()));
        post.addProperty("comment_num", String.valueOf(comments.get(id).size()));
        JsonArray imgs = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("imgs")) {
            imgs.add(r.base + "files/" + e.getAsString());
        }
        post.add("imgs", imgs);
        post.add("imgs_thumb", imgs);
        if (post.has("vod_id")) {
            post.addProperty("vod_id", r.base + "files/" + post.get("vod_id").getAsString());
        }
        return post;
    }

    /** Newest first; a user's posts, or (user null) the feed of the tag cateid (the first tag: all). */
    private Object list(ApiServer.Request r, String user) {
        String cate = r.param("cateid");
        boolean all = cate.isEmpty() || cate.equals(cates.get(0).getAsJsonObject().get("id").getAsString());
        JsonArray out = new JsonArray();
        List<String> ids = new ArrayList<>(posts.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            JsonObject post = posts.get(ids.get(i));
            if (user != null ? user.equals(post.get("user_id").getAsString()) : all || cate.equals(post.get("cateid").getAsString())) {
                out.add(view(ids.get(i), r));
            }
        }
        return ApiServer.ok("data", ChatRoutes.page(out, r));
    }

    /** w11/post/add: content, cateid, photo_type (text, pic, video_record) and the file parts. */
    private Object publish(ApiServer.Request r, JsonObject me) {
        String type = r.param("photo_type").isEmpty() ? "text" : r.param("photo_type");
        String file = r.param("file");
        if (r.param("content").trim().isEmpty() && file.isEmpty()) {
            return ApiServer.fail("400", "empty post");
        }
        if (!type.equals("text") && file.isEmpty()) {
            return ApiServer.fail("400", "no file");
        }
        JsonObject post = new JsonObject();
        post.addProperty("user_id", userid(me));
        post.addProperty("content", r.param("content").trim());
        post.addProperty("photo_type", type);
        post.addProperty("cateid", r.param("cateid"));
        post.addProperty("created_at", System.currentTimeMillis() / 1000);
        JsonArray imgs = new JsonArray();
        if (type.equals("pic")) {
            imgs.add("upload.png");
        } else if (type.startsWith("video")) {
            post.addProperty("vod_id", file);
        }
        post.add("imgs", imgs);
        return ApiServer.ok("id", add(post).get("id").getAsString());
    }

    private Object detail(ApiServer.Request r, JsonObject me, String id) {
        JsonObject post = posts.get(id);
        post.addProperty("view_num", post.get("view_num").getAsInt() + 1);
        JsonObject o = view(id, r);
        o.addProperty("api_code", "200");
        return o;
    }

    private Object likeList(ApiServer.Request r, JsonObject me, String id) {
        JsonArray all = new JsonArray();
        List<String> likers = new ArrayList<>(likes.get(id));
        for (int i = likers.size() - 1; i >= 0; i--) {
            JsonObject like = new JsonObject();
            like.addProperty("id", id + "_" + likers.get(i));
            like.addProperty("post_id", id);
            like.add("user", ChatRoutes.profile(s.users().get(likers.get(i))));
            all.add(like);
        }
        JsonObject o = ApiServer.ok(null, null);
        o.addProperty("number", String.valueOf(all.size()));
        o.add("likepeople", ChatRoutes.page(all, r));
        return o;
    }

    private Object star(ApiServer.Request r, JsonObject me, String id) {
        if (!likes.get(id).add(userid(me))) {
            return ApiServer.fail("201", "You already like this post");
        }
        notifyAuthor(r, me, id, 3, null);
        return ApiServer.ok(null, null);
    }

    private Object unstar(ApiServer.Request r, JsonObject me, String id) {
        return likes.get(id).remove(userid(me)) ? ApiServer.ok(null, null) : ApiServer.fail("201", "You do not like this post");
    }

    private Object delete(ApiServer.Request r, JsonObject me, String id) {
        if (!userid(me).equals(posts.get(id).get("user_id").getAsString())) {
            return ApiServer.fail("403", "Only the author can delete a post");
        }
        posts.remove(id);
        return ApiServer.ok(null, null);
    }

    private Object report(ApiServer.Request r, JsonObject me, String id) {
        JsonObject o = reports.get(id).add(userid(me)) ? ApiServer.ok(null, null) : ApiServer.fail("201", "");
        o.addProperty("api_msg", "Thanks, we will look into this post");
        return o;
    }

    /** Newest first. */
    private JsonArray commentList(String post) {
        JsonArray out = new JsonArray();
        List<JsonObject> list = comments.get(post);
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject c = list.get(i).deepCopy();
            c.add("user", ChatRoutes.profile(s.users().get(c.get("user_id").getAsString())));
            out.add(c);
        }
        return out;
    }

    /** Adds a comment; answers the first page of the post's comments. */
    private Object comment(ApiServer.Request r, JsonObject me, String id) {
        String content = r.param("content").trim();
        if (content.isEmpty()) {
            return ApiServer.fail("400", "Say something first");
        }
        String cid = String.valueOf(++lastComment);
        JsonObject c = new JsonObject();
        c.addProperty("id", cid);
        c.addProperty("refer_id", id);
        c.addProperty("target_id", id);
        c.addProperty("content", content);
        c.addProperty("user_id", userid(me));
        c.addProperty("created_at", System.currentTimeMillis() / 1000);
        c.addProperty("updated_at", System.currentTimeMillis() / 1000);
        comments.get(id).add(c);
        s.route("w11/comment/delete/" + cid, signedIn((q, who) -> deleteComment(who, c)));
        notifyAuthor(r, me, id, 2, content);
        return ApiServer.ok("data", ChatRoutes.page(commentList(id), new ApiServer.Request()));
    }

    /** The comment's author or the post's author may delete a comment. */
    private Object deleteComment(JsonObject me, JsonObject c) {
        JsonObject post = posts.get(c.get("refer_id").getAsString());
        if (!comments.get(c.get("refer_id").getAsString()).contains(c)) {
            return ApiServer.fail("404", "comment deleted");
        }
        if (!userid(me).equals(c.get("user_id").getAsString()) && (post == null || !userid(me).equals(post.get("user_id").getAsString()))) {
            return ApiServer.fail("403", "Only the author can delete a comment");
        }
        comments.get(c.get("refer_id").getAsString()).remove(c);
        return ApiServer.ok(null, null);
    }

    /** A like (3) or comment (2) on another's post becomes a notice for its author. */
    private void notifyAuthor(ApiServer.Request r, JsonObject me, String id, int type, String content) {
        JsonObject post = view(id, r);
        JsonObject author = s.users().get(post.get("user_id").getAsString());
        if (author == null || author.get("userid").equals(me.get("userid"))) {
            return;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("type", type);
        notice.add(type == 3 ? "like_user" : "comment_user", ChatRoutes.profile(me));
        if (content != null) {
            notice.addProperty("comment_content", content);
        }
        post.remove("user");
        post.addProperty("created_at", post.get("created_at").getAsString());
        notice.add("post", post);
        ChatRoutes.addNotice(author, notice);
    }
}
