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
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
STATE = os.path.abspath(os.environ.get("BIGBANG_SERVER_STATE", os.path.join(ROOT, "target", "server-state")))
DATA = os.path.join(HERE, "data")
PORTS = (80, 9007, 33301, 443)  # every port the app's URLs name (80 where they name none, 443 for https)
TLS = os.path.join(HERE, "tls")  # 443 answers with a self-signed certificate; the tests' JVM trusts tls/truststore.jks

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


# ---- issue 5: missions ----------------------------------------------------------------------
# Missions live in data/missions/<level id>/<mission id>/ (the mission's JSON <mission id>.json and its
# media). The app fetches a level's list (getMissionList), then each mission's zip, or a whole level's
# zip (getLevelData); zips are made from those folders, the same bytes each time, so a download can
# resume with a Range header. The voice review grades the uploaded recording (a WAV, also under the
# name .mp3) from its samples alone: voiced time against the text's length, and loudness.

MISSIONS = os.path.join(DATA, "missions")
ZIP_HOST = "cdn.example"


def level_dir(short):
    """The folder of a level named as the app sends it ("1-2"), or by its full id ("1-2-0-0-0-0")."""
    for name in sorted(os.listdir(MISSIONS)) if os.path.isdir(MISSIONS) else []:
        if name == short or name.startswith(short + "-") and name.count("-") == 5 and name.split("-")[2:] == ["0"] * 4:
            return name
    return None


def mission_version(level, mission):
    with open(os.path.join(MISSIONS, level, mission, mission + ".json"), encoding="utf-8") as f:
        return int(json.load(f).get("version", 1))


def zip_bytes(level, mission=None):
    """A mission zip holds <mission>/...; a level zip holds <level>/<mission>/..."""
    import io
    import zipfile
    out = io.BytesIO()
    root = os.path.join(MISSIONS, level, mission) if mission else os.path.join(MISSIONS, level)
    top = mission or level
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for folder, dirs, files in sorted(os.walk(root)):
            dirs.sort()
            for name in sorted(files):
                path = os.path.join(folder, name)
                info = zipfile.ZipInfo(os.path.join(top, os.path.relpath(path, root)), (2020, 1, 1, 0, 0, 0))
                info.compress_type = zipfile.ZIP_DEFLATED
                with open(path, "rb") as f:
                    z.writestr(info, f.read())
    return out.getvalue()


def get_mission_list(req):
    level = level_dir(req.p("level"))
    if level is None:
        return []
    answer = []
    for mission in sorted(os.listdir(os.path.join(MISSIONS, level))):
        query = urllib.parse.urlencode({"level": level, "id": mission})
        answer.append({"id": mission, "name": mission, "version": str(mission_version(level, mission)),
                       "size": str(len(zip_bytes(level, mission))),
                       "downloadUrl": "http://%s/bigbang/mission.zip?%s" % (ZIP_HOST, query)})
    return answer


def get_level_data(req):
    level = level_dir(req.p("level"))
    if level is None:
        return {}
    version = max([mission_version(level, m) for m in os.listdir(os.path.join(MISSIONS, level))] or [1])
    return {"id": level, "name": level, "version": str(version), "size": str(len(zip_bytes(level))),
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
    level, mission = req.p("level"), req.p("id")
    if level not in (os.listdir(MISSIONS) if os.path.isdir(MISSIONS) else []) or \
            mission not in os.listdir(os.path.join(MISSIONS, level)):
        return 404, "no such mission"
    return ranged(req, zip_bytes(level, mission))


def level_zip(req):
    level = level_dir(req.p("level"))
    return ranged(req, zip_bytes(level)) if level else (404, "no such level")


def multipart(req):
    """The parts of a multipart/form-data body: name -> bytes."""
    from email.parser import BytesParser
    from email.policy import HTTP
    head = b"Content-Type: " + req.header("Content-Type").encode() + b"\r\n\r\n"
    message = BytesParser(policy=HTTP).parsebytes(head + req.body)
    return {part.get_param("name", header="content-disposition"): part.get_payload(decode=True)
            for part in message.iter_parts()}


def wav_grade(audio, text):
    """Grades a 16-bit PCM WAV by the local scorer's rule: voiced 20 ms frames (well above the
    background) against the time the text takes to say (0.4 s a word), then loudness and clarity."""
    import array
    levels = ["terrible", "just passable", "not bad", "well done", "excellent"]
    if audio[:4] != b"RIFF" or audio[8:12] != b"WAVE":
        return levels[0]
    rate, pos, samples = 16000, 12, array.array("h")
    while pos + 8 <= len(audio):
        kind, size = audio[pos:pos + 4], int.from_bytes(audio[pos + 4:pos + 8], "little")
        if kind == b"fmt ":
            rate = int.from_bytes(audio[pos + 12:pos + 16], "little")
        elif kind == b"data":
            chunk = audio[pos + 8:pos + 8 + size]
            samples.frombytes(chunk[:len(chunk) // 2 * 2])
            break
        pos += 8 + size + (size & 1)
    frame = max(1, int(rate * 0.02))
    rms = [math.sqrt(sum(s * s for s in samples[i:i + frame]) / frame) / 32768.0
           for i in range(0, len(samples) - frame + 1, frame)]
    if not rms:
        return levels[0]
    ordered = sorted(rms)
    noise, loud = ordered[int(len(ordered) * 0.1)], ordered[min(len(ordered) - 1, int(len(ordered) * 0.95))]
    threshold = max(0.01, min(noise * 3, loud * 0.25))
    voiced = [r for r in rms if r > threshold]
    if not voiced:
        return levels[0]
    db = lambda v: 20 * math.log10(max(v, 1e-9))
    clamp = lambda v: max(0.0, min(1.0, v))
    voice = sum(voiced) / len(voiced)
    words = max(1, sum(1 for t in text.replace("-", " ").split() if any(c.isalnum() for c in t)))
    ratio = len(voiced) * 0.02 / max(0.5, words * 0.4)
    fit = ratio / 0.5 if ratio < 0.5 else (2 / ratio if ratio > 2 else 1)
    score = fit * (0.5 + 0.25 * clamp((db(voice) + 45) / 20) + 0.25 * clamp((db(voice) - db(max(noise, 1e-5)) - 6) / 20))
    return levels[sum(score >= s for s in (0.35, 0.55, 0.75, 0.9))]


def voice_review(req):
    """getFeedback (read aloud) and getMKSTResult (a sentence made up or put in order): the grade
    of the recording; a made-up sentence counts as right from "not bad" up. Each review is kept."""
    # the review sends the session cookies as plain headers
    uid = req.uid() or sessions()["cookies"].get(req.header("DICT_SESS")) or sessions()["cookies"].get(req.header("DICT_LOGIN"))
    parts = multipart(req)
    # a made-up or sorted sentence comes as "<answer>_SEP_<part>_SEP_...": the answer is what is read
    text = urllib.parse.unquote_plus((parts.get("orgData") or b"").decode("utf-8", "replace")).split("_SEP_")[0]
    level = wav_grade(parts.get("your_file") or b"", text)
    answer = {"level": level, "error": "[]", "confusion": "[]"}
    if (parts.get("method") or b"").decode() == "getMKSTResult":
        answer["status"] = level not in ("terrible", "just passable")
    if uid:
        u = get_user(uid)
        u.setdefault("voiceReviews", []).append({"text": text, "voiceId": (parts.get("voiceId") or b"").decode(),
                                                 "method": (parts.get("method") or b"").decode(), "level": level})
        put_user(u)
    return answer


def share_add(req):
    """Keeps a shared question and answers its id, the last part of the link the app hands on."""
    shares = load("shares", {})
    sid = str(len(shares) + 1)
    shares[sid] = {k: req.p(k) for k in ("sid", "idx", "score", "level", "teacher", "class")}
    shares[sid]["uid"] = req.uid()
    save("shares", shares)
    return sid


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
    # --- issue 5: missions ---
    (APP, "/appdata", "getMissionList"): get_mission_list,
    (APP, "/appdata", "getLevelData"): get_level_data,
    (ZIP_HOST, "/bigbang/mission.zip", None): mission_zip,
    (ZIP_HOST, "/bigbang/level.zip", None): level_zip,
    ("learn.example", "/m.a", None): voice_review,  # multipart: its method is in the body
    ("share.example", "/share", "add"): share_add,
}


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
        req.body = body
        if handler is None:
            status, result = 404, {"error": "no such endpoint", "host": host, "path": path, "method": params.get("method")}
        else:
            with LOCK:
                result = handler(req)
            status, result = result if isinstance(result, tuple) else (200, result)
        if isinstance(result, bytes):
            ctype, payload = "application/zip", bytes(result)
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
    for server in servers:
        if server.server_address[1] == 443:
            import ssl
            context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            context.load_cert_chain(os.path.join(TLS, "learn.example.crt"), os.path.join(TLS, "learn.example.key"))
            server.socket = context.wrap_socket(server.socket, server_side=True)
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stand-in backend on 127.0.0.1 ports %s, state in %s" % (", ".join(map(str, PORTS)), STATE), flush=True)
    try:
        servers[0].serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
