#!/usr/bin/env python3
"""Stand-in backend for the app, written from the app's own requests (Python 3 standard library only).

Every host the app names is a placeholder; stubs/server/hosts maps them all to 127.0.0.1 for the JVM
(-Djdk.net.hosts.file=stubs/server/hosts), and this server listens on 127.0.0.1 on each port the
app's URLs name. A request is routed by its Host header, its path and its `method` parameter (query
string or form body) through the ROUTES table at the end; later work adds rows there.

What the app sends is kept per user in the state folder ($BIGBANG_SERVER_STATE, by default
target/server-state/ under the project root) and answered from there and from the JSON files in
stubs/server/data/ (a file of the same name in <state>/data/ takes precedence, so a test can change
what the server offers). The user is the one the request's DICT_SESS / DICT_LOGIN cookie was issued
to, else the uid the request names.

Sign-in endpoints are plain stand-ins: any non-empty account signs in, and gets the cookies the app
reads (DICT_SESS, DICT_LOGIN, the persist cookie DICT-PC). For the account login the app encrypts
"username=...&password=..." with the RSA public key this server hands out in the `rp` answer (`pc`),
so the server decrypts it with its own private key (kept in <state>/rsa.json) to learn the account.

Port 443 speaks TLS with the self-signed certificate tls.crt beside this file, made once for every host the
app names with https (openssl req -x509 -newkey rsa:2048 -nodes -days 36500 -subj /CN=learn.example -addext
subjectAltName=DNS:learn.example,DNS:account.example,DNS:learn.vendor.example,DNS:www.dictapp.example);
truststore.p12 (password "bigbang") holds it for the tests' JVM (surefire's argLine: -Djavax.net.ssl.trustStore).

Start: python3 stubs/server/server.py    Stop: end the process (Ctrl-C or kill <pid>).
"""
import json
import math
import os
import random
import secrets
import ssl
import struct
import sys
import threading
import time
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
STATE = os.path.abspath(os.environ.get("BIGBANG_SERVER_STATE", os.path.join(ROOT, "target", "server-state")))
DATA = os.path.join(HERE, "data")
PORTS = (80, 9007, 33301)  # every port the app's URLs name (80 where they name none)
TLS_PORT = 443  # where the app's https URLs go (the voice review https://learn.example/m.a)
TLS_CERT = os.path.join(HERE, "tls.crt")  # self-signed; the tests' JVM trusts it through truststore.p12
TLS_KEY = os.path.join(HERE, "tls.key")

APP = "app.example"  # the app's backend; its test server and other names for it answer alike
ALIASES = {"test.example": APP, "sns.example": APP, "app-data.example": APP}
ACCOUNT = "account.example"  # YDAccountShareConfig's account server
SUCCESS_PAGE = "http://dict.example/weibo2cidian-success.html"  # where ThirdPartyLoginActivity polls from
LOCK = threading.RLock()


# ---- state and data -------------------------------------------------------------------------

def load(name, default):
    try:
        with open(os.path.join(STATE, name + ".json"), encoding="utf-8") as f:
            return json.load(f)
    except FileNotFoundError:
        return default


def save(name, obj):
    path = os.path.join(STATE, name + ".json")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path + ".tmp", "w", encoding="utf-8") as f:
        json.dump(obj, f, ensure_ascii=False, indent=1)
    os.replace(path + ".tmp", path)


def data(name):
    """A data file of the server; a copy in <state>/data/ takes precedence."""
    for folder in (os.path.join(STATE, "data"), DATA):
        path = os.path.join(folder, name + ".json")
        if os.path.exists(path):
            with open(path, encoding="utf-8") as f:
                return json.load(f)
    raise FileNotFoundError(name)


def user_file(uid):
    return "users/" + urllib.parse.quote(uid, safe="")


def get_user(uid):
    return load(user_file(uid), {"uid": uid})


def put_user(u):
    save(user_file(u["uid"]), u)


def sessions():
    return load("sessions", {"cookies": {}, "pcs": {}, "rps": {}})


def token():
    return secrets.token_hex(16)


# ---- requests -------------------------------------------------------------------------------

class Req:
    def __init__(self, handler, host, path, params):
        self.handler, self.host, self.path, self.params = handler, host, path, params
        self.out_headers = []

    def p(self, key):
        return self.params.get(key, "")

    def json_param(self, key):
        try:
            value = json.loads(self.p(key) or "{}")
        except ValueError:
            return {}
        return value if isinstance(value, dict) else {}

    def header(self, key):
        return self.handler.headers.get(key, "")

    def cookie(self, key):
        for part in self.header("Cookie").split(";"):
            name, _, value = part.strip().partition("=")
            if name == key:
                return value
        return ""

    def uid(self, given=""):
        """The user the session cookie was issued to, else the uid the request names."""
        cookies = sessions()["cookies"]
        for name in ("DICT_SESS", "DICT_LOGIN"):
            if cookies.get(self.cookie(name)):
                return cookies[self.cookie(name)]
        return given or self.p("uid")

    def set_cookie(self, name, value):
        self.out_headers.append(("Set-Cookie", "%s=%s; Path=/" % (name, value)))


def no_user():
    return 401, {"error": "no user"}


# ---- sns: what the app keeps per user -------------------------------------------------------

def sns_login(req):
    info = req.json_param("loginInfo")
    uid = req.uid(str(info.get("userid") or info.get("uid") or ""))
    if not uid:
        return no_user()
    u = get_user(uid)
    u["loginInfo"], u["lastLogin"] = info, int(time.time() * 1000)
    put_user(u)
    return "ok"


def get_user_info(req):
    uid = req.uid(str(req.json_param("uid").get("uid", "")))
    return get_user(uid) if uid else no_user()


def update_score(req):
    score = req.json_param("score")
    uid = req.uid(str(score.get("uid", "")))
    if not uid:
        return no_user()
    u = get_user(uid)
    u["score"] = dict(score, uid=uid)
    put_user(u)
    return "ok"


def get_score(req):
    uid = req.uid()
    return get_user(uid).get("score", {}) if uid else no_user()


def get_user_data_version(req):
    uid = req.uid()
    return str(get_user(uid).get("version", 0)) if uid else (400, "")


def update_user_mission_score(req):
    uid = req.uid()
    scores = req.json_param("scores")
    if not uid or "version" not in scores:
        return 400, "error"
    u = get_user(uid)
    u["missionScore"] = {"scoreInfo": scores.get("scoreInfo", []), "lessonInfo": scores.get("lessonInfo", [])}
    u["version"] = scores["version"]
    put_user(u)
    return "ok"


def get_user_mission_score(req):
    uid = req.uid()
    return get_user(uid).get("missionScore", {"scoreInfo": [], "lessonInfo": []}) if uid else no_user()


# ---- checkupdate ----------------------------------------------------------------------------

def version_tuple(v):
    return tuple(int(x) if x.isdigit() else 0 for x in str(v).split("."))


def check_update(req):
    latest = data("checkupdate")["app"]
    if version_tuple(req.p("version")) >= version_tuple(latest["version"]):
        return "lastest"
    return latest


def get_level_info(req):
    return data("checkupdate")["levelInfo"]


# ---- sign-in stand-ins (account server) -----------------------------------------------------

def rsa_key():
    """The key whose public half the rp answer hands out; made once and kept in the state folder."""
    key = load("rsa", None)
    if key is None:
        e = 65537
        while True:
            p, q = prime(512), prime(512)
            if p != q and math.gcd(e, (p - 1) * (q - 1)) == 1:
                break
        key = {"n": p * q, "e": e, "d": pow(e, -1, (p - 1) * (q - 1))}
        save("rsa", key)
    return key


def prime(bits):
    while True:
        n = secrets.randbits(bits) | (3 << (bits - 2)) | 1
        if all(n % s for s in (3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37)) and probably_prime(n):
            return n


def probably_prime(n, rounds=30):
    d, s = n - 1, 0
    while d % 2 == 0:
        d, s = d // 2, s + 1
    for _ in range(rounds):
        x = pow(random.randrange(2, n - 1), d, n)
        if x in (1, n - 1):
            continue
        for _ in range(s - 1):
            x = pow(x, 2, n)
            if x == n - 1:
                break
        else:
            return False
    return True


def der(tag, body):
    n = len(body)
    size = bytes([n]) if n < 128 else bytes([0x80 | ((n.bit_length() + 7) // 8)]) + n.to_bytes((n.bit_length() + 7) // 8, "big")
    return bytes([tag]) + size + body


def der_int(v):
    return der(0x02, v.to_bytes(v.bit_length() // 8 + 1, "big"))


def public_key_hex(key):
    """X.509 SubjectPublicKeyInfo in hex, the form EncryptUtil.rsa reads."""
    algorithm = der(0x30, bytes.fromhex("06092a864886f70d010101") + b"\x05\x00")  # rsaEncryption, NULL
    return der(0x30, algorithm + der(0x03, b"\x00" + der(0x30, der_int(key["n"]) + der_int(key["e"])))).hex()


def decrypt(key, hex_text):
    """RSA/ECB/NoPadding, as the app encrypts: the plain text is the number with its leading zeros."""
    m = pow(int(hex_text, 16), key["d"], key["n"])
    return m.to_bytes((key["n"].bit_length() + 7) // 8, "big").lstrip(b"\x00").decode("utf-8")


def rp(req):
    """Starts a sign-in: pci names it; pc is the public key (al=rsa) or the handle the app polls with."""
    s = sessions()
    pci = token()
    pc = public_key_hex(rsa_key()) if req.p("al") == "rsa" else token()
    s["rps"][pci] = {"pc": pc, "tp": req.p("tp")}
    save("sessions", s)
    return {"pc": pc, "pci": pci}


def sign_in(req, uid, username, way, image=None):
    """Keeps the account, issues DICT_SESS, DICT_LOGIN and a persist cookie, answers the fields the app reads."""
    u = get_user(uid)
    u.update({"username": username, "from": way})
    if image:
        u["imageurl_big"] = image
    put_user(u)
    s = sessions()
    pc = token()
    s["pcs"][pc] = uid
    save("sessions", s)
    issue_cookies(req, uid)
    req.set_cookie("DICT-PC", pc)
    answer = {"username": username, "userid": uid, "DICT-PC": pc}
    if u.get("imageurl_big"):
        answer["imageurl_big"] = u["imageurl_big"]
    return answer


def issue_cookies(req, uid):
    s = sessions()
    for name in ("DICT_SESS", "DICT_LOGIN"):
        value = token()
        s["cookies"][value] = uid
        req.set_cookie(name, value)
    save("sessions", s)


def acc_login(req):
    tp = req.p("tp")
    if tp == "urstoken":  # account and password, RSA-encrypted in the header `lo`
        try:
            text = decrypt(rsa_key(), req.header("lo"))
        except ValueError:
            text = ""
        account = text.partition("username=")[2].rpartition("&password=")[0]
        if not account:
            return 400, {"tpcode": "420"}
        return sign_in(req, account, account, tp)
    if tp == "tpac":  # a third-party token from the app's QQ or Weibo sign-in
        account = req.p("opid") or req.p("access_token")
        if not account:
            return 400, {"ecode": 420}
        return sign_in(req, req.p("acc") + "_" + account, account, req.p("acc"))
    return login_page(req)


def login_page(req):
    """The web sign-in page of ThirdPartyLoginActivity: a form; a non-empty account completes the sign-in."""
    s = sessions()
    pending = s["rps"].get(req.p("pci"))
    if pending is None:
        return 400, {"error": "unknown pci"}
    account = req.p("account").strip()
    if account:
        pending["uid"], pending["account"] = pending["tp"] + "_" + account, account
        save("sessions", s)
        req.out_headers.append(("Location", SUCCESS_PAGE))
        return 302, ""
    form = ("<html><body><h3>Sign in (stand-in)</h3><form method='post' action='/login/acc/login'>"
            "<input type='hidden' name='tp' value='%s'><input type='hidden' name='pci' value='%s'>"
            "Account <input name='account'> <input type='submit' value='Sign in'></form></body></html>")
    return 200, html(form % (urllib.parse.quote(req.p("tp")), urllib.parse.quote(req.p("pci"))))


def poll(req):
    """Answers the persist cookie once the login page was completed for this pc; before that, nothing."""
    s = sessions()
    for pci, pending in list(s["rps"].items()):
        if pending["pc"] == req.header("pc") and pending.get("uid"):
            del s["rps"][pci]
            save("sessions", s)
            return sign_in(req, pending["uid"], pending["account"], pending["tp"])
    return {}


def cq(req):
    """Cookie query: a known persist cookie (header DICT-PC) gets new session cookies and the account."""
    uid = sessions()["pcs"].get(req.header("DICT-PC"))
    if not uid:
        return {"login": False}
    issue_cookies(req, uid)
    u = get_user(uid)
    answer = {"login": True, "userid": uid, "username": u.get("username", uid), "from": u.get("from", "")}
    if u.get("imageurl_big"):
        answer["imageurl_big"] = u["imageurl_big"]
    return answer


def success_page(req):
    return 200, html("<html><body>Signed in.</body></html>")


# ---- profile (nickname, avatar) -------------------------------------------------------------

def nickname_my(req):
    uid = req.uid()
    if not uid:
        return no_user()
    nickname = get_user(uid).get("nickname")
    return {"nickname": nickname} if nickname else {}


def nickname_set(req):
    uid, nickname = req.uid(), req.p("nickname")
    if not uid:
        return no_user()
    if not nickname:
        return {"error": 2}
    folder = os.path.join(STATE, "users")
    for name in (os.listdir(folder) if os.path.isdir(folder) else []):
        other = load("users/" + name[:-len(".json")], {})
        if other.get("nickname") == nickname and other.get("uid") != uid:
            return {"error": 1}  # taken: the app retries with a suffix
    u = get_user(uid)
    u["nickname"] = nickname
    put_user(u)
    return {"error": 0}


def image_set(req):
    uid = req.uid()
    if not uid:
        return no_user()
    u = get_user(uid)
    u["imageurl_big"] = req.p("imageurl")
    put_user(u)
    return {"error": 0}


# ---- push (push.example) ---------------------------------------------------------------------

PUSH_BINDING_MS = 7 * 24 * 3600 * 1000


def push_register(req):
    """Keeps the device's push setting; its mask is 1 with pushes on, 0 with them off."""
    if not req.p("token"):
        return {"success": False}
    devices = load("push-devices", {})
    devices[req.p("token")] = {"keyfrom": req.p("keyfrom"), "push": req.p("push")}
    save("push-devices", devices)
    return {"success": True, "mask": 1 if req.p("push") == "true" else 0}


def push_gen_signature(req):
    """Binds the signed-in account for push: a signature and nonce valid for a week (expireTime in ms)."""
    uid = req.uid()
    if not uid:
        return {"success": False}
    u = get_user(uid)
    u["push"] = {"signature": token(), "nonce": token()[:8],
                 "expireTime": str(int(time.time() * 1000) + PUSH_BINDING_MS), "keyfrom": req.p("keyfrom")}
    put_user(u)
    return dict(u["push"], success=True)


# ---- ads ------------------------------------------------------------------------------------

def launch_ad(req):
    """The ad service has no ad to give: an empty answer, which the app reads as "no ad"."""
    return ""


# ---- community (pages' api, posts and replies, uploads, messages, resource bundle) -----

COMMUNITY = "community.example"
COMMUNITY_PAGES = "file:///wenda/"  # the app opens its own offline copy of the pages


def community():
    return load("community/posts", {"next": 1, "posts": []})


def author(uid):
    u = get_user(uid)
    return u.get("nickname") or u.get("username") or uid


def find_post(state, pid):
    for post in state["posts"]:
        if str(post["id"]) == str(pid) and not post.get("deleted"):
            return post
    return None


def channels_data():
    return data("community/channels")


def channel_of(cid):
    for c in channels_data()["channels"]:
        if c["id"] == cid:
            return c
    return None


def summary(post):
    return {"id": post["id"], "title": post["title"], "author": post["author"], "channel": post["channel"],
            "time": post["time"], "replyCount": len(post["replies"])}


def community_index(req):
    """The home screen's community entry: the first channels and the "more" cell."""
    d = channels_data()
    return {"data": [{"id": c["id"], "name": c["name"], "image": c["image"]} for c in d["channels"][:3]],
            "more": d["more"]}


def community_channels(req):
    posts = [p for p in community()["posts"] if not p.get("deleted")]
    return {"code": 0, "channels": [dict(c, postCount=sum(1 for p in posts if p["channel"] == c["id"]))
                                    for c in channels_data()["channels"]]}


def community_channel(req):
    c = channel_of(req.p("id"))
    if c is None:
        return {"code": 1, "msg": "no such channel"}
    posts = [summary(p) for p in reversed(community()["posts"]) if p["channel"] == c["id"] and not p.get("deleted")]
    return {"code": 0, "channel": c, "posts": posts}


def community_post(req):
    post = find_post(community(), req.p("id"))
    if post is None:
        return {"code": 1, "msg": "no such post"}
    return {"code": 0, "post": post, "mine": bool(req.uid()) and req.uid() == post["uid"]}


def add_post(req):
    """The editor's form {title, channel, content}; error 0 with the new id, else the editor's codes:
    1 not kept (no title or channel), 2 too fast, 3 duplicate, 4 not allowed (no signed-in user), 5 too many today."""
    uid = req.uid()
    if not uid:
        return {"error": 4}
    title, content, cid = req.p("title").strip(), req.p("content"), req.p("channel")
    if not title or channel_of(cid) is None:
        return {"error": 1}
    rules, state, now = data("community/rules"), community(), int(time.time())
    mine = [p for p in state["posts"] if p["uid"] == uid]
    if any(p["title"] == title and p["content"] == content for p in mine):
        return {"error": 3}
    if mine and now - mine[-1]["time"] < rules["minSecondsBetweenPosts"]:
        return {"error": 2}
    if sum(1 for p in mine if now - p["time"] < 86400) >= rules["postsPerDay"]:
        return {"error": 5}
    post = {"id": str(state["next"]), "uid": uid, "author": author(uid), "channel": cid, "title": title,
            "content": content, "time": now, "replies": []}
    state["next"] += 1
    state["posts"].append(post)
    save("community/posts", state)
    return {"error": 0, "id": post["id"]}


def add_reply(req):
    uid = req.uid()
    if not uid:
        return {"error": 4}
    state = community()
    post = find_post(state, req.p("postId"))
    if post is None or not req.p("content").strip():
        return {"error": 1}
    reply = {"id": "%s-%d" % (post["id"], len(post["replies"]) + 1), "uid": uid, "author": author(uid),
             "content": req.p("content"), "replyTo": req.p("replyTo"), "time": int(time.time())}
    post["replies"].append(reply)
    save("community/posts", state)
    if post["uid"] != uid:  # the post's author gets a message
        box = load("community/messages", {})
        box.setdefault(post["uid"], []).append({"id": reply["id"], "postId": post["id"], "title": post["title"],
                                                "from": reply["author"], "text": reply["content"], "read": False})
        save("community/messages", box)
    return {"error": 0, "id": reply["id"]}


def delete_post(req):
    uid, state = req.uid(), community()
    post = find_post(state, req.p("id"))
    if post is None or not uid or post["uid"] != uid:
        return {"error": 1}
    post["deleted"] = True
    save("community/posts", state)
    return {"error": 0}


def message_count(req):
    """The home screen's message badge for the user."""
    uid = req.uid(req.p("userid"))
    msgs = [m for m in load("community/messages", {}).get(uid, []) if not m["read"]]
    forum = {"count": len(msgs), "url": COMMUNITY_PAGES + "msg_center.html"}
    if msgs:
        forum.update({"last_count_msgId": msgs[-1]["id"], "text": msgs[-1]["from"] + ": " + msgs[-1]["text"],
                      "text_msgId": msgs[-1]["id"]})
    return {"forum": forum}


def messages(req):
    """The message centre's list; reading it marks the messages read."""
    uid = req.uid()
    if not uid:
        return {"code": 1, "msg": "no user"}
    box = load("community/messages", {})
    mine = list(reversed(box.get(uid, [])))
    answer = {"code": 0, "messages": [dict(m) for m in mine]}
    for m in box.get(uid, []):
        m["read"] = True
    save("community/messages", box)
    return answer


def multipart_file(req):
    """The bytes of the first file part of a multipart/form-data body."""
    import email
    import email.policy
    msg = email.message_from_bytes(b"Content-Type: " + req.content_type.encode() + b"\r\n\r\n" + req.body,
                                   policy=email.policy.HTTP)
    for part in msg.iter_parts():
        if part.get_filename():
            return part.get_payload(decode=True)
    return None


def stored(folder, name):
    path = os.path.join(STATE, "community", folder, os.path.basename(name))
    if not name or not os.path.isfile(path):
        return 404, {"error": "no such file"}
    with open(path, "rb") as f:
        return f.read()


def store(folder, name, content):
    path = os.path.join(STATE, "community", folder, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(content)


def images(req):
    """POST /upload keeps the image of a signed-in user and answers its url; GET /<name> gives it back."""
    if req.path == "/upload":
        content = multipart_file(req)
        if not req.uid():
            return 401, {"error": "no user"}
        if not content:
            return 400, {"error": "no file"}
        name = token() + ".jpg"
        store("images", name, content)
        return {"url": "http://images.example/" + name}
    return stored("images", req.path.lstrip("/"))


def nos_token(req):
    """A one-time storage token for an upload of the given extension."""
    if not req.uid():
        return {"code": 401, "msg": "no user"}
    tokens = load("community/tokens", {})
    t = token()
    obj = token() + ("." + req.p("ext") if req.p("ext") else "")
    tokens[t] = {"bucket": "audio", "object": obj}
    save("community/tokens", tokens)
    return {"code": 0, "msg": "", "data": {"Bucket": "audio", "Object": obj, "Expire": int(time.time()) + 3600,
                                           "token": t}}


def storage(req):
    """POST /<Bucket>/<Object> with a token (header x-nos-token) keeps the file; GET gives it back."""
    bucket, _, obj = req.path.lstrip("/").partition("/")
    if req.handler.command == "POST":
        tokens = load("community/tokens", {})
        given = tokens.pop(req.header("x-nos-token"), None)
        if given != {"bucket": bucket, "object": obj}:
            return 403, {"error": "bad token"}
        save("community/tokens", tokens)
        store(bucket, obj, req.body)
        return {"code": 0}
    return stored(bucket, obj)


def resource_list(req):
    """The offline pages' bundle list {path: version} the app compares with its resources/json.txt."""
    return data("community/files")


def resource_get(req):
    """A bundle file by version: data/community/files/<version> (a copy in <state>/data/ first)."""
    for folder in (os.path.join(STATE, "data"), DATA):
        path = os.path.join(folder, "community", "files", os.path.basename(req.p("version")))
        if req.p("version") and os.path.isfile(path):
            with open(path, "rb") as f:
                return f.read()
    return 404, {"error": "no such version"}
# ---- older screens (abtest config, global rank) --------------------------------------

def older_userconfig(req):
    """LaunchActivity's ConfigTask: the abtest group and newui flag; the data file's values unless
    the user's kept record holds its own."""
    config = dict(data("older/userconfig"))
    uid = req.uid(req.p("userid"))
    if uid:
        config.update(get_user(uid).get("config", {}))
    return config


RANK_FIELDS = {"scoreBoard": "score", "hardWorking": "hardWorking", "greatProgress": "greatProgress"}


def older_global_rank(req):
    """The ranking of every user whose score the app has sent (updateScore), highest first on the
    field the board asks for (type), ties by uid; each with the photo the account keeps."""
    field = RANK_FIELDS.get(req.p("type"), "score")
    folder = os.path.join(STATE, "users")
    rows = []
    for name in sorted(os.listdir(folder) if os.path.isdir(folder) else []):
        u = load("users/" + name[:-len(".json")], {})
        if "score" not in u:
            continue
        row = {k: u["score"].get(k, 0) for k in ("score", "hardWorking", "greatProgress")}
        row.update(uid=u["uid"], nickName=u.get("nickname") or u["score"].get("nickName") or u["uid"],
                   photoUrl=u.get("imageurl_big", ""), courseInfo=u["score"].get("courseInfo", ""))
        rows.append(row)
    rows.sort(key=lambda r: (-int(r[field] or 0), r["uid"]))
    return rows


def older_batch_log(req):
    """The older screens' statistics (statistics/StatisticsManager): each batch is kept with the device it came from."""
    logs = load("older/statslog", [])
    logs.append({"imei": req.p("imei"), "keyfrom": req.p("keyfrom"), "count": req.p("count"),
                 "events": req.p("batchLog")})
    save("older/statslog", logs)
    return "ok"


# ---- dispatch -------------------------------------------------------------------------------

class html(str):
    pass


# (host, path, method parameter or None) -> handler(req) returning a str, a dict/list (JSON),
# or (status, body).
ROUTES = {
    (APP, "/sns", "login"): sns_login,
    (APP, "/sns", "getUserInfo"): get_user_info,
    (APP, "/sns", "getScore"): get_score,
    (APP, "/sns", "updateScore"): update_score,
    (APP, "/sns", "getUserDataVersion"): get_user_data_version,
    (APP, "/sns", "getUserMissionScore"): get_user_mission_score,
    (APP, "/sns", "updateUserMissionScore"): update_user_mission_score,
    (APP, "/checkupdate", "checkUpdate"): check_update,
    (APP, "/checkupdate", "getLevelInfo"): get_level_info,
    (ACCOUNT, "/login/acc/rp", None): rp,
    (ACCOUNT, "/login/acc/login", None): acc_login,
    (ACCOUNT, "/login/acc/poll", None): poll,
    (ACCOUNT, "/login/acc/co/cq", None): cq,
    (ACCOUNT, "/profile/nickname/my", None): nickname_my,
    (ACCOUNT, "/profile/nickname/set", None): nickname_set,
    (ACCOUNT, "/profile/image/set", None): image_set,
    ("dict.example", "/weibo2cidian-success.html", None): success_page,
    ("cidian.dict.example", "/weibo2cidian-success.html", None): success_page,
    ("impservice.app.example", "/imp/request.s", None): launch_ad,
    ("push.example", "/register", None): push_register,
    ("push.example", "/genSignature", None): push_gen_signature,
    # --- community ---
    (COMMUNITY, "/wenda/api/index", None): community_index,
    (COMMUNITY, "/wenda/api/channels", None): community_channels,
    (COMMUNITY, "/wenda/api/channel", None): community_channel,
    (COMMUNITY, "/wenda/api/post", None): community_post,
    (COMMUNITY, "/wenda/api/message", None): message_count,
    (COMMUNITY, "/wenda/api/messages", None): messages,
    (COMMUNITY, "/wenda/action/addpost", None): add_post,
    (COMMUNITY, "/wenda/action/addreply", None): add_reply,
    (COMMUNITY, "/wenda/action/delete/post", None): delete_post,
    ("images.example", "*", None): images,
    ("token.example", "/token", None): nos_token,
    ("storage.example", "*", None): storage,
    ("dict.example", "/files/list", None): resource_list,
    ("dict.example", "/files/get", None): resource_get,
    # --- older ---
    (APP, "/appapi/userconfig", None): older_userconfig,
    (APP, "/sns", "getGlobalRank"): older_global_rank,
    ("log.service.example", "/log", "batchLog"): older_batch_log,
}

# --- profile ---

def client_log(req):
    """The log endpoint (the survey's score among others): each entry is kept per device (mid), in order."""
    mid = req.p("mid")
    if not req.p("action") or not mid:
        return 400, "error"
    logs = load("logs", {})
    logs.setdefault(mid, []).append(dict(req.params, time=int(time.time() * 1000)))
    save("logs", logs)
    return "ok"


def share_app_image(req):
    """The picture the app shares when it recommends itself (Settings, share the app)."""
    with open(os.path.join(DATA, "profile", "share_app.png"), "rb") as f:
        return f.read()


ROUTES[("api.example", "/log", None)] = client_log
ROUTES[("static.example", "/share/share_app.jpg", None)] = share_app_image


# --- feedback ---
# The feedback SDK's backend: per device (the ANDROID_ID the app sends), the texts the user sent ("user")
# and the developer's replies ("dev"); a sync keeps the new texts and answers the replies not handed out
# before ("delivered" counts those). A developer replies by adding to the device's "dev" list in
# <state>/feedback.json.

def feedback_sync(req):
    try:
        texts = json.loads(req.p("texts") or "[]")
    except ValueError:
        return 400, {"error": "bad texts"}
    if not req.p("device"):
        return 400, {"error": "no device"}
    state = load("feedback", {})
    mine = state.setdefault(req.p("device"), {"user": [], "dev": [], "delivered": 0})
    mine["user"] += texts
    replies = mine["dev"][mine["delivered"]:]
    mine["delivered"] = len(mine["dev"])
    save("feedback", state)
    return {"replies": replies}


ROUTES[("feedback.example", "/feedback", None)] = feedback_sync


# --- services ---
# Push polling (backend/PushService): devices register with their push types and push hours; the
# messages to pull are the server's data file services/push.json plus any kept in
# <state>/services/push-messages.json. A pull answers the messages newer than the device's history
# revision, of the types it registered for, and the newest revision.

def push_messages():
    return data("services/push")["message"] + load("services/push-messages", [])


def push_register(req):
    if not req.p("token"):
        return 400, {"success": False}
    devices = load("services/push-devices", {})
    devices[req.p("token")] = {"app": req.p("app"), "pushType": req.p("pushType").split("|"),
                               "startPushTime": req.p("startPushTime"), "endPushTime": req.p("endPushTime"),
                               "version": req.p("version"), "registered": int(time.time() * 1000)}
    save("services/push-devices", devices)
    return {"success": True}


def push_poll(req):
    try:
        history = int(req.p("history") or 0)
    except ValueError:
        history = 0
    config = data("services/push")
    device = load("services/push-devices", {}).get(req.p("imei"))
    messages = push_messages()
    fresh = [m for m in messages if m["time"] > history
             and (device is None or m["type"] in device["pushType"] or m["type"] == "push_upversion")]
    pulls = load("services/push-pulls", [])
    pulls.append({"imei": req.p("imei"), "history": history, "sent": [m["time"] for m in fresh]})
    save("services/push-pulls", pulls)
    answer = {k: config[k] for k in ("2g", "3g", "wifi", "begin", "end") if k in config}
    answer.update({"message": fresh, "version": max([history] + [m["time"] for m in messages])})
    return answer


# Statistics: batches of events (logstats.Stats through YDLogManager) are kept per log endpoint; a
# batch whose count does not match its events is refused, and the app keeps it to retry.

def log_batch(req):
    try:
        events = json.loads(req.p("batchLog"))
        count = int(req.p("count"))
    except ValueError:
        return 400, {"error": "bad batch"}
    if not isinstance(events, list) or len(events) != count:
        return 400, {"error": "bad batch"}
    logs = load("services/logs", {})
    logs.setdefault(req.host + req.path, []).append(
        {"product": req.p("product"), "imei": req.p("imei"), "events": events})
    save("services/logs", logs)
    return "ok"


def note_stats(req):
    """YNoteStats: save counts (category DictNoteUsage-Android) and install actions (DictBundledNote-Android)."""
    if not req.p("category"):
        return 400, "no category"
    stats = load("services/notestats", [])
    stats.append({k: v for k, v in req.params.items() if k != "method"})
    save("services/notestats", stats)
    return "ok"


# Software update (SoftwareUpdater: JSON; SyncUpdator: XML): the description of the newest app, the
# same entry checkUpdate answers from.

def software_update(req):
    latest = data("checkupdate")["app"]
    return {"version": latest["version"], "downloadUrl": latest["downloadUrl"],
            "changeLog": latest.get("changeLog", "")}


def software_update_xml(req):
    from xml.sax.saxutils import escape
    info = software_update(req)
    return 200, html("<?xml version='1.0' encoding='utf-8'?><update><version>%s</version><url>%s</url>"
                     "<changeLog>%s</changeLog></update>" % tuple(escape(info[k]) for k in ("version", "downloadUrl", "changeLog")))


ROUTES.update({
    ("push-register.example", "/register", None): push_register,
    ("push-api.example", "/appapi/pollingMessage", "getPushData"): push_poll,
    ("kouyu.app.example", "/log", "batchLog"): log_batch,
    ("xue.app.example", "/wenda/log/add", "batchLog"): log_batch,
    ("note.example", "/yws/mapi/ilogrpt", "third-party"): note_stats,
    (APP, "/checkupdate", "softwareUpdate"): software_update,
    (APP, "/update.xml", None): software_update_xml,
})


# --- infoflow ---
# The voice review (HttpRequester: POST https://learn.example/m.a, multipart): it keeps each recording sent
# (your_file, a 16-bit PCM WAV under the name .mp3) per user under <state>/voice/ and grades it from its
# samples alone, as the local scorer stand-in does: voiced time against the words of orgData, loudness,
# voice over background. Methods getPronunFeedback (pronunciation cards) and getFeedback (sentences).

import email.parser
import email.policy
import io
import wave

INFOFLOW_HOST = "learn.example"
INFOFLOW_LEVELS = ["terrible", "just passable", "not bad", "well done", "excellent"]


def infoflow_multipart(req):
    """Fields and files of a multipart/form-data body: {name: (filename or None, bytes)}."""
    head = b"Content-Type: " + req.header("Content-Type").encode("latin-1") + b"\r\n\r\n"
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + getattr(req, "body", b""))
    parts = {}
    for part in message.iter_parts() if message.is_multipart() else []:
        name = part.get_param("name", header="content-disposition")
        if name:
            parts[name] = (part.get_filename(), part.get_payload(decode=True) or b"")
    return parts


def infoflow_frame_rms(wav_bytes):
    """RMS (0..1) of each 20 ms frame of a PCM WAV (8 or 16 bit, channels averaged)."""
    with wave.open(io.BytesIO(wav_bytes)) as w:
        channels, width, rate = w.getnchannels(), w.getsampwidth(), w.getframerate()
        raw = w.readframes(w.getnframes())
    if width not in (1, 2):
        raise ValueError("unsupported sample width")
    step = width * channels
    values = []
    for at in range(0, len(raw) - step + 1, step):
        v = 0.0
        for c in range(channels):
            i = at + c * width
            v += (int.from_bytes(raw[i:i + 2], "little", signed=True) / 32768.0) if width == 2 else (raw[i] - 128) / 128.0
        values.append(v / channels)
    per = max(1, int(rate * 0.02))
    return [math.sqrt(sum(x * x for x in values[f:f + per]) / per) for f in range(0, len(values) - per + 1, per)]


def infoflow_voice_level(rms, words):
    """0 (terrible) to 4 (excellent): voiced time fitting the words (0.4 s each), loudness, clarity."""
    if not rms:
        return 0
    ranked = sorted(rms)
    noise, loud = ranked[int(len(ranked) * 0.1)], ranked[min(len(ranked) - 1, int(len(ranked) * 0.95))]
    threshold = max(0.01, min(noise * 3, loud * 0.25))
    voiced = [r for r in rms if r > threshold]
    if not voiced:
        return 0
    db = lambda r: 20 * math.log10(r)
    voice = sum(voiced) / len(voiced)
    ratio = len(voiced) * 0.02 / max(0.5, words * 0.4)
    fit = ratio / 0.5 if ratio < 0.5 else (2 / ratio if ratio > 2 else 1)
    loudness = min(1, max(0, (db(voice) + 45) / 20))
    clarity = min(1, max(0, (db(voice) - db(max(noise, 1e-5)) - 6) / 20))
    score = fit * (0.5 + 0.25 * loudness + 0.25 * clarity)
    return next((i for i, low in ((4, 0.9), (3, 0.75), (2, 0.55), (1, 0.35)) if score >= low), 0)


def infoflow_voice_review(req):
    parts = infoflow_multipart(req)
    field = lambda name: parts.get(name, (None, b""))[1].decode("utf-8", "replace")
    text = urllib.parse.unquote_plus(field("orgData")).split("\t")[0].split("_SEP_")[0]
    words = max(1, sum(1 for w in text.replace("-", " ").split() if any(ch.isalnum() for ch in w)))
    recording = parts.get("your_file", (None, b""))[1]
    try:
        level = INFOFLOW_LEVELS[infoflow_voice_level(infoflow_frame_rms(recording), words)]
    except (wave.Error, EOFError, ValueError):
        level = "terrible"
    cookies = sessions()["cookies"]
    uid = cookies.get(req.header("DICT_SESS")) or cookies.get(req.header("DICT_LOGIN")) or field("imei") or "anonymous"
    name = "voice/%s/%s.wav" % (urllib.parse.quote(uid, safe=""), urllib.parse.quote(field("voiceId") or token(), safe=""))
    os.makedirs(os.path.dirname(os.path.join(STATE, name)), exist_ok=True)
    with open(os.path.join(STATE, name), "wb") as f:
        f.write(recording)
    u = get_user(uid)
    u.setdefault("voiceReviews", []).append({"method": field("method"), "text": text, "file": name, "level": level})
    put_user(u)
    return {"level": level, "error": [], "confusion": []}


ROUTES.update({
    (INFOFLOW_HOST, "/m.a", None): infoflow_voice_review,
})


# --- feed ---------------------------------------------------------------------------
# The home feed: operation cards and the header banner (appdata homePage, paged by the id of the
# last card the app holds), the community cells of the home screen, the message badge, and the
# operation pages the cards open. Data: stubs/server/data/feed/*.json.

def home_page(req):
    """Cards after the card whose id is `start` (from the first when empty), `len` of them; the
    banner, its turn frequency and the ad slot only when `header` is true."""
    home = data("feed/home")
    cards = home["cards"]
    ids = [c["id"] for c in cards]
    start = req.p("start")
    first = ids.index(start) + 1 if start in ids else 0
    try:
        size = max(int(req.p("len") or 5), 0)
    except ValueError:
        size = 5
    answer = {"cards": cards[first:first + size]}
    if req.p("header") == "true":
        answer.update({"header": home["header"], "frequency": home["frequency"],
                       "adshowposition": home["adshowposition"]})
    return answer


def community_messages(req):
    """The forum messages sent to this user (or to everyone): their count, the latest one's text."""
    uid = req.uid(req.p("userid"))
    mine = [m for m in data("feed/messages")["messages"] if m["to"] in ("*", uid)]
    forum = {"count": len(mine)}
    if mine:
        forum.update({"lastCountMsgId": mine[-1]["id"], "text": mine[-1]["text"],
                      "textMsgId": mine[-1]["id"], "url": mine[-1]["url"]})
    return {"forum": forum}


def op_page(req):
    """An operation page: the card's title and text, the signed-in user's name (from the login
    cookies), and the links the page offers (bigbang:// actions, back to the home page)."""
    page = next((p for p in data("feed/pages")["pages"] if p["id"] == req.p("id")), None)
    if page is None:
        return 404, html("<html><body>No such page.</body></html>")
    uid = req.uid()
    who = ""
    if uid:
        user = get_user(uid)
        who = user.get("nickname") or user.get("username") or uid
    links = "".join("<p><a href='%s'>%s</a></p>" % (l["href"], l["text"]) for l in page["links"])
    return 200, html("<html><head><title>%s</title></head><body><h3>%s</h3><p>%s</p>%s%s</body></html>"
                     % (page["title"], page["title"], page["text"],
                        "<p>%s</p>" % who if who else "<p>not signed in</p>", links))


def feed_image(req):
    """The feed's pictures: a plain solid PNG in the colour feed/images.json gives the name."""
    colour = data("feed/images")["images"].get(req.p("name"))
    if colour is None:
        return 404, ""
    return 200, solid_png(colour, 270, 100)


def solid_png(colour, width, height):
    rgb = bytes.fromhex(colour.lstrip("#"))
    raw = b"".join(b"\x00" + rgb * width for _ in range(height))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def share_image(name):
    """The share pictures the map and the honor room hand to the share platforms (static host)."""
    def answer(req):
        req.params["name"] = name
        return feed_image(req)
    return answer


ROUTES.update({("static.example", "/xue/bigbang/share/%s.jpg" % name, None): share_image(name)
               for name in data("feed/images")["images"] if name.startswith("share_")})
def lesson_info(req):
    """The lessons of the newer lesson info that getLevelInfo offers (data/lessons-info.json)."""
    return data("lessons-info")


def medals_zip(req):
    """levelInfo.zip: levelInfo/<lesson>-<level>.png, the medal of each level (feed/images.json, medal-...)."""
    import io
    import zipfile
    out = io.BytesIO()
    images = data("feed/images")["images"]
    with zipfile.ZipFile(out, "w") as z:
        for lesson in data("lessons-info")["lessons"]:
            for level in lesson["levels"]:
                short = "-".join(level["id"].split("-")[:2])
                z.writestr("levelInfo/%s.png" % short, solid_png(images["medal-" + short], 96, 96))
    return binary(out.getvalue())


ROUTES.update({
    (APP, "/appdata", "getLessonInfo"): lesson_info,
    (APP, "/bigbang/levelInfo.zip", None): medals_zip,
    ("images.example", "/feed/image", None): feed_image,
    (APP, "/appdata", "homePage"): home_page,
    ("community.example", "/wenda/api/message", None): community_messages,
    ("learn.vendor.example", "/op", None): op_page,
})
# --- end of feed ---


# --- missions ---
# Missions live in the app's own web.zip (data/<level id>/<mission id>/, the levels it bundles) and in
# data/missions/<level id>/<mission id>/ (the mission's JSON <mission id>.json and its media), which wins
# where both hold a mission. The app fetches a level's list (getMissionList), then each mission's zip, or a whole level's
# zip (getLevelData); zips are made from those files, the same bytes each time, so a download can
# resume with a Range header. The voice review is infoflow's; a made-up sentence also gets its status.
# The share link: the app adds a shared question and hands on http://share.example/share/<id>.

MISSIONS = os.path.join(DATA, "missions")
WEB_ZIP = os.path.join(ROOT, "src", "main", "assets", "web.zip")  # the missions the app bundles, under data/
ZIP_HOST = "cdn.example"


def missions():
    """{level id: {mission id: {file name: bytes}}}: the app's bundled missions (web.zip's data/<level>/<mission>/),
    then those of data/missions/ over them (newer versions, and the levels the app doesn't bundle)."""
    import zipfile
    found = {}
    with zipfile.ZipFile(WEB_ZIP) as z:
        for name in z.namelist():
            parts = name.split("/")
            if len(parts) > 3 and parts[0] == "data" and parts[-1]:
                found.setdefault(parts[1], {}).setdefault(parts[2], {})["/".join(parts[3:])] = z.read(name)
    for level in sorted(os.listdir(MISSIONS)) if os.path.isdir(MISSIONS) else []:
        for mission in sorted(os.listdir(os.path.join(MISSIONS, level))):
            root, files = os.path.join(MISSIONS, level, mission), {}
            for folder, dirs, names in os.walk(root):
                for name in names:
                    with open(os.path.join(folder, name), "rb") as f:
                        files[os.path.relpath(os.path.join(folder, name), root).replace(os.sep, "/")] = f.read()
            found.setdefault(level, {})[mission] = files
    return found


def level_dir(found, short):
    """The id of a level of found (missions()) named as the app sends it ("1-2"), or by its full id ("1-2-0-0-0-0")."""
    for name in sorted(found):
        if name == short or name.startswith(short + "-") and name.count("-") == 5 and name.split("-")[2:] == ["0"] * 4:
            return name
    return None


def mission_version(files, mission):
    return int(json.loads(files[mission + ".json"].decode("utf-8")).get("version", 1))


def zip_bytes(level, level_missions, mission=None):
    """A mission zip holds <mission>/...; a level zip holds <level>/<mission>/... (level_missions: missions()[level])"""
    import io
    import zipfile
    out = io.BytesIO()
    chosen = {m: f for m, f in level_missions.items() if mission in (None, m)}
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for m in sorted(chosen):
            for name in sorted(chosen[m]):
                info = zipfile.ZipInfo("/".join(([] if mission else [level]) + [m, name]), (2020, 1, 1, 0, 0, 0))
                info.compress_type = zipfile.ZIP_DEFLATED
                z.writestr(info, chosen[m][name])
    return out.getvalue()


def get_mission_list(req):
    found = missions()
    level = level_dir(found, req.p("level"))
    if level is None:
        return []
    answer = []
    for mission in sorted(found[level]):
        query = urllib.parse.urlencode({"level": level, "id": mission})
        answer.append({"id": mission, "name": mission, "version": str(mission_version(found[level][mission], mission)),
                       "size": str(len(zip_bytes(level, found[level], mission))),
                       "downloadUrl": "http://%s/bigbang/mission.zip?%s" % (ZIP_HOST, query)})
    return answer


def get_level_data(req):
    found = missions()
    level = level_dir(found, req.p("level"))
    if level is None:
        return {}
    version = max([mission_version(files, m) for m, files in found[level].items()] or [1])
    return {"id": level, "name": level, "version": str(version), "size": str(len(zip_bytes(level, found[level]))),
            "downloadUrl": "http://%s/bigbang/level.zip?%s" % (ZIP_HOST, urllib.parse.urlencode({"level": level}))}


class binary(bytes):
    pass


def ranged(req, payload):
    """The whole file, or the part a Range header ("bytes=N-" or "bytes=N-M") asks for."""
    asked = req.header("Range")
    if not asked.startswith("bytes="):
        return binary(payload)
    first, _, last = asked[len("bytes="):].partition("-")
    first, last = int(first or 0), min(int(last) if last else len(payload) - 1, len(payload) - 1)
    if first >= len(payload):
        req.out_headers.append(("Content-Range", "bytes */%d" % len(payload)))
        return 416, ""
    req.out_headers.append(("Content-Range", "bytes %d-%d/%d" % (first, last, len(payload))))
    return 206, binary(payload[first:last + 1])


def mission_zip(req):
    level, mission, found = req.p("level"), req.p("id"), missions()
    if mission not in found.get(level, {}):
        return 404, "no such mission"
    return ranged(req, zip_bytes(level, found[level], mission))


def level_zip(req):
    found = missions()
    level = level_dir(found, req.p("level"))
    return ranged(req, zip_bytes(level, found[level])) if level else (404, "no such level")


def missions_voice_review(req):
    """The review of a made-up or sorted sentence (getMKSTResult) is infoflow's review for the answer
    read (the text before "_SEP_"), plus whether the sentence counts as right: from "not bad" up."""
    fields = infoflow_multipart(req)
    method = fields.get("method", (None, b""))[1].decode()
    answer = infoflow_voice_review(req)
    if method == "getMKSTResult":
        answer["status"] = answer["level"] not in ("terrible", "just passable")
    return answer


def share_add(req):
    """Keeps a shared question and answers its id, the last part of the link the app hands on."""
    shares = load("shares", {})
    sid = str(len(shares) + 1)
    shares[sid] = {k: req.p(k) for k in ("sid", "idx", "score", "level", "teacher", "class")}
    shares[sid]["uid"] = req.uid()
    save("shares", shares)
    return sid


ROUTES.update({
    (APP, "/appdata", "getMissionList"): get_mission_list,
    (APP, "/appdata", "getLevelData"): get_level_data,
    (ZIP_HOST, "/bigbang/mission.zip", None): mission_zip,
    (ZIP_HOST, "/bigbang/level.zip", None): level_zip,
    ("learn.example", "/m.a", None): missions_voice_review,
    ("share.example", "/share", "add"): share_add,
})


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.serve()

    def do_POST(self):
        self.serve()

    def serve(self):
        url = urllib.parse.urlsplit(self.path)
        params = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        if "x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
            params.update(urllib.parse.parse_qsl(body.decode("utf-8"), keep_blank_values=True))
        host = self.headers.get("Host", "").split(":")[0].lower()
        host = ALIASES.get(host, host)
        path = url.path.rstrip("/") or "/"
        handler = (ROUTES.get((host, path, params.get("method"))) or ROUTES.get((host, path, None))
                   or ROUTES.get((host, "*", None)))  # "*": one handler for every path of the host
        req = Req(self, host, path, params)
        req.body, req.content_type = body, self.headers.get("Content-Type", "")
        if handler is None:
            status, result = 404, {"error": "no such endpoint", "host": host, "path": path, "method": params.get("method")}
        else:
            with LOCK:
                result = handler(req)
            status, result = result if isinstance(result, tuple) else (200, result)
        if isinstance(result, bytes):
            ctype, payload = "image/png", result
        elif isinstance(result, html):
            ctype, payload = "text/html; charset=utf-8", result.encode("utf-8")
        elif isinstance(result, (dict, list)):
            ctype, payload = "application/json; charset=utf-8", json.dumps(result, ensure_ascii=False).encode("utf-8")
        else:
            ctype, payload = "text/plain; charset=utf-8", str(result).encode("utf-8")
        self.send_response(status)
        for name, value in req.out_headers:
            self.send_header(name, value)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s %s\n" % (self.headers.get("Host", "-") if hasattr(self, "headers") else "-",
                                         self.log_date_time_string(), fmt % args))


def main():
    os.makedirs(STATE, exist_ok=True)
    servers = [ThreadingHTTPServer(("127.0.0.1", port), Handler) for port in PORTS]
    tls = ThreadingHTTPServer(("127.0.0.1", TLS_PORT), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(TLS_CERT, TLS_KEY)
    # the handshake runs on the request's own thread, at its first read
    tls.socket = context.wrap_socket(tls.socket, server_side=True, do_handshake_on_connect=False)
    servers.append(tls)
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stand-in backend on 127.0.0.1 ports %s (%d with TLS), state in %s"
          % (", ".join(map(str, PORTS + (TLS_PORT,))), TLS_PORT, STATE), flush=True)
    try:
        servers[0].serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
