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

Start: python3 stubs/server/server.py    Stop: end the process (Ctrl-C or kill <pid>).
"""
import json
import math
import os
import random
import secrets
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
    form = ("<html><body><h3>Sign in (stand-in)</h3><form method='get' action='/login/acc/login'>"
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


# ---- ads ------------------------------------------------------------------------------------

def launch_ad(req):
    """The ad service has no ad to give: an empty answer, which the app reads as "no ad"."""
    return ""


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
}


# --- issue 4: feed ---------------------------------------------------------------------------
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


def community_index(req):
    return data("feed/community")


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
    rgb = bytes.fromhex(colour.lstrip("#"))
    width, height = 270, 100
    raw = b"".join(b"\x00" + rgb * width for _ in range(height))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    png = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
           + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
    return 200, png


def share_image(name):
    """The share pictures the map and the honor room hand to the share platforms (static host)."""
    def answer(req):
        req.params["name"] = name
        return feed_image(req)
    return answer


ROUTES.update({("static.example", "/xue/bigbang/share/%s.jpg" % name, None): share_image(name)
               for name in data("feed/images")["images"] if name.startswith("share_")})
ROUTES.update({
    ("images.example", "/feed/image", None): feed_image,
    (APP, "/appdata", "homePage"): home_page,
    ("community.example", "/wenda/api/index", None): community_index,
    ("community.example", "/wenda/api/message", None): community_messages,
    ("learn.vendor.example", "/op", None): op_page,
})
# --- end of issue 4 ---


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
        handler = ROUTES.get((host, path, params.get("method"))) or ROUTES.get((host, path, None))
        req = Req(self, host, path, params)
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
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stand-in backend on 127.0.0.1 ports %s, state in %s" % (", ".join(map(str, PORTS)), STATE), flush=True)
    try:
        servers[0].serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
